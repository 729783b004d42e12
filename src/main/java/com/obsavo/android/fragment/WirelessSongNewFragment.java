/*
 * Inflates R.layout.activity_find without binding any views or listeners, so the screen shows only
 * what that layout defines. Its callbacks log each lifecycle step through MyLog, and onResume and
 * onPause start and end a Umeng page session named after the class.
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

public class WirelessSongNewFragment extends BaseFragment {
	@Override
	public void onAttach(Activity activity) {
		MyLog.d(WirelessSongNewFragment.class, "onAttach");
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		MyLog.d(WirelessSongNewFragment.class, "onCreate");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		MyLog.d(WirelessSongNewFragment.class, "onCreateView");
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself, and attaching it here too would add it twice.
		View view = inflater.inflate(
				R.layout.activity_find, container, false);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		MyLog.d(WirelessSongNewFragment.class, "onActivityCreated");
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		MyLog.d(WirelessSongNewFragment.class, "onStart");
		super.onStart();
	}

	@Override
	public void onResume() {
		MyLog.d(WirelessSongNewFragment.class, "onResume");
		super.onResume();
		MobclickAgent.onPageStart("WirelessSongNewFragment");
	}

	@Override
	public void onPause() {
		MyLog.d(WirelessSongNewFragment.class, "onPause");
		super.onPause();
		// Ends the session opened in onResume, after super.onPause, so each resumed period is
		// reported once.
		MobclickAgent.onPageEnd("WirelessSongNewFragment");
	}

	@Override
	public void onStop() {
		MyLog.d(WirelessSongNewFragment.class, "onStop");
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		MyLog.d(WirelessSongNewFragment.class, "onDestroyView");
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		MyLog.d(WirelessSongNewFragment.class, "onDestroy");
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		MyLog.d(WirelessSongNewFragment.class, "onDetach");
		super.onDetach();
	}

}
