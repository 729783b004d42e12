/*
 * Builds the rows of a group-deal detail list: one row per KtvShopGroupDetailInfo, followed by a
 * final row showing purchase reminders. Both kinds of row use one layout, and getView shows one of
 * two sections and hides the other. The reminder text and shop info come from casting the context
 * to KtvGroupSalesDetailsActivity, so the adapter must be built with that activity. The buy button
 * opens KtvGroupConfirmOrderActivity with the shop info, sale price and sgsdid of the row.
 */
package com.obsavo.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsavo.android.R;
import com.obsavo.android.activity.KtvGroupConfirmOrderActivity;
import com.obsavo.android.activity.KtvGroupSalesDetailsActivity;
import com.obsavo.android.common.structure.KtvShopGroupDetailInfo;
import com.obsavo.android.common.structure.KtvShopInfo;

import java.util.ArrayList;

public class KtvGroupDetailsListAdapter extends BaseAdapter
{
	public LayoutInflater	mInflater;
	private Context			mContext;
	public KtvShopInfo		mKtvShopInfo;

	/**
	 * Held as the caller's own list, so changes to it appear after notifyDataSetChanged.
	 */
	ArrayList<KtvShopGroupDetailInfo> mDetailList;

	public KtvGroupDetailsListAdapter(Context context, ArrayList<KtvShopGroupDetailInfo> list)
	{
		mInflater = LayoutInflater.from(context);
		mContext = context;
		mDetailList = list;
	}

	@Override
	public int getCount()
	{

		// One extra row for the reminders; an empty list still yields that single row.
		return mDetailList.size() + 1;
	}

	@Override
	public Object getItem(int position)
	{

		// Returns null and getItemId returns 0; rows are read straight from mDetailList by
		// position.
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		DetailViewHolder holder = null;
		if (convertView == null)
		{
			// Inflated without a parent, so the root's layout params from XML are not applied.
			convertView = mInflater.inflate(R.layout.item_for_ktv_groups_list_detail, null);
			holder = new DetailViewHolder();
			holder.buyReminderLin = (LinearLayout) convertView.findViewById(R.id.buy_reminder_Lin);
			holder.detailRel = (RelativeLayout) convertView.findViewById(R.id.deatail_lin);
			holder.buyReminderTxt = (TextView) convertView.findViewById(R.id.buy_reminder_txt);
			holder.titleTxt = (TextView) convertView.findViewById(R.id.group_title_txt);
			holder.detailDescripTxt = (TextView) convertView.findViewById(R.id.group_description_txt);
			holder.priceTxt = (TextView) convertView.findViewById(R.id.group_current_price_txt);
			holder.origPriceTxt = (TextView) convertView.findViewById(R.id.group_orig_price_txt);
			holder.discountTxt = (TextView) convertView.findViewById(R.id.group_discount_txt);
			holder.salesCountTxt = (TextView) convertView.findViewById(R.id.group_sales_count_txt);
			holder.buyBtn = (ImageButton) convertView.findViewById(R.id.buy_btn);
			convertView.setTag(holder);
		}
		else
		{
			holder = (DetailViewHolder) convertView.getTag();
		}

		/**
		 * 购买提醒
		 */
		if (position == mDetailList.size())
		{
			// Both visibilities are set because a recycled view may last have shown the other kind
			// of row.
			holder.detailRel.setVisibility(View.GONE);
			holder.buyReminderLin.setVisibility(View.VISIBLE);
			String[] str_reminder = ((KtvGroupSalesDetailsActivity) mContext).mCouponInfo.buy_reminder.split("\n");
			StringBuffer str_data = new StringBuffer();
			for (String s : str_reminder)
			{
				// Non-empty lines become "● line\n" and blank lines stay "\n"; "A\n\nB" gives "●
				// A\n\n● B\n".
				str_data.append(TextUtils.isEmpty(s) ? "\n" : String.format("● %s" + "\n", s));
			}
			// Drops the final newline, so "● A\n\n● B\n" becomes "● A\n\n● B"; an empty reminder
			// splits to one empty string, giving "\n", then "".
			str_data.deleteCharAt(str_data.length() - 1);
			holder.buyReminderTxt.setText(str_data.toString());
			return convertView;
		}

		/**
		 * 优惠券详情
		 */

		KtvShopGroupDetailInfo info = mDetailList.get(position);
		holder.detailRel.setVisibility(View.VISIBLE);
		holder.buyReminderLin.setVisibility(View.GONE);
		if (!TextUtils.isEmpty(info.title))
		{
			holder.titleTxt.setText(info.title);
			holder.titleTxt.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.titleTxt.setVisibility(View.GONE);
		}
		// Descriptions of two characters or fewer are not shown; the description text is cleared.
		if (info.description.length() > 2)
		{
			// Formats lines with the same bullet rule as the reminder row.
			String[] str_des = info.description.split("\n");
			StringBuffer str_data = new StringBuffer();
			for (String s : str_des)
			{
				str_data.append(TextUtils.isEmpty(s) ? "\n" : String.format("● %s" + "\n", s));
			}
			str_data.deleteCharAt(str_data.length() - 1);
			holder.detailDescripTxt.setText(str_data.toString());
		}
		else
		{
			holder.detailDescripTxt.setText("");
		}
		holder.priceTxt.setText(String.format(mContext.getString(R.string.price_format), info.sale));
		holder.origPriceTxt.setText(String.format(mContext.getString(R.string.price_format), info.orig));
		// 加删除线
		holder.origPriceTxt.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		holder.discountTxt.setText(String.format(mContext.getString(R.string.discount_format), info.discount));
		holder.salesCountTxt.setText(String.format(mContext.getString(R.string.group_sale_count_format), info.cnt));
		// 为购买按钮设置监听事件
		holder.buyBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 跳转到确认订单页面
				Intent intent = new Intent();
				intent.setClass(mContext, KtvGroupConfirmOrderActivity.class);
				Bundle bundle = new Bundle();
				// Shop info is taken from the activity, not from this adapter's mKtvShopInfo.
				bundle.putSerializable("ktv_shop_info", ((KtvGroupSalesDetailsActivity) mContext).mKtvShopInfo);
				// The list is read at click time, so it must still hold an entry at this position.
				bundle.putInt("current_price", mDetailList.get(position).sale);
				bundle.putString("sgsdid", mDetailList.get(position).sgsdid);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Cached in the row view's tag so findViewById runs only when a view is first inflated.
	 */
	class DetailViewHolder
	{
		public TextView			buyReminderTxt;
		public TextView			titleTxt;
		public TextView			detailDescripTxt;
		public TextView			priceTxt;
		public TextView			origPriceTxt;
		public ImageButton		buyBtn;
		public TextView			discountTxt;
		public TextView			salesCountTxt;
		public RelativeLayout	detailRel;
		public LinearLayout		buyReminderLin;
	}

}
