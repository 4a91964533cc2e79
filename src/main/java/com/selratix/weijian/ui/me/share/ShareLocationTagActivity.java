/*
 * Edits a share tag and returns it to the caller. The starting value comes from saved state, or
 * from the "tag" intent extra when that is empty. Pressing the complete action returns the trimmed
 * text under "tag" with RESULT_OK, hides the keyboard and finishes.
 */
package com.selratix.weijian.ui.me.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.selratix.weijian.R;
import com.selratix.weijian.ui.me.BaseMeActivity;

public class ShareLocationTagActivity extends BaseMeActivity {

	private String tag;

	private EditText etTag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			tag = savedInstanceState.getString(SAVED_KEY_TAG);
		}
		if (TextUtils.isEmpty(tag)) {
			tag = getIntent().getStringExtra("tag");
		}

		getLayoutInflater().inflate(R.layout.activity_edit, rlBody, true);

		tvTitle.setText(R.string.share_location_tag_hint);
		tvPre.setVisibility(View.VISIBLE);
		tvPre.setText(R.string.complete);

		etTag = (EditText) findViewById(R.id.et_name);
		etTag.setText(tag);
		// Places the cursor at the end of the prefilled text.
		etTag.setSelection(tag.length());
		etTag.setFocusable(true);
		showInputMethod(etTag);
		findViewById(R.id.iv_clean).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				etTag.setText("");
			}
		});
	}

	/**
	 * Starts this activity with ShareLocationActivity.REQ_TAG so that activity's onActivityResult
	 * recognises the reply. The Intent subclass's initializer adds the current tag as the "tag"
	 * extra.
	 */
	public static void startActivityForResult(Activity activity, final String tag) {
		activity.startActivityForResult(new Intent(activity,
				ShareLocationTagActivity.class) {
			{
				putExtra("tag", tag);
			}
		}, ShareLocationActivity.REQ_TAG);
	}

	private static final String SAVED_KEY_TAG = "ShareLocationTagActivity:tag";

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the tag field, which holds the starting value; text typed into etTag is not
		// included.
		outState.putString(SAVED_KEY_TAG, tag);
	}

	@Override
	protected void onPreview() {
		Intent intent = new Intent();
		intent.putExtra("tag", etTag.getText().toString().trim());
		setResult(RESULT_OK, intent);

		hideInputMethod(etTag);
		finish();
	}
}
