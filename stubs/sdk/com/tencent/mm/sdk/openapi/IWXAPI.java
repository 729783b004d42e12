/*
 * Stand-in for WeChat's open SDK (an outside sharing service), with just the members that the app calls.
 * Made by WXAPIFactory.createWXAPI; see there how it answers.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean isWXAppSupportAPI();

	int getWXAppSupportAPI();

	boolean sendReq(SendMessageToWX.Req req);
}
