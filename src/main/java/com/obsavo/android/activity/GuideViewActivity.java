/*
 * Shows a four-page introduction in a ViewPager; only the last page reacts to a click, closing the
 * guide when it was opened from the about page, or else recording that the guide was seen and
 * moving on to city selection or the main tabs.
 */
package com.obsavo.android.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.obsavo.android.R;
import com.obsavo.android.adapter.GuideViewPagerAdapter;
import com.obsavo.android.common.util.PreferencesUtils;

import java.util.ArrayList;

public class GuideViewActivity extends BaseActivity {

	private ViewPager mViewPager;
	private boolean mIsFromAboutUs;
	
	private LayoutInflater mInflater;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_guide_view;
	}

	@Override
	protected void setupView() {
		mViewPager = (ViewPager) findViewById(R.id.guide_viewpager);
	}

	@Override
	protected void initializedData() {
	    // Defaults to false, so a launch without the extra takes the first-launch path.
	    mIsFromAboutUs = getIntent().getBooleanExtra("from_about_us", false);
	        
	    mInflater = LayoutInflater.from(this);

		View view1 = mInflater.inflate(R.layout.view_guide_one, null);
		View view2 = mInflater.inflate(R.layout.view_guide_two, null);
		View view3 = mInflater.inflate(R.layout.view_guide_three, null);
		View view4 = mInflater.inflate(R.layout.view_guide_four, null);
		
		view4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
			    if(mIsFromAboutUs) {
			        finish();
			    } else {
                    // Cleared before navigating, so the guide is not treated as a first entry
                    // again.
                    PreferencesUtils.saveFirstEnter(mContext, false);
                    Intent intent;
                    // With no saved location city the user picks one first; from_splash marks that
                    // route for CitySelectActivity.
                    if(TextUtils.isEmpty(PreferencesUtils.getLocationCityPreference(mContext))) {
                        intent = new Intent(GuideViewActivity.this, CitySelectActivity.class);
                        intent.putExtra("from_splash", true);
                    } else {
                        intent = new Intent(GuideViewActivity.this, MainTabActivity.class);
                    }
                    startActivity(intent);
                    finish();
			    }
		    }
		});

		ArrayList<View> views = new ArrayList<View>();
		views.add(view1);
		views.add(view2);
		views.add(view3);
		views.add(view4);

		// One title per page, in the same order as views; the adapter receives both lists.
		ArrayList<String> viewTitleList = new ArrayList<String>();
		viewTitleList.add("tab1");
		viewTitleList.add("tab2");
		viewTitleList.add("tab3");
		viewTitleList.add("tab4");

		GuideViewPagerAdapter mPagerAdapter = new GuideViewPagerAdapter(views,
				viewTitleList);
		mViewPager.setAdapter(mPagerAdapter);

	}

}
