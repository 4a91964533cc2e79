/*
 * Lets the user pick one of four push-reminder modes, shows the chosen one highlighted and saves
 * it when the title bar's back icon is tapped. Each row and the back icon carry an integer tag,
 * and one click handler clears all highlights and passes that tag to setView. setView highlights a
 * row for tags 0 to 3 and records the choice in currentSelect, while tag 4 sends currentSelect to
 * the user controller and closes the screen. The first highlight comes from the stored push
 * setting.
 */
package com.selratix.weijian.ui.me.setting;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selratix.weijian.R;
import com.selratix.weijian.ui.me.BaseMeActivity;

public class MessageRemindActivity extends BaseMeActivity implements View.OnClickListener {

    private static final String TAG = "MessageRemindActivity";
    /**
     * 关闭推送
     */
    private int ACTION_CLOSE = 0;
    /**
     * Tags 0 to 3 match the push values that setView handles and setPosPush receives; 4 is a
     * screen action, not a push value.
     */
    private int ACTION_OPEN_DIST = 1;
    private int ACTION_OPEN_CITY = 2;
    private int ACTION_OPEN_PRO = 3;
    private int ACTION_BACK = 4;
    /**
     * Last highlighted mode; it stays 0 (close) until setView sees a value from 0 to 3.
     */
    private int currentSelect;

    private RelativeLayout rl_close, rl_open_dist, rl_open_city, rl_open_pro;
    private TextView tv_close, tv_open_dist, tv_open_city, tv_open_pro;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getLayoutInflater().inflate(R.layout.activity_message_remind, rlBody, true);

        tvTitle.setText(getString(R.string.message_tip));
        initView();
    }

    private void initView() {
        rl_close = (RelativeLayout) findViewById(R.id.rl_close);
        rl_open_dist = (RelativeLayout) findViewById(R.id.rl_open_dist);
        rl_open_city = (RelativeLayout) findViewById(R.id.rl_open_city);
        rl_open_pro = (RelativeLayout) findViewById(R.id.rl_open_pro);
        tv_close = (TextView) findViewById(R.id.tv_close);
        tv_open_dist = (TextView) findViewById(R.id.tv_open_dist);
        tv_open_city = (TextView) findViewById(R.id.tv_open_city);
        tv_open_pro = (TextView) findViewById(R.id.tv_open_pro);
        // The back icon is tagged 4, so tapping it goes through onClick and saves before
        // finishing.
        ivBack.setTag(ACTION_BACK);
        ivBack.setOnClickListener(this);
        rl_close.setTag(ACTION_CLOSE);
        rl_close.setOnClickListener(this);
        rl_open_dist.setTag(ACTION_OPEN_DIST);
        rl_open_dist.setOnClickListener(this);
        rl_open_city.setTag(ACTION_OPEN_CITY);
        rl_open_city.setOnClickListener(this);
        rl_open_pro.setTag(ACTION_OPEN_PRO);
        rl_open_pro.setOnClickListener(this);
        // A stored value outside 0 to 4 highlights nothing.
        setView(mUserPreference.getPush());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPreview() {

    }

    @Override
    public void onClick(View v) {
        // Every click first clears all four highlights and restores the plain text of the three
        // open rows, so only the row chosen by setView ends up styled.
        rl_close.setSelected(false);
        rl_open_dist.setSelected(false);
        rl_open_city.setSelected(false);
        rl_open_pro.setSelected(false);
        tv_open_dist.setText(getString(R.string.message_tip2));
        tv_open_city.setText(getString(R.string.message_tip3));
        tv_open_pro.setText(getString(R.string.message_tip4));
        // Tags were set as ints in initView, so the cast unboxes them.
        setView((Integer) v.getTag());
    }

    // 根据返回状态 设置 界面
    private void setView(int push) {
        // Example: tag 2 selects the city row, sets currentSelect to 2 and rewrites its text with
        // the city word colored in.
        switch (push) {
            case 0:
                rl_close.setSelected(true);
                currentSelect = ACTION_CLOSE;
                break;
            case 1:
                rl_open_dist.setSelected(true);
                currentSelect = ACTION_OPEN_DIST;
                tv_open_dist.setText(Html.fromHtml(getString(R.string.message_tip5, "<font color=#34a4f5>" + getString(R.string.message_dist) + "</font>")));
                break;
            case 2:
                rl_open_city.setSelected(true);
                currentSelect = ACTION_OPEN_CITY;
                tv_open_city.setText(Html.fromHtml(getString(R.string.message_tip5, "<font color=#34a4f5>" + getString(R.string.message_city) + "</font>")));
                break;
            case 3:
                rl_open_pro.setSelected(true);
                currentSelect = ACTION_OPEN_PRO;
                tv_open_pro.setText(Html.fromHtml(getString(R.string.message_tip5, "<font color=#34a4f5>" + getString(R.string.message_pro) + "</font>")));
                break;
            case 4:
                // Saves the last chosen mode, not the tag 4 itself.
                savePosPush();
                finish();
                break;
        }
    }

    private void savePosPush() {
        // Passes no callback, so nothing here waits for or reports the result.
        mUserController.setPosPush(currentSelect, null);
    }
}
