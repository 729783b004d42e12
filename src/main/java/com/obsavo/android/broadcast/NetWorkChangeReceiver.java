/*
 * Reacts to connectivity broadcasts by telling the socket service which network is now active.
 * When the active network is connected, mobile and Wi-Fi are passed to refreshConnect as their
 * ConnectivityManager constants, and other connected types are only logged. With no connected
 * network, refreshConnect gets -1. Each call is skipped while the helper holds no service
 * instance.
 */
package com.obsavo.android.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obsavo.android.common.util.MyLog;
import com.obsavo.android.service.SocketInternetServiceHelper;

public class NetWorkChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conn.getActiveNetworkInfo();
        // getActiveNetworkInfo can return null when no network is active, so both null and
        // not-yet-connected fall into the no-network branch.
        if (networkInfo != null && networkInfo.isConnected()) {
            //有网络
        	MyLog.d(getClass(), "hava ActiveNetwork networkInfo.getType()：" + networkInfo.getType());
        	switch (networkInfo.getType()) {
			case ConnectivityManager.TYPE_MOBILE:
				// The change is dropped when the helper has no service instance at this moment.
				if(SocketInternetServiceHelper.getInstance(context.getApplicationContext()).mSocketService != null){
					SocketInternetServiceHelper.getInstance(context.getApplicationContext()).mSocketService.refreshConnect(ConnectivityManager.TYPE_MOBILE);
				}
				break;
			case ConnectivityManager.TYPE_WIFI:
				if(SocketInternetServiceHelper.getInstance(context.getApplicationContext()).mSocketService != null){
					SocketInternetServiceHelper.getInstance(context.getApplicationContext()).mSocketService.refreshConnect(ConnectivityManager.TYPE_WIFI);
				}
				break;

			default:
				break;
			}
        	
        	
        } else {
            //无网络
        	MyLog.d(getClass(), "ActiveNetwork");
        	// Unlike the connected branch, this lookup passes the receiver's context directly
        	// rather than the application context.
        	if(SocketInternetServiceHelper.getInstance(context).mSocketService != null){
				SocketInternetServiceHelper.getInstance(context).mSocketService.refreshConnect(-1);
			}
        }

	}

}
