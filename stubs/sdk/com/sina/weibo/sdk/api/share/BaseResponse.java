/*
 * Stand-in for the Sina Weibo share SDK (an outside sharing service), with just the members that the app calls:
 * the Weibo app's answer to a share (errCode is one of WBConstants.ErrorCode).
 */
package com.sina.weibo.sdk.api.share;

public class BaseResponse {

	public int errCode;
	public String errMsg;
}
