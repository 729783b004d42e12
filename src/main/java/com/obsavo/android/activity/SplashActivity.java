/*
 * Shows a splash layout and, after a two-second delay, opens the guide on first launch, city
 * selection when no city is stored, or the main tabs, then finishes itself. At that moment it
 * starts the same update request as the settings screen. parse saves any update found and
 * announces it by broadcast, while onSuccess and onFail ignore the outcome.
 */
package com.obsavo.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.obsavo.android.R;
import com.obsavo.android.common.structure.UpdateInfo;
import com.obsavo.android.common.util.JsonParser;
import com.obsavo.android.common.util.MyLog;
import com.obsavo.android.common.util.PreferencesUtils;
import com.obsavo.android.db.AppUpdateService;
import com.obsavo.android.network.http.AsyncHttpGet;
import com.obsavo.android.network.http.ParseCallback;
import com.obsavo.android.network.http.ResultCallback;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

public class SplashActivity extends BaseActivity implements
		ParseCallback, ResultCallback {

	private Context mContext;
	
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//启动友盟
		MobclickAgent.updateOnlineConfig(getApplicationContext());
		MobclickAgent.setDebugMode(true);//打印日志开关，非正式版此项目设置为true
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_splash;
	}

	@Override
	protected void setupView() {
		
	}

	@Override
	protected void initializedData() {
		mContext = this;
		// The 2000 ms delay sets how long the splash screen stays up; the Runnable runs on the
		// looper this handler was bound to when the activity was constructed.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent;
				if (PreferencesUtils.getIsFirstEnter(mContext)) {
					//首次进入app，跳转至引导界面
					intent = new Intent(SplashActivity.this,
							GuideViewActivity.class);
				} else {
					if(TextUtils.isEmpty(PreferencesUtils.getLocationCityPreference(mContext))) {
						//当前定位城市信息无效，城市选择界面选择城市
						intent = new Intent(SplashActivity.this,CitySelectActivity.class);
						// from_splash marks this start-up path for CitySelectActivity.
						intent.putExtra("from_splash", true);
					} else {
						//当前定位城市信息有效
						intent = new Intent(SplashActivity.this, MainTabActivity.class);
					}
					
				}

				startActivity(intent);
				// 检查用户的版本更新
				sendAppUpdateHttpRequest();
				finish();
			}
		}, 2000);
	}

	@Override
	public void onSuccess(Object oj) {
		
	}
	
	@Override
	public void onFail(int errCode) {
		
	}
	
	/**
	 * Always returns null, so the parse result carries nothing. The broadcast with action
	 * obsavo.android.app.update.receiver is the only signal that an update was stored.
	 */
	@Override
	public Object parse(String str) {
		MyLog.d(getClass(), "str:" + str);
		if(!TextUtils.isEmpty(str)){
			try{
				UpdateInfo updateInfo = JsonParser.toParserUpdateInfo(str);
				if(null != updateInfo) {
					//将应用更新存入数据库，并发送广播通知
					AppUpdateService updateService = new AppUpdateService(mContext);
					updateService.addUpdateInfo(updateInfo);
					PreferencesUtils.saveAppUpdate(mContext, true);  //保存应用更新到本地
					PreferencesUtils.saveAppUpdateCancelOperate(mContext, false);
					Intent intent = new Intent();
					intent.setAction("obsavo.android.app.update.receiver");
					sendBroadcast(intent);
				} 
			} catch (Exception e){
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 调用http访问接口更新应用
	 */
	private void sendAppUpdateHttpRequest() {
		String serverUrl = "https://testapi.ktv.example/systeminfo/v3";
		HashMap<String, String> parameter = new HashMap<String, String>();  //格式化访问应用更新接口
		String currentTime = getCurrentVersionTime();
		MyLog.d(getClass(), "currentTime:" + currentTime);
		parameter.put("versiontag", getCurrentVersionTime());
		AsyncHttpGet httpGet = null;
		try {
			httpGet = new AsyncHttpGet(serverUrl, parameter, this, this);
		} catch (IOException e) {
			e.printStackTrace();
		}
		executeAuthorAsyncHttpGet(httpGet);
	}
	
	/**
	 * 获取当前版本的时间
	 * @return
	 */
	private String getCurrentVersionTime() {
		// Same conversion as in the settings screen: the yyyyMMdd version_time becomes epoch
		// seconds at local midnight, or the current time if parsing fails.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
    	Calendar c = Calendar.getInstance();
    	try {
    		c.setTime(format.parse(mContext.getString(R.string.version_time)));
    	} catch (ParseException e) {
    		e.printStackTrace();
    	}
    	return c.getTimeInMillis()/1000 + "";
	}
	
}
