/*
 * Base for fragment-based activities with the same life cycle as BaseActivity, minus the update
 * check, update receiver and loading dialog. onCreate sets the layout, registers with
 * MyApplication, and creates a Handler, the request list and the shared pool. It then calls
 * setupView and initializedData. Tracked requests are cleared in onPause and again in onDestroy,
 * and the executeAuthor methods attach stored credentials before queuing requests.
 */
package com.obsavo.android.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.obsavo.android.common.util.PreferencesUtils;
import com.obsavo.android.network.http.AsyncBaseRequest;
import com.obsavo.android.network.http.AsyncHttpGet;
import com.obsavo.android.network.http.AsyncHttpPost;
import com.obsavo.android.network.http.RequestThreadPool;
import com.umeng.analytics.MobclickAgent;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 基类 使用Fragment时 使用
 * 3.0版本以下的Fragment 使用是有区别的），利用 {@link FragmentActivity}
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

	/**
	 * Created in onCreate on the main thread, so runnables posted to it run on the main looper.
	 */
	protected Handler mHandler;

	protected List<AsyncBaseRequest> mAsyncRequests;
	
	/**
	 * Public, unlike the field in BaseActivity, so code outside this class hierarchy can reach the
	 * same pool.
	 */
	public RequestThreadPool mDefaultThreadPool;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		/** 设置布局 ID 需在super 之后所以写在这里 **/
		setContentView(getLayoutId());
		((MyApplication) getApplication())
				.addActivity(BaseFragmentActivity.this);
		mHandler = new Handler();
		mAsyncRequests = new ArrayList<AsyncBaseRequest>();
		mDefaultThreadPool = RequestThreadPool.getInstance();

		/* 开始初始化 */
		/* 初始化界面 */
		setupView();

		/* 初始化数据 */
		initializedData();
	}

	@Override
	protected void onResume() {

		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {

		cancelRequest();
		MobclickAgent.onPause(this);
		super.onPause();
	}

	/**
	 * Same cancellation as BaseActivity. It flags each tracked request interrupted depending on
	 * the thread check, disconnects any open connection, and removes the request. The list ends
	 * empty unless an exception ends the loop.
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

		// Clears requests added after onPause, before the activity is removed from MyApplication's
		// list.
		cancelRequest();
		getSupportFragmentManager().beginTransaction().disallowAddToBackStack();
		MyApplication.getInstance().finishActivity(BaseFragmentActivity.this);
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

	/**
	 * 使用线程池
	 * 
	 * @param httpRequest
	 */
	protected void executeAuthorAsyncHttpPost(AsyncHttpPost httpRequest) {
		
		// The stored username and session password are attached first, so the request carries them
		// when a pool thread runs it. The request is not tracked in mAsyncRequests.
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
}
