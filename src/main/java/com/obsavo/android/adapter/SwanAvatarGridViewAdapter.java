/*
 * Shows a fixed grid of sixteen avatar pictures, each drawn in gray until setStbIsBind(true)
 * switches every cell to its colored counterpart. The bind flag is the only state that changes.
 * Setting it calls notifyDataSetChanged, so the grid rebuilds each visible cell through getView,
 * which picks from one of two parallel drawable arrays by position. Cells are sized to a quarter
 * of the screen width reported by MyApplication.
 */
package com.obsavo.android.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obsavo.android.R;
import com.obsavo.android.activity.MyApplication;

public class SwanAvatarGridViewAdapter extends BaseAdapter{

	private Context mContext;
	/**
	 * Starts false, so a freshly built adapter shows the gray set until told otherwise.
	 */
	private boolean mStbIsBind = false;
	private LayoutInflater mInflater;
	private RelativeLayout.LayoutParams mImgParams;
	private Resources mResources;
	
	//灰色图标 数组
	private int[] grayAvatarIds = {
			R.drawable.pic1_gray,R.drawable.pic2_gray,R.drawable.pic3_gray,R.drawable.pic4_gray,
			R.drawable.pic5_gray,R.drawable.pic6_gray,R.drawable.pic7_gray,R.drawable.pic8_gray,
			R.drawable.pic9_gray,R.drawable.pic10_gray,R.drawable.pic11_gray,R.drawable.pic12_gray,
			R.drawable.pic13_gray,R.drawable.pic14_gray,R.drawable.pic15_gray,R.drawable.pic16_gray,
	};
	
	//彩色图标 数组
	private int[] avatarIds = {
			R.drawable.pic1,R.drawable.pic2,R.drawable.pic3,R.drawable.pic4,
			R.drawable.pic5,R.drawable.pic6,R.drawable.pic7,R.drawable.pic8,
			R.drawable.pic9,R.drawable.pic10,R.drawable.pic11,R.drawable.pic12,
			R.drawable.pic13,R.drawable.pic14,R.drawable.pic15,R.drawable.pic16,
	};
	
	public SwanAvatarGridViewAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mResources = mContext.getResources();
		// Square cell size is computed once: on a 1080 px wide screen each image is 270 by 270 px,
		// so four fit across a row. The same params object is applied to every cell.
		mImgParams = new RelativeLayout.LayoutParams(MyApplication.getInstance().getWidth_px()/4, MyApplication.getInstance().getWidth_px()/4);
	}
	
	
	public void release(){

	}
	
	/**
	 *设置 机顶盒绑定状况状态 
	 * @param stbIsBind
	 */
	public void setStbIsBind(boolean stbIsBind) {
		mStbIsBind = stbIsBind;
		// Without this refresh, visible cells would keep the bitmaps of the previous state until
		// they were scrolled and rebound.
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Must not exceed 16, the length of both drawable arrays, because getView indexes them
		// directly by position.
		return 16;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertview, ViewGroup parent) {
		SwanAvatarViewHolder holder = null;
		// Recycled views carry their holder in the tag, so the image lookup runs only when a cell
		// is first inflated.
		if(convertview == null){
			convertview = mInflater.inflate(R.layout.item_for_swan_gridview,null);
			
			holder = new SwanAvatarViewHolder();
			holder.swanAvatarImage= (ImageView) convertview.findViewById(R.id.swan_avatar_image);
			convertview.setTag(holder);
		}else{
			holder = (SwanAvatarViewHolder) convertview.getTag();
		}
		holder.swanAvatarImage.setLayoutParams(mImgParams);  //设置userImage图片的父布局为RelativeLayout布局
		// A new bitmap is decoded from resources on every bind: from the gray array when the flag
		// is false and from the colored array when it is true, at the same index.
		if(!mStbIsBind){
			holder.swanAvatarImage.setImageBitmap(BitmapFactory.decodeResource(mResources,this.grayAvatarIds[position]));
		}else{
			holder.swanAvatarImage.setImageBitmap(BitmapFactory.decodeResource(mResources,this.avatarIds[position]));
		}
		return convertview;
	}
	
	/**
	 * Holds the image view of one cell so that rebinding a recycled view skips findViewById.
	 */
	public class SwanAvatarViewHolder{
		public ImageView swanAvatarImage;
	}

}
