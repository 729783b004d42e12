/*
 * Builds the JSON text of a socket message, with the function name and content map nested under
 * message and the sender, receiver and type at the top level.
 */
package com.obsavo.android.common.structure;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.obsavo.android.network.socket.KTVServerInfo;

import java.util.HashMap;

public class RequestMessageInfo {
	private String mFunction = "";
	private HashMap<String,Object> mContentMap;
	/**
	 * Message type written under the type key; it is 2 unless setmType changes it.
	 */
	private int mType = 2;
	
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_FUNCTION = "function";
	public static final String KEY_CONTENT = "content";
	public static final String KEY_TYPE = "type";
	
	public static final String KEY_FROM_UID = "fromuid";
	public static final String KEY_TOUID = "touid";
	

	/**
	 * Both maps are public and kept between calls, so each getJsonString call overwrites the same
	 * keys. A fromuid put by an earlier call stays even when the current sender id is empty.
	 */
	public HashMap<String, Object> mainMap = new HashMap<String, Object>();
	public HashMap<String, Object> messageMap = new HashMap<String, Object>();
	
	public void setFunction(String function) {
		this.mFunction = function;
	}
	
	public void setContentMap(HashMap<String, Object> contentMap) {
		this.mContentMap = contentMap;
	}
	
	public int getmType() {
		return mType;
	}

	public void setmType(int mType) {
		this.mType = mType;
	}

	public String getJsonString(){
		messageMap.put(KEY_FUNCTION, mFunction);
		if(mContentMap == null) {
			// A null content map is stored as the two-character string {}, which Gson writes as a
			// JSON string, not as an object.
			messageMap.put(KEY_CONTENT, "{}");
		} else {
			messageMap.put(KEY_CONTENT, mContentMap);
		}
		if(!TextUtils.isEmpty(KTVServerInfo.getInstance().getFrom_uid())) {
			mainMap.put(KEY_FROM_UID, KTVServerInfo.getInstance().getFrom_uid());
		}
		
		mainMap.put(KEY_TOUID, KTVServerInfo.getInstance().vercode);
		mainMap.put(KEY_MESSAGE, messageMap);
		mainMap.put(KEY_TYPE, mType);
		// Gson writes the HashMap as a JSON object, with messageMap nested under the message key.
		Gson gson = new Gson();
		String str = gson.toJson(mainMap);
		return str;
	}

}
