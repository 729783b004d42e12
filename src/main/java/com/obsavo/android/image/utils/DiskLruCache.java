package com.obsavo.android.image.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obsavo.android.common.util.MyLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 图片的磁盘缓存：每张图片一个文件（文件名取自键），总大小超过上限时先删最久未用的。
 */
public class DiskLruCache {

	private static final String CACHE_FILE_PREFIX = "cache_";
	private static final String TEMP_FILE_PREFIX = "temp_";

	private final File mCacheDir;
	private final long mMaxCacheByteSize;
	private long mCacheByteSize;
	/** 按访问顺序排列，最久未用的在前 */
	private final Map<String, File> mLinkedHashMap = new LinkedHashMap<String, File>(32, 0.75f, true);

	private DiskLruCache(File cacheDir, long maxByteSize) {
		mCacheDir = cacheDir;
		mMaxCacheByteSize = maxByteSize;
		// Only prefixed files are indexed. Leftover temp files are ignored, and the existing files
		// start in listing order.
		for (File file : cacheDir.listFiles()) {
			if (file.getName().startsWith(CACHE_FILE_PREFIX)) {
				mLinkedHashMap.put(file.getAbsolutePath(), file);
				mCacheByteSize += file.length();
			}
		}
	}

	/**
	 * 打开目录下的缓存；目录建不了或不可写时返回null。
	 */
	public static DiskLruCache openCache(File cacheDir, long maxByteSize) {
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		if (cacheDir.isDirectory() && cacheDir.canWrite()) {
			return new DiskLruCache(cacheDir, maxByteSize);
		}
		MyLog.e(DiskLruCache.class, "openCache failed:" + cacheDir);
		return null;
	}

	public synchronized void put(String key, Bitmap bitmap) {
		File file = createFilePath(key);
		// 先写到同目录的临时文件，写完再改名：同一目录的其他缓存看不到写了一半的文件
		File temp = null;
		boolean written = false;
		OutputStream out = null;
		try {
			temp = File.createTempFile(TEMP_FILE_PREFIX, null, mCacheDir);
			out = new FileOutputStream(temp);
			written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			MyLog.e(getClass(), "put e.message:" + e.getMessage());
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					written = false;
				}
			}
		}
		// If writing or renaming fails, the temp file is removed and any earlier entry stays.
		if (!written || !temp.renameTo(file)) {
			if (temp != null) {
				temp.delete();
			}
			return;
		}
		File old = mLinkedHashMap.put(file.getAbsolutePath(), file);
		// Size is added only for a new path. Overwriting an existing key keeps the earlier counted
		// size.
		if (old == null) {
			mCacheByteSize += file.length();
		}
		flushCache();
	}

	public synchronized Bitmap get(String key) {
		File file = mLinkedHashMap.get(createFilePath(key).getAbsolutePath());
		if (file == null || !file.exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	public synchronized boolean containsKey(String key) {
		return mLinkedHashMap.containsKey(createFilePath(key).getAbsolutePath());
	}

	public synchronized void remove(String key) {
		File file = mLinkedHashMap.remove(createFilePath(key).getAbsolutePath());
		if (file != null) {
			// Length is read before delete, because a deleted file reports 0.
			mCacheByteSize -= file.length();
			file.delete();
		}
	}

	/** 超过上限时删除最久未用的文件 */
	private void flushCache() {
		// The loop stops at one entry, so the newest file stays even if it alone exceeds the
		// limit.
		while (mCacheByteSize > mMaxCacheByteSize && mLinkedHashMap.size() > 1) {
			Map.Entry<String, File> eldest = mLinkedHashMap.entrySet().iterator().next();
			mLinkedHashMap.remove(eldest.getKey());
			mCacheByteSize -= eldest.getValue().length();
			eldest.getValue().delete();
		}
	}

	private File createFilePath(String key) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
			// Name is the prefix plus the MD5 in hex. BigInteger drops leading zeros, so it can be
			// shorter than 32 digits. The same key always maps to the same file.
			return new File(mCacheDir, CACHE_FILE_PREFIX + new BigInteger(1, digest).toString(16));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
