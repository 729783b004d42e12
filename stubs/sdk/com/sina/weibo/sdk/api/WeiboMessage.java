/*
 * Stand-in for the Sina Weibo share SDK (an outside sharing service), with just the members that the app calls:
 * a post, holding its content.
 */
package com.sina.weibo.sdk.api;

public class WeiboMessage {

	public TextObject mediaObject;
}
