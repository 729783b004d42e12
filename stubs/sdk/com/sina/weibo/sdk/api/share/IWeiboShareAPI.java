/*
 * Stand-in for the Sina Weibo share SDK (an outside sharing service), with just the members that the app calls.
 * Made by WeiboShareSDK.createWeiboAPI; see there how it answers.
 */
package com.sina.weibo.sdk.api.share;

import android.content.Intent;

public interface IWeiboShareAPI {

	boolean checkEnvironment(boolean showDownloadDialog);

	boolean isWeiboAppInstalled();

	int getWeiboAppSupportAPI();

	boolean registerApp();

	boolean sendRequest(SendMessageToWeiboRequest request);

	boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
