/*
 * Shows the ordered-songs and sung-songs lists in one container, switched by a radio group, with a
 * back button that finishes the screen. Both fragments are created once in initializedData and
 * reused on every switch, and the ordered list is added first as the starting content. The screen
 * registers itself as socket-bound when set up and unregisters in onDestroy.
 */
package com.obsavo.android.activity;

import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.obsavo.android.R;
import com.obsavo.android.common.util.MyLog;
import com.obsavo.android.fragment.WirelessSongHaveOrderFragment;
import com.obsavo.android.fragment.WirelessSongHaveSingFragment;

public class WirelessSongHaveTabFragmentActivity extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener {

	private ImageButton mBackBtn;
	private RadioGroup mHaveRadioGroup;
	private RadioButton mHaveOrderBtn, mHaveSingBtn;
	private WirelessSongHaveOrderFragment mHaveOrderFragment;
	private WirelessSongHaveSingFragment mHaveSingFragment;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_fragment_have_tab;
	}

	@Override
	protected void setupView() {
		mBackBtn = (ImageButton) findViewById(R.id.title_bar_back_btn);
		mHaveRadioGroup = (RadioGroup) findViewById(R.id.have_tab_radiogroup);
		mHaveOrderBtn = (RadioButton)  findViewById(R.id.have_order_radiobtn);
		mHaveSingBtn = (RadioButton) findViewById(R.id.have_sing_radiobtn);
	}

	@Override
	protected void initializedData() {
		// Registered here rather than in onCreate, and removed again in onDestroy.
		MyApplication.getInstance().addSocketBindActivity(this);
		mBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mHaveRadioGroup.setOnCheckedChangeListener(this);
		// Kept in fields so switching back replaces with the same instance instead of building a
		// new one.
		mHaveOrderFragment = new WirelessSongHaveOrderFragment();
		mHaveSingFragment = new WirelessSongHaveSingFragment();
		addWirelessHaveOrderFragment();
	}

	

	@Override
	protected void onDestroy() {
		MyApplication.getInstance().finishSocketBindActivity(this);
		super.onDestroy();
	}

	/**
	 * Replacements are not put on the back stack, so tab switches are never popped back; ids other
	 * than the two buttons change nothing.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.have_order_radiobtn:
			MyLog.d(getClass(), "have_order_radiobtn");
			replaceWirelessHaveOrderFragment();
			break;
		case R.id.have_sing_radiobtn:
			replaceWirelessHaveSingFragment();
			break;
		
			
		default:
			break;
		}
	}

	/**
	 * Adds the ordered-songs fragment without a back stack entry as the container's first content.
	 */
	private void addWirelessHaveOrderFragment() {
		getSupportFragmentManager().beginTransaction().add(R.id.have_fragment_container, mHaveOrderFragment)
				.commitAllowingStateLoss();
	}

	private void replaceWirelessHaveOrderFragment() {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.have_fragment_container, mHaveOrderFragment);
		fragmentTransaction.commitAllowingStateLoss();
	}
	
	private void replaceWirelessHaveSingFragment() {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.have_fragment_container, mHaveSingFragment);
		fragmentTransaction.commitAllowingStateLoss();
	}

}
