/*
 * Holds one server's host IP, port and vercode, plus an optional outer-network identity, uid and
 * intranet server address. These live in a single static instance that createInstance replaces and
 * setInstanceNull clears. getKTVServer chooses the base address: the intranet server when the
 * socket service reports an intranet connection and an address is known, otherwise a fixed
 * fallback URL.
 */
package com.obsavo.android.network.socket;

import android.content.Context;
import android.text.TextUtils;

import com.obsavo.android.common.util.MyLog;
import com.obsavo.android.service.SocketInternetServiceHelper;

public class KTVServerInfo {
	public String ktv_host_ip;
	public int port;
	public String vercode;
	
	/**
	 * Null until createInstance runs. getInstance returns it as is with no locking, so readers get
	 * null after setInstanceNull.
	 */
	public static KTVServerInfo mServerInfo = null;
	
	public String outer_net_identify = "";
	public String from_uid;
	public String intranet_server = "";
	
	
	public KTVServerInfo(String ktv_host_ip, int port, String vercode) {
		this.ktv_host_ip = ktv_host_ip;
		this.port = port;
		this.vercode = vercode;
	}
	
	public static KTVServerInfo getInstance(){
		return mServerInfo;
	}
	
	public static void createInstance(String ktv_host_ip, int port, String vercode){
		MyLog.d(KTVServerInfo.class, "IP:" + ktv_host_ip + ",PORT:" + port + ",VERCODE:" + vercode);
		mServerInfo = new KTVServerInfo(ktv_host_ip,port,vercode);
	}
	
	public static void setInstanceNull(){
		mServerInfo = null;
	}

	public String getOuter_net_identify() {
		return outer_net_identify;
	}

	public void setOuter_net_identify(String outer_net_identify) {
		this.outer_net_identify = outer_net_identify;
	}

	public String getFrom_uid() {
		return from_uid;
	}

	public void setFrom_uid(String from_uid) {
		this.from_uid = from_uid;
	}

	public String getIntranet_server() {
		return intranet_server;
	}

	public void setIntranet_server(String intranet_server) {
		this.intranet_server = intranet_server;
	}
	
	public String getKTVServer(Context context) {

		// Precondition: once the service reports an intranet connection, createInstance must have
		// run, because getInstance() is dereferenced here. A null or empty intranet_server selects
		// the fallback.
		return SocketInternetServiceHelper.getInstance(context).mSocketService != null &&
				SocketInternetServiceHelper.getInstance(context).mSocketService.isIntranetConnected() &&
				!TextUtils.isEmpty(KTVServerInfo.getInstance().getIntranet_server()) ?
				KTVServerInfo.getInstance().getIntranet_server() : "http://songlist.example:2222";
	}
}
