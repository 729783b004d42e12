/*
 * Groups the two OAuth records a user may hold.
 */
package com.obsavo.android.common.structure;

public class UserAuthInfo {
	public SinaOauthInfo sina_oauth_info;
	public QQOauthInfo qq_oauth_info;
}
