package com.obsavo.android.common.util;

/**
 * 数据类型转换
 */
public final class DataTypeConversionUtil {

	private DataTypeConversionUtil() {
	}

	/**
	 * 从 offset 处读取 4 个字节（高位在前）组成 int
	 */
	public static int bytes2int(byte[] b, int offset) {
		// & 0xff stops sign extension of negative bytes. Bytes 00 00 01 02 give 258. Needs
		// offset+3 within the array.
		return ((b[offset] & 0xff) << 24) | ((b[offset + 1] & 0xff) << 16) | ((b[offset + 2] & 0xff) << 8)
				| (b[offset + 3] & 0xff);
	}
}
