/*
 * Stand-in for the Sina Weibo SDK (an outside sign-in and sharing service): the error that a sign-in reports.
 */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

	public WeiboException(String message) {
		super(message);
	}
}
