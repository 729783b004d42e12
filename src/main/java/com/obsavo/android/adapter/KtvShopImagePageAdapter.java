/*
 * Supplies four pages of shop photos, each fetched from a URL built from the shop id and the page
 * number. Every page inflates a fresh view and sizes the image to the screen width at a 9/16
 * height. It then starts an inherited BitmapWorkerTask whose listener hides the progress bar when
 * loading ends. On failure, the listener also shows a default picture and a short toast.
 */
package com.obsavo.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.obsavo.android.R;
import com.obsavo.android.activity.MyApplication;
import com.obsavo.android.common.util.MyLog;

public class KtvShopImagePageAdapter extends ImageCacheAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private String mSid;
	private FrameLayout.LayoutParams mImgParams;
	
	public KtvShopImagePageAdapter(Context context, String sid) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mSid = sid;
		// The height is the width times 0.5625, that is 9/16; a 1080 px width gives 607 px after
		// truncation.
		mImgParams = new FrameLayout.LayoutParams(MyApplication.getInstance().getWidth_px(), (int)(MyApplication.getInstance().getWidth_px() * 0.5625f));
	}

	@Override
	public int getCount() {
		// The page count is fixed at 4, so the URLs end in 1.jpg through 4.jpg.
		return 4;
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
		// convertView is never reused, so each call inflates a new page and starts a new load.
		View view = mInflater.inflate(R.layout.item_for_ktv_shop_image_page, null);
		// position is zero-based, so page 0 maps to 1.jpg.
		final String loadUrl = "http://static.shop-images.example/shopshow/" + mSid + "/" + (position + 1) + ".jpg";
		MyLog.d(getClass(), "position:"+position + ",loadurl:" + loadUrl);
		final ImageView shopImg = (ImageView)view.findViewById(R.id.shop_img);
		shopImg.setTag(loadUrl);
		shopImg.setLayoutParams(mImgParams);
		final ProgressBar loadProgress = (ProgressBar)view.findViewById(R.id.img_loading_progress);
		BitmapWorkerTask bitmapTask = new BitmapWorkerTask();
		bitmapTask.execute(loadUrl, shopImg, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUrl) {
				
			}
			
			@Override
			public void onLoadingFailed(String imageUrl) {
				loadProgress.setVisibility(View.GONE);
				shopImg.setImageResource(R.drawable.ktv_picture_default);
				// The failure toast is shown only while a context is held.
				if (mContext != null) {
					Toast.makeText(mContext, mContext.getString(R.string.exception_image_load_failed), Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onLoadingComplete(String imageUrl) {
				loadProgress.setVisibility(View.GONE);
			}
		});
		
		return view;
	}

	@Override
	public int getDefaultImageResource() {
		return R.drawable.ktv_picture_default;
	}

}
