package com.obsavo.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obsavo.android.R;
import com.obsavo.android.common.structure.SingerInfo;

import java.util.ArrayList;

/**
 * 歌手列表，一行一个歌手名。行的点击交给列表自己的OnItemClickListener（位置含下拉刷新的头部）。
 */
public class SingerInfoListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<SingerInfo> mSingerInfoList;

	public SingerInfoListAdapter(Context context, AdapterView.OnItemClickListener itemClickListener,
			ArrayList<SingerInfo> singerInfoList) {
		mInflater = LayoutInflater.from(context);
		mSingerInfoList = singerInfoList;
	}

	@Override
	public int getCount() {
		// A null list shows as empty, but getItem and getView still need a non-null list.
		return mSingerInfoList == null ? 0 : mSingerInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return mSingerInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled row only needs its name text replaced.
			convertView = mInflater.inflate(R.layout.item_for_singer_info_list, null);
		}
		TextView singerName = (TextView) convertView.findViewById(R.id.singer_name);
		singerName.setText(mSingerInfoList.get(position).singer_name);
		return convertView;
	}
}
