package com.obsavo.android.common.util;

/**
 * 数据格式化
 */
public final class DataFormatUtil {

	/** 每个星座开始的日期：CONSTELLATION_START_DAY[月份-1] 日及以后属于 CONSTELLATIONS[月份]，之前属于 CONSTELLATIONS[月份-1] */
	private static final int[] CONSTELLATION_START_DAY = { 20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22 };

	private static final String[] CONSTELLATIONS = { "摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座",
			"狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座" };

	private DataFormatUtil() {
	}

	/**
	 * @param month 月份 1-12
	 * @param day 日
	 */
	public static String getConstellation(int month, int day) {
		// Month 1 day 19 gives CONSTELLATIONS[0], and day 20 gives CONSTELLATIONS[1]. Month 12 day
		// 22 reaches index 12, which is why the table has 13 entries. A month outside 1-12 throws.
		return day < CONSTELLATION_START_DAY[month - 1] ? CONSTELLATIONS[month - 1] : CONSTELLATIONS[month];
	}
}
