/*
 * Lists saved search keys followed by one extra row for clearing them. Each row layout holds both
 * a key view and a clear view, and getView shows one and hides the other based on the position.
 */
package com.obsavo.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsavo.android.R;

import java.util.ArrayList;

public class KtvSearchRecordListAdapter extends BaseAdapter {
	
	private Context mContext;
	private ArrayList<String> mRecordKeyList;
	private LayoutInflater mInflater;
	
	public KtvSearchRecordListAdapter(Context contex, ArrayList<String> recordList) {
		mContext = contex;
		mRecordKeyList = recordList;
		mInflater = LayoutInflater.from(mContext);
	}

	public int getCount() {
		// One row is added after the keys for the clear entry, and an empty list gives zero rows,
		// so no clear row appears alone. For example, 3 keys give 4 rows, and the clear row is at
		// position 3.
		return mRecordKeyList.size() > 0 ? mRecordKeyList.size() + 1 : 0;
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
			convertView = mInflater.inflate(R.layout.item_for_ktv_search_record_list, null);
			holder = new ViewHolder();
			holder.keyTxt = (TextView)convertView.findViewById(R.id.search_key_txt);
			holder.recordLin = (RelativeLayout)convertView.findViewById(R.id.record_lin);
			holder.clearRecordLin = (RelativeLayout)convertView.findViewById(R.id.clear_record_lin);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		// The position equal to the key count is the trailing clear row; its key text is left
		// unset because the key view is hidden.
		if (position == mRecordKeyList.size()) {
			holder.recordLin.setVisibility(View.GONE);
			holder.clearRecordLin.setVisibility(View.VISIBLE);
		} else {
			holder.recordLin.setVisibility(View.VISIBLE);
			holder.clearRecordLin.setVisibility(View.GONE);
			holder.keyTxt.setText(mRecordKeyList.get(position));
		}
		
		return convertView;
	}

	class ViewHolder {
		public TextView keyTxt;
		public RelativeLayout recordLin;
		public RelativeLayout clearRecordLin;
	}
}
