package com.obsavo.android.common.widget.viewflow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

/**
 * 横向翻页的视图：适配器的每一项占一屏，手指左右滑动或snapToScreen切换。
 */
public class ViewFlow extends AdapterView<Adapter> {

	/** 切换到某一屏时回调 */
	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	/** 某一屏第一次显示时回调 */
	public interface ViewLazyInitializeListener {
		void onViewLazyInitialize(View view, int position);
	}

	private static final int SNAP_VELOCITY = 600;

	private Adapter mAdapter;
	private int mCurrentScreen;
	private final Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private final int mTouchSlop;
	private float mLastMotionX;
	private boolean mIsBeingDragged;
	private FlowIndicator mIndicator;
	private ViewSwitchListener mViewSwitchListener;
	private ViewLazyInitializeListener mViewLazyInitializeListener;
	/**
	 * One flag per adapter item, recreated in setAdapter. The lazy callback fires at most once per
	 * position until the adapter changes.
	 */
	private boolean[] mInitialized = new boolean[0];

	public ViewFlow(Context context) {
		this(context, null);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
		removeAllViewsInLayout();
		int count = adapter == null ? 0 : adapter.getCount();
		mInitialized = new boolean[count];
		for (int i = 0; i < count; i++) {
			// Every item is created at once with no view reuse, so all screens live as children at
			// the same time.
			View child = adapter.getView(i, null, this);
			LayoutParams params = child.getLayoutParams();
			addViewInLayout(child, -1, params != null ? params
					: new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT), true);
		}
		// switched() runs only for a non-empty adapter because it indexes mInitialized, which is
		// empty then.
		mCurrentScreen = 0;
		requestLayout();
		if (count > 0) {
			switched();
		}
	}

	public void setFlowIndicator(FlowIndicator indicator) {
		mIndicator = indicator;
		// The indicator keeps this reference so it can read the adapter count when it draws.
		mIndicator.setViewFlow(this);
	}

	public void setOnViewSwitchListener(ViewSwitchListener listener) {
		mViewSwitchListener = listener;
	}

	public void setOnViewLazyInitializeListener(ViewLazyInitializeListener listener) {
		mViewLazyInitializeListener = listener;
		// switched() may already have run before a listener existed, so the current screen is
		// initialized here.
		if (listener != null && getChildCount() > 0) {
			mInitialized[mCurrentScreen] = true;
			listener.onViewLazyInitialize(getSelectedView(), mCurrentScreen);
		}
	}

	@Override
	public View getSelectedView() {
		return getChildAt(mCurrentScreen);
	}

	@Override
	public int getSelectedItemPosition() {
		return mCurrentScreen;
	}

	@Override
	public void setSelection(int position) {
		mScroller.forceFinished(true);
		// With no children, the clamp gives max(0, -1) = 0.
		mCurrentScreen = Math.max(0, Math.min(position, getChildCount() - 1));
		scrollTo(mCurrentScreen * getWidth(), 0);
		switched();
	}

	/** 滚到第whichScreen屏 */
	public void snapToScreen(int whichScreen) {
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int delta = whichScreen * getWidth() - getScrollX();
		// Animation lasts 2 ms per pixel, so 360 px takes 720 ms. A zero delta finishes at once.
		mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
		// Listeners run only on a real change, so snapping back to the same screen notifies
		// nobody.
		boolean changed = whichScreen != mCurrentScreen;
		mCurrentScreen = whichScreen;
		invalidate();
		if (changed) {
			switched();
		}
	}

	private void switched() {
		View view = getSelectedView();
		if (mViewLazyInitializeListener != null && !mInitialized[mCurrentScreen]) {
			mInitialized[mCurrentScreen] = true;
			mViewLazyInitializeListener.onViewLazyInitialize(view, mCurrentScreen);
		}
		if (mIndicator != null) {
			mIndicator.onSwitched(view, mCurrentScreen);
		}
		if (mViewSwitchListener != null) {
			mViewSwitchListener.onSwitched(view, mCurrentScreen);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Every child gets exactly this view's width. The height is the tallest child's.
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(childWidthSpec, getChildMeasureSpec(heightMeasureSpec, 0, child.getLayoutParams().height));
			height = Math.max(height, child.getMeasuredHeight());
		}
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int width = right - left;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Children sit side by side: child i starts at i * width, so screen i is scrollX = i *
			// width.
			child.layout(i * width, 0, i * width + child.getMeasuredWidth(), child.getMeasuredHeight());
		}
		// Re-aligns after a size change only when no snap is running, so an animation is not cut
		// short.
		if (changed && mScroller.isFinished()) {
			scrollTo(mCurrentScreen * width, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mLastMotionX = ev.getX();
			// A touch during a running snap is taken at once so the page can be caught.
			mIsBeingDragged = !mScroller.isFinished();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - mLastMotionX) > mTouchSlop) {
			mIsBeingDragged = true;
			mLastMotionX = ev.getX();
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getChildCount() == 0) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.forceFinished(true);
			mLastMotionX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			int deltaX = (int) (mLastMotionX - ev.getX());
			mLastMotionX = ev.getX();
			int max = (getChildCount() - 1) * getWidth();
			// Scroll is kept within 0 .. (n-1) * width, with no overscroll.
			scrollTo(Math.max(0, Math.min(max, getScrollX() + deltaX)), 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) mVelocityTracker.getXVelocity();
			// Velocity is in px per second. A positive value means the finger moves right, which
			// shows the previous screen.
			if (velocityX > SNAP_VELOCITY && mCurrentScreen > 0) {
				snapToScreen(mCurrentScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY && mCurrentScreen < getChildCount() - 1) {
				snapToScreen(mCurrentScreen + 1);
			} else {
				// Rounds to the nearest screen. With width 720 and scroll 1000, (1000 + 360) / 720
				// = 1. Math.max guards zero width.
				snapToScreen((getScrollX() + getWidth() / 2) / Math.max(1, getWidth()));
			}
			// The tracker is recycled on every up or cancel, and a fresh one is obtained on the
			// next event.
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mIsBeingDragged = false;
			break;
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			// Keeps redrawing until the scroller finishes, since computeScroll runs during draw.
			postInvalidate();
		}
	}

	@Override
	protected void onScrollChanged(int h, int v, int oldh, int oldv) {
		super.onScrollChanged(h, v, oldh, oldv);
		if (mIndicator != null) {
			// 指示器按一屏的比例换算位置
			mIndicator.onScrolled(h, v, oldh, oldv);
		}
	}
}
