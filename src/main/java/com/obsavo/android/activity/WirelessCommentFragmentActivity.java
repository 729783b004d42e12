/*
 * Shows two tab contents in a TabHost and switches between them with a separate radio group
 * instead of the TabHost's own indicators. setupView registers both tabs under the tags in
 * mTabNameArray, then attaches the radio listener and checks the text button, so the text tab is
 * the one selected at start.
 */
package com.obsavo.android.activity;

import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.obsavo.android.R;

public class WirelessCommentFragmentActivity extends BaseFragmentActivity {

	/**
	 * These tags are used both to create the tabs and to select them, so index 0 must stay the
	 * text tab and index 1 the painter tab, matching setupView and the switch below.
	 */
	private String[] mTabNameArray = { "tab_text", "tab_painter" };
	private RadioGroup mRadioGroup;
	private TabHost mTabHost;
	private RadioButton mTabTextRadioBtn, mTabPainterRadioBtn;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_frament_wireless_comments;
	}

	@Override
	protected void setupView() {
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		// setup() is required before addTab when the TabHost is looked up by id rather than hosted
		// by a TabActivity.
		mTabHost.setup();
		mTabHost.addTab(mTabHost.newTabSpec(mTabNameArray[0])
				.setIndicator(mTabNameArray[0])
				.setContent(R.id.tab_text));
		mTabHost.addTab(mTabHost.newTabSpec(mTabNameArray[1])
				.setIndicator(mTabNameArray[1])
				.setContent(R.id.tab_painter));
		mRadioGroup = (RadioGroup) findViewById(R.id.comment_tab_radiogroup);
		mRadioGroup.setOnCheckedChangeListener(mCheckChangeListener);
		mTabTextRadioBtn = (RadioButton) findViewById(R.id.text_radiobtn);
		mTabPainterRadioBtn = (RadioButton) findViewById(R.id.painter_radiobtn);
		// The listener is already attached, so this check runs it and selects the text tab.
		mTabTextRadioBtn.setChecked(true);
	}

	@Override
	protected void initializedData() {

	}

	private RadioGroup.OnCheckedChangeListener mCheckChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Any id other than the two buttons, including the -1 passed when the group is
			// cleared, leaves the current tab as it is.
			switch (checkedId) {
			case R.id.text_radiobtn:
				mTabHost.setCurrentTabByTag(mTabNameArray[0]);

				break;
			case R.id.painter_radiobtn:
				mTabHost.setCurrentTabByTag(mTabNameArray[1]);
				break;
			default:
				break;
			}
		}
	};

}
