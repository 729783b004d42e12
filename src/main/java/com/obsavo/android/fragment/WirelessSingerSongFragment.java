/*
 * Shows a screen built from the activity_find layout, with no views bound and no data loaded. Its
 * lifecycle callbacks only log each stage through MyLog and then call BaseFragment. onResume and
 * onPause bracket the time the screen is visible with paired MobclickAgent page start and end
 * calls under the same page name.
 */
package com.obsavo.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obsavo.android.R;
import com.obsavo.android.common.util.MyLog;
import com.umeng.analytics.MobclickAgent;

public class WirelessSingerSongFragment extends BaseFragment {

	@Override
	public void onAttach(Activity activity) {
		MyLog.d(WirelessSingerSongFragment.class, "onAttach");
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		MyLog.d(WirelessSingerSongFragment.class, "onCreate");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		MyLog.d(WirelessSingerSongFragment.class, "onCreateView");
		// attachToRoot is false because the fragment manager inserts the returned view into the
		// container itself.
		View view = inflater.inflate(R.layout.activity_find, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		MyLog.d(WirelessSingerSongFragment.class, "onActivityCreated");
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		MyLog.d(WirelessSingerSongFragment.class, "onStart");
		super.onStart();
	}

	@Override
	public void onResume() {
		MyLog.d(WirelessSingerSongFragment.class, "onResume");
		super.onResume();
		// The page name must match the one in onPause so the analytics page start and page end
		// pair up.
		MobclickAgent.onPageStart("WirelessSingerSongFragment"); 
	}

	@Override
	public void onPause() {
		MyLog.d(WirelessSingerSongFragment.class, "onPause");
		super.onPause();
		MobclickAgent.onPageEnd("WirelessSingerSongFragment"); 
	}

	@Override
	public void onStop() {
		MyLog.d(WirelessSingerSongFragment.class, "onStop");
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		MyLog.d(WirelessSingerSongFragment.class, "onDestroyView");
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		MyLog.d(WirelessSingerSongFragment.class, "onDestroy");
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		MyLog.d(WirelessSingerSongFragment.class, "onDetach");
		super.onDetach();
	}
}
