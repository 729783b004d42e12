/*
 * Delivers Handler messages to a MessageListener held only through a weak reference, so pending
 * messages do not keep the listener alive; the second constructor binds the handler to a given
 * Looper.
 */
package com.obsavo.android.common.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 静态内部类Handler,要想回调到界面, 则必须定义一个回调接口MessageListener
 * 需要调用界面Activity的方法时，handleMessage中回调即可处理
 */
public class StaticHandler extends Handler {

	WeakReference<MessageListener> listener;

	public StaticHandler(MessageListener listener) {
		super();
		this.listener = new WeakReference<StaticHandler.MessageListener>(listener);
	}

	public StaticHandler(android.os.Looper looper, MessageListener listener) {
		super(looper);
		this.listener = new WeakReference<StaticHandler.MessageListener>(listener);
	}
	
	@Override
	public void handleMessage(Message msg) {
		Looper.getMainLooper();
		MessageListener listener1 = listener.get();
		// Once the listener has been garbage-collected, messages are dropped silently.
		if (listener1 != null) {
			listener1.handleMessage(msg);
		}
	}
	
	/**
	 * 消息回调接口
	 */
	public static interface MessageListener {
        public void handleMessage(Message msg);
    }
}
