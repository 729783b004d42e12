/*
 * Stand-in for Tencent's QQ SDK (an outside sign-in service): the signed-in user's open id and token.
 */
package com.tencent.connect.auth;

public class QQToken {

	private String mOpenId;
	private String mAccessToken;
	private long mExpireTimeInMillis;

	public String getOpenId() {
		return mOpenId;
	}

	public void setOpenId(String openId) {
		mOpenId = openId;
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	/** expiresIn: seconds from now. */
	public void setAccessToken(String accessToken, String expiresIn) {
		mAccessToken = accessToken;
		mExpireTimeInMillis = expiresIn == null ? 0 : System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
	}

	public boolean isSessionValid() {
		return mAccessToken != null && mOpenId != null && System.currentTimeMillis() < mExpireTimeInMillis;
	}
}
