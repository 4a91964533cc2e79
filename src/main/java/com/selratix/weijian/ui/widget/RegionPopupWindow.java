package com.selratix.weijian.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selratix.weijian.R;

import java.util.ArrayList;

/**
 * Bottom popup with a title, an OK button and one or two option wheels (the second one's
 * choices may depend on the first's). OK closes it and reports the selected indexes.
 */
public class RegionPopupWindow extends PopupWindow {

	private NumberPicker mWheel1;
	private NumberPicker mWheel2;
	private TextView mLabel;
	private ArrayList<ArrayList<String>> mOptions2;
	private boolean mLinkage;
	private OnOptionsSelectListener mListener;

	public RegionPopupWindow(Context context, String title) {
		super(context);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		LinearLayout bar = new LinearLayout(context);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		TextView tvTitle = new TextView(context);
		tvTitle.setText(title);
		tvTitle.setPadding(30, 0, 0, 0);
		bar.addView(tvTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		Button btnOk = new Button(context);
		btnOk.setText(R.string.ok);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (mListener != null) {
					int[] options = getOptionsSelect();
					mListener.onOptionsSelect(options[0], options[1], options[2]);
				}
			}
		});
		bar.addView(btnOk);
		root.addView(bar);

		LinearLayout wheels = new LinearLayout(context);
		wheels.setGravity(Gravity.CENTER);
		mWheel1 = new NumberPicker(context);
		mLabel = new TextView(context);
		mLabel.setVisibility(View.GONE);
		mWheel2 = new NumberPicker(context);
		mWheel2.setVisibility(View.GONE);
		wheels.addView(mWheel1);
		wheels.addView(mLabel);
		wheels.addView(mWheel2);
		root.addView(wheels);

		setContentView(root);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}

	public void setPicker(ArrayList<String> options1) {
		setPicker(options1, null, false);
	}

	/**
	 * @param options2 the second wheel's choices for each first-wheel choice, or null for one wheel
	 * @param linkage  whether the second wheel follows the first; if not it keeps options2.get(0)
	 */
	public void setPicker(ArrayList<String> options1, ArrayList<ArrayList<String>> options2, boolean linkage) {
		setValues(mWheel1, options1);
		mOptions2 = options2;
		mLinkage = options2 != null && linkage;
		mWheel1.setOnValueChangedListener(null);
		if (options2 == null) {
			mWheel2.setVisibility(View.GONE);
			return;
		}
		mWheel2.setVisibility(View.VISIBLE);
		setValues(mWheel2, options2.get(0));
		if (linkage) {
			mWheel1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
				@Override
				public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
					setValues(mWheel2, mOptions2.get(newVal));
				}
			});
		}
	}

	private static void setValues(NumberPicker wheel, ArrayList<String> values) {
		// Displayed values are cleared first: the platform refuses a range longer than them.
		wheel.setDisplayedValues(null);
		wheel.setMinValue(0);
		wheel.setMaxValue(values.size() - 1);
		wheel.setDisplayedValues(values.toArray(new String[values.size()]));
	}

	/** Text shown right of the first wheel, e.g. ":" between hours and minutes. */
	public void setLabels(String label1) {
		mLabel.setText(label1);
		mLabel.setVisibility(label1 == null ? View.GONE : View.VISIBLE);
	}

	public void setSelectOptions(int option1) {
		mWheel1.setValue(option1);
		if (mLinkage)
			setValues(mWheel2, mOptions2.get(mWheel1.getValue()));
	}

	/** The selected index of each wheel; the second is 0 with one wheel, the third always 0. */
	public int[] getOptionsSelect() {
		return new int[] { mWheel1.getValue(), mOptions2 == null ? 0 : mWheel2.getValue(), 0 };
	}

	public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
		mListener = listener;
	}

	public interface OnOptionsSelectListener {
		void onOptionsSelect(int options1, int option2, int options3);
	}
}
