/*
 * Lists the room products of a shop, with name, capacity, original and current price, and an order
 * button per row. Tapping the button opens KtvConfirmOrderActivity. It passes the shop, the chosen
 * product, the booking times and song hours read from the host KtvShopDetailsActivity, along with
 * the product's price. The click handler casts mContext to KtvShopDetailsActivity, so the adapter
 * must be built with that activity as its context, or a tap throws ClassCastException.
 */
package com.obsavo.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsavo.android.R;
import com.obsavo.android.activity.KtvConfirmOrderActivity;
import com.obsavo.android.activity.KtvShopDetailsActivity;
import com.obsavo.android.common.structure.KtvShopProductInfo;
import com.obsavo.android.common.util.MyLog;

import java.io.Serializable;
import java.util.ArrayList;

public class KtvShopProductListAdapter extends BaseAdapter {
	
	private Context mContext;
	private ArrayList<KtvShopProductInfo> mProductList;
	private LayoutInflater mInflater;
	public KtvShopProductListAdapter(Context context, ArrayList<KtvShopProductInfo> productList) {
		mContext = context;
		mProductList = productList;
		mInflater = LayoutInflater.from(mContext);
	}
	@Override
	public int getCount() {
		return mProductList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mProductList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final KtvShopProductInfo productInfo = (KtvShopProductInfo) getItem(position);
		// convertView is ignored and a new row is inflated on each call, so the click listener
		// always captures this call's position and product.
		View view = mInflater.inflate(R.layout.item_for_ktv_shop_price_product, null);
		ImageButton freeOrderImgbtn = (ImageButton)view.findViewById(R.id.free_order_imgbtn);
		TextView boxTypeTxt = (TextView)view.findViewById(R.id.box_type_txt);
		TextView capacityTxt = (TextView)view.findViewById(R.id.capacity_txt);
		TextView originalPriceTxt = (TextView)view.findViewById(R.id.original_price_txt);
		TextView currentPriceTxt = (TextView)view.findViewById(R.id.current_price_txt);
		TextView originalMoneySignTxt = (TextView)view.findViewById(R.id.original_money_sign);
		LinearLayout originalPriceLin = (LinearLayout)view.findViewById(R.id.original_price_lin);
		// Both the original price and its currency sign are struck through. setFlags replaces the
		// paint's existing flags, which is why anti-aliasing is set in the same mask.
		originalPriceTxt.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);  
		originalMoneySignTxt.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);  
		boxTypeTxt.setText(productInfo.name);
		// min and max are turned into strings first, so capacity_format gets two string arguments.
		capacityTxt.setText(String.format(mContext.getString(R.string.capacity_format), productInfo.min + "", productInfo.max + ""));
		// The struck-through original price block is hidden when orig equals price; otherwise orig
		// is shown next to the current price.
		if (productInfo.orig == productInfo.price) {
			originalPriceLin.setVisibility(View.GONE);
		} else {
			originalPriceLin.setVisibility(View.VISIBLE);
			originalPriceTxt.setText(productInfo.orig + "");
		}
		currentPriceTxt.setText(productInfo.price + "");
		freeOrderImgbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(mContext, KtvConfirmOrderActivity.class);
				MyLog.d(getClass(), "((KtvShopDetailsActivity) mContext).mKtvShopInfo:" + ((KtvShopDetailsActivity) mContext).mKtvShopInfo);
				Bundle extras = new Bundle();
				// The activity's fields are read when the button is clicked, not when the row was
				// built, so the extras reflect its selection at that moment.
				extras.putSerializable("ktv_shop_info", ((KtvShopDetailsActivity) mContext).mKtvShopInfo);
				// The product is cast to Serializable, so KtvShopProductInfo must implement it, or
				// the click throws ClassCastException.
				extras.putSerializable("ktv_shop_product_info", (Serializable) mProductList.get(position));
				extras.putString("start_time", ((KtvShopDetailsActivity) mContext).mParamStartTime);
				extras.putString("end_time", ((KtvShopDetailsActivity) mContext).mEndTime);
				extras.putString("start_hour_time", ((KtvShopDetailsActivity) mContext).mHourTime);
				extras.putString("end_hour_time", ((KtvShopDetailsActivity) mContext).mEndHourTime);
				extras.putInt("song_hours", ((KtvShopDetailsActivity) mContext).mSongHours);
				// current_price repeats productInfo.price as a plain int next to the full product
				// object.
				extras.putInt("current_price", productInfo.price);
				intent.putExtras(extras);
				mContext.startActivity(intent);
				
			}
		});
		
		return view;
	}

}
