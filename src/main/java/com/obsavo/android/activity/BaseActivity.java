/*
 * Common base for plain activities. onCreate sets the layout from getLayoutId, registers the
 * activity with MyApplication, and prepares the request list and the shared RequestThreadPool. It
 * then calls setupView, initializedData and initUpdate in that order. While the activity is in the
 * foreground it listens for an update broadcast that reruns initUpdate, and onPause and onStop
 * clear tracked requests. Subclasses send GET or POST requests through the executeAuthor methods,
 * which attach stored credentials before queuing, and can show one loading dialog at a time.
 */
package com.obsavo.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.obsavo.android.common.structure.UpdateInfo;
import com.obsavo.android.common.util.MyLog;
import com.obsavo.android.common.util.PreferencesUtils;
import com.obsavo.android.common.util.UpdateManager;
import com.obsavo.android.common.util.ViewDialog;
import com.obsavo.android.db.AppUpdateService;
import com.obsavo.android.network.http.AsyncBaseRequest;
import com.obsavo.android.network.http.AsyncHttpGet;
import com.obsavo.android.network.http.AsyncHttpPost;
import com.obsavo.android.network.http.RequestThreadPool;
import com.obsavo.android.service.SocketInternetService;
import com.umeng.analytics.MobclickAgent;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 基类 使用Fragment时 请继承BaseFragmentActivity 降低兼容问题（4.0版本以上的Fragment 和
 * 3.0版本以下的Fragment 使用是有区别的） 利用 {@link MyApplication}
 */
public abstract class BaseActivity extends Activity {

	protected Context mContext;
	protected String mErrMsg;

	/**
	 * cancelRequest cancels and drops the requests listed here. Nothing in this class adds to the
	 * list, so subclasses must add the requests they want cancelled.
	 */
	protected List<AsyncBaseRequest> mAsyncRequests;

	protected RequestThreadPool mDefaultThreadPool;

	protected Dialog mLodingDialog;
	
	protected SocketInternetService mSocketService;

	/**
	 * 开始初始化
	 * 
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The layout must be set before setupView runs, because subclasses look up their views
		// there.
		setContentView(getLayoutId());
		((MyApplication) getApplication()).addActivity(BaseActivity.this);
		mContext = this;
		mAsyncRequests = new ArrayList<AsyncBaseRequest>();
		mDefaultThreadPool = RequestThreadPool.getInstance();

		/* 初始化界面 */
		setupView();

		/* 初始化数据 */
		initializedData();

		// Runs after initializedData, so a pending update dialog appears over a screen that is
		// already filled.
		initUpdate();
	}

	@Override
	protected void onResume() {

		IntentFilter filter = new IntentFilter();
		filter.addAction("obsavo.android.app.update.receiver");
		// Registered here and unregistered in onPause, which keeps the pair balanced.
		// Unregistering a receiver that was never registered throws IllegalArgumentException.
		registerReceiver(mAppUpdateBroadcastReceiver, filter);
		super.onResume();
		
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {

		unregisterReceiver(mAppUpdateBroadcastReceiver);
		cancelRequest();
		super.onPause();
		
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {

		super.onStop();
		// onPause has already emptied the list, so this only reaches requests added since then.
		cancelRequest();
	}

	/**
	 * For each tracked request, sets its interrupted flag depending on the thread check below and
	 * disconnects its HttpURLConnection if it has one. It then removes the request through the
	 * iterator, so the list ends empty unless an exception stops the loop early.
	 */
	private void cancelRequest() {

		if (mAsyncRequests != null) {
			final int size = mAsyncRequests.size();
			try {
				if (size > 0) {
					Iterator<AsyncBaseRequest> iterator = mAsyncRequests.iterator();
					while (iterator.hasNext()) {
						AsyncBaseRequest request = iterator.next();

						final Thread t = new Thread(request);
						if (t.isAlive() || !Thread.interrupted()) {
							request.setInterrupted(true);
						}
						final HttpURLConnection conn = request
								.getRequestConn();
						if (conn != null) {
							try {
								conn.disconnect();
								System.out.println("onDestroy disconnect URL: "
										+ conn.getURL());
							} catch (final UnsupportedOperationException e) {

							}
						}
						iterator.remove();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {

		MyApplication.getInstance().finishActivity(BaseActivity.this);
		super.onDestroy();
	}

	/**
	 * 获取布局 ID
	 * 
	 * @return 布局 ID
	 */
	protected abstract int getLayoutId();

	/**
	 * 开始初始化界面
	 */
	protected abstract void setupView();

	/**
	 * 初始化数据
	 */
	protected abstract void initializedData();

	protected void showLoadingDialog(String msg) {

		// Dismisses any earlier dialog before replacing the reference, so that dialog is not left
		// on screen with no way to close it.
		if (mLodingDialog != null)
			mLodingDialog.dismiss();
		mLodingDialog = ViewDialog.createLoadingDialog(mContext, msg);
		mLodingDialog.show();
	}

	protected void dismissLoadingDialog() {

		if (mLodingDialog != null && mLodingDialog.isShowing())
			mLodingDialog.dismiss();
	}

	/**
	 * 使用线程池
	 * 
	 * @param httpRequest
	 */
	protected void executeAuthorAsyncHttpPost(AsyncHttpPost httpRequest) {
		
		// Attaches the username and session password stored in preferences before the request is
		// queued on the shared pool. The request is not added to mAsyncRequests.
		httpRequest.setUserData(
				PreferencesUtils.getUserData(getApplicationContext(),
						"key_username"),
				PreferencesUtils.getUserData(getApplicationContext(),
						"key_session_password"));
		mDefaultThreadPool.execute(httpRequest);
	}

	/**
	 * 使用线程池
	 * 
	 * @param httpRequest
	 */
	protected void executeAuthorAsyncHttpGet(AsyncHttpGet httpRequest) {

		httpRequest.setUserData(
				PreferencesUtils.getUserData(getApplicationContext(),
						"key_username"),
				PreferencesUtils.getUserData(getApplicationContext(),
						"key_session_password"));
		mDefaultThreadPool.execute(httpRequest);
	}

	BroadcastReceiver mAppUpdateBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			MyLog.d(getClass(), "mAppUpdateBroadcastReceiver receive action:"
					+ intent.getAction());
			initUpdate();
		}
	};

	public void initUpdate() {

		// Prompts only when preferences mark an update as available and the cancel flag, saved
		// just before the dialog is shown, is not yet set.
		if (PreferencesUtils.getIsAppUpdate(mContext)
				&& !PreferencesUtils.getUpdateCancel(mContext)) {
			UpdateManager man = new UpdateManager(mContext);
			// 设置更新缓存，避免重复提醒
			PreferencesUtils.saveAppUpdateCancelOperate(mContext, true);

			AppUpdateService upSrv = new AppUpdateService(mContext);
			UpdateInfo info = upSrv.getUpdateInfo();

			man.showUpdateInfo(mContext, info);
		}
	}
}
