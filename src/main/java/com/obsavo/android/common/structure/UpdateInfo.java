/*
 * Update check result with version strings, a force flag, the APK URL and a change log.
 */
package com.obsavo.android.common.structure;

public class UpdateInfo {
	public String version_tag;
	public String android_version;
	public int android_force;
	public String android_apk_url;
	public String android_change_log;
}
