/*
 * Builds a request message with a fixed username, an avatar path and the current time, sets its
 * function to "start", and sends its JSON string through the socket service, but only if that
 * service exists.
 */
package com.obsavo.android.network.socket;

import android.content.Context;

import com.obsavo.android.common.structure.RequestMessageInfo;
import com.obsavo.android.service.SocketInternetServiceHelper;

import java.util.Date;
import java.util.HashMap;

public class CommonRequestUtil {

	public static void confirmConnectedKTVSTB(Context context) {
		RequestMessageInfo mRequestMessageInfo = new RequestMessageInfo();
		HashMap<String, Object> contentMap = new HashMap<String, Object>();
		contentMap.put("username", "sampleuser");
		contentMap.put("avatar", "/phone");
		// Integer division of milliseconds by 1000 gives whole seconds since the epoch.
		contentMap.put("time", Math.round(new Date().getTime() / 1000L));
		mRequestMessageInfo.setContentMap(contentMap);
		mRequestMessageInfo.setFunction("start");

		// Without a socket service the message is dropped silently; nothing is queued or reported.
		if (SocketInternetServiceHelper.getInstance(context)
				.mSocketService != null) {
			SocketInternetServiceHelper.getInstance(context)
					.mSocketService
					.sendRequestMessageInfo(mRequestMessageInfo.getJsonString());
		}

	}

	public static void getIntranetAddress(Context context) {
		RequestMessageInfo mRequestMessageInfo = new RequestMessageInfo();
	
	}

}
