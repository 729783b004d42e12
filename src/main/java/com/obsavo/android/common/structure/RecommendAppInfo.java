/*
 * Entry describing a recommended app, with download and image URLs.
 */
package com.obsavo.android.common.structure;

public class RecommendAppInfo {
	public String app_download_url;
	public String image_url;
	public String description;
	public String title;
	public String appid;
}
