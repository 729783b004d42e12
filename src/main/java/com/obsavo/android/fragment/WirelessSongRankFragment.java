/*
 * Shows the song-rank screen: a list of rank categories, each opening a song list for that rank,
 * and a grid of FM song lists loaded from the KTV server. onResume either rebuilds the grid from
 * an already loaded list or sends an HTTP request on the activity's thread pool. parse turns the
 * JSON reply into FMSongInfo items, and onSuccess posts a success or failure message to mHandler.
 * On its looper, mHandler stores the list and binds the grid, or shows the server's error text as
 * a toast. mFmSongList is shared by the handler, the grid click listener and the "more" link,
 * which passes it to the FM fragment.
 */
package com.obsavo.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obsavo.android.R;
import com.obsavo.android.activity.WirelessSongFragmentActivity;
import com.obsavo.android.adapter.FMSongGridViewAdapter;
import com.obsavo.android.adapter.SongClassifyMenuListAdapter;
import com.obsavo.android.common.structure.FMSongInfo;
import com.obsavo.android.common.util.JsonParser;
import com.obsavo.android.common.util.MyLog;
import com.obsavo.android.common.util.StaticHandler;
import com.obsavo.android.common.util.Utils;
import com.obsavo.android.network.http.AsyncHttpPost;
import com.obsavo.android.network.http.ParseCallback;
import com.obsavo.android.network.http.ResultCallback;
import com.obsavo.android.network.socket.KTVServerInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class WirelessSongRankFragment extends BaseFragment implements AdapterView.OnItemClickListener,  ParseCallback,ResultCallback,StaticHandler.MessageListener{
	private Context mContext;
	private ListView mListView;
	/**
	 * Parallel to the song_rank_classify_array strings: list row i takes its icon, its title and
	 * its request type from index i, so all three need the same length (six here) or onItemClick
	 * indexes past the end.
	 */
	private final int[] iconResIds = {R.drawable.icon_rank_hot, R.drawable.icon_rank_cantonese, R.drawable.icon_rank_qq, R.drawable.icon_rank_baidu, R.drawable.icon_rank_xiami, R.drawable.icon_rank_america};
	private final String[] mKeyRankArray = {"hot", "cantonese", "qq", "baidu", "xiami", "billboard"};
	private GridView mGridView;
	private HorizontalScrollView mScrollView;
	private FMSongGridViewAdapter mAdapter;
	/**
	 * Message codes used between sendMessage and mHandler.
	 */
	private static final int MSG_GET_FM_LIST_SUCCESS = 0;
	private static final int MSG_GET_FM_LIST_FAILED = 1;
	/**
	 * Screen density, used to turn the dp sizes in setFMsongGridViewAdapter into pixels.
	 */
	private float mDensity;
	/**
	 * Null until the first successful fetch; only mHandler assigns it.
	 */
	private ArrayList<FMSongInfo> mFmSongList;

	@Override
	public void onAttach(Activity activity) {
		MyLog.d(WirelessSongRankFragment.class, "onAttach");
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		MyLog.d(WirelessSongRankFragment.class, "onCreate");
		// onCreateView and the request code read mContext, so it must be set here, before any view
		// is built.
		mContext = getActivity();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		MyLog.d(WirelessSongRankFragment.class, "onCreateView");
		View view = inflater.inflate(R.layout.fragment_wireless_song_rank, container, false);
		ImageButton backBtn = (ImageButton) view .findViewById(R.id.title_bar_back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((WirelessSongFragmentActivity) getActivity()).back();
			}
		});
		ImageButton button = (ImageButton) view.findViewById(R.id.title_bar_search_btn);
		TextView titleTxt = (TextView) view.findViewById(R.id.title_bar_title_txt);
		titleTxt.setText(mContext.getText(R.string.title_wireless_song_rank));
		mListView = (ListView) view.findViewById(R.id.song_rank_list);
		mScrollView = (HorizontalScrollView) view.findViewById(R.id.mScrollView);
		mGridView = (GridView) view.findViewById(R.id.rank_fm_gridview);
		TextView mFmMoreTxt = (TextView) view.findViewById(R.id.fm_more_txt);
		// Passes whatever list is loaded at click time, which is still null if no fetch has
		// succeeded.
		mFmMoreTxt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle args = new Bundle();
				args.putParcelableArrayList("fm_list", mFmSongList);
				replaceWirelessSongFMFragment(args);
			}
		});
		mDensity = mContext.getResources().getDisplayMetrics().density;
		SongClassifyMenuListAdapter adpter = new SongClassifyMenuListAdapter(mContext,
				iconResIds, getResources().getStringArray(R.array.song_rank_classify_array), this);
		mListView.setOnItemClickListener(this);
		mListView.setAdapter(adpter);
		mScrollView.setHorizontalScrollBarEnabled(false);
		// The position indexes mFmSongList directly; this matches because the grid adapter is
		// built from that same list.
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Bundle args = new Bundle();
				args.putString("classify_name", mFmSongList.get(arg2).title);
				args.putString("request_interface", "/songlist/media.php");
				args.putString("lid",mFmSongList.get(arg2).lid + "");
				args.putInt("page", 0);
				replaceWirelessSongInfoListFragment(args);
			}
		});
		return view;
	}	
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		MyLog.d(WirelessSongRankFragment.class, "onActivityCreated");
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		MyLog.d(WirelessSongRankFragment.class, "onStart");
		super.onStart();
	}

	@Override
	public void onResume() {
		MyLog.d(WirelessSongRankFragment.class, "onResume");
		// Both fields are set only after a successful fetch. When the view is rebuilt, for example
		// on return from the back stack, the grid is bound again to the kept list instead of
		// fetching again.
		if (mAdapter != null && mFmSongList != null) {
			setFMsongGridViewAdapter();
		} else {
			sendGetFMListHttpRequest();
		}
		super.onResume();
		// Paired with onPageEnd in onPause so the analytics page time covers the resumed period.
		MobclickAgent.onPageStart("WirelessSongRankFragment");
	}

	@Override
	public void onPause() {
		MyLog.d(WirelessSongRankFragment.class, "onPause");
		super.onPause();
		MobclickAgent.onPageEnd("WirelessSongRankFragment");
	}

	@Override
	public void onStop() {
		MyLog.d(WirelessSongRankFragment.class, "onStop");
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		MyLog.d(WirelessSongRankFragment.class, "onDestroyView");
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		MyLog.d(WirelessSongRankFragment.class, "onDestroy");
		if(mAdapter != null)
		{
			// Stops tasks the grid adapter still has running once the fragment is destroyed.
			mAdapter.cancelAllTasks();
		}
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		MyLog.d(WirelessSongRankFragment.class, "onDetach");
		super.onDetach();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Bundle args = new Bundle();
		args.putString("classify_name", getResources().getStringArray(R.array.song_rank_classify_array)[arg2]);
		args.putString("request_interface", "/media/board.php");
		args.putString("type", mKeyRankArray[arg2]);
		args.putBoolean("show_position", true);
		replaceWirelessSongInfoListFragment(args);
	}

	/**
	 * Swaps the shown fragment in fragment_container through BaseFragment.replaceFragment.
	 */
	private void replaceWirelessSongInfoListFragment(Bundle args) {
		WirelessSongInfoListFragment fragement = new WirelessSongInfoListFragment();
		fragement.setArguments(args);
		super.replaceFragment(R.id.fragment_container, fragement);
	}
	
	private void replaceWirelessSongFMFragment(Bundle args) {
		WirelessSongFMFragment fragement = new WirelessSongFMFragment();
		fragement.setArguments(args);
		super.replaceFragment(R.id.fragment_container, fragement);
	}
	
	@Override
	public Object parse(String str) {
		ArrayList<FMSongInfo> list = null;
		MyLog.d(getClass(), "parse str:" + str);
		if(!TextUtils.isEmpty(str))
		{
			try {
				JSONObject jsonObject = new JSONObject(JsonParser.JSONTokener(str));
				if(!JsonParser.jsonToBoolean(jsonObject, "status"))
				{
					MyLog.d(getClass(), "parse success is false!");
					String errMsg = JsonParser.jsonToString(jsonObject, "error");
					sendMessage(MSG_GET_FM_LIST_FAILED, errMsg);
				}else
				{
					if(jsonObject.has("result"))
					{
						String result = jsonObject.getString("result");
						list = JsonParser.toParserFMSongInfo(result);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}


	@Override
	public void onSuccess(Object obj) {
		// A null result posts a failure with no text, so the handler shows no toast.
		if(obj == null)
		{
			sendMessage(MSG_GET_FM_LIST_FAILED, null);
		}else
		{
			sendMessage(MSG_GET_FM_LIST_SUCCESS, obj);
		}
	}


	@Override
	public void onFail(int errCode) {
		
	}
	
	 /***
     * 从服务器返回专辑列表
     */
	private void sendGetFMListHttpRequest() {
		// Without a network the failure is posted at once and no request is made.
		if (!Utils.IsNetworkAvailable(mContext)) {
			sendMessage(MSG_GET_FM_LIST_FAILED, null);
		} else {
			HashMap<String, String> parameter = new HashMap<String, String>();
			parameter.put("type", "yqc");
			parameter.put("number", "100");
			AsyncHttpPost httpPost = null;
			try {
				// URL is the KTV server base plus the list path. If building the request throws, a
				// textless failure is posted and the method returns before anything reaches the
				// thread pool.
				httpPost = new AsyncHttpPost(KTVServerInfo
						.getInstance().getKTVServer(mContext) + "/songlist/list.php", parameter, this, this);
			} catch (Exception e) {
				MyLog.e(this.getClass(), "sendGetSongListHttpRequest e.message:" + e.getMessage());
				sendMessage(MSG_GET_FM_LIST_FAILED,null);
				e.printStackTrace();
				return;
			}
			((WirelessSongFragmentActivity)getActivity()).mDefaultThreadPool
					.execute(httpPost);
		}
	}
	
	private void setFMsongGridViewAdapter()
	{

		// Width is 8 columns of 90dp plus 7 gaps of 10dp, i.e. 790dp; at density 2.0 that gives
		// 1440 + 140 = 1580 px.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (mDensity * 90 * 8 + mDensity * 10 * 7), LinearLayout.LayoutParams.WRAP_CONTENT);
		mGridView.setLayoutParams(params);
		mGridView.setColumnWidth((int) (mDensity * 90));
		mGridView.setHorizontalSpacing((int) (mDensity * 10));
		mGridView.setStretchMode(GridView.NO_STRETCH);
		// With 8 fixed columns, a list longer than eight items wraps into further rows.
		mGridView.setNumColumns(8);
		// A new adapter is made on every call, so each rebind reflects the current mFmSongList.
		mAdapter = new FMSongGridViewAdapter(mContext, mGridView, mFmSongList, false);
		// Image size matches the 90dp column width.
		mAdapter.setImageViewLayout((int) (mDensity * 90));
		mGridView.setAdapter(mAdapter);
	}
	
	/**
	 * Created with no looper argument, so it handles messages on the looper of the thread that
	 * builds the fragment.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_GET_FM_LIST_SUCCESS:
				// obj is the list that parse returned and onSuccess passed on.
				mFmSongList = (ArrayList<FMSongInfo>) msg.obj;
				setFMsongGridViewAdapter();
				break;
			case MSG_GET_FM_LIST_FAILED:
				String errMsg = (String) msg.obj;
				// Only failures with server text show a toast; network and request errors stay
				// silent.
				if(!TextUtils.isEmpty(errMsg))
					showToast(errMsg);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void handleMessage(Message msg) {
		int what = msg.what;
		switch (what) {
		default:
			break;
		}
	}
	
	/**
	 * 发送消息到消息中心处理
	 * 
	 * @param what
	 *            int
	 */
	private void sendMessage(int what,Object obj) {
		// With a null obj an empty message is sent, so the handler's cast of msg.obj yields null.
		if (obj!=null) {
			Message msg = new Message();
			msg.what = what;
			msg.obj = obj;
			mHandler.sendMessage(msg);
		} else {
			mHandler.sendEmptyMessage(what);
		}
	}
}
