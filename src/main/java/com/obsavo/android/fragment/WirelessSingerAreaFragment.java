/*
 * Shows a list of singer categories, each with an icon and a label, and opens a singer list for
 * the category the user taps. onCreateView builds the title bar and hands the icons and the label
 * resource array to the list adapter. onItemClick packs the tapped category into a Bundle and
 * replaces the container's content with a WirelessSingerInfoListFragment. The other lifecycle
 * methods only log, except onResume and onPause, which open and close an analytics page.
 */
package com.obsavo.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.obsavo.android.R;
import com.obsavo.android.activity.WirelessSongFragmentActivity;
import com.obsavo.android.adapter.SongClassifyMenuListAdapter;
import com.obsavo.android.common.util.MyLog;
import com.umeng.analytics.MobclickAgent;

/**
 * 大陆男歌手
 * 
 * 大陆女歌手
 * 
 * 港台男歌手
 * 
 * 港台女歌手
 * 
 * 欧美歌手
 * 
 * 华语组合
 * 
 * 欧美组合
 */
public class WirelessSingerAreaFragment extends BaseFragment implements AdapterView.OnItemClickListener{
	/**
	 * Set in onCreate and read in onCreateView for the title text and the adapter, so it depends
	 * on onCreate running first.
	 */
	private Context mContext;
	private ListView mListView;
	/**
	 * Ordered to match mSingerTypes and the label array, since one list position indexes all
	 * three.
	 */
	private final int[] iconResIds = { R.drawable.icon_mainland_male,
			R.drawable.icon_mainland_female, R.drawable.icon_hk_male,
			R.drawable.icon_hk_female, R.drawable.icon_foreign,
			R.drawable.icon_chinese_combination,
			R.drawable.icon_foreign_combination };
	/**
	 * Type codes sent as the "type" argument, indexed by click position. A position past the
	 * seventh entry would throw ArrayIndexOutOfBoundsException.
	 */
	private final String mSingerTypes[]=new String[]{"male","female","othermale","otherfemale","foreigner","chinagroup","othergroup"};

	@Override
	public void onAttach(Activity activity) {
		MyLog.d(WirelessSingerAreaFragment.class, "onAttach");
		super.onAttach(activity);
	}

	public void onCreate(Bundle savedInstanceState) {
		MyLog.d(WirelessSingerAreaFragment.class, "onCreate");
		mContext=getActivity();
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		MyLog.d(WirelessSingerAreaFragment.class, "onCreateView");
		View view = inflater.inflate(R.layout.fragment_wireless_singer_classify_common,
				container, false);

		ImageButton backBtn = (ImageButton) view
				.findViewById(R.id.title_bar_back_btn);
		// Casts the host activity to WirelessSongFragmentActivity, so hosting this fragment in any
		// other activity throws ClassCastException on tap.
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((WirelessSongFragmentActivity)getActivity()).back();
			}
		});
		ImageButton searchBtn = (ImageButton) view
				.findViewById(R.id.title_bar_search_btn);

		TextView mTitleTxt = (TextView) view.findViewById(R.id.title_bar_title_txt);

		mTitleTxt.setText(mContext.getText(R.string.title_wireless_song_star));
		// ////////END 标题BAR
		mListView = (ListView) view.findViewById(R.id.song_classify_list);
		// Labels come from the same resource array that onItemClick reads, so a shown row and its
		// Bundle name stay in step.
		SongClassifyMenuListAdapter adpter = new SongClassifyMenuListAdapter(
				mContext, iconResIds, getResources().getStringArray(
						R.array.song_star_classify_array),this);
		mListView.setOnItemClickListener(this);
		mListView.setAdapter(adpter);
		return view;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		MyLog.d(WirelessSingerAreaFragment.class, "onActivityCreated");
		super.onActivityCreated(savedInstanceState);
	}

	public void onStart() {
		MyLog.d(WirelessSingerAreaFragment.class, "onStart");
		super.onStart();
	}

	public void onResume() {
		MyLog.d(WirelessSingerAreaFragment.class, "onResume");
		super.onResume();
		// Paired with onPageEnd in onPause, so the page is timed only while the fragment is
		// resumed.
		MobclickAgent.onPageStart("WirelessSingerInfoListFragment");
	}

	public void onPause() {
		MyLog.d(WirelessSingerAreaFragment.class, "onPause");
		super.onPause();

		MobclickAgent.onPageEnd("WirelessSingerInfoListFragment");
	}

	public void onStop() {
		MyLog.d(WirelessSingerAreaFragment.class, "onStop");
		super.onStop();
	}

	public void onDestroyView() {
		MyLog.d(WirelessSingerAreaFragment.class, "onDestroyView");
		super.onDestroyView();
	}

	public void onDestroy() {
		MyLog.d(WirelessSingerAreaFragment.class, "onDestroy");
		super.onDestroy();
	}

	public void onDetach() {
		MyLog.d(WirelessSingerAreaFragment.class, "onDetach");
		super.onDetach();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position picks both the label and the type code. For example, position 2 gives the
		// third label and type "othermale". Page 0 asks the next screen for the first page of
		// "/singer/list.php".
		Bundle args = new Bundle();
		args.putString("classify_name", getResources().getStringArray(
				R.array.song_star_classify_array)[position]);
		args.putString("request_interface", "/singer/list.php");
		args.putString("type", mSingerTypes[position]);
		args.putInt("page", 0);
		replaceWirelessSongStarInfoListFragment(args);
	}
	private void replaceWirelessSongStarInfoListFragment(Bundle args) {
		WirelessSingerInfoListFragment fragement = new WirelessSingerInfoListFragment();
		fragement.setArguments(args);
		// Swaps the new list into R.id.fragment_container through BaseFragment's replaceFragment.
		super.replaceFragment(R.id.fragment_container, fragement);
	}
}
