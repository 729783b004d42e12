package com.obsavo.android.common.custom.view;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obsavo.android.R;

/**
 * 下拉刷新、滑到底部停下或点底部时加载更多的ListView。
 * 头部（下拉刷新）总占第0行，所以数据从position 1开始；底部是“加载更多”。
 * 设置了OnLoadMoreListener后可以加载更多，直到setCanLoadMore(false)。
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	/** 下拉距离与头部移动距离之比 */
	private static final int RATIO = 2;

	private static final int STATE_DONE = 0;
	private static final int STATE_PULL_TO_REFRESH = 1;
	private static final int STATE_RELEASE_TO_REFRESH = 2;
	private static final int STATE_REFRESHING = 3;

	private LinearLayout mHeadView;
	private ProgressBar mHeadProgressBar;
	private TextView mHeadTipsTxt;
	private TextView mHeadLastUpdatedTxt;
	private int mHeadHeight;
	private int mHeadState = STATE_DONE;
	private boolean mIsRecording;
	private int mStartY;

	private View mFootView;
	private ProgressBar mFootProgressBar;
	private TextView mFootTxt;
	private boolean mCanLoadMore;
	private boolean mIsLoadingMore;

	private OnRefreshListener mRefreshListener;
	private OnLoadMoreListener mLoadMoreListener;
	private OnScrollListener mScrollListener2;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated against this list for layout params, but not attached. addHeaderView attaches
		// it below.
		mHeadView = (LinearLayout) inflater.inflate(R.layout.custom_pulltorefresh_listview_head, this, false);
		mHeadProgressBar = (ProgressBar) mHeadView.findViewById(R.id.head_progressBar);
		mHeadTipsTxt = (TextView) mHeadView.findViewById(R.id.head_tipsTextView);
		mHeadLastUpdatedTxt = (TextView) mHeadView.findViewById(R.id.head_lastUpdatedTextView);
		// The header is measured unconstrained to get its natural height. A top padding of minus
		// that height hides it until the user pulls.
		mHeadView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeadHeight = mHeadView.getMeasuredHeight();
		setHeadPadding(-mHeadHeight);
		// Not selectable. It always takes position 0.
		addHeaderView(mHeadView, null, false);

		mFootView = inflater.inflate(R.layout.custom_pulltorefresh_listview_listfooter_more, this, false);
		mFootProgressBar = (ProgressBar) mFootView.findViewById(R.id.pull_to_refresh_progress);
		mFootTxt = (TextView) mFootView.findViewById(R.id.load_more);
		mFootView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// The footer stays in the list for good. updateFootView only hides its contents.
		addFooterView(mFootView, null, false);
		updateFootView();
		// The list listens to its own scrolling to trigger load-more. Other listeners go through
		// setOnScrollListener2.
		super.setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	/** 设置后即可加载更多 */
	public void setOnLoadListener(OnLoadMoreListener listener) {
		mLoadMoreListener = listener;
		// Passing null also turns load-more off.
		setCanLoadMore(listener != null);
	}

	public void setCanLoadMore(boolean canLoadMore) {
		mCanLoadMore = canLoadMore;
		updateFootView();
	}

	public boolean getCanloadMore() {
		return mCanLoadMore;
	}

	/** ListView自己的滚动监听已被占用，另外的监听由这里设置 */
	public void setOnScrollListener2(OnScrollListener listener) {
		mScrollListener2 = listener;
	}

	public void onRefreshComplete() {
		// Returns the header to hidden, at padding -mHeadHeight, and stamps the update time.
		mHeadState = STATE_DONE;
		mHeadLastUpdatedTxt.setText(getContext().getString(R.string.p2refresh_refresh_lasttime,
				DateFormat.format("yyyy-MM-dd kk:mm", System.currentTimeMillis())));
		updateHeadView();
	}

	public void onLoadMoreComplete() {
		mIsLoadingMore = false;
		updateFootView();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 用户滑动停下、有数据且底部已露出时加载下一页（onScroll在每次布局时都会调用，不能用来加载）
		if (scrollState == SCROLL_STATE_IDLE && getCount() > getHeaderViewsCount() + getFooterViewsCount()
				&& getLastVisiblePosition() >= getCount() - 1) {
			startLoadMore();
		}
		if (mScrollListener2 != null) {
			mScrollListener2.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mScrollListener2 != null) {
			mScrollListener2.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	private void startLoadMore() {
		// Only one load runs at a time, and none while a header refresh is in progress.
		if (mCanLoadMore && !mIsLoadingMore && mLoadMoreListener != null && mHeadState != STATE_REFRESHING) {
			mIsLoadingMore = true;
			updateFootView();
			mLoadMoreListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Pull tracking runs only with a refresh listener and nothing in progress. Otherwise
		// events go straight to the list.
		if (mRefreshListener != null && mHeadState != STATE_REFRESHING && !mIsLoadingMore) {
			int y = (int) event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A pull is recorded only if the gesture starts with the first row showing.
				mIsRecording = getFirstVisiblePosition() == 0;
				mStartY = y;
				break;
			case MotionEvent.ACTION_MOVE:
				// If the list reaches the top in mid-gesture, the pull is measured from this
				// point.
				if (!mIsRecording && getFirstVisiblePosition() == 0) {
					mIsRecording = true;
					mStartY = y;
				}
				if (mIsRecording) {
					// The header moves half the finger travel. With an 80px header, reaching
					// release-to-refresh takes 160px of pull.
					int distance = (y - mStartY) / RATIO;
					if (distance > 0) {
						mHeadState = distance >= mHeadHeight ? STATE_RELEASE_TO_REFRESH : STATE_PULL_TO_REFRESH;
						updateHeadView();
						// Padding grows from -mHeadHeight, hidden, past 0 as the pull continues.
						setHeadPadding(distance - mHeadHeight);
						setSelection(0);
					} else if (mHeadState != STATE_DONE) {
						mHeadState = STATE_DONE;
						updateHeadView();
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mIsRecording = false;
				// Releasing past the threshold starts the refresh. The header stays pinned at
				// padding 0 until onRefreshComplete.
				if (mHeadState == STATE_RELEASE_TO_REFRESH) {
					mHeadState = STATE_REFRESHING;
					updateHeadView();
					mRefreshListener.onRefresh();
				} else if (mHeadState == STATE_PULL_TO_REFRESH) {
					mHeadState = STATE_DONE;
					updateHeadView();
				}
				break;
			}
		}
		// Always passed on, so the list still scrolls and handles clicks.
		return super.onTouchEvent(event);
	}

	/**
	 * The DONE state hides the header and REFRESHING pins it open. The pull states leave the
	 * padding to onTouchEvent.
	 */
	private void updateHeadView() {
		switch (mHeadState) {
		case STATE_PULL_TO_REFRESH:
			mHeadProgressBar.setVisibility(View.GONE);
			mHeadTipsTxt.setText(R.string.p2refresh_pull_to_refresh);
			break;
		case STATE_RELEASE_TO_REFRESH:
			mHeadProgressBar.setVisibility(View.GONE);
			mHeadTipsTxt.setText(R.string.p2refresh_release_refresh);
			break;
		case STATE_REFRESHING:
			mHeadProgressBar.setVisibility(View.VISIBLE);
			mHeadTipsTxt.setText(R.string.p2refresh_doing_head_refresh);
			setHeadPadding(0);
			break;
		default:
			mHeadProgressBar.setVisibility(View.GONE);
			mHeadTipsTxt.setText(R.string.p2refresh_pull_to_refresh);
			setHeadPadding(-mHeadHeight);
			break;
		}
	}

	private void updateFootView() {
		// 底部总在列表里，不能加载时把内容都隐藏，高度为0
		mFootTxt.setVisibility(mCanLoadMore ? View.VISIBLE : View.GONE);
		mFootProgressBar.setVisibility(mCanLoadMore && mIsLoadingMore ? View.VISIBLE : View.GONE);
		// The text is set even while hidden, so it is correct as soon as load-more is enabled.
		mFootTxt.setText(mIsLoadingMore ? R.string.p2refresh_doing_end_refresh : R.string.p2refresh_end_click_load_more);
	}

	private void setHeadPadding(int top) {
		// Only the top padding changes. The other sides keep the layout's values.
		mHeadView.setPadding(mHeadView.getPaddingLeft(), top, mHeadView.getPaddingRight(), mHeadView.getPaddingBottom());
	}
}
