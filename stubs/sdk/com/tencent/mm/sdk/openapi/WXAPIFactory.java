/*
 * Stand-in for WeChat's open SDK (an outside sharing service), with just the members that the app calls.
 * Messages go through the WeChat app, which is not installed on this device: the API says so (not installed, no
 * supported API, level 0) and refuses to register or send (false), as the SDK does without the app.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return isWXAppInstalled();
			}

			@Override
			public boolean isWXAppInstalled() {
				// Fixed here; the SDK checks for WeChat on the device.
				return false;
			}

			@Override
			public boolean isWXAppSupportAPI() {
				return getWXAppSupportAPI() > 0;
			}

			@Override
			public int getWXAppSupportAPI() {
				return 0;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				Log.d("WXAPIFactory", "sendReq " + appId + " " + req.transaction + ": WeChat not installed");
				return isWXAppInstalled() && req.message != null;
			}
		};
	}
}
