/*
 * Stand-in for the Sina Weibo share SDK (an outside sharing service), with just the members that the app calls.
 * The share goes through the Weibo app, and on this device the Weibo app is not installed: the API says so
 * (isWeiboAppInstalled false, supported API level -1), and a request to send is refused (false), as the SDK does
 * without the app. The Weibo app's answer comes back in an Intent (extras _weibo_resp_errcode, _weibo_resp_errstr),
 * which handleWeiboResponse hands to the app's handler.
 */
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class WeiboShareSDK {

	public static IWeiboShareAPI createWeiboAPI(Context context, final String appKey) {
		return new IWeiboShareAPI() {
			private boolean mRegistered;

			@Override
			public boolean checkEnvironment(boolean showDownloadDialog) {
				return isWeiboAppInstalled();
			}

			@Override
			public boolean isWeiboAppInstalled() {
				return false;
			}

			@Override
			public int getWeiboAppSupportAPI() {
				return -1;
			}

			@Override
			public boolean registerApp() {
				mRegistered = isWeiboAppInstalled();
				return mRegistered;
			}

			@Override
			public boolean sendRequest(SendMessageToWeiboRequest request) {
				Log.d("WeiboShareSDK", "sendRequest " + appKey + " " + request.transaction + ": Weibo app not installed");
				return mRegistered && request.message != null;
			}

			@Override
			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
				if (intent == null || handler == null || !intent.hasExtra("_weibo_resp_errcode")) {
					return false;
				}
				BaseResponse response = new BaseResponse();
				response.errCode = intent.getIntExtra("_weibo_resp_errcode", 0);
				response.errMsg = intent.getStringExtra("_weibo_resp_errstr");
				handler.onResponse(response);
				return true;
			}
		};
	}
}
