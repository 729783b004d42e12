/*
 * OAuth login data: a token, a user id, an expiry time, a nickname and an avatar URL.
 */
package com.obsavo.android.common.structure;

public class SinaOauthInfo {
	public String access_token;
	public String oauth_uid;
	public long expire_time;
	public String nickname;
	public String avatar_url;
}
