package com.selratix.weijian.ui.im.imutils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Long-press menu of a chat message (extras "position" and "type"). Its one item, 删除, returns
 * RESULT_CODE_DELETE with the same "position"; touching outside or back cancels.
 */
public class ContextMenu extends Activity {

	public static final int RESULT_CODE_DELETE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// -1 when the caller gave no position; it is returned unchanged with the delete result.
		final int position = getIntent().getIntExtra("position", -1);
		TextView delete = new TextView(this);
		delete.setText("删除");
		delete.setTextSize(18);
		delete.setTextColor(Color.BLACK);
		delete.setBackgroundColor(Color.WHITE);
		delete.setGravity(Gravity.CENTER);
		// 16 dp in pixels, e.g. density 2.0 gives 32 px vertically and 128 px on each side.
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		delete.setPadding(pad * 4, pad, pad * 4, pad);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CODE_DELETE, new Intent().putExtra("position", position));
				finish();
			}
		});
		setContentView(delete);
	}

	/**
	 * Touches the text view does not consume end up here. Finishing without setResult hands the
	 * caller RESULT_CANCELED.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}
}
