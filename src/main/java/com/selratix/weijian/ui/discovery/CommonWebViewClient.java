package com.selratix.weijian.ui.discovery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.selratix.weijian.R;

/**
 * Shows one web page (discovery links, help and FAQ pages) under its title; links followed on the
 * page open in the same view.
 */
public class CommonWebViewClient extends Activity {

    /**
     * A null title leaves the title view empty. An empty or null url makes the started activity
     * finish at once.
     */
    public static void startActivity(Context context, String title, String url) {
        Intent intent = new Intent(context, CommonWebViewClient.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        // Needed only when the caller passes a non-activity context.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("url");

        // Without a url there is nothing to show.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }

        // The layout is inflated only after the url check, so an activity that finishes early
        // never builds its views.
        setContentView(R.layout.activity_common_webview);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));

        WebView webView = (WebView) findViewById(R.id.web_view);
        // Without a client set, WebView hands followed links to another app; a plain client keeps
        // them in this view.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }
}
