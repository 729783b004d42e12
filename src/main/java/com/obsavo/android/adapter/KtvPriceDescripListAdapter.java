/*
 * Shows one row per price entry of a shop: its time window, its price type name, its price and,
 * for some types, a description. The type names come from a string array loaded once in the
 * constructor. Rows reuse their child views through a ViewHolder stored as the row's tag.
 */
package com.obsavo.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obsavo.android.R;
import com.obsavo.android.common.structure.KtvShopPriceDescripInfo;
import com.obsavo.android.common.util.MyLog;

import java.util.ArrayList;

public class KtvPriceDescripListAdapter extends BaseAdapter {
	
	private ArrayList<KtvShopPriceDescripInfo> mPriceList;
	private Context mContext;
	LayoutInflater mInflater;
	private String[] mPriceTypeArray;
	
	public KtvPriceDescripListAdapter(Context context, ArrayList<KtvShopPriceDescripInfo> priceList) {
		mContext = context;
		mPriceList = priceList;
		mInflater = LayoutInflater.from(mContext);
		// getView indexes this array by priceInfo.type, so every type value must be a valid index
		// into price_type_array, or the lookup throws.
		mPriceTypeArray = mContext.getResources().getStringArray(R.array.price_type_array);
	}

	@Override
	public int getCount() {
		return mPriceList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mPriceList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// getItem returns the list element itself, so this cast matches the list's element type.
		KtvShopPriceDescripInfo priceInfo = (KtvShopPriceDescripInfo) getItem(position);
		MyLog.d(getClass(), "info:" + priceInfo);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_for_price_detail_list, null);
			holder = new ViewHolder();
			holder.timeTxt = (TextView)convertView.findViewById(R.id.price_time_txt);
			holder.typeTxt = (TextView)convertView.findViewById(R.id.price_type_txt);
			holder.priceTxt = (TextView)convertView.findViewById(R.id.price_txt);
			holder.priceDescripTxt = (TextView)convertView.findViewById(R.id.price_descrip_txt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		holder.timeTxt.setText(String.format(mContext.getString(R.string.time_interval_format), priceInfo.start, priceInfo.end));
		holder.typeTxt.setText(mPriceTypeArray[priceInfo.type]);
		holder.priceTxt.setText(String.format(mContext.getString(R.string.price_format), priceInfo.price));
		// Types 2 through 5 inclusive show the desc text. Every other type hides the description
		// view, which also clears a recycled row that showed one before.
		if (priceInfo.type >= 2 && priceInfo.type <= 5) {
			holder.priceDescripTxt.setText(priceInfo.desc);
			holder.priceDescripTxt.setVisibility(View.VISIBLE);
		} else {
			holder.priceDescripTxt.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	class ViewHolder {
		TextView timeTxt;
		TextView typeTxt;
		TextView priceTxt;
		TextView priceDescripTxt;
	}

}
