/*
 * Shows the details of one coupon: the shop name, the coupon title, its valid period and its short
 * description. The coupon and shop are read from Serializable extras of the launching Intent.
 * setupView binds the text views, the back button and the title, and initializedData fills those
 * views, so it needs them bound first.
 */
package com.obsavo.android.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsavo.android.R;
import com.obsavo.android.common.structure.KtvShopCouponInfo;
import com.obsavo.android.common.structure.KtvShopInfo;

/**********************************************
 * @todo 优惠券详情界面
 **********************************************/
public class KtvCouponDetailsActivity extends BaseActivity implements View.OnClickListener{

	private LinearLayout mBackLin;
	public TextView mKtvNameTxt;
	public TextView mCouponTitleTxt;
	public TextView mLimitTimeTxt;
	public TextView mDescripTxt;
	public KtvShopInfo mKtvShopInfo;
	public KtvShopCouponInfo mCouponInfo;
	@Override
	protected int getLayoutId() {
		return R.layout.activity_ktv_coupon_details_activity;
	}

	@Override
	protected void setupView() {
		mKtvNameTxt = (TextView)findViewById(R.id.ktv_name_txt);
		mCouponTitleTxt = (TextView)findViewById(R.id.ktv_coupon_title_txt);
		mLimitTimeTxt = (TextView)findViewById(R.id.coupon_limit_time_txt);
		mDescripTxt = (TextView)findViewById(R.id.coupon_descrip_txt);
		ImageButton backBtn = (ImageButton)findViewById(R.id.ktv_title_back_btn);
		backBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		TextView titleTxt = (TextView)findViewById(R.id.ktv_title_txt);
		titleTxt.setText(getString(R.string.title_coupon_details));
	}

	@Override
	protected void initializedData() {
		if(mBackLin!=null)
			mBackLin.setOnClickListener(this);
		// Both extras are required, because both objects are dereferenced right below.
		mKtvShopInfo = (KtvShopInfo)getIntent().getExtras().getSerializable("ktv_shop_info");
		mCouponInfo = (KtvShopCouponInfo)getIntent().getExtras().getSerializable("ktv_shop_coupon_info");
		if(mKtvShopInfo.subname!=null&&mKtvShopInfo.subname.length()>0)
			mKtvNameTxt.setText(String.format(mContext.getString(R.string.ktv_name_format), mKtvShopInfo.name,mKtvShopInfo.subname));
		else
			mKtvNameTxt.setText(mKtvShopInfo.name);
		mCouponTitleTxt.setText(mCouponInfo.coupon_title);
		// The start and end times are each shortened by getFormatTime before being put into the
		// period format.
		mLimitTimeTxt.setText(String.format(getString(R.string.coupon_limit_time_format), getFormatTime(mCouponInfo.start_time),getFormatTime(mCouponInfo.end_time)));
		mDescripTxt.setText(mCouponInfo.short_description);
	}
	
	@Override
	public void onClick(View view) {
	}
	/**
	 * Reads the first eight characters as yyyyMMdd and inserts dashes, so "12345678" becomes
	 * "1234-56-78". The input must be at least eight characters long, or substring throws.
	 */
	private String getFormatTime(String time){
		return new StringBuilder(time.substring(0, 4)).append("-")
				.append(time.substring(4, 6)).append("-")
				.append(time.substring(6,8)).toString(); 
	}
}
