/*
 * Stand-in for the Sina Weibo share SDK (an outside sharing service), with just the members that the app calls:
 * the result codes of a share (BaseResponse.errCode).
 */
package com.sina.weibo.sdk.constant;

public class WBConstants {

	public static class ErrorCode {
		public static final int ERR_OK = 0;
		public static final int ERR_CANCEL = 1;
		public static final int ERR_FAIL = 2;
	}
}
