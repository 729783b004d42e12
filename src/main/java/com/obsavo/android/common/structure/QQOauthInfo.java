/*
 * OAuth login data: an open id, a token, an expiry, a nickname and an avatar URL.
 */
package com.obsavo.android.common.structure;

public class QQOauthInfo {
	public String open_id;
	public String access_token;
	public long expires_in;
	public String nickname;
	public String avatar_url;
}
