/*
 * Loads images from URLs into ImageViews for a pager adapter, backed by an in-memory LruCache
 * limited to an eighth of the heap and a disk cache under the root cache directory. setImageView
 * shows a cached bitmap, or shows the default image and starts a BitmapWorkerTask. The task checks
 * the caches again and downloads on a miss, storing the bitmap in both levels. It sets the bitmap
 * only when the view's tag still equals the URL. Running tasks are kept in taskCollection so
 * cancelAllTasks can cancel them.
 */
package com.obsavo.android.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.widget.ImageView;

import com.obsavo.android.common.util.Constant;
import com.obsavo.android.common.util.MyLog;
import com.obsavo.android.image.utils.DiskLruCache;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

public abstract class ImageCachePageAdapter extends PagerAdapter
{

	/**
	 * Tasks not yet finished; onPostExecute removes each one.
	 */
	protected Set<BitmapWorkerTask>		taskCollection;
	/**
	 * URL-keyed bitmaps, weighed in bytes by sizeOf.
	 */
	protected LruCache<String, Bitmap>	mMemoryCache;
	protected DiskLruCache				mDiskCache;

	/**
	 * 33554432 bytes, widened to long when the disk cache is opened.
	 */
	private static final int			DISK_MAX_SIZE	= 32 * 1024 * 1024;

	@Override
	public boolean isViewFromObject(View arg0, Object arg1)
	{
		// Returns false and getCount returns 0, so a subclass that does not override them shows no
		// pages.
		return false;
	}

	@Override
	public int getCount()
	{

		return 0;
	}

	public ImageCachePageAdapter()
	{
		taskCollection = new HashSet<ImageCachePageAdapter.BitmapWorkerTask>();
		// 初始化LruCache
		final int maxMemory = (int) Runtime.getRuntime().maxMemory(); // 取得最大的内存
		// The LruCache counts bytes through sizeOf; a 64 MB heap
		// yields a limit of 8388608 bytes.
		final int cacheSize = maxMemory / 8; // 取1/8作为缓存
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize)
		{
			@Override
			protected int sizeOf(String key, Bitmap value)
			{
				// Row bytes times height; 200 rows of 800 bytes count as 160000.
				return value.getRowBytes() * value.getHeight();
			}
		};
		MyLog.e(getClass(), "Constant.OBSAVO_ROOT_CACHE_DIR:" + Constant.OBSAVO_ROOT_CACHE_DIR);
		File cacheBootDir = new File(Constant.OBSAVO_ROOT_CACHE_DIR);
		// Clears a plain file at the root path so it can be the parent of imageCache.
		if (cacheBootDir.exists() && cacheBootDir.isFile())
		{
			MyLog.d(getClass(), "cacheBootDir.isFile():" + cacheBootDir.isFile());
			cacheBootDir.delete();
		}
		mDiskCache = DiskLruCache.openCache(new File(Constant.OBSAVO_ROOT_CACHE_DIR + File.separator + "imageCache"),
				(long) DISK_MAX_SIZE);

	}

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
		// Reads memory, then disk, on the calling thread.
		Bitmap bitmap = getBitmapFromMemoryCache(imageUrl);
		MyLog.d(getClass(), "getBitmapFromMemoryCache,imageUrl:" + imageUrl + ",bitmap:" + bitmap);
		if (bitmap != null)
		{
			imageView.setImageBitmap(bitmap);
		}
		else
		{
			// The placeholder covers the view until the task finishes or fails.
			imageView.setImageResource(getDefaultImageResource());
			if (bitmap == null)
			{
				// No check for a task already loading this URL, so each miss downloads anew.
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

		@Override
		protected Bitmap doInBackground(Object... params)
		{
			imageUrl = (String) params[0];
			imageView = (ImageView) params[1];
			// 从LRUCache中获取bitmap
			Bitmap cacheBitmap = getBitmapFromMemoryCache(imageUrl);
			MyLog.d(getClass(), "BitmapWorkerTask doInBackground getBitmapFromMemoryCache cacheBitmap:" + cacheBitmap
					+ ",imageUrl:" + imageUrl);
			// A hit found here is returned directly, so onPostExecute shows it in place of the
			// placeholder.
			if (cacheBitmap != null)
			{
				return cacheBitmap;
			}
			// A failed download returns null and caches nothing, so a later call tries again.
			Bitmap bitmap = downloadBitmap(imageUrl);
			if (bitmap != null)
			{

				addBitmapToMemoryCache(imageUrl, bitmap);
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap)
		{
			super.onPostExecute(bitmap);
			// 给ImageView设置已经下载的图片
			if (imageView != null && bitmap != null)
			{
				// The tag must equal the URL, ignoring case, or the bitmap stays only in the
				// caches.
				String urlTag = (String) imageView.getTag();
				if (imageUrl.equalsIgnoreCase(urlTag))
				{
					imageView.setImageBitmap(bitmap);
				}
				MyLog.d(getClass(), "urlTag:" + urlTag + "----not equal imageUrl:" + imageUrl);
			}
			// Keeps the set limited to unfinished tasks.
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
			Bitmap bitmap = null;
			HttpURLConnection con = null;
			try
			{
				URL url = new URL(imageUrl);
				HttpURLConnection httpURLConn = (HttpURLConnection) url.openConnection();
				con = httpURLConn;
				// No read timeout is set here, so reads use the connection's default.
				httpURLConn.setConnectTimeout(10000);
				httpURLConn.setRequestMethod("GET");
				MyLog.d(getClass(), "getRequestResult --" + "ResponseCode:" + httpURLConn.getResponseCode());
				// Any status other than 200 leaves bitmap null; an exception does too.
				if (httpURLConn.getResponseCode() == HttpURLConnection.HTTP_OK)
				{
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
		MyLog.d(getClass(), "addBitmapToMemoryCache,key:" + key + ",bitmap:" + bitmap);
		// When openCache has failed, addBitmapToDiskCache skips the disk cache.
		if (getBitmapFromMemoryCache(key) == null)
		{
			// Also stored when the disk cache is absent, since the lookup above then returns null.
			mMemoryCache.put(key, bitmap);
		}
		addBitmapToDiskCache(key, bitmap);
	}

	private void addBitmapToDiskCache(String key, Bitmap bitmap)
	{
		// An existing disk entry is not overwritten.
		if (mDiskCache != null && getBitmapFromDiskCache(key) == null)
		{
			mDiskCache.put(key, bitmap);
		}
	}

	public Bitmap getBitmapFromDiskCache(String url)
	{
		// Reads only the disk level.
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
		// Lookups require the disk cache; without it null is returned before memory is checked.
		if (mDiskCache != null && mDiskCache != null)
		{
			bitmap = mMemoryCache.get(key);
			if (bitmap == null)
			{
				bitmap = mDiskCache.get(key);
				if (bitmap != null)
				{
					// Promotes a disk hit so the next lookup is served from memory.
					mMemoryCache.put(key, bitmap);
				}
				MyLog.d(getClass(), "getBitmapFromDiskCache,imageUrl:" + key + ",bitmap:" + bitmap);
			}
		}
		return bitmap;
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
				// A running download still finishes and caches its bitmap, but a cancelled task
				// skips onPostExecute, so nothing is shown.
				task.cancel(false);
			}
		}
	}

}
