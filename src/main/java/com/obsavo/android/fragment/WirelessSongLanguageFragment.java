/*
 * Shows a list of song languages, and tapping one swaps in a WirelessSongInfoListFragment set up
 * to request songs in that language. onCreate stores the host activity as mContext, which
 * onCreateView then uses for the title text and the SongClassifyMenuListAdapter. The fragment is
 * its own item-click listener, so onItemClick turns a row position into request arguments. The
 * other lifecycle callbacks only log, except onResume and onPause, which open and close a Umeng
 * page session under the class name.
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

public class WirelessSongLanguageFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {
	private Context mContext;
	private ListView mListView;
	/**
	 * Row icons, matched by index to the labels from song_language_classify_array and to
	 * mKeyLanguageArray; reordering one array without the others makes a row show one language and
	 * request another.
	 */
	private final int[] iconResIds = { R.drawable.icon_english,
			R.drawable.icon_japanese, R.drawable.icon_korean,
			R.drawable.icon_chinese, R.drawable.icon_cantonese,
			R.drawable.icon_taiwanese, R.drawable.icon_other };
	/**
	 * Language keys sent as the "language" argument. onItemClick indexes this array with the raw
	 * row position, so a label array with more than seven entries would throw
	 * ArrayIndexOutOfBoundsException on the extra rows.
	 */
	private String mKeyLanguageArray[] = { "english", "japan", "korean",
			"chinese", "cantonese", "hokkien", "other" };

	@Override
	public void onAttach(Activity activity) {
		MyLog.d(WirelessSongLanguageFragment.class, "onAttach");
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		MyLog.d(WirelessSongLanguageFragment.class, "onCreate");
		// Set before onCreateView runs, because both the title text and the adapter read it.
		mContext = getActivity();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		MyLog.d(WirelessSongLanguageFragment.class, "onCreateView");
		View view = inflater.inflate(
				R.layout.fragment_wireless_singer_classify_common, container,
				false);

		ImageButton backBtn = (ImageButton) view
				.findViewById(R.id.title_bar_back_btn);
		// Back navigation casts the host to WirelessSongFragmentActivity, so any other host fails
		// with ClassCastException when the button is tapped.
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((WirelessSongFragmentActivity) getActivity()).back();
			}
		});

		final ImageButton button = (ImageButton) view
				.findViewById(R.id.title_bar_search_btn);

		TextView titleTxt = (TextView) view
				.findViewById(R.id.title_bar_title_txt);
		titleTxt.setText(mContext.getText(R.string.title_wireless_song_language));

		mListView = (ListView) view.findViewById(R.id.song_classify_list);
		SongClassifyMenuListAdapter adpter = new SongClassifyMenuListAdapter(
				mContext, iconResIds, getResources().getStringArray(
						R.array.song_language_classify_array), this);
		mListView.setOnItemClickListener(this);
		mListView.setAdapter(adpter);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		MyLog.d(WirelessSongLanguageFragment.class, "onActivityCreated");
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		MyLog.d(WirelessSongLanguageFragment.class, "onStart");
		super.onStart();
	}

	@Override
	public void onResume() {
		MyLog.d(WirelessSongLanguageFragment.class, "onResume");
		super.onResume();
		// Paired with onPageEnd in onPause, so each visible period is reported as one Umeng page
		// view.
		MobclickAgent.onPageStart("WirelessSongLanguageFragment");
	}

	@Override
	public void onPause() {
		MyLog.d(WirelessSongLanguageFragment.class, "onPause");
		super.onPause();
		MobclickAgent.onPageEnd("WirelessSongLanguageFragment");
	}

	@Override
	public void onStop() {
		MyLog.d(WirelessSongLanguageFragment.class, "onStop");
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		MyLog.d(WirelessSongLanguageFragment.class, "onDestroyView");
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		MyLog.d(WirelessSongLanguageFragment.class, "onDestroy");
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		MyLog.d(WirelessSongLanguageFragment.class, "onDetach");
		super.onDetach();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Bundle args = new Bundle();
		// Example: tapping position 2 sends the third label of song_language_classify_array as
		// classify_name and "korean" as language, with page starting at 0.
		args.putString(
				"classify_name",
				getResources().getStringArray(
						R.array.song_language_classify_array)[position]);
		args.putString("request_interface", "/media/list.php");
		args.putString("language", mKeyLanguageArray[position]);
		args.putInt("page", 0);

		replaceWirelessSongInfoListFragment(args);
	}

	/**
	 * Wraps the arguments in a new WirelessSongInfoListFragment and passes it to
	 * BaseFragment.replaceFragment, targeting R.id.fragment_container.
	 */
	private void replaceWirelessSongInfoListFragment(Bundle args) {
		WirelessSongInfoListFragment fragement = new WirelessSongInfoListFragment();
		fragement.setArguments(args);
		super.replaceFragment(R.id.fragment_container, fragement);
	}
}
