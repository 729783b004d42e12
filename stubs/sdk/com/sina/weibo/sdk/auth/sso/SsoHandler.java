/*
 * Stand-in for the Sina Weibo SDK's sign-in (an outside sign-in service, not rebuilt). authorize hands the app a
 * token as the service does once the user agrees: the listener's onComplete gets a Bundle with uid, access_token and
 * expires_in (seconds), on the main thread. The user is the same for the whole run; each sign-in gets a new token.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.UUID;

public class SsoHandler {

	private static final String UID = String.valueOf(1000000000L + (UUID.randomUUID().getLeastSignificantBits() & 0x7fffffffL));

	private final Activity mActivity;
	private final WeiboAuth mAuth;

	public SsoHandler(Activity activity, WeiboAuth auth) {
		mActivity = activity;
		mAuth = auth;
	}

	public void authorize(final WeiboAuthListener listener) {
		// Hands over a made-up token at once, with no sign-in screen, unlike the SDK.
		final Bundle values = new Bundle();
		values.putString("uid", UID);
		values.putString("access_token", "2.00" + UUID.randomUUID().toString().replace("-", ""));
		values.putString("expires_in", "157679999");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!mActivity.isFinishing()) {
					listener.onComplete(values);
				}
			}
		});
	}

	/** The sign-in answers without another activity, so there is no result to read. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
