package com.obsavo.android;

/**
 * 编译使用的配置类
 */
public final class BuildConfig {

	/**
	 * 是否开启DEBUG
	 */
	public static final boolean DEBUG = true;
}
