/*
 * Loads images from URLs into ImageViews for a list adapter, using two cache levels: an in-memory
 * LruCache limited to an eighth of the heap and a disk cache under the root cache directory.
 * setImageView shows a cached bitmap at once, or shows the subclass's default image and starts a
 * BitmapWorkerTask. The task checks the caches again off the UI thread and downloads over HTTP on
 * a miss, storing the result in both levels. In onPostExecute it sets the bitmap only if the
 * view's tag still equals the URL, so callers must tag each ImageView with its URL before calling
 * setImageView.
 */
package com.obsavo.android.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obsavo.android.common.util.Constant;
import com.obsavo.android.common.util.MyLog;
import com.obsavo.android.image.utils.DiskLruCache;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

public abstract class ImageCacheAdapter extends BaseAdapter
{
	/**
	 * Holds tasks started by setImageView; each removes itself in onPostExecute, and
	 * cancelAllTasks walks this set.
	 */
	protected Set<BitmapWorkerTask>		taskCollection;
	/**
	 * Keyed by image URL; sizeOf weighs entries in bytes, so the limit is a byte budget.
	 */
	protected LruCache<String, Bitmap>	mMemoryCache;
	protected DiskLruCache				mDiskCache;

	/**
	 * 32 * 1024 * 1024 = 33554432 bytes.
	 */
	private static final int			DISK_MAX_SIZE	= 32 * 1024 * 1024;

	public ImageCacheAdapter()
	{
		MyLog.d(getClass(), "ImageCacheAdapter:");
		taskCollection = new HashSet<ImageCacheAdapter.BitmapWorkerTask>();
		// 初始化LruCache
		final int maxMemory = (int) Runtime.getRuntime().maxMemory(); // 取得最大的内存
		// The LruCache here measures each entry by its bitmap's byte count, so this number
		// is a byte budget; a 64 MB heap gives 8388608.
		final int cacheSize = maxMemory / 8; // 取1/8作为缓存
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize)
		{
			@Override
			protected int sizeOf(String key, Bitmap bitmap)
			{
				// Bytes per row times rows; a 100x100 ARGB_8888 bitmap weighs 400 * 100 = 40000.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
		MyLog.e(getClass(), "Constant.OBSAVO_ROOT_CACHE_DIR:" + Constant.OBSAVO_ROOT_CACHE_DIR);
		File cacheBootDir = new File(Constant.OBSAVO_ROOT_CACHE_DIR);
		// A plain file at the root cache path is removed so that path can serve as the parent of
		// imageCache.
		if (cacheBootDir.exists() && cacheBootDir.isFile())
		{
			MyLog.d(getClass(), "cacheBootDir.isFile():" + cacheBootDir.isFile());
			cacheBootDir.delete();
		}
		// If this yields null, getBitmapFromMemoryCache returns null and addBitmapToMemoryCache
		// stores nothing, so every request downloads again.
		mDiskCache = DiskLruCache.openCache(new File(Constant.OBSAVO_ROOT_CACHE_DIR + File.separator + "imageCache"),
				DISK_MAX_SIZE);
		MyLog.d(getClass(), "mDiskCache:" + mDiskCache);
	}

	/**
	 * A listener is read only from a third execute argument, and only onLoadingComplete and
	 * onLoadingFailed are called.
	 */
	public interface	ImageLoadingListener
	{

		void onLoadingStarted(String imageUrl);

		void onLoadingComplete(String imageUrl);

		void onLoadingFailed(String imageUrl);

	}

	/**
	 * Shown while a bitmap loads, and it stays in place when the load yields nothing.
	 */
	abstract public int getDefaultImageResource();

	/**
	 * 为ImageView设置图片
	 * 
	 * @param imageUrl
	 *        图片的URL地址
	 * @param imageView
	 *        用于显示图片的控件
	 */
	protected void setImageView(String imageUrl, ImageView imageView)
	{
		// Runs on the calling thread and may read the disk cache on a memory miss.
		Bitmap bitmap = getBitmapFromMemoryCache(imageUrl);
		if (bitmap != null)
		{
			imageView.setImageBitmap(bitmap);
		}
		else
		{
			// The placeholder replaces whatever a recycled view still shows before the task runs.
			imageView.setImageResource(getDefaultImageResource());
			if (bitmap == null)
			{
				// Every miss starts its own task, so two calls for one URL download it twice.
				BitmapWorkerTask task = new BitmapWorkerTask();
				taskCollection.add(task);
				task.execute(imageUrl, imageView);
			}

		}
	}

	/**
	 * 异步下载图片的任务
	 * 
	 * 
	 */
	class BitmapWorkerTask extends AsyncTask<Object, ImageView, Bitmap>
	{
		// 图片的URL地址
		private String			imageUrl;
		// 请求的ImageView
		private ImageView		imageView;
		/**
		 * setImageView passes only two arguments, so this stays null for its tasks.
		 */
		private ImageLoadingListener mListener;

		@Override
		protected Bitmap doInBackground(Object... params)
		{
			imageUrl = (String) params[0];
			imageView = (ImageView) params[1];
			if (params.length > 2)
			mListener = (ImageLoadingListener) params[2];
			// 从LRUCache中获取bitmap
			Bitmap cacheBitmap = getBitmapFromMemoryCache(imageUrl);
			if (cacheBitmap == null)
			{
				// Null from downloadBitmap is not cached, so a later request retries the download.
				Bitmap bitmap = downloadBitmap(imageUrl);
				if (bitmap != null)
				{

					addBitmapToMemoryCache(imageUrl, bitmap);
				}
				return bitmap;
			}
			else
			{
				return cacheBitmap;
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap)
		{
			super.onPostExecute(bitmap);
			// 给ImageView设置已经下载的图片
			if (imageView != null && bitmap != null)
			{
				// A view recycled for another URL carries a different tag, so the stale bitmap is
				// not shown, though it stays cached.
				String urlTag = (String) imageView.getTag();
				if (imageUrl.equalsIgnoreCase(urlTag))
				{
					MyLog.d(getClass(), " euqal urlTag:" + urlTag + "----not equal imageUrl:" + imageUrl);
					imageView.setImageBitmap(bitmap);
					if (mListener != null)
					{
						mListener.onLoadingComplete(null);
					}
				}
				else
				{
					MyLog.d(getClass(), "not equal urlTag:" + urlTag + "----not equal imageUrl:" + imageUrl);
					if (mListener != null)
					{
					mListener.onLoadingFailed(null);
					}
				}
			}
			else
			{
				if (mListener != null)
				{
					mListener.onLoadingFailed(null);
				}
			}
			taskCollection.remove(this);
		}

		/**
		 * 建立HTTP请求，并获取Bitmap 对象。
		 * 
		 * @param imageUrl
		 *        图片的URL地址
		 * @return 解析后的Bitmap 对象
		 */
		private Bitmap downloadBitmap(String imageUrl)
		{
			MyLog.d(getClass(), "downloadBitmap imageUrl:" + imageUrl);
			Bitmap bitmap = null;
			HttpURLConnection con = null;
			try
			{
				URL url = new URL(imageUrl);
				HttpURLConnection httpURLConn = (HttpURLConnection) url.openConnection();
				con = httpURLConn;
				// A timeout throws, is caught below, and the method returns null.
				httpURLConn.setConnectTimeout(10 * 1000);
				httpURLConn.setReadTimeout(30 * 1000);
				httpURLConn.setRequestMethod("GET");
				MyLog.d(getClass(), "getRequestResult --" + "ResponseCode:" + httpURLConn.getResponseCode());
				if (httpURLConn.getResponseCode() == HttpURLConnection.HTTP_OK)
				{
					// A body that cannot be decoded leaves bitmap null.
					BitmapDrawable icon = new BitmapDrawable(httpURLConn.getInputStream());
					bitmap = icon.getBitmap();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				// Disconnecting releases the connection and its input stream.
				if (con != null)
				{
					con.disconnect();
				}
			}
			return bitmap;
		}
	}

	/**
	 * 将一张图片存储到LruCache和磁盘缓存中。
	 * 
	 * @param key
	 *            LruCache的键，这里传入图片的URL地址。
	 * @param bitmap
	 *            LruCache的值，这里传入从网络上下载的Bitmap 对象。
	 */
	public void addBitmapToMemoryCache(String key, Bitmap bitmap)
	{
		// Without a disk cache nothing is stored, not even in memory.
		if (mDiskCache == null)
		{
			return;
		}
		// This lookup also reads disk and copies a disk hit into memory itself.
		if (getBitmapFromMemoryCache(key) == null)
		{
			mMemoryCache.put(key, bitmap);
		}
		addBitmapToDiskCache(key, bitmap);
	}

	private void addBitmapToDiskCache(String key, Bitmap bitmap)
	{
		if (getBitmapFromDiskCache(key) == null)
		{
			mDiskCache.put(key, bitmap);
		}
	}

	/**
	 * Reads only the disk level; memory is neither read nor filled.
	 */
	public Bitmap getBitmapFromDiskCache(String url)
	{
		return mDiskCache.get(url);
	}

	/**
	 * 从LruCache中获取一张图片，内存中没有时从磁盘缓存读取，如果都不存在就返回null。
	 * 
	 * @param key
	 *            LruCache的键，这里传入图片的URL地址。
	 * @return 对应传入键的Bitmap 对象，或者null。
	 */
	public Bitmap getBitmapFromMemoryCache(String key)
	{
		Bitmap bitmap = null;
		if (mDiskCache != null && mMemoryCache != null)
		{

			// Memory first; a disk hit is copied into memory so the next lookup skips the disk.
			bitmap = mMemoryCache.get(key);
			if (bitmap == null && mDiskCache != null)
			{
				bitmap = mDiskCache.get(key);
				if (bitmap != null)
				{
					mMemoryCache.put(key, bitmap);
				}
				return bitmap;
			}
			return bitmap;
		}
		return bitmap;

	}

	/**
	 * 从内存缓存和磁盘缓存中删除图片。
	 * 
	 * @param key
	 */
	protected void deleteBitmapCache(String key)
	{
		if (mDiskCache != null && mMemoryCache != null)
		{
			Bitmap bitmap = mMemoryCache.get(key);
			// A recycled bitmap can no longer be drawn, so no view may still display it.
			if (bitmap != null)
			{
				// 回收
				bitmap.recycle();
				mMemoryCache.remove(key);
			}
			if (mDiskCache.containsKey(key))
			{
				mDiskCache.remove(key);
			}
		}
	}

	/**
	 * 取消正在下载的任务。
	 */
	public void cancelAllTasks()
	{
		if (taskCollection != null)
		{
			for (BitmapWorkerTask task : taskCollection)
			{
				// cancel(false) lets a running download finish and cache its result, but
				// onPostExecute is skipped, so it is not shown.
				task.cancel(false);
			}
		}
	}

}
