/*
 * Dialog presenting one KTV room product: a size icon, name, guest capacity range, a price
 * breakdown parsed from the product's description JSON, and the total price. Views are looked up
 * and filled in onCreate, so the product and the order flag must be supplied through the
 * four-argument constructor before show. The order button, shown only when ordering is allowed,
 * opens KtvConfirmOrderActivity. It passes the shop details and booking times read from the
 * KtvShopDetailsActivity that created the dialog, plus this product and its price.
 */
package com.obsavo.android.common.custom.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obsavo.android.R;
import com.obsavo.android.activity.KtvConfirmOrderActivity;
import com.obsavo.android.activity.KtvShopDetailsActivity;
import com.obsavo.android.adapter.KtvPriceDescripListAdapter;
import com.obsavo.android.common.structure.KtvShopPriceDescripInfo;
import com.obsavo.android.common.structure.KtvShopProductInfo;
import com.obsavo.android.common.util.JsonParser;
import com.obsavo.android.common.util.MyLog;

import java.util.ArrayList;

public class PriceDetaisDialog extends Dialog implements android.view.View.OnClickListener{
	
	private ImageView mBoxTypeImg;
	private TextView mBoxNameTxt;
	private TextView mCapacityTxt;
	private ImageButton mCancelBtn;
	private ListView mPriceListView;
	private Button mFreeOrderBtn;
	private TextView mTotalPriceTxt;
	private KtvShopProductInfo mProductInfo;
	private ArrayList<KtvShopPriceDescripInfo> priceList;
	private int mTotalPrice;
	private Context mContext;
	/**
	 * Defaults to true; the four-argument constructor overwrites it with the caller's value.
	 */
	private boolean mIsCanOrder = true;   //是否可以点单
	
	/**
	 * Indexed by btype minus one: btype 1 is small, 2 is middle and 3 is large; any other value
	 * falls outside the array.
	 */
	private static final int[] mBoxTypeIconIds = {
			R.drawable.box_type_small,R.drawable.box_type_middle,R.drawable.box_type_large
	};

	public PriceDetaisDialog(Context context) {
		super(context);
	}
	public PriceDetaisDialog(Context context,int theme, KtvShopProductInfo productInfo, boolean isCanOrder) {
        super(context, R.style.PriceDetailsDialog);
        mProductInfo = productInfo;
        mContext = context;
        mIsCanOrder = isCanOrder;
    }
	public PriceDetaisDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.dialog_price_detail);
        // Both touch-outside and back are disabled, so the dialog closes only through its cancel
        // button or after an order is started.
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        
        // initViews must run first because initDatas uses every field it fills.
        initViews();
        initDatas();
    }
    
    private void initViews() {
    	mBoxTypeImg = (ImageView) findViewById(R.id.box_type_icom_img);
    	mBoxNameTxt = (TextView) findViewById(R.id.box_name_txt);
    	mCapacityTxt = (TextView) findViewById(R.id.box_capacity_txt);
    	mCancelBtn = (ImageButton) findViewById(R.id.cancel_imgbtn);
    	mPriceListView = (ListView) findViewById(R.id.price_detail_list);
    	mFreeOrderBtn = (Button) findViewById(R.id.free_order_btn);
    	mTotalPriceTxt = (TextView) findViewById(R.id.total_price_txt);
	}
    
    
    private void initDatas(){
    	if(mIsCanOrder){
    		mFreeOrderBtn.setVisibility(View.VISIBLE);
    		mFreeOrderBtn.setOnClickListener(this);
    	}else{
    		mFreeOrderBtn.setVisibility(View.GONE);
    	}
    	mCancelBtn.setOnClickListener(this);
    	mBoxTypeImg.setImageResource(mBoxTypeIconIds[mProductInfo.btype - 1]);
    	// capacity_format receives min and max as strings; for example, min 4 and max 8 fill its
    	// two placeholders with "4" and "8".
    	mCapacityTxt.setText(String.format(mContext.getString(R.string.capacity_format), mProductInfo.min+"",mProductInfo.max+""));
    	mBoxNameTxt.setText(mProductInfo.name);
    	// A description of two characters or fewer is treated as having no breakdown, and the
    	// total price text is then left unset as well.
    	if(mProductInfo != null && mProductInfo.description.length() > 2){

			// A parse failure is printed and leaves priceList as it was, so the list view keeps no
			// adapter.
			try {
				priceList = JsonParser.toParserPriceList(mProductInfo.description);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// An empty parsed list also leaves the list view without an adapter, while the total
			// is still shown.
			if(priceList != null && priceList.size() > 0){
				KtvPriceDescripListAdapter adapter = new KtvPriceDescripListAdapter(mContext, priceList);
				mPriceListView.setAdapter(adapter);
			}
			// price_format receives the integer price directly.
			mTotalPriceTxt.setText(String.format(mContext.getString(R.string.price_format), mProductInfo.price));
		}
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_imgbtn:
			dismiss();
			break;
		case R.id.free_order_btn:
			Intent intent = new Intent();
        	intent.setClass(mContext, KtvConfirmOrderActivity.class);
        	// These casts require the dialog's context to be a KtvShopDetailsActivity; any other
        	// context throws ClassCastException when the order button is tapped.
        	MyLog.d(getClass(), "((KtvShopDetailsActivity) mContext).mKtvShopInfo:" + ((KtvShopDetailsActivity) mContext).mKtvShopInfo);
        	Bundle bundle = new Bundle();
        	bundle.putSerializable("ktv_shop_info", ((KtvShopDetailsActivity) mContext).mKtvShopInfo);
        	bundle.putSerializable("ktv_shop_product_info", mProductInfo);
        	bundle.putString("start_time", ((KtvShopDetailsActivity) mContext).mParamStartTime);
        	bundle.putString("end_time", ((KtvShopDetailsActivity) mContext).mEndTime);
        	bundle.putString("start_hour_time", ((KtvShopDetailsActivity) mContext).mHourTime);
        	bundle.putString("end_hour_time", ((KtvShopDetailsActivity) mContext).mEndHourTime);
        	bundle.putInt("song_hours", ((KtvShopDetailsActivity) mContext).mSongHours);
        	// The product's price is also sent separately under current_price, next to the
        	// serialized product itself.
        	bundle.putInt("current_price", mProductInfo.price);
        	intent.putExtras(bundle);
        	mContext.startActivity(intent);
			// The dialog is closed once the confirm screen has been launched.
			dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * Only valid after onCreate has run, because mFreeOrderBtn is assigned in initViews.
	 */
	public void setFreeOrderBtnGone() {
		mFreeOrderBtn.setVisibility(View.GONE);
	}

}
