package com.obsavo.android.common.util;

import java.util.regex.Pattern;

/**
 * 格式检查
 */
public final class FormatCheckUtil {

	/** 中国大陆手机号：1 开头的 11 位数字 */
	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * Requires at least one dot in the domain. \w also allows underscores.
	 */
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	private FormatCheckUtil() {
	}

	public static boolean checkPhoneNo(String phone) {
		// null returns false.
		return phone != null && PHONE.matcher(phone).matches();
	}

	public static boolean checkEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}
}
