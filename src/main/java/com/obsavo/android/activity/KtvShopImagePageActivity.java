/*
 * Shows a swipeable page strip of images for the KTV shop whose sid arrives as the "ktv_sid"
 * extra. The adapter receives the sid, and a circle indicator tracks the current page. setupView
 * finds the views, and initializedData attaches the adapter, the indicator and the switch
 * listener.
 */
package com.obsavo.android.activity;

import android.content.Context;
import android.view.View;

import com.obsavo.android.R;
import com.obsavo.android.adapter.KtvShopImagePageAdapter;
import com.obsavo.android.common.widget.viewflow.CircleFlowIndicator;
import com.obsavo.android.common.widget.viewflow.ViewFlow;

/**
 * KTV店铺图片详情
 * 
 */
public class KtvShopImagePageActivity extends BaseActivity{
	private Context mContext;
	private ViewFlow mViewFlow;
	private CircleFlowIndicator mFlowIndicator;
	private String mSid;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_ktv_shop_image_page;
	}

	@Override
	protected void setupView() {
		mContext = this;
		mViewFlow = (ViewFlow) findViewById(R.id.viewflow);
		mFlowIndicator = (CircleFlowIndicator) findViewById(R.id.flowindic);

	}

	@Override
	protected void initializedData() {
		// getStringExtra yields null when the extra is absent, and that null is passed straight to
		// the adapter.
		mSid = getIntent().getStringExtra("ktv_sid");
		
		mViewFlow.setAdapter(new KtvShopImagePageAdapter(mContext, mSid));

		mViewFlow.setFlowIndicator(mFlowIndicator);
		mViewFlow.setOnViewLazyInitializeListener(new ViewFlow.ViewLazyInitializeListener() {

			@Override
			public void onViewLazyInitialize(View view, int position) {

			}
		});
		mViewFlow.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {

			@Override
			public void onSwitched(View view, int position) {
				// 此处进行边界处理
				if (position == 3) {
					mViewFlow.setNextFocusRightId(-1);
				}
				if (position == -1) {
					mViewFlow.snapToScreen(0);
				}
			}
		});

	}
}
