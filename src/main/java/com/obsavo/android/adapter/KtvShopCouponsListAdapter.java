/*
 * Lists a shop's coupon entries. Each row's icon and text depend on whether the entry has a coupon
 * title, and every row except the last gets a separator line. Rows reuse their child views through
 * a ViewHolder stored as the view's tag.
 */
package com.obsavo.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsavo.android.R;
import com.obsavo.android.common.structure.KtvShopCouponInfo;

import java.util.ArrayList;

public class KtvShopCouponsListAdapter extends BaseAdapter {
	
	private Context mContext;
	private ArrayList<KtvShopCouponInfo> mCouponsList;
	private LayoutInflater mInflater;
	
	public KtvShopCouponsListAdapter(Context context, ArrayList<KtvShopCouponInfo> couponsList) {
		mContext = context;
		mCouponsList = couponsList;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mCouponsList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_for_ktv_shop_coupons_list, null);
			holder = new ViewHolder();
			holder.couponIconImg = (ImageView)convertView.findViewById(R.id.coupon_icon_img);
			holder.couponMsg = (TextView)convertView.findViewById(R.id.coupon_msg_txt);
			holder.bottomLineImg = (ImageView)convertView.findViewById(R.id.bottom_line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		// An entry whose coupon_title is null or empty gets the ktv_tip_tuan icon and its
		// short_description. An entry with a title gets ktv_tip_quan and the title.
		if (TextUtils.isEmpty(mCouponsList.get(position).coupon_title)) {
			holder.couponIconImg.setImageResource(R.drawable.ktv_tip_tuan);
			holder.couponMsg.setText(mCouponsList.get(position).short_description);
		} else {
			holder.couponIconImg.setImageResource(R.drawable.ktv_tip_quan);
			holder.couponMsg.setText(mCouponsList.get(position).coupon_title);
		}
		// The last row hides its bottom line. The else branch restores the line, because a
		// recycled view may have been the last row before.
		if (position == mCouponsList.size() - 1) {
			holder.bottomLineImg.setVisibility(View.GONE);
		} else {
			holder.bottomLineImg.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	
	class ViewHolder {
		ImageView couponIconImg;
		TextView couponMsg;
		ImageView bottomLineImg;
	}

}
