package com.obsavo.android.common.widget.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮：竖排显示当前项和上下各两项，上下拖动一项的高度就换一项；循环时首尾相接。
 */
public class WheelView extends LinearLayout {

	/**
	 * The current item plus VISIBLE_ITEMS / 2 = 2 on each side.
	 */
	private static final int VISIBLE_ITEMS = 5;

	private WheelViewAdapter mAdapter;
	private int mCurrentItem;
	private boolean mCyclic;
	private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
	private float mLastY;

	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			rebuildItems();
		}

		@Override
		public void onInvalidated() {
			rebuildItems();
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		if (mAdapter != null) {
			// The old adapter must stop triggering rebuilds of this wheel.
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
			// 新数据可能更少（如换月后天数变少），当前项不超过最后一项
			mCurrentItem = Math.max(0, Math.min(mCurrentItem, mAdapter.getItemsCount() - 1));
		}
		rebuildItems();
	}

	public void setCyclic(boolean cyclic) {
		mCyclic = cyclic;
		rebuildItems();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	/**
	 * 循环时越界的下标绕回（-1 是最后一项）；不循环时越界的下标不理会。
	 */
	public void setCurrentItem(int index) {
		if (mAdapter == null || mAdapter.getItemsCount() == 0) {
			return;
		}
		int count = mAdapter.getItemsCount();
		if (mCyclic) {
			// Wraps into range: with count 12, -1 becomes 11 and 13 becomes 1.
			index = (index % count + count) % count;
		} else if (index < 0 || index >= count) {
			return;
		}
		// Listeners fire only on a real change, after the rebuild, with the old and new index.
		if (index != mCurrentItem) {
			int old = mCurrentItem;
			mCurrentItem = index;
			rebuildItems();
			for (OnWheelChangedListener listener : mChangingListeners) {
				listener.onChanged(this, old, index);
			}
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	private void rebuildItems() {
		removeAllViews();
		if (mAdapter == null) {
			return;
		}
		// The adapter learns the center before the items are built, so it can color it.
		mAdapter.setCurrentItem(mCurrentItem);
		int count = mAdapter.getItemsCount();
		for (int i = mCurrentItem - VISIBLE_ITEMS / 2; i <= mCurrentItem + VISIBLE_ITEMS / 2; i++) {
			// Out-of-range rows when not cyclic become blank items, keeping the current item in
			// the middle. With current 0, two blanks sit above it.
			int index = mCyclic && count > 0 ? (i % count + count) % count : i;
			View item = index >= 0 && index < count ? mAdapter.getItem(index, null, this) : mAdapter.getEmptyItem(null, this);
			addView(item);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = event.getY();
			if (getParent() != null) {
				// Stops the parent from stealing vertical drags, such as a scrolling container.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			int itemHeight = getChildCount() > 0 ? getChildAt(0).getHeight() : 0;
			float dy = event.getY() - mLastY;
			// Moves one item per full item height. A drag of 2.5 heights moves 2 items and drops
			// the rest, because mLastY resets.
			if (itemHeight > 0 && Math.abs(dy) >= itemHeight) {
				// 往下拉看到的是前面的项
				setCurrentItem(mCurrentItem - (int) (dy / itemHeight));
				mLastY = event.getY();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}
}
