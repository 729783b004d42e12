/*
 * Stand-in for Tencent's QQ SDK (an outside sign-in service), with just the members that the app calls: the profile
 * of the signed-in user, {ret: 0, nickname, figureurl_qq_2}, on the main thread; {ret: 100030} without a session.
 */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

	private final QQToken mToken;

	public UserInfo(Context context, QQToken token) {
		mToken = token;
	}

	public void getUserInfo(final IUiListener listener) {
		// Made from the open id here; the SDK fetches it from QQ.
		final JSONObject info = new JSONObject();
		try {
			if (mToken.isSessionValid()) {
				String openId = mToken.getOpenId();
				info.put("ret", 0);
				info.put("nickname", "QQ" + openId.substring(0, 6));
				info.put("figureurl_qq_2", "http://img.example/qq/" + openId + ".png");
			} else {
				info.put("ret", 100030);
				info.put("msg", "no session");
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(info);
			}
		});
	}
}
