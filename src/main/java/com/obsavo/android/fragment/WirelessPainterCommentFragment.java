/*
 * Displays the layout inflated from R.layout.activity_find. Apart from that it only logs each
 * lifecycle step and reports page start and end to the MobclickAgent analytics library. No views
 * are looked up and no state is kept, so every lifecycle method just logs and calls its super
 * method.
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

public class WirelessPainterCommentFragment extends BaseFragment {


    @Override
    public void onAttach(Activity activity) {
        MyLog.d(WirelessPainterCommentFragment.class,"onAttach");
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        MyLog.d(WirelessPainterCommentFragment.class, "onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MyLog.d(WirelessPainterCommentFragment.class, "onCreateView");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.activity_find, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        MyLog.d(WirelessPainterCommentFragment.class, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        MyLog.d(WirelessPainterCommentFragment.class, "onStart");
        super.onStart();
    }

    @Override
    public void onResume() {
        MyLog.d(WirelessPainterCommentFragment.class, "onResume");
        super.onResume();
        // Paired with onPageEnd in onPause under the same page name, so the tracked page time
        // covers only the period while the fragment is resumed.
        MobclickAgent.onPageStart("WirelessSongNewFragment");

    }

    @Override
    public void onPause() {
        MyLog.d(WirelessPainterCommentFragment.class, "onPause");
        super.onPause();
        MobclickAgent.onPageEnd("WirelessSongNewFragment");

    }

    @Override
    public void onStop() {
        MyLog.d(WirelessPainterCommentFragment.class,"onStop");
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        MyLog.d(WirelessPainterCommentFragment.class,"onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        MyLog.d(WirelessPainterCommentFragment.class, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        MyLog.d(WirelessPainterCommentFragment.class, "onDetach");
        super.onDetach();
    }
}
