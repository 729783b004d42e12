package com.obsavo.android.common.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Base64 编解码（UTF-8 文本）
 */
public final class Base64Util {

	private Base64Util() {
	}

	public static String decodeString(String str) {
		// Malformed input makes Base64.decode throw IllegalArgumentException.
		return new String(Base64.decode(str, Base64.DEFAULT), StandardCharsets.UTF_8);
	}
}
