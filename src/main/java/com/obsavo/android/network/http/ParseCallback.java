package com.obsavo.android.network.http;

/**
 * 解析服务器返回的内容，在请求线程中调用
 */
public interface ParseCallback {

	/**
	 * @param response 服务器返回的内容
	 * @return 解析结果，交给 {@link ResultCallback#onSuccess(Object)}
	 */
	Object parse(String response);
}
