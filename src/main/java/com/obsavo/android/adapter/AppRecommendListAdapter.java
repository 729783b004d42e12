package com.obsavo.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsavo.android.R;
import com.obsavo.android.common.structure.RecommendAppInfo;

import java.util.ArrayList;

/**
 * 应用推荐列表：图标、名称和简介，图标经图片缓存加载
 */
public class AppRecommendListAdapter extends ImageCacheAdapter {

	private LayoutInflater mInflater;
	private ArrayList<RecommendAppInfo> mAppList;

	public AppRecommendListAdapter(Context context, ArrayList<RecommendAppInfo> appList) {
		mInflater = LayoutInflater.from(context);
		mAppList = appList;
	}

	@Override
	public int getCount() {
		return mAppList.size();
	}

	@Override
	public Object getItem(int position) {
		return mAppList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecommendAppInfo info = mAppList.get(position);
		ViewHolder holder;
		// Views are looked up once per inflated row and kept in the row's tag. Recycled rows reuse
		// the holder.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_for_app_recommend_list, null);
			holder = new ViewHolder();
			holder.iconImg = (ImageView) convertView.findViewById(R.id.app_icon_img);
			holder.titleTxt = (TextView) convertView.findViewById(R.id.app_title_txt);
			holder.descripTxt = (TextView) convertView.findViewById(R.id.app_descrip_txt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 图片任务按标签认领控件，先设标签再加载
		holder.iconImg.setTag(info.image_url);
		// This runs on every bind, including recycled rows, so the icon always follows the current
		// app's URL.
		setImageView(info.image_url, holder.iconImg);
		holder.titleTxt.setText(info.title);
		holder.descripTxt.setText(info.description);
		return convertView;
	}

	@Override
	public int getDefaultImageResource() {
		return R.drawable.recommend_app_default_icon;
	}

	static class ViewHolder {
		ImageView iconImg;
		TextView titleTxt;
		TextView descripTxt;
	}
}
