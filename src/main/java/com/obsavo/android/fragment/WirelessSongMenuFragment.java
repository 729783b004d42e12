/*
 * Shows the wireless song home grid, where each cell position opens a different browsing screen in
 * R.id.fragment_container, and a title-bar search button that starts
 * WirelessSongSearchFragmentActivity. onAttach caches the host's support FragmentManager and a
 * transaction, and onCreate stores the activity as mContext for the grid adapter. onItemClick maps
 * positions 0 to 5 to new fragments or a toast. onResume and onPause bracket a Umeng page session,
 * and the other callbacks only log and delegate to super.
 */
package com.obsavo.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;

import com.obsavo.android.R;
import com.obsavo.android.activity.WirelessSongFragmentActivity;
import com.obsavo.android.activity.WirelessSongSearchFragmentActivity;
import com.obsavo.android.adapter.WirelessSongMenuGridViewAdapter;
import com.obsavo.android.common.util.MyLog;
import com.umeng.analytics.MobclickAgent;

public class WirelessSongMenuFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	private Context mContext;
	private GridView mMenuGridView;
	protected FragmentManager mFragmentManager;
	protected FragmentTransaction mFragmentTransaction;
	
	@Override
	public void onAttach(Activity activity) {
		MyLog.d(WirelessSongMenuFragment.class, "onAttach");
		// The host must be a support-library FragmentActivity, or this cast throws
		// ClassCastException during attach.
		mFragmentManager = ((FragmentActivity) activity)
				.getSupportFragmentManager();
		mFragmentTransaction = mFragmentManager.beginTransaction();
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		MyLog.d(WirelessSongMenuFragment.class, "onCreate");
		mContext = getActivity();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		MyLog.d(WirelessSongMenuFragment.class, "onCreateView");
		View view = inflater.inflate(
				R.layout.fragment_wireless_song_menu, container, false);
		
		ImageButton backBtn = (ImageButton) view
				.findViewById(R.id.title_bar_back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((WirelessSongFragmentActivity) getActivity()).back();
			}
		});
		
		//显示搜索按钮
		ImageButton searchBtn = (ImageButton) view.findViewById(R.id.title_bar_search_btn);
		// Made visible here so that the search button shows on this screen.
		searchBtn.setVisibility(View.VISIBLE);
		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//跳转到wireless song search页面
				Intent intent = new Intent();
				intent.setClass(getActivity(), WirelessSongSearchFragmentActivity.class);
				// Request code 5 tags the search screen's result, but onActivityResult only
				// forwards to super, so nothing here acts on what comes back.
				startActivityForResult(intent, 5);
			}
		});
		
		mMenuGridView = (GridView) view.findViewById(R.id.wireless_song_menu_gridview);
		WirelessSongMenuGridViewAdapter adapter = new WirelessSongMenuGridViewAdapter(mContext, this);
		mMenuGridView.setAdapter(adapter);
		// Taps on cells come back through onItemClick, which reads only the position, so the
		// adapter's cell order decides which screen each cell opens.
		mMenuGridView.setOnItemClickListener(this);
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		MyLog.d(WirelessSongMenuFragment.class, "onActivityCreated");
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		MyLog.d(WirelessSongMenuFragment.class, "onStart");
		super.onStart();
	}

	@Override
	public void onResume() {
		MyLog.d(WirelessSongMenuFragment.class, "onResume");
		super.onResume();
		MobclickAgent.onPageStart("WirelessSongMenuFragment");
	}

	@Override
	public void onPause() {
		MyLog.d(WirelessSongMenuFragment.class, "onPause");
		super.onPause();
		MobclickAgent.onPageEnd("WirelessSongMenuFragment");
	}

	@Override
	public void onStop() {
		MyLog.d(WirelessSongMenuFragment.class, "onStop");
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		MyLog.d(WirelessSongMenuFragment.class, "onDestroyView");
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		MyLog.d(WirelessSongMenuFragment.class, "onDestroy");
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		MyLog.d(WirelessSongMenuFragment.class, "onDetach");
		super.onDetach();
	}
	
	/**
	 * Despite its name, this builds a WirelessSongInfoListFragment, not a WirelessSongNewFragment,
	 * and swaps it into R.id.fragment_container with the given arguments.
	 */
	private void replaceWirelessSongNewFragment(Bundle args) {
		WirelessSongInfoListFragment fragement = new WirelessSongInfoListFragment();
		fragement.setArguments(args);
		super.replaceFragment(R.id.fragment_container, fragement);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions map to screens by order: 0 newest songs, 1 singer areas, 2 languages, 3
		// classify, 4 rank, and 5 shows the fuction_is_developing string as a toast. Any other
		// position does nothing.
		switch (position) {
		case 0: {// 最新
			// Newest songs reuse the info-list fragment against /media/board.php with type "new"
			// and show_position false. Unlike the language list, no page argument is set here.
			Bundle songNewArgs = new Bundle();
			songNewArgs.putString("classify_name",
					getResources().getString(R.string.title_wireless_song_new));
			songNewArgs.putString("request_interface", "/media/board.php");
			songNewArgs.putString("type", "new");
			songNewArgs.putBoolean("show_position", false);

			replaceWirelessSongNewFragment(songNewArgs);
			break;
		}
		case 1: {// 歌手
			// Cases 1 to 4 create their fragments with no arguments and replace the container
			// directly.
			WirelessSingerAreaFragment songStarfragement = new WirelessSingerAreaFragment();
			super.replaceFragment(R.id.fragment_container, songStarfragement);
			break;
		}
		case 2: {// 语言
			WirelessSongLanguageFragment songLanguageFragment = new WirelessSongLanguageFragment();
			super.replaceFragment(R.id.fragment_container, songLanguageFragment);
			break;
		}
		case 3: {// 分类
			WirelessSongClassifyFragment songClassifyfragement = new WirelessSongClassifyFragment();
			super.replaceFragment(R.id.fragment_container, songClassifyfragement);
			break;
		}
		case 4: {// 排行
			WirelessSongRankFragment songRankFragement = new WirelessSongRankFragment();
			super.replaceFragment(R.id.fragment_container, songRankFragement);
			break;
		}
		case 5: {// 功能开发中
			showToast(getString(R.string.fuction_is_developing));
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}
}
