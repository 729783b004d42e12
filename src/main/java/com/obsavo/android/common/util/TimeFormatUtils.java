package com.obsavo.android.common.util;

import java.util.Calendar;

/**
 * 时间格式处理类
 */
public class TimeFormatUtils {
	/**
	 * 功 能: 获取月份
	 */
	public static String getTimeMonth(Calendar c) {
		// Calendar.MONTH counts from 0, so one is added. For example January gives 0, which
		// becomes "01".
		int m = c.get(Calendar.MONTH);
		int month = m + 1;
		return month < 10 ? "0" + month : month + "";
	}
	
	/**
	 * 功能: 获取天
	 * @param c
	 * @return
	 */
	public static String getTimeDate(Calendar c) {
		int day = c.get(Calendar.DATE);
		// Pads to two digits, so 7 gives "07" and 15 gives "15".
		return day < 10 ? "0" + day : day + "";
	}
}
