package com.obsavo.android.image.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.obsavo.android.common.util.MyLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在线程池中下载一张图片，下载完（失败时为null）在该线程上交给回调
 */
public class AsyncBitmapLoader implements Runnable {

	public interface ImageCallBack {
		void receiveBitmap(BitmapDrawable bitmap);
	}

	private final String mImageUrl;
	private final ImageCallBack mCallBack;

	public AsyncBitmapLoader(String imageUrl, ImageCallBack callBack) {
		mImageUrl = imageUrl;
		mCallBack = callBack;
	}

	@Override
	public void run() {
		BitmapDrawable drawable = null;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(mImageUrl).openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(30 * 1000);
			// A status other than 200 gives a null drawable without a log entry.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream in = conn.getInputStream();
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				if (bitmap != null) {
					drawable = new BitmapDrawable(bitmap);
				}
			}
		} catch (Exception e) {
			MyLog.e(getClass(), "load " + mImageUrl + " e.message:" + e.getMessage());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		if (mCallBack != null) {
			// Always called, with null on any failure, on the pool thread rather than the UI
			// thread.
			mCallBack.receiveBitmap(drawable);
		}
	}
}
