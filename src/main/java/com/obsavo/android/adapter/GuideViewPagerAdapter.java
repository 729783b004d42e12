package com.obsavo.android.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 引导页：每页一个 View，标题与 View 按序号对应
 */
public class GuideViewPagerAdapter extends PagerAdapter {

	private ArrayList<View> mViews;
	private ArrayList<String> mTitles;

	public GuideViewPagerAdapter(ArrayList<View> views, ArrayList<String> titles) {
		mViews = views;
		mTitles = titles;
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page object is the view itself.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(mViews.get(position));
		return mViews.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view leaves the container but stays in mViews, so it can be added again.
		container.removeView(mViews.get(position));
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// mTitles needs at least as many entries as mViews.
		return mTitles.get(position);
	}
}
