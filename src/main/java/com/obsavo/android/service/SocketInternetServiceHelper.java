/*
 * Keeps one process-wide binding to SocketInternetService and exposes the bound instance through
 * mSocketService. startService binds with BIND_AUTO_CREATE. When the system calls
 * onServiceConnected, the binder yields the service and helperHander is registered as its
 * listener. Callers can later swap that listener with replaceHelpListener. stopService unbinds and
 * clears the reference, and sendRequestMessageInfo forwards requests to whichever service is bound
 * at that moment.
 */
package com.obsavo.android.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.obsavo.android.common.util.MyLog;
import com.obsavo.android.common.util.StaticHandler;

public class SocketInternetServiceHelper 
{

	private static SocketInternetServiceHelper instance = null;
	private static Object instanceLock = new Object();
	
	/**
	 * Set before bindService is called, so a second startService call made while the bind is still
	 * pending does not bind again.
	 */
	private boolean isServiceStarted = false;
	public SocketInternetService mSocketService = null;
	
	private Context mContext = null;
	
	private StaticHandler.MessageListener socketServiceListener = new StaticHandler.MessageListener()
	{

		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
			

			default:
				break;
			}
		}
		
	};
	
	/**
	 * Registered with the service on every connect; its listener's switch has only a default
	 * branch, so any message it receives is ignored.
	 */
	public Handler helperHander = new StaticHandler(socketServiceListener);
	
	private SocketInternetServiceHelper(Context context)
	{
		mContext = context;
	}
	
    /**
     * Double-checked singleton: the context from the first call is kept for binding and unbinding,
     * and contexts passed later are ignored.
     */
    public static SocketInternetServiceHelper getInstance(Context context) 
    {
		if (instance == null) 
		{
			synchronized (instanceLock) 
			{
				if (instance == null) {
					instance = new SocketInternetServiceHelper(context);
				}
			}
		}
        return instance;
    }
    
    /**
     * Has effect only while a service is bound; after a reconnect, onServiceConnected puts
     * helperHander back as the listener.
     */
    public void replaceHelpListener(Handler listener)
    {
    	if(mSocketService != null)
    	{
    		mSocketService.setHelperListener(listener);
    	}
    }
    
    public synchronized void startService()
    {
    	MyLog.d(getClass(), "startService isServiceStarted :" + isServiceStarted);
		if(!isServiceStarted)
		{
			isServiceStarted = true;
		
			Intent intent = new Intent();
			intent.setClass(mContext, SocketInternetService.class);
			mContext.bindService(intent,mConnection,Context.BIND_AUTO_CREATE);
		}
    }
    
    public synchronized void stopService()
    {
    	if(isServiceStarted)
       	{
    		isServiceStarted = false;
    		if(mSocketService != null)
    		{
    			Intent intent = new Intent();
    			intent.setClass(mContext, SocketInternetService.class);
    			mContext.unbindService(mConnection);
    			mSocketService = null;
       	
    		}
       	}
    }
    
    /**
	 * 服务连接
	 */
	private ServiceConnection mConnection = new ServiceConnection() 
	{
		@Override
		public void onServiceConnected(ComponentName className, IBinder service)
		{
			MyLog.d(getClass(),"onServiceConnected");
			// The cast requires the binder to be SocketInternetService's InternetBinder.
			mSocketService = ((SocketInternetService.InternetBinder)service).getService();
			MyLog.d(getClass(),"onServiceConnected mSocketService:" + mSocketService);
			mSocketService.setHelperListener(helperHander);
		}

		@Override
		public void onServiceDisconnected(ComponentName className)
		{
			MyLog.d(getClass(),"onServiceDisconnected");
			// Clearing the reference makes replaceHelpListener and sendRequestMessageInfo do
			// nothing until the service connects again.
			mSocketService = null;
		}

	};
	
	/**
	 * Does nothing when called before the service connects or after stopService.
	 */
	public void sendRequestMessageInfo(String message)
	{
		// The field is read once into a local, so the null check and the call use the same
		// reference even if a connection callback clears the field in between.
		SocketInternetService service = mSocketService;
		if(service != null)
		{
			service.sendRequestMessageInfo(message);
		}
	}
}
