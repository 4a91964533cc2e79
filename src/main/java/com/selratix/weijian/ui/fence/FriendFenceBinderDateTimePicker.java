/*
 * Lets the user pick a start time, an end time and a set of weekdays for a friend fence, then
 * returns them to the caller. The static launcher passes a FriendFenceTime in the "fenceTime"
 * extra. onStart loads it once, fills in defaults and pushes it into the pickers and toggles. The
 * Set button reads the views back, encodes them into that same object and finishes with RESULT_OK.
 * Reset only clears the weekday toggles.
 */
package com.selratix.weijian.ui.fence;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.selratix.weijian.R;
import com.selratix.weijian.global.BaseActivity;
import com.selratix.weijian.manager.FriendFenceTimeManager;
import com.selratix.weijian.sqlite.table.FriendFenceTime;
import com.selratix.weijian.ui.widget.MTimePicker;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Calendar;

@ContentView(R.layout.screen_binder_datetime_picker)
public class FriendFenceBinderDateTimePicker extends BaseActivity {

	private final static String LTAG = FriendFenceBinderDateTimePicker.class.getName();
	@ViewInject(R.id.end_time_picker)
	private MTimePicker mEndTimePicker;
	@ViewInject(R.id.start_time_picker)
	private MTimePicker mStartTimePicker;
	@ViewInject(R.id.tb_sun)
	private ToggleButton tbSun;
	@ViewInject(R.id.tb_mon)
	private ToggleButton tbMon;
	@ViewInject(R.id.tb_tue)
	private ToggleButton tbTue;
	@ViewInject(R.id.tb_wen)
	private ToggleButton tbWen;
	@ViewInject(R.id.tb_thu)
	private ToggleButton tbThu;
	@ViewInject(R.id.tb_fri)
	private ToggleButton tbFri;
	@ViewInject(R.id.tb_sat)
	private ToggleButton tbSat;
	@ViewInject(R.id.btnBindTimeSet)
	private Button btnBindTimeSet;
	@ViewInject(R.id.btnBindTimeReset)
	private Button btnBindTimeReset;
	/**
	 * Holds the schedule being edited. The start time is a string of minutes after midnight, the
	 * end time a string duration in minutes counted from the start, and the day a comma-separated
	 * list of weekday indices from 0 (Sunday) to 6 (Saturday). onStart fills it and submit mutates
	 * and returns this same object.
	 */
	private FriendFenceTime fenceTime;
	private FriendFenceTimeManager mFenceTimeManager;
	@ViewInject(R.id.tvTitlePre)
	private TextView tvTitlePre;
	@ViewInject(R.id.tvTitleCenter)
	private TextView tvTitleCenter;
	@ViewInject(R.id.rlTitlePre)
	private RelativeLayout rlTitlePre;
	/**
	 * Used as minutes per hour: it splits stored minutes into hour and minute, and times 24 it
	 * gives the 1440 minutes of a day.
	 */
	private final static int ONE_MINUTE = 60;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection assigns every @ViewInject field and binds the @OnClick handler, so it must run
		// before the title views below are touched; until then they are null.
		ViewUtils.inject(this);
		mFenceTimeManager = FriendFenceTimeManager.getInstance(this);
		tvTitlePre.setText("返回");
		tvTitleCenter.setText("设置绑定时间");
		rlTitlePre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FriendFenceBinderDateTimePicker.this.onClickBack();
			}
		});
	}

	/**
	 * Bound by the injection in onCreate and dispatches the two buttons by id.
	 */
	@OnClick({ R.id.btnBindTimeSet, R.id.btnBindTimeReset })
	private void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btnBindTimeSet:
			setBindTime();
			break;
		case R.id.btnBindTimeReset:
			resetBindTime();
			break;
		}
	}

	private void setBindTime() {
		int startTime, endTime;
		startTime = mStartTimePicker.getHourMinute();
		endTime = mEndTimePicker.getHourMinute();
		// The end value becomes the distance from start to end, wrapped by 1440 when negative so
		// an end before the start counts into the next day. For example, start 1320 and end 360
		// give -960 + 1440 = 480.
		endTime -= startTime;
		if (endTime < 0) {
			endTime += (ONE_MINUTE * 24);
		}
		// Each slot holds its weekday index when its toggle is on and -1 otherwise, so the loop
		// emits checked days in Sunday-to-Saturday order; Monday and Friday give "1,5".
		int[] bindWeek = new int[7];
		bindWeek[0] = tbSun.isChecked() ? 0 : -1;
		bindWeek[1] = tbMon.isChecked() ? 1 : -1;
		bindWeek[2] = tbTue.isChecked() ? 2 : -1;
		bindWeek[3] = tbWen.isChecked() ? 3 : -1;
		bindWeek[4] = tbThu.isChecked() ? 4 : -1;
		bindWeek[5] = tbFri.isChecked() ? 5 : -1;
		bindWeek[6] = tbSat.isChecked() ? 6 : -1;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bindWeek.length; i++) {
			if (bindWeek[i] != -1) {
				sb.append(bindWeek[i]).append(",");
			}
		}
		// Drops the trailing comma. With no day checked the string stays empty and is stored that
		// way.
		if (sb.length() != 0) {
			sb.deleteCharAt(sb.length() - 1);
		} else {
			sb.append("");
		}
		submit(startTime, endTime, sb.toString());
	}

	/**
	 * Writes into the object loaded in onStart, so fenceTime must already be set. The result
	 * Intent carries it under the same "fenceTime" key the launcher uses.
	 */
	private void submit(int starTime, int endTime, String day) {
		fenceTime.setStartTime(String.valueOf(starTime));
		fenceTime.setEndTime(String.valueOf(endTime));
		fenceTime.setDay(day);
		setResult(RESULT_OK, new Intent() {
			{
				putExtra("fenceTime", fenceTime);
			}
		});
		finish();
	}

	/**
	 * Leaves both time pickers as they are.
	 */
	private void resetBindTime() {
		tbSun.setChecked(false);
		tbMon.setChecked(false);
		tbTue.setChecked(false);
		tbWen.setChecked(false);
		tbThu.setChecked(false);
		tbFri.setChecked(false);
		tbSat.setChecked(false);
	}

	/**
	 * The time may be null, in which case onStart substitutes the defaults. The edited
	 * FriendFenceTime comes back in the result's "fenceTime" extra with RESULT_OK.
	 */
	public static void startActivityForResult(Activity context, int requestCode, FriendFenceTime time) {
		Intent intent = new Intent(context, FriendFenceBinderDateTimePicker.class);
		intent.putExtra("fenceTime", time);
		context.startActivityForResult(intent, requestCode);
	}

	/**
	 * Reads the intent extra on the first start only, so later starts keep the current edits and
	 * whatever onRestoreInstanceState put into fenceTime. Missing times default to the whole day (start 0, duration 1439 ends at
	 * 23:59) and a missing day string defaults to all seven days.
	 */
	@Override
	protected void onStart() {
		if (fenceTime != null) {
			super.onStart();
			return;
		}
		fenceTime = (FriendFenceTime) getIntent().getParcelableExtra("fenceTime");
		if (fenceTime == null) {
			fenceTime = new FriendFenceTime();
		}
		if (null == fenceTime.getStartTime() || null == fenceTime.getEndTime()) {
			fenceTime.setStartTime("0");
			fenceTime.setEndTime("1439");
		}
		if (null == fenceTime.getDay()) {
			fenceTime.setDay("0,1,2,3,4,5,6");
		}
		updateViewByFenceTime();
		super.onStart();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the object as last written by onStart or submit; picker and toggle changes not yet
		// submitted are not part of it.
		outState.putParcelable("FriendFenceBinderDateTimePicker:fenceTime", fenceTime);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		this.fenceTime = savedInstanceState.getParcelable("FriendFenceBinderDateTimePicker:fenceTime");
	}

	private void updateViewByFenceTime() {
		// The start is minutes after midnight, and the end is that start plus the stored duration.
		// Start 1320 plus 480 gives 1800, hour 30, which the lenient default Calendar carries to
		// 06:00 next day. The defaults 0 and 1439 show 00:00 and 23:59.
		int time = Integer.parseInt(fenceTime.getStartTime());
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, time / ONE_MINUTE);
		calendar.set(Calendar.MINUTE, time % ONE_MINUTE);
		mStartTimePicker.setCalendar(calendar);
		time += Integer.parseInt(fenceTime.getEndTime());
		calendar.set(Calendar.HOUR_OF_DAY, time / ONE_MINUTE);
		calendar.set(Calendar.MINUTE, time % ONE_MINUTE);
		mEndTimePicker.setCalendar(calendar);
		String[] day = null;
		// All toggles are cleared first so days absent from the string end up unchecked. An empty
		// day string splits into one empty token that matches no day.
		tbSun.setChecked(false);
		tbMon.setChecked(false);
		tbTue.setChecked(false);
		tbWen.setChecked(false);
		tbThu.setChecked(false);
		tbFri.setChecked(false);
		tbSat.setChecked(false);
		day = fenceTime.getDay().split(",");
		for (String d : day) {
			if ("0".equals(d)) {
				tbSun.setChecked(true);
			} else if ("1".equals(d)) {
				tbMon.setChecked(true);
			} else if ("2".equals(d)) {
				tbTue.setChecked(true);
			} else if ("3".equals(d)) {
				tbWen.setChecked(true);
			} else if ("4".equals(d)) {
				tbThu.setChecked(true);
			} else if ("5".equals(d)) {
				tbFri.setChecked(true);
			} else if ("6".equals(d)) {
				tbSat.setChecked(true);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
