/*
 * Shows search results as rows of a key and its match count, filling recycled row views through a
 * ViewHolder kept in each view's tag.
 */
package com.obsavo.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obsavo.android.R;
import com.obsavo.android.common.structure.KtvSearchResultInfo;

import java.util.ArrayList;

public class KtvSearchResultListAdapter extends BaseAdapter {
	
	private Context mContext;
	private ArrayList<KtvSearchResultInfo> mSearchResultList;
	private LayoutInflater mInflater;
	
	public KtvSearchResultListAdapter(Context context, ArrayList<KtvSearchResultInfo> ktvList) {
		mContext = context;
		mSearchResultList = ktvList;
		mInflater = LayoutInflater.from(mContext);
	}

	public int getCount() {
		return mSearchResultList.size();
	}

	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_for_ktv_search_result_list, null);
			holder = new ViewHolder();
			holder.ktvNameTxt = (TextView)convertView.findViewById(R.id.ktv_name_txt);
			holder.ktvCountsTxt = (TextView)convertView.findViewById(R.id.ktv_counts_txt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		// Both texts come from the element at this position; its counts value is inserted through
		// the ktv_srarch_counts_txt_format string.
		holder.ktvNameTxt.setText(mSearchResultList.get(position).key);
		holder.ktvCountsTxt.setText(String.format(mContext.getString(R.string.ktv_srarch_counts_txt_format), mSearchResultList.get(position).counts));
		return convertView;
	}

	class ViewHolder {
		public TextView ktvNameTxt;
		public TextView ktvCountsTxt;
	}
}
