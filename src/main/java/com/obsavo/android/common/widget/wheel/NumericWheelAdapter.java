package com.obsavo.android.common.widget.wheel;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obsavo.android.R;

/**
 * 数字滚轮的数据：minValue 到 maxValue 的整数；居中的一项用 wheel_center_color 显示。
 */
public class NumericWheelAdapter implements WheelViewAdapter {

	private static final int ITEM_HEIGHT_DP = 40;

	private final Context mContext;
	private final int mMinValue;
	private final int mMaxValue;
	private int mTextColor = 0xFF000000;
	private int mTextSize = 17;
	private int mCurrentItem;
	private final DataSetObservable mObservable = new DataSetObservable();

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		mContext = context;
		mMinValue = minValue;
		mMaxValue = maxValue;
	}

	public void setTextColor(int textColor) {
		mTextColor = textColor;
		mObservable.notifyChanged();
	}

	public void setTextSize(int textSize) {
		mTextSize = textSize;
		mObservable.notifyChanged();
	}

	/**
	 * 第 index 项显示的文字
	 */
	protected String getItemText(int index) {
		// Index 0 is minValue. With min 1900, index 5 shows "1905".
		return String.valueOf(mMinValue + index);
	}

	@Override
	public int getItemsCount() {
		// The range is inclusive: 1..12 gives 12 items. A max below min gives zero or a negative
		// count.
		return mMaxValue - mMinValue + 1;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		TextView text = createTextView(convertView);
		text.setText(getItemText(index));
		// mCurrentItem is set by the wheel before it builds items, so the centered index gets the
		// center color.
		text.setTextColor(index == mCurrentItem ? mContext.getResources().getColor(R.color.wheel_center_color) : mTextColor);
		return text;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		TextView text = createTextView(convertView);
		text.setText("");
		return text;
	}

	private TextView createTextView(View convertView) {
		TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
		text.setGravity(Gravity.CENTER);
		text.setTextSize(mTextSize);
		// 40 dp becomes pixels: at density 2 this is 80 px. The wheel uses this height as its drag
		// step.
		text.setHeight((int) (ITEM_HEIGHT_DP * mContext.getResources().getDisplayMetrics().density));
		return text;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		mObservable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		mObservable.unregisterObserver(observer);
	}

	@Override
	public void setCurrentItem(int centerIndex) {
		// No notify here, because WheelView calls this inside rebuildItems.
		mCurrentItem = centerIndex;
	}
}
