package com.obsavo.android.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.text.DecimalFormat;
import java.util.regex.Pattern;

/**
 * 常用工具
 */
public final class Utils {

	private static final Pattern NUMERIC = Pattern.compile("-?\\d+");

	private Utils() {
	}

	/**
	 * 当前是否有可用的网络
	 */
	public static boolean IsNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service or no active network counts as unavailable.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 当前登录的账号是否为邮箱注册
	 */
	public static boolean isMatchEmailRegister(Context context) {
		// The account counts as email-registered if the stored username passes the email check.
		return FormatCheckUtil.checkEmail(PreferencesUtils.getUserData(context, PreferencesUtils.KEY_USERNAME));
	}

	public static boolean isNumeric(String str) {
		// An optional minus sign then digits only. An empty string or decimals give false.
		return str != null && NUMERIC.matcher(str).matches();
	}

	/**
	 * 文件或文件夹的大小，自动选择单位（B、KB、MB、GB）
	 */
	public static String getAutoFileOrFilesSize(String path) {
		long size = getSize(new File(path));
		// "#.00" always gives two decimals: 1536 bytes becomes "1.50KB". Under 1024 bytes the
		// count is shown raw, as in "512B".
		DecimalFormat df = new DecimalFormat("#.00");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "MB";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}

	private static long getSize(File file) {
		if (file.isDirectory()) {
			long size = 0;
			File[] children = file.listFiles();
			// listFiles returns null for unreadable directories, which then count as 0.
			if (children != null) {
				for (File child : children) {
					size += getSize(child);
				}
			}
			return size;
		}
		// A missing path has length 0, so it reports "0B".
		return file.length();
	}

	/**
	 * 删除文件或文件夹（含其中的全部内容）
	 */
	public static boolean delete(File file) {
		// Children go first because File.delete fails on a non-empty directory. Their results are
		// ignored, and only the top-level delete is returned.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		return file.delete();
	}
}
