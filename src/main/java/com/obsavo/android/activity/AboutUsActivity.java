/*
 * Shows the about screen: a version line and five tappable text entries, each of which starts
 * another activity. BaseActivity drives the setup. It calls getLayoutId, then setupView to look up
 * the views, then initializedData to fill the version and make this activity the click listener.
 * onClick can then route each tap by view id.
 */
package com.obsavo.android.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obsavo.android.R;

/**
 * 关于我们的Activity
 * 
 */
public class AboutUsActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Shadows the base class's mContext. It is assigned in getLayoutId, which onCreate calls
	 * before setupView, so it is already set when setupView and initializedData use it.
	 */
	private Context mContext;
	private TextView mVersionTxt;
	private TextView mUsHistoryTxt;
	private TextView mUsIntroduceTxt;
	private TextView mJoinUsTxt;
	private TextView mServiceProtocolTxt;
	private TextView mUseOpenSourceCodeTxt;
	
	@Override
	protected int getLayoutId() {

		mContext = this;
		return R.layout.activity_about_us;
	}

	@Override
	protected void setupView() {
		// The back button only finishes this activity, returning to whichever screen started it.
		ImageButton backBtn = (ImageButton) findViewById(R.id.ktv_title_back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}

		});
		TextView titleTxt = (TextView) findViewById(R.id.ktv_title_txt);
		titleTxt.setText(mContext.getText(R.string.title_about_us));
		
		mVersionTxt = (TextView) findViewById(R.id.version_txt);
		
		mUsHistoryTxt = (TextView) findViewById(R.id.us_hitory_txt);
		mUsIntroduceTxt = (TextView) findViewById(R.id.us_introduce_txt);
		mJoinUsTxt = (TextView) findViewById(R.id.join_us_txt);
		mServiceProtocolTxt = (TextView) findViewById(R.id.service_protocol_txt);
		mUseOpenSourceCodeTxt = (TextView) findViewById(R.id.open_source_code_txt);
	}

	@Override
	protected void initializedData() {
		
		// Fills the version format string with the version_code string resource, so the shown
		// version comes from resources.
		mVersionTxt.setText(String.format(mContext.getString(R.string.setting_version_code_format), mContext.getString(R.string.version_code)));
		
		mUsHistoryTxt.setOnClickListener(this);
		mUsIntroduceTxt.setOnClickListener(this);
		mJoinUsTxt.setOnClickListener(this);
		mServiceProtocolTxt.setOnClickListener(this);
		mUseOpenSourceCodeTxt.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.us_hitory_txt:
			Intent usHistoryIntent = new Intent();
			usHistoryIntent.setClass(mContext, GuideViewActivity.class);
			// Only this entry passes an extra, the boolean from_about_us set to true.
			usHistoryIntent.putExtra("from_about_us", true);
			startActivity(usHistoryIntent);
			break;
		case R.id.us_introduce_txt:
			Intent usIntroduceIntent = new Intent();
			usIntroduceIntent.setClass(mContext, UsIntroduceActivity.class);
			startActivity(usIntroduceIntent);
			break;
		case R.id.join_us_txt:
			Intent joinUsIntent = new Intent();
			joinUsIntent.setClass(mContext, JoinUsActivity.class);
			startActivity(joinUsIntent);
			break;
		case R.id.service_protocol_txt:
			Intent serviceProtocolIntent = new Intent();
			serviceProtocolIntent.setClass(mContext, ServiceProtocolActivity.class);
			startActivity(serviceProtocolIntent);
			break;
		case R.id.open_source_code_txt:
			Intent openSourceIntent = new Intent();
			openSourceIntent.setClass(mContext, UseOpenSourceCodeActivity.class);
			startActivity(openSourceIntent);
			break;
		default:
			break;
		}
	}

}
