/*
 * Stand-in for Tencent's QQ SDK (an outside sign-in and sharing service; neither is rebuilt), with just the members
 * that the app calls. login hands the app a token as the QQ sign-in does once the user agrees: the listener's
 * onComplete gets {openid, access_token, expires_in} on the main thread, and the session holds it. The user (open id)
 * is the same for the whole run; each sign-in gets a new token. Sharing goes through the QQ app, which is not
 * installed on this device: shareToQQ answers onError, as the SDK does without it.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {

	static final String OPEN_ID = UUID.randomUUID().toString().replace("-", "").toUpperCase();

	private final QQToken mToken;

	private Tencent(String appId) {
		mToken = new QQToken();
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public int login(Activity activity, String scope, final IUiListener listener) {
		// Answers at once with a made-up token and no sign-in screen, unlike the SDK.
		final JSONObject response = new JSONObject();
		try {
			response.put("ret", 0);
			response.put("openid", OPEN_ID);
			response.put("access_token", UUID.randomUUID().toString().replace("-", "").toUpperCase());
			response.put("expires_in", 7776000);
			setOpenId(OPEN_ID);
			setAccessToken(response.getString("access_token"), response.getString("expires_in"));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(response);
			}
		});
		return 0;
	}

	public void logout(Context context) {
		mToken.setAccessToken(null, null);
		mToken.setOpenId(null);
	}

	public boolean isSessionValid() {
		return mToken.isSessionValid();
	}

	public void setOpenId(String openId) {
		mToken.setOpenId(openId);
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		mToken.setAccessToken(accessToken, expiresIn);
	}

	public QQToken getQQToken() {
		return mToken;
	}

	public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
		// Always fails here; the SDK shares through QQ when installed.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onError(new UiError(-6, "QQ is not installed", "QQ app not installed, can not share"));
			}
		});
	}
}
