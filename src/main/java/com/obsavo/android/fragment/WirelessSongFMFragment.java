/*
 * Shows FM song lists as a three-column grid and opens a WirelessSongInfoListFragment for the
 * tapped list. The list comes from the "fm_list" argument when present. Otherwise onCreateView
 * starts an AsyncHttpGet on the host activity's thread pool, with this fragment acting as both the
 * parser and the result callback. parse checks the JSON success flag and converts the body, and
 * onSuccess turns the result into a success or failure message. The StaticHandler then delivers
 * that message to handleMessage, which stores the list and builds the grid; failure messages and
 * onFail leave the grid empty.
 */
package com.obsavo.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obsavo.android.R;
import com.obsavo.android.activity.WirelessSongFragmentActivity;
import com.obsavo.android.adapter.FMSongGridViewAdapter;
import com.obsavo.android.common.structure.FMSongInfo;
import com.obsavo.android.common.util.JsonParser;
import com.obsavo.android.common.util.MyLog;
import com.obsavo.android.common.util.StaticHandler;
import com.obsavo.android.common.util.Utils;
import com.obsavo.android.network.http.AsyncHttpGet;
import com.obsavo.android.network.http.ParseCallback;
import com.obsavo.android.network.http.ResultCallback;
import com.obsavo.android.network.socket.KTVServerInfo;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class WirelessSongFMFragment extends BaseFragment implements ParseCallback,StaticHandler.MessageListener,ResultCallback{

	private GridView mGridView;
	FMSongGridViewAdapter mAdapter;
	private Context mContext;
	private float mDensity;
	/**
	 * Null until it is filled from the arguments in onCreate or by a successful fetch; grid item
	 * positions index into it.
	 */
	private ArrayList<FMSongInfo> mFmSongList;
	private static final int MSG_GET_FM_LIST_SUCCESS = 0;
	private static final int MSG_GET_FM_LIST_FAILED = 1;
	/**
	 * Routes the messages posted by sendMessage back to handleMessage, which is where the grid is
	 * built after a fetch.
	 */
	private StaticHandler mHandler = new StaticHandler(this);
	
	@Override
	public void onAttach(Activity activity) {
		MyLog.d(WirelessSongFMFragment.class, "onAttach");
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		MyLog.d(WirelessSongFMFragment.class, "onCreate");
		mContext = (Context) getActivity();
		// getArguments must be non-null here, since a fragment created without arguments throws
		// NullPointerException; a bundle that lacks "fm_list" just leaves the list null, which
		// triggers a fetch.
		mFmSongList = getArguments().getParcelableArrayList("fm_list");
		// Screen density converts the dp sizes in setFMsongGridViewAdapter to pixels.
		mDensity = mContext.getResources().getDisplayMetrics().density;
		MyLog.d(getClass(),"oncreate getArguments fmlist:"+mFmSongList);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		MyLog.d(WirelessSongFMFragment.class, "onCreateView");
		View view = inflater.inflate(R.layout.fragment_wireless_song_fm, container, false);
		ImageButton backBtn = (ImageButton)view.findViewById(R.id.title_bar_back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((WirelessSongFragmentActivity)getActivity()).back();
			}
		});
		
		ImageButton backHomeBtn = (ImageButton)view.findViewById(R.id.title_bar_search_btn);
		TextView titleTxt = (TextView)view.findViewById(R.id.title_bar_title_txt);
		titleTxt.setText(mContext.getString(R.string.fm_title));
		
		mGridView = (GridView) view.findViewById(R.id.fm_gridview);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
				// Each tap sends the tapped entry's title and lid along with the
				// /songlist/media.php interface; lid becomes a string through concatenation.
				bundle.putString("classify_name", mFmSongList.get(position).title);
				bundle.putString("request_interface", "/songlist/media.php");
				bundle.putString("lid", mFmSongList.get(position).lid+"");
				bundle.putInt("page", 0);
				replaceWirelessSongInfoListFragment(bundle);
				
			}
		});
		// Fetches only when no list came in the arguments; otherwise the grid is built right away.
		if( mFmSongList == null ){
			sendGetFMListHttpRequest();
		}else{
			setFMsongGridViewAdapter();
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		MyLog.d(WirelessSongFMFragment.class, "onActivityCreated");
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		MyLog.d(WirelessSongFMFragment.class, "onStart");
		super.onStart();
	}

	@Override
	public void onResume() {
		MyLog.d(WirelessSongFMFragment.class, "onResume");
		super.onResume();
		MobclickAgent.onPageStart("WirelessSongFMFragment"); 
	}

	@Override
	public void onPause() {
		MyLog.d(WirelessSongFMFragment.class, "onPause");
		super.onPause();
		MobclickAgent.onPageEnd("WirelessSongFMFragment"); 
	}

	@Override
	public void onStop() {
		MyLog.d(WirelessSongFMFragment.class, "onStop");
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		MyLog.d(WirelessSongFMFragment.class, "onDestroyView");
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		MyLog.d(WirelessSongFMFragment.class, "onDestroy");
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		MyLog.d(WirelessSongFMFragment.class, "onDetach");
		super.onDetach();
	}

	/**
	 * Returns null for an empty body, a false success flag or any exception, and otherwise returns
	 * the converted FM song list; onSuccess treats that null as a failure.
	 */
	@Override
	public Object parse(String str) {
		MyLog.d(getClass(),"parse str:"+str);
		if (!TextUtils.isEmpty(str)) {
			try {
				JSONObject resultObj = new JSONObject(
						JsonParser.JSONTokener(str));
				if (JsonParser.jsonToBoolean(resultObj, "success")) {
					return JsonParser.toParserFMSongInfo(str);
				}else{
					MyLog.d(getClass(),"parse success is false!");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	public void onSuccess(Object obj) {
		if (obj == null) {
			sendMessage(MSG_GET_FM_LIST_FAILED, null);
		} else {
			sendMessage(MSG_GET_FM_LIST_SUCCESS, obj);
		}
	}

	@Override
	public void onFail(int errorCode) {
		
	}

	/**
	 * The cast is unchecked and relies on parse having produced an ArrayList of FMSongInfo.
	 */
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_GET_FM_LIST_FAILED:
			
			break;
		case MSG_GET_FM_LIST_SUCCESS:
			mFmSongList = (ArrayList<FMSongInfo>) msg.obj;
			setFMsongGridViewAdapter();
			break;
		}
		
	}
	
	private void replaceWirelessSongInfoListFragment(Bundle bundle) {
		WirelessSongInfoListFragment fragement = new WirelessSongInfoListFragment();
		fragement.setArguments(bundle);
		super.replaceFragment(R.id.fragment_container, fragement);
	}
	
	private void sendGetFMListHttpRequest() {
		// Without a network the request is skipped and a failure message is posted instead.
		if(!Utils.IsNetworkAvailable(mContext)){
			sendMessage(MSG_GET_FM_LIST_FAILED, null);
		}else{
			AsyncHttpGet httpGet = null;
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("type", "yqc");
			param.put("number", "100");
			try {
				// The URL is the server base from KTVServerInfo plus /songlist/list.php, sent with
				// the param map; this fragment is passed twice, once as the ParseCallback and once
				// as the ResultCallback.
				httpGet = new AsyncHttpGet(KTVServerInfo.getInstance().getKTVServer(mContext)+"/songlist/list.php",param, this, this);
				((WirelessSongFragmentActivity)getActivity()).mDefaultThreadPool.execute(httpGet);
			} catch (IOException e) {
				// A failure to build the request is reported the same way as having no network.
				MyLog.e(getClass(), "sendGetSongListHttpRequest e.message:"+e.getMessage());
				e.printStackTrace();
				sendMessage(MSG_GET_FM_LIST_FAILED, null);
			}
		}
		
	}
	/**
	 * Fits three fixed-width columns: 25dp of total padding and two 10dp gaps are taken from the
	 * window width, and the rest is split in three. For example, 1080 pixels at density 3 gives
	 * (1080 - 75 - 60) / 3 = 315 pixels per column.
	 */
	private void setFMsongGridViewAdapter() {
		int windowWidth = mContext.getResources().getDisplayMetrics().widthPixels;//窗口宽度
		int horizontalSpace = (int) (10 * mDensity);
		int verticalSpace = (int) (10 * mDensity);
		int horizontalPadding = (int) (25 * mDensity);
		int columnWidth = (windowWidth - horizontalPadding - horizontalSpace * 2)/3;
		mGridView.setColumnWidth(columnWidth);
		mGridView.setHorizontalSpacing(horizontalSpace);
		mGridView.setVerticalSpacing(verticalSpace);
		mGridView.setStretchMode(GridView.NO_STRETCH);
		mGridView.setNumColumns(3);
        // The adapter is built only once, with the list and column width current at that call;
        // later calls only reattach it.
        if(mAdapter== null){
            mAdapter = new FMSongGridViewAdapter(mContext,mGridView,mFmSongList,true);
            mAdapter.setImageViewLayout(columnWidth);      
        }
        mGridView.setAdapter(mAdapter);
	}
	/**
	 * Messages without a payload go out as empty messages that carry only the what code.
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
}
