/*
 * Shows a pull-to-refresh list of find events loaded page by page through an HTTP GET. A refresh
 * resets to page 0 and replaces the list, while a load-more raises mCurrentPage and appends.
 * mCurrentRequestType records which of the two the next result belongs to. Requests run on
 * mDefaultThreadPool and their callbacks post message ids to mHandler, which swaps or extends
 * mFindList, updates the adapter and controls load-more by page size. onResume starts the first
 * load when the list is empty and no request is marked running.
 */
package com.obsavo.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obsavo.android.R;
import com.obsavo.android.adapter.FindListAdapter;
import com.obsavo.android.common.custom.view.PullToRefreshListView;
import com.obsavo.android.common.util.FindEventInfo;
import com.obsavo.android.common.util.JsonParser;
import com.obsavo.android.common.util.Utils;
import com.obsavo.android.network.http.AsyncHttpGet;
import com.obsavo.android.network.http.ParseCallback;
import com.obsavo.android.network.http.ResultCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**SNS页面发现界面*/
public class FindActivity  extends BaseActivity implements ParseCallback,
		ResultCallback {
	private final static int MSG_GET_FIND_LIST_SUCCES = 0;
	private final static int MSG_GET_FIND_LIST_FAILED = 1;
	private final static int MSG_GET_FIND_NEXT_PAGE_SUCCESS = 2;
	private Context mContext;
	/**当前请求类型，0-首页，1-分页*/
	private int mCurrentRequestType = 0;
	/**
	 * True from sending a request until its callback; onResume checks it so that a resume does not
	 * start a second first-page load.
	 */
	private boolean mIsRequest = false;
	private PullToRefreshListView mListView;
	private FindListAdapter mAdapter;
	private LinearLayout mLoadingLin;
	/**
	 * Holds every loaded item; page results are appended to this same list, which the adapter was
	 * built from.
	 */
	private ArrayList<FindEventInfo> mFindList;
	/**分页时当前页*/
	private int mCurrentPage;
	
	/**
	 * Created on the activity's thread, so list and view updates posted from the thread-pool
	 * callbacks run there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_GET_FIND_LIST_SUCCES:
				mFindList = (ArrayList<FindEventInfo>) msg.obj;
				if (mAdapter != null){
					// Cancels the old adapter's pending tasks before a new list replaces it.
					mAdapter.cancelAllTasks();
				}
				mLoadingLin.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				if (mFindList != null && mFindList.size() > 0) {
					// Kept as mAdapter, so the pages that follow notify the adapter shown.
					mAdapter = new FindListAdapter(mContext,
							mFindList);
					mListView.setAdapter(mAdapter);
				}
				mListView.onRefreshComplete();
				mListView.onLoadMoreComplete();

				// A full first page may mean more items exist: 10 or more items enable load-more,
				// and 9 or fewer disable it.
				if (mFindList.size() < 10) {
					mListView.setCanLoadMore(false);
				} else {
					mListView.setCanLoadMore(true);
				}
				break;
			case MSG_GET_FIND_LIST_FAILED:
				if (mCurrentRequestType == 1) {
					// A failed page takes the page number back, so a retry asks for the same page.
					mCurrentPage--;
				}
				showToast(mContext.getString(R.string.get_find_list_failed));
				mListView.onRefreshComplete();
				mListView.onLoadMoreComplete();
				mLoadingLin.setVisibility(View.GONE);
				// After a failure, the list stays visible only if earlier items are still held.
				if (mFindList != null && mFindList.size() > 0) {
					mListView.setVisibility(View.VISIBLE);
				} else {
					mListView.setVisibility(View.GONE);
				}
				break;
			case MSG_GET_FIND_NEXT_PAGE_SUCCESS:
				ArrayList<FindEventInfo> pageList = (ArrayList<FindEventInfo>) msg.obj;
				mFindList.addAll(pageList);
				if (mAdapter == null) {
					mAdapter = new FindListAdapter(mContext, mFindList);
					mListView.setAdapter(mAdapter);
				} else {
					mAdapter.notifyDataSetChanged();
				}
				// Load-more is only ever switched off here, never back on; only a refreshed first
				// page can enable it again. For example, a page of 4 items ends paging.
				if (pageList.size() < 10) {
					mListView.setCanLoadMore(false);
				}
				mListView.onLoadMoreComplete();
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	

	@Override
	protected int getLayoutId() {
		return R.layout.activity_find;
	}

	@Override
	protected void setupView() {
		mListView = (PullToRefreshListView) findViewById(R.id.find_list_view);
		mLoadingLin = (LinearLayout) findViewById(R.id.loding_view_lin);
		TextView titleTxt = (TextView) findViewById(R.id.ktv_title_txt);
		titleTxt.setText(getString(R.string.title_find));
	}
	

	@Override
	protected void initializedData() {
		// Set here, so mContext stays null until initializedData runs; onResume and the request
		// code rely on it.
		mContext = this;
		
		mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					public void onRefresh() {
						if (mAdapter != null) {
							mAdapter.cancelAllTasks();
						}
						// A refresh always restarts from page 0, so the next load-more asks for
						// page 1.
						mCurrentRequestType = 0;
						mCurrentPage = 0;
						sendGetFindListHttpGet();
					}
				});
		mListView.setOnLoadListener(new PullToRefreshListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				mCurrentRequestType = 1;
				// The page number goes up before the request; a failed request takes it back down.
				mCurrentPage++;
				sendGetFindListHttpGet();
			}
		});
	}
	
	@Override
	protected void onResume() {
		// Loads only while nothing is held, so returning to a filled list keeps it without a new
		// request.
		if (mFindList == null || mFindList.size() == 0) {
			if (!mIsRequest) {
				showLoadingLin(null);
				sendGetFindListHttpGet();
			}
		}
		super.onResume();
	}

	@Override
	public Object parse(String str) {
		// An empty body and a parse error both yield null, which onSuccess reports as a failure.
		if (!TextUtils.isEmpty(str)) {
			try {
				return JsonParser.toParserFindList(str);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	public void onSuccess(Object obj) {
		mIsRequest = false;
		if (obj == null) {
			sendMessage(MSG_GET_FIND_LIST_FAILED, null);
		} else {
			// The result is routed by the request type in force when the callback runs: 0 replaces
			// the list and 1 appends a page.
			if (mCurrentRequestType == 0) {
				sendMessage(MSG_GET_FIND_LIST_SUCCES, obj);
			} else if (mCurrentRequestType == 1) {
				sendMessage(MSG_GET_FIND_NEXT_PAGE_SUCCESS, obj);
			}
		}
	}

	@Override
	public void onFail(int errCode) {
		mIsRequest = false;
		sendMessage(MSG_GET_FIND_LIST_FAILED, null);
	}
	
	private void sendGetFindListHttpGet() {
		// Without a network the failure path runs at once, which for a load-more also takes the
		// page number back.
		if (!Utils.IsNetworkAvailable(mContext)) {
			mLoadingLin.setVisibility(View.GONE);
			sendMessage(MSG_GET_FIND_LIST_FAILED, null);
		} else {
			mIsRequest = true;
			HashMap<String, String> parameters = new HashMap<String, String>();
			// The page number is sent as decimal text; for example, page 2 is sent as "2".
			parameters.put("page",
					new StringBuilder(String.valueOf(mCurrentPage)).toString());

			AsyncHttpGet httpGet = null;
			try {
				httpGet = new AsyncHttpGet("http://testapi.karaoke.example/findactivity", parameters, this,
						this);
			} catch (IOException e) {
				e.printStackTrace();
			}

			mDefaultThreadPool.execute(httpGet);
		}
	}
	
	/**
	 * Hides the list while the loading area spins; a null msg keeps the layout's default text.
	 */
	private void showLoadingLin(String msg) {
		mListView.setVisibility(View.GONE);
		mLoadingLin.setVisibility(View.VISIBLE);
		TextView msgTxt = (TextView) findViewById(R.id.loding_message_text);
		if (msg != null) {
			msgTxt.setText(msg);
		}
		ImageView circleImage = (ImageView) findViewById(R.id.img);
		Animation animation = AnimationUtils.loadAnimation(mContext,
				R.anim.loading_animation);
		circleImage.startAnimation(animation);
	}
	
	/**
	 * Successful results carry the item list; failures post an empty message.
	 */
	private void sendMessage(int what, Object obj) {
		if (obj != null) {
			Message message = new Message();
			message.what = what;
			message.obj = obj;
			mHandler.sendMessage(message);
		} else {
			mHandler.sendEmptyMessage(what);
		}
	}
	private void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

}
