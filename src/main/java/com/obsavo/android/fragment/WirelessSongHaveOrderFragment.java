/*
 * Lists the songs stored as ordered, shows how many there are, and lets the user send a "disturb"
 * play request over the socket service. refreshHaveOrderSong reads the list from SongHaveService
 * on every onResume and whenever mReceiver gets the "broadcast.msg.have.order.song.change"
 * broadcast. The receiver is registered in onActivityCreated and unregistered in onDestroy, both
 * on the activity context captured in onCreate.
 */
package com.obsavo.android.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obsavo.android.R;
import com.obsavo.android.adapter.HaveSongInfoListAdapter;
import com.obsavo.android.common.structure.RequestMessageInfo;
import com.obsavo.android.common.structure.SongInfo;
import com.obsavo.android.common.util.MyLog;
import com.obsavo.android.db.SongHaveService;
import com.obsavo.android.service.SocketInternetServiceHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class WirelessSongHaveOrderFragment extends BaseFragment {

	private Context mContext;
	private ListView mListView;
	private HaveSongInfoListAdapter mAdapter; 
	private ArrayList<SongInfo> mSongList;
	private TextView mSongNumTxt;
	private TextView mUpsetSortTxt;
	private SongHaveService mHaveService;
	/**
	 * Reloads the whole list for the order-change action and ignores any other action.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("broadcast.msg.have.order.song.change".equals(action)){
				refreshHaveOrderSong();
			}
		}
		
	};
	
	@Override
	public void onAttach(Activity activity) {
		MyLog.d(WirelessSongHaveOrderFragment.class, "onAttach");
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		MyLog.d(WirelessSongHaveOrderFragment.class, "onCreate");
		mContext = (Context) getActivity();
		// The service is created once per fragment instance and reused when the view is recreated.
		if(null == mHaveService){
			mHaveService = new SongHaveService(mContext);
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		MyLog.d(WirelessSongHaveOrderFragment.class, "onCreateView");
		View view = inflater.inflate(R.layout.fragment_wireless_song_have_order, container, false);
		mListView = (ListView) view.findViewById(R.id.have_order_song_list);
		mSongNumTxt = (TextView) view.findViewById(R.id.song_num_txt);
		mUpsetSortTxt = (TextView) view.findViewById(R.id.upset_sort_txt);
		MyLog.d(this.getClass(), "onCreateView msonglist:"+mSongList);
		MyLog.d(this.getClass(), "onCreateView mAdapter:"+mAdapter);
		if(mSongList != null){
			MyLog.d(this.getClass(), "onCreateView msonglist.size:"+mSongList.size());
		}
		
		// refreshHaveOrderSong sets this text's visibility, so it is shown only when at least one
		// song is listed.
		mUpsetSortTxt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendKTVPlayRequest("disturb");
			}
		});
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		MyLog.d(WirelessSongHaveOrderFragment.class, "onActivityCreated");
		IntentFilter filter=new IntentFilter();
		filter.addAction("broadcast.msg.have.order.song.change");
		// Registered on the activity context, so mReceiver keeps receiving until the matching
		// unregisterReceiver call in onDestroy.
		mContext.registerReceiver(mReceiver, filter);
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		MyLog.d(WirelessSongHaveOrderFragment.class, "onStart");
		super.onStart();
	}

	@Override
	public void onResume() {
		MyLog.d(WirelessSongHaveOrderFragment.class, "onResume");
		// Reloads on each resume so the list is current whenever the screen comes back.
		refreshHaveOrderSong();
		super.onResume();
		MobclickAgent.onPageStart("WirelessSongHaveOrderFragment"); 
	}

	@Override
	public void onPause() {
		MyLog.d(WirelessSongHaveOrderFragment.class, "onPause");
		super.onPause();
		MobclickAgent.onPageEnd("WirelessSongHaveOrderFragment"); 
	}

	@Override
	public void onStop() {
		MyLog.d(WirelessSongHaveOrderFragment.class, "onStop");
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		MyLog.d(WirelessSongHaveOrderFragment.class, "onDestroyView");
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		mContext.unregisterReceiver(mReceiver);
		MyLog.d(WirelessSongHaveOrderFragment.class, "onDestroy");
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		MyLog.d(WirelessSongHaveOrderFragment.class, "onDetach");
		super.onDetach();
	}
	
	/**
	 * Replaces mSongList with a new query and builds a new adapter each time rather than updating
	 * the old one. With three stored songs the shuffle text is shown and "3" is formatted into the
	 * singer_song_num string; with none the shuffle text is hidden and the count reads 0.
	 */
	private void refreshHaveOrderSong(){
		mSongList = mHaveService.getAllHaveOrderSongList();
		MyLog.d(this.getClass(), "msonglist.size:"+mSongList.size());
		if(mSongList.size() == 0){
			mUpsetSortTxt.setVisibility(View.GONE);
		}else{
			mUpsetSortTxt.setVisibility(View.VISIBLE);
		}
		mSongNumTxt.setText(String.format(mContext.getString(R.string.singer_song_num), mSongList.size()+""));
		mAdapter = new HaveSongInfoListAdapter(mContext, mSongList,true);
		mListView.setAdapter(mAdapter);
	}
	
	/**
	 * Puts the function name into a content map under a request whose function is "play" and sends
	 * the request as JSON; when the socket service is null, nothing is sent and no error is
	 * reported.
	 */
	private void sendKTVPlayRequest(final String function) {
		RequestMessageInfo info = new RequestMessageInfo();
		info.setFunction("play");
		HashMap<String, Object> contentMap = new HashMap<String, Object>();
		contentMap.put("function", function);
		info.setContentMap(contentMap);
		if( SocketInternetServiceHelper.getInstance(mContext).mSocketService != null )
			SocketInternetServiceHelper.getInstance(mContext).mSocketService.sendRequestMessageInfo(info
				.getJsonString());	
		
	}
}
