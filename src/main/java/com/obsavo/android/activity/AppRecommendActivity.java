/*
 * Fetches a list of recommended apps over HTTP and shows it in a list whose rows open each app's
 * download link. The network callbacks parse the response into a list and post success or failure
 * messages to mHandler, which fills the adapter and closes the loading dialog on the handler's
 * thread. getLayoutId must run before setupView and the request, since it sets the mContext they
 * use.
 */
package com.obsavo.android.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obsavo.android.R;
import com.obsavo.android.adapter.AppRecommendListAdapter;
import com.obsavo.android.common.structure.RecommendAppInfo;
import com.obsavo.android.common.util.JsonParser;
import com.obsavo.android.common.util.MyLog;
import com.obsavo.android.common.util.Utils;
import com.obsavo.android.network.http.AsyncHttpGet;
import com.obsavo.android.network.http.ParseCallback;
import com.obsavo.android.network.http.ResultCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * app推荐界面
 * 
 */
public class AppRecommendActivity extends BaseActivity implements ParseCallback, ResultCallback, AdapterView.OnItemClickListener{
	
	/**
	 * Message codes for mHandler; the failure code is also sent when the request cannot be built.
	 */
	private static final int MSG_GET_RECOMMEND_APP_SUCCESS = 0;
	private static final int MSG_GET_RECOMMEND_APP_FAILED = 1;
	
	private Context mContext;
	private ListView mListView;
	private ArrayList<RecommendAppInfo> mAppList;
	private AppRecommendListAdapter mAdapter;

	@Override
	protected int getLayoutId() {
		mContext = this;
		return R.layout.activity_app_recommend;
	}

	@Override
	protected void setupView() {
		mListView = (ListView) findViewById(R.id.app_recommend_listview);
		
		ImageButton backBtn = (ImageButton) findViewById(R.id.ktv_title_back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView titleTxt = (TextView) findViewById(R.id.ktv_title_txt);
		titleTxt.setText(mContext.getText(R.string.title_recommend_app));
	}

	@Override
	protected void initializedData() {

		mListView.setOnItemClickListener(this);
		sendAppRecommendHttpRequest();
	}
	
	/**
	 * Sends nothing when no network is available: no loading dialog, no toast, and the list stays
	 * empty.
	 */
	private void sendAppRecommendHttpRequest() {
		if (Utils.IsNetworkAvailable(mContext)) {

			showLoadingDialog(null);
			HashMap<String, String> parameter = new HashMap<String, String>();
			parameter.put("source","android");
			AsyncHttpGet httpGet = null;
			try {
				httpGet = new AsyncHttpGet("https://testapi.ktv-service.example/softs/recommend",
						parameter, this, this);
			} catch (IOException e) {
				e.printStackTrace();
				// Reports failure so the handler dismisses the dialog just shown above.
				sendMessage(MSG_GET_RECOMMEND_APP_FAILED, null);
				return;
			}
			executeAuthorAsyncHttpGet(httpGet);
		}
	}

	@Override
	public void onSuccess(Object obj) {
		MyLog.d(getClass(), "onSuccess obj:" + obj);
		// A null result, such as parse returning null for an empty or unparsable body, is treated
		// as a failure.
		if(obj != null){
			sendMessage(MSG_GET_RECOMMEND_APP_SUCCESS, obj);
		}else{
			sendMessage(MSG_GET_RECOMMEND_APP_FAILED, null);
		}
	}

	@Override
	public void onFail(int errCode) {
		sendMessage(MSG_GET_RECOMMEND_APP_FAILED, null);
	}

	@Override
	public Object parse(String str) {

		MyLog.d(getClass(), "str:" + str);
		if (!TextUtils.isEmpty(str)) {
			try {
				return JsonParser.toParserRecommendAppList(str);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * A null obj goes out as an empty message; the failure branch reads no obj, so nothing is
	 * lost.
	 */
	private void sendMessage(int what, Object obj) {

		if (obj != null) {
			Message msg = new Message();
			msg.what = what;
			msg.obj = obj;
			mHandler.sendMessage(msg);
		} else {
			mHandler.sendEmptyMessage(what);
		}
	}
	/**
	 * Built with the no-argument constructor while the activity is constructed, so messages are
	 * handled on that thread whatever thread the callbacks run on.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_GET_RECOMMEND_APP_SUCCESS:

				// A result that is not a list leaves mAppList unchanged, so an earlier list, or
				// null, remains.
				if (msg.obj instanceof ArrayList<?>)
					mAppList = (ArrayList<RecommendAppInfo>) msg.obj;
				
				// An empty list sets no adapter and shows no toast; the dialog is still dismissed.
				if (mAppList != null && mAppList.size() > 0) {

					mAdapter = new AppRecommendListAdapter(mContext, mAppList);
					mListView.setAdapter(mAdapter);
				}
				
				dismissLoadingDialog();
				break;
			case MSG_GET_RECOMMEND_APP_FAILED:
				showToast("recommend app get failed!");
				dismissLoadingDialog();
				break;
			default:
				break;
			}
		}
	};

	private void showToast(String str) {

		Toast.makeText(this, str, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// position indexes mAppList directly, matching the adapter built from the same list.
		Uri soft_url = Uri.parse(mAppList.get(position).app_download_url);
		Intent soft_uri_intent = new Intent(Intent.ACTION_VIEW, soft_url);
		// Names a fixed browser activity rather than letting the system pick a handler for the
		// URL.
		soft_uri_intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
		mContext.startActivity(soft_uri_intent);
	}

}
