/*
 * Stand-in for the Sina Weibo SDK (an outside sign-in service), with just the members that the app calls:
 * the app's key, its redirect address and the rights it asks for.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {

	final Context mContext;
	final String mAppKey;
	final String mRedirectUrl;
	final String mScope;

	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
		mContext = context;
		mAppKey = appKey;
		mRedirectUrl = redirectUrl;
		mScope = scope;
	}
}
