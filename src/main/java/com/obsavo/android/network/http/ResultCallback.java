package com.obsavo.android.network.http;

/**
 * 请求结果回调，在请求线程中调用
 */
public interface ResultCallback {

	/**
	 * Runs on the request thread, so any UI work has to be posted to the main thread.
	 */
	void onSuccess(Object result);

	/**
	 * @param errCode HTTP 状态码，网络错误时为 {@link AsyncBaseRequest#ERR_NETWORK}，解析出错时为
	 *            {@link AsyncBaseRequest#ERR_PARSE}
	 */
	void onFail(int errCode);
}
