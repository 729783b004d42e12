package com.obsavo.android.common.custom.view;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.obsavo.android.R;

import java.util.Calendar;

/**
 * 选择欢唱时间的弹出框：日期（今天起7天）、开始时间（每半小时一档，共48档）和欢唱时长，确定后交给监听器。
 */
public class SetOrderTimePopupWindow extends PopupWindow implements View.OnClickListener {

	/** 一天中的48个半小时时间点，"00:00"到"23:30" */
	public static final String[] times = new String[48];

	static {
		for (int i = 0; i < times.length; i++) {
			// i/2 is the hour and i%2 picks the half-hour. A leading zero is added for hours 0-9:
			// i=19 gives "09:30", i=20 gives "10:00".
			times[i] = (i < 20 ? "0" : "") + i / 2 + (i % 2 == 0 ? ":00" : ":30");
		}
	}

	private static final int DAYS = 7;
	private static final int MAX_SONG_HOURS = 6;

	public interface SetOrderLimeCompleteListener {
		/**
		 * @param dateTime 日期，如"06月15日"
		 * @param hourTime 开始时间，times中的一项
		 * @param songHours 欢唱小时数
		 */
		void orderTime(String dateTime, String hourTime, int songHours);
	}

	private final SetOrderLimeCompleteListener mListener;
	private final NumberPicker mDateWheel;
	private final NumberPicker mHourWheel;
	private final NumberPicker mSongHoursWheel;
	private final String[] mDates = new String[DAYS];
	/** 日期的"MM-dd"形式，与mDates一一对应 */
	private final String[] mDateKeys = new String[DAYS];

	public SetOrderTimePopupWindow(Context context, SetOrderLimeCompleteListener listener) {
		// Full width, content height, focusable.
		super(LayoutInflater.from(context).inflate(R.layout.popupwindow_ktv_order_set_time, null),
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		mListener = listener;
		View view = getContentView();
		// Starts today. Calendar carries month and year rollover across the 7 days.
		Calendar calendar = Calendar.getInstance();
		for (int i = 0; i < DAYS; i++) {
			// mDateKeys matches setInitTime input, and mDates is what the wheel shows.
			mDateKeys[i] = DateFormat.format("MM-dd", calendar).toString();
			mDates[i] = DateFormat.format("MM", calendar) + context.getString(R.string.month)
					+ DateFormat.format("dd", calendar) + context.getString(R.string.date);
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		String[] hours = new String[MAX_SONG_HOURS];
		for (int i = 0; i < hours.length; i++) {
			// Wheel value v stands for v+1 hours, from 1 to MAX_SONG_HOURS.
			hours[i] = context.getString(R.string.song_hours_format, i + 1);
		}
		mDateWheel = initWheel(view, R.id.date_time_wheel, mDates);
		mHourWheel = initWheel(view, R.id.hour_time_wheel, times);
		mSongHoursWheel = initWheel(view, R.id.song_hours_wheel, hours);
		view.findViewById(R.id.pop_out_imgbtn).setOnClickListener(this);
		view.findViewById(R.id.pop_ok_imgbtn).setOnClickListener(this);
	}

	private static NumberPicker initWheel(View view, int id, String[] values) {
		NumberPicker wheel = (NumberPicker) view.findViewById(id);
		wheel.setMinValue(0);
		wheel.setMaxValue(values.length - 1);
		wheel.setDisplayedValues(values);
		// Blocks focus on the picker's text field, so no keyboard appears.
		wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		return wheel;
	}

	/**
	 * 显示已选的时间
	 * @param dateTime "MM-dd"
	 * @param hourTime times中的一项
	 */
	public void setInitTime(String dateTime, String hourTime, int songHours) {
		// A date outside the 7 days leaves the date wheel unchanged.
		for (int i = 0; i < DAYS; i++) {
			if (mDateKeys[i].equals(dateTime)) {
				mDateWheel.setValue(i);
			}
		}
		int index = getTimeIndex(hourTime);
		if (index >= 0) {
			mHourWheel.setValue(index);
		}
		// Out-of-range hours are ignored.
		if (songHours >= 1 && songHours <= MAX_SONG_HOURS) {
			mSongHoursWheel.setValue(songHours - 1);
		}
	}

	/**
	 * 时间在times中的下标，不是其中一项时为-1
	 */
	public static int getTimeIndex(String hourTime) {
		for (int i = 0; i < times.length; i++) {
			if (times[i].equals(hourTime)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void onClick(View v) {
		// The listener gets the displayed date form, not the "MM-dd" key that setInitTime takes.
		// Any other click just dismisses.
		if (v.getId() == R.id.pop_ok_imgbtn && mListener != null) {
			mListener.orderTime(mDates[mDateWheel.getValue()], times[mHourWheel.getValue()],
					mSongHoursWheel.getValue() + 1);
		}
		dismiss();
	}
}
