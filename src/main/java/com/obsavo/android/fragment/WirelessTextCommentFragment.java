/*
 * Inflates the activity_find layout and adds no views, data or listeners of its own. Every
 * lifecycle callback only logs its name through MyLog and then calls the BaseFragment
 * implementation. onResume and onPause report a page start and end to the analytics agent as a
 * matched pair.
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

public class WirelessTextCommentFragment extends BaseFragment{

	@Override
	public void onAttach(Activity activity) {
		MyLog.d(WirelessTextCommentFragment.class, "onAttach");
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		MyLog.d(WirelessTextCommentFragment.class, "onCreate");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		MyLog.d(WirelessTextCommentFragment.class, "onCreateView");
		// The returned view is used as inflated, with nothing looked up or bound.
		View view = inflater.inflate(R.layout.activity_find,container,false);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		MyLog.d(WirelessTextCommentFragment.class, "onActivityCreated");
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		MyLog.d(WirelessTextCommentFragment.class, "onStart");
		super.onStart();
	}

	@Override
	public void onResume() {
		MyLog.d(WirelessTextCommentFragment.class, "onResume");
		super.onResume();
		// This page name must stay the same as the one in onPause so the analytics start and end
		// match.
		MobclickAgent.onPageStart("WirelessSongNewFragment");
	}

	@Override
	public void onPause() {
		MyLog.d(WirelessTextCommentFragment.class, "onPause");
		super.onPause();
		MobclickAgent.onPageEnd("WirelessSongNewFragment");
	}

	@Override
	public void onStop() {
		MyLog.d(WirelessTextCommentFragment.class, "onStop");
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		MyLog.d(WirelessTextCommentFragment.class, "onDestroyView");
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		MyLog.d(WirelessTextCommentFragment.class, "onDestroy");
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		MyLog.d(WirelessTextCommentFragment.class, "onDetach");
		super.onDetach();
	}
}
