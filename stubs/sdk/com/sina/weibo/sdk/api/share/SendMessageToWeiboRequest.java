/*
 * Stand-in for the Sina Weibo share SDK (an outside sharing service), with just the members that the app calls:
 * a request to post a message through the Weibo app.
 */
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMessage;

public class SendMessageToWeiboRequest {

	public String transaction;
	public WeiboMessage message;
}
