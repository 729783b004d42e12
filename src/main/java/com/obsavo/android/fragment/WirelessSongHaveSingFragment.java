/*
 * Shows the list of songs already sung, read from the local SongHaveService store into a ListView
 * with a count line above it. onCreate creates the service, onCreateView binds the views, and
 * refreshHaveSingSong needs both before it can run. The list is reloaded on every onResume. It is
 * also reloaded whenever a broadcast with the have-sing change action arrives between onStart and
 * onStop, the only window in which the receiver is registered.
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
import com.obsavo.android.common.structure.SongInfo;
import com.obsavo.android.common.util.MyLog;
import com.obsavo.android.db.SongHaveService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class WirelessSongHaveSingFragment extends BaseFragment {
    /**
     * Set to the host activity in onCreate, so it stays null until then; the service, strings and
     * receiver registration all use it.
     */
    private Context mContext;

    /**
     * Created once in onCreate and queried again on every refresh.
     */
    private SongHaveService mHaveService;
    private ListView mListView;
    private TextView mSongNumTxt;
    private HaveSongInfoListAdapter mAdapter;
    private ArrayList<SongInfo> mSongList;
    private TextView mTitleTxt;
    /**
     * Reacts only to the have-sing change action and rebuilds the whole list. Changes broadcast
     * while the fragment is stopped are missed, but the refresh in onResume covers them.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
                if("broadcast.msg.have.sing.song.change".equals(action)){
                    refreshHaveSingSong();
                }               
        }
    };
    @Override
    public void onAttach(Activity activity) {
        MyLog.d(WirelessSongHaveSingFragment.class, "onAttach");
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        MyLog.d(WirelessSongHaveSingFragment.class, "onCreate");
        // onAttach has already run, so getActivity returns the host here.
        mContext = getActivity();
        // The null check keeps an existing service instead of building a second one for the same
        // fragment.
        if(null == mHaveService) {
            mHaveService = new SongHaveService(mContext);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MyLog.d(WirelessSongHaveSingFragment.class, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_wireless_song_have_order, container, false);
        mListView = (ListView) view.findViewById(R.id.have_order_song_list);
        mSongNumTxt = (TextView) view.findViewById(R.id.song_num_txt);
        mTitleTxt = (TextView) view.findViewById(R.id.have_title);
        // The title comes from a string resource rather than from the inflated layout.
        mTitleTxt.setText(mContext.getString(R.string.have_sing));
        
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        MyLog.d(WirelessSongHaveSingFragment.class, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        MyLog.d(WirelessSongHaveSingFragment.class, "onStart");
        IntentFilter filter = new IntentFilter();
        filter.addAction("broadcast.msg.have.sing.song.change");
        // Must stay paired with the unregisterReceiver in onStop. Unregistering a receiver that is
        // not registered throws IllegalArgumentException.
        mContext.registerReceiver(mReceiver, filter);
        super.onStart();
    }

    @Override
    public void onResume() {
        MyLog.d(WirelessSongHaveSingFragment.class, "onResume");   
        // The views bound in onCreateView already exist here, so the refresh can write to them.
        refreshHaveSingSong();
        super.onResume();
        // Page tracking starts here and ends in onPause under the same name; the two names must
        // match.
        MobclickAgent.onPageStart("WirelessSongHaveSingFragment");
    }

    @Override
    public void onPause() {
        MyLog.d(WirelessSongHaveSingFragment.class, "onPause");
        super.onPause();
        MobclickAgent.onPageEnd("WirelessSongHaveSingFragment");
    }

    @Override
    public void onStop() {
        MyLog.d(WirelessSongHaveSingFragment.class, "onStop");
        // Stops delivery of change broadcasts until the next onStart registers the receiver again.
        mContext.unregisterReceiver(mReceiver);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        MyLog.d(WirelessSongHaveSingFragment.class, "onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        MyLog.d(WirelessSongHaveSingFragment.class, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        MyLog.d(WirelessSongHaveSingFragment.class, "onDetach");
        super.onDetach();
    }
    
    //刷新已唱歌曲
    private void refreshHaveSingSong(){
        // Reads the full list each time instead of applying changes. The size is passed as a
        // string into the count format, so 3 songs fill the placeholder with "3". A new adapter
        // replaces the old one on every call.
        mSongList = mHaveService.getAllHaveSingSongList();
        MyLog.d(getClass(), "msonglist.size:"+mSongList.size());
        mSongNumTxt.setText(String.format(mContext.getString(R.string.singer_song_num), mSongList.size()+""));
        mAdapter = new HaveSongInfoListAdapter(mContext,mSongList,false);
        mListView.setAdapter(mAdapter);
    }
}
