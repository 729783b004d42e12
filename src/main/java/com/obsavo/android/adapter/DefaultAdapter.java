package com.obsavo.android.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obsavo.android.R;

/**
 * 不显示列表，只借用ImageCacheAdapter的缓存为单个ImageView加载图片；默认图可以换。
 */
public class DefaultAdapter extends ImageCacheAdapter {

	/**
	 * This is the image used unless setmDefaultImgId replaces it.
	 */
	private int mDefaultImgId = R.drawable.ktv_icon_default;

	public void setmDefaultImgId(int defaultImgId) {
		mDefaultImgId = defaultImgId;
	}

	@Override
	public int getDefaultImageResource() {
		return mDefaultImgId;
	}

	@Override
	public void setImageView(String imageUrl, ImageView imageView) {
		super.setImageView(imageUrl, imageView);
	}

	@Override
	public void deleteBitmapCache(String key) {
		super.deleteBitmapCache(key);
	}

	@Override
	public int getCount() {
		// The count is zero, so no row is ever built and getView never runs.
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return convertView;
	}
}
