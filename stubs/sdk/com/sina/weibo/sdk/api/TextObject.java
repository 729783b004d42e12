/*
 * Stand-in for the Sina Weibo share SDK (an outside sharing service), with just the members that the app calls:
 * the text of a post.
 */
package com.sina.weibo.sdk.api;

public class TextObject {

	public String text;
}
