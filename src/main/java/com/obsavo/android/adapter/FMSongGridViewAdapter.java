package com.obsavo.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsavo.android.R;
import com.obsavo.android.common.structure.FMSongInfo;
import com.obsavo.android.common.util.Constant;
import com.obsavo.android.network.socket.KTVServerInfo;

import java.util.ArrayList;

/**
 * 歌单（专辑）格子：封面图和标题。封面从点唱机曲库服务器下载。
 */
public class FMSongGridViewAdapter extends ImageCacheAdapter {

	/** 排行页的横条只有一行8列 */
	private static final int STRIP_COLUMNS = 8;

	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<FMSongInfo> mFmSongList;
	private boolean mIsShowAll;
	private int mImageSize;

	/**
	 * @param isShowAll 为false时只显示前8个（排行页的横条）
	 */
	public FMSongGridViewAdapter(Context context, GridView gridView, ArrayList<FMSongInfo> fmSongList, boolean isShowAll) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mFmSongList = fmSongList;
		mIsShowAll = isShowAll;
	}

	/** 封面的宽高（像素） */
	public void setImageViewLayout(int size) {
		mImageSize = size;
	}

	@Override
	public int getDefaultImageResource() {
		return R.drawable.fm_default;
	}

	@Override
	public int getCount() {
		if (mFmSongList == null) {
			return 0;
		}
		// With isShowAll false, 20 albums show as 8 and 5 albums show as 5.
		return mIsShowAll ? mFmSongList.size() : Math.min(mFmSongList.size(), STRIP_COLUMNS);
	}

	@Override
	public Object getItem(int position) {
		return mFmSongList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_for_fm_gridview, null);
		}
		FMSongInfo info = mFmSongList.get(position);
		ImageView icon = (ImageView) convertView.findViewById(R.id.fm_song_icon_img);
		// A size of 0, the default, keeps the size from the layout.
		if (mImageSize > 0) {
			icon.getLayoutParams().width = mImageSize;
			icon.getLayoutParams().height = mImageSize;
		}
		((TextView) convertView.findViewById(R.id.fm_song_title_txt)).setText(info.title);
		// The URL is rebuilt from the current server on every bind, as server + "/" +
		// INTERFACE_PICTURES_FM + "/" + lid.
		String url = KTVServerInfo.getInstance().getKTVServer(mContext) + "/" + Constant.INTERFACE_PICTURES_FM + "/" + info.lid;
		// The tag is set before loading so the image task can match this URL to the view.
		icon.setTag(url);
		setImageView(url, icon);
		return convertView;
	}
}
