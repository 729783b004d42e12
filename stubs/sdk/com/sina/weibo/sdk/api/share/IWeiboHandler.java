/*
 * Stand-in for the Sina Weibo share SDK (an outside sharing service), with just the members that the app calls.
 */
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

	interface Response {
		void onResponse(BaseResponse response);
	}
}
