/*
 * A bound service that keeps a link to a server over two channels: a direct intranet socket
 * (InfoDataRequest) while on Wi-Fi, and a socket.io connection when not on Wi-Fi or as a fallback.
 * SocketConnectThread opens the connections and, on Wi-Fi, sends a heartbeat every 10 seconds and
 * switches channels. The service's own run loop reads intranet packets, forwards their content to
 * the Handler given to setHelperListener, and updates song lists and error notices. Outgoing text
 * from sendRequestMessageInfo is queued in mMessageList or mIoMessageList and drained by
 * SendMessageThread. Clients bind, set the listener, then call connect; disConnect stops the
 * threads and clears the KTVServerInfo singleton.
 */
package com.obsavo.android.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.obsavo.android.R;
import com.obsavo.android.common.structure.RequestMessageInfo;
import com.obsavo.android.common.util.JsonParser;
import com.obsavo.android.common.util.MyLog;
import com.obsavo.android.common.util.Utils;
import com.obsavo.android.db.SongHaveService;
import com.obsavo.android.network.socket.HeartPacket;
import com.obsavo.android.network.socket.InfoDataRequest;
import com.obsavo.android.network.socket.KTVServerInfo;
import com.obsavo.android.network.socket.Packet;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import socket.IOAcknowledge;
import socket.IOCallback;
import socket.SocketIO;
import socket.SocketIOException;

/**
 * Implements Runnable so the service itself is the body of the receive thread, and IOCallback so
 * socket.io events arrive in onConnect, on, onError and onDisconnect.
 */
public class SocketInternetService extends Service implements Runnable, IOCallback{

	/**
	 * Created by connectSocketIO and dropped by disconnectSocketIO or disConnect;
	 * SendMessageThread emits on it only while it reports connected.
	 */
	private SocketIO mSocketIO;
	
	/**
	 * Action of the broadcast sent by jsonParserError for status 11002 or 31001, carrying "status"
	 * and "error" extras.
	 */
	public static final String MESSAGE_ERROR_BROADCAST = "com.obsavo.android.message.error.broadcast";
	
	/**
	 * Loop flag for run(); volatile because onUnbind, disConnect and refreshConnect clear it from
	 * other threads while the receive thread reads it.
	 */
	private volatile boolean mIsReceive = true;
	
	/**
	 * Replaced by connectIntranetSocket and read by the receive, heartbeat and send threads, hence
	 * volatile.
	 */
	private volatile InfoDataRequest mInfoDataRequest;
	
	private SocketConnectThread mSocketConnectThread;
	
	public InternetBinder mBinder = new InternetBinder();
	
	private Thread mReceiveThread;  //接收服务器数据
	
	/**
	 * Set only in onDestroy, after which startSendMessageThread creates no new send thread.
	 */
	private boolean mIsUnbind;
	
	
	private SendMessageThread mSendMessageThread;
	
	private SongHaveService mSongHaveService;
	
	/**
	 * Gates the one-shot connection result: only the first of success (1000) or failure (1001)
	 * reaches the listener, then it stays false until connect, initConnectKtvServer, disConnect or
	 * onUnbind rearms it.
	 */
	private boolean mIsFirst = true;
	
	/**
	 * One instance per connection attempt; on Wi-Fi it loops as heartbeat and reconnect
	 * supervisor, otherwise it makes a single socket.io connect and ends.
	 */
	class SocketConnectThread extends Thread {
		
		/**
		 * The no-argument constructor leaves this true, so it runs the Wi-Fi loop.
		 */
		private boolean isWifi = true;
		
		/**
		 * Loop flag for run(); cleared by interrupt or when the sleep is interrupted.
		 */
		private boolean isSendHeartBeat;
		
		/**
		 * 内网重连接次数，每10秒重连一次。
		 */
		private int reconnectTime;
		
		public SocketConnectThread(){}
		
		public SocketConnectThread(boolean isWifi){
			this.isWifi = isWifi;
		}
		
		/**
		 * Clears the loop flag and closes the shared intranet and socket.io connections before
		 * waking the sleep, so the loop ends on its next check instead of sending another
		 * heartbeat.
		 */
		@Override
		public void interrupt() {
			isSendHeartBeat = false;
			if(mInfoDataRequest != null && mInfoDataRequest.isConnected()){
				mInfoDataRequest.disConnect();
			}
			if(mSocketIO != null && mSocketIO.isConnected()){
				mSocketIO.disconnect();
			}
			super.interrupt();
		}

		@Override
		public void run() {
			MyLog.d(getClass(), "SocketConnectThread connect iswifi:"+isWifi);
			if(isWifi){
				isSendHeartBeat = true;
				// Counts failed heartbeats while the intranet socket still reports connected; it
				// resets only after a reconnect.
				int failNum =0;
				connectIntranetSocket();
				while(isSendHeartBeat){
					if(mInfoDataRequest != null){
						MyLog.d(getClass(), "SendHeartBeat!!!! ---mInfoDataRequest.isConnected():"+mInfoDataRequest.isConnected());
					}
					
					// With the intranet down, socket.io is opened first so messages still have a
					// path, then the intranet is retried; reconnectTime caps this at 10 retries
					// (about 100 seconds at one per round) until a connected round resets it.
					if(mInfoDataRequest == null || !mInfoDataRequest.isConnected()){
						MyLog.d(getClass(), "mInfoDataRequest:"+mInfoDataRequest);
						
						connectSocketIO();
						
						if(isWifi){
							if(reconnectTime < 10){
								connectIntranetSocket();
								reconnectTime++;
							}
						}
					}else {
						if(reconnectTime > 0){//如果内网已连接，重置内网重连接次数。
							reconnectTime = 0;
						}
						
						// Heartbeat send; false means the intranet write failed even though the
						// socket reports connected.
						if(!mInfoDataRequest.sendInfo(null,true)){
							MyLog.d(getClass(), "mInfoDataRequest.sendInfo(null) false!!!");
							
							// Keeps socket.io available while the intranet link is failing.
							connectSocketIO();
							
							failNum += 1;
							System.out.println("socket connect exception!!!"+failNum);
							long systemTimeMillis = System.currentTimeMillis();
							// The interval is only logged on this path; the 60-second check is in
							// the success branch.
							long timeInterval = systemTimeMillis - mLastHeartBeatReceivedTime;
							System.out.print("距离上次心跳接收间隔时间:"+timeInterval/1000L+"s，");
							
							// Example: failures 1 to 4 only log; the 5th reconnects the intranet,
							// resets the count, and continue skips the 10-second sleep so the new
							// socket is heartbeat-checked at once.
							if(failNum > 4){
								connectIntranetSocket();
								failNum =0;
								continue;
							}
						}else {
							// The heartbeat went through, so the socket.io fallback is closed and
							// traffic stays on the intranet.
							disconnectSocketIO();
							
							System.out.println("socket connect is normal");
							long systemTimeMillis = System.currentTimeMillis();
							long timeInterval = systemTimeMillis - mLastHeartBeatReceivedTime;
							
							System.out.print("距离上次心跳接收间隔时间:"+timeInterval/1000L+"s，");
							//上次心跳接受时间超过60秒，则重新建立内网连接。
							if(timeInterval/1000L > 60L){
								// Example: last data 65 s ago gives 65 > 60, so the intranet is
								// reopened and the timer restarted, giving the new socket a fresh
								// 60-second window.
								connectIntranetSocket();
								mLastHeartBeatReceivedTime = System.currentTimeMillis();
								failNum = 0;
							}
						}
					}
					
					// One heartbeat round every 10 seconds; an interrupt here ends the loop.
					try {
						sleep(10000);
					} catch (InterruptedException e) {
						MyLog.d(getClass(),"mInfoDataRequest.isConnected():"+e.getMessage());
						isSendHeartBeat = false;
						e.printStackTrace();
					}
				}
			}else {
				// Not on Wi-Fi: one socket.io connect, after which the thread ends and socket.io
				// events drive everything.
				connectSocketIO();
			}
	}
	}

	/**
	 * 最近一次收到服务器数据的时间。
	 * 超时则会重新建立内网连接
	 */
	private long mLastHeartBeatReceivedTime = System.currentTimeMillis();  

	/**
	 * Returns the binder whose getService gives clients this instance.
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		MyLog.d(SocketInternetService.class, "onBind");
		return mBinder;
	}
	
	/**
	 * Starts the receive thread at once; it reads only while an intranet socket is connected and
	 * ends when mIsReceive is cleared.
	 */
	@Override
	public void onCreate() {
		MyLog.d(SocketInternetService.class, "onCreate");
		
		//开启接收服务器数据线程
		startReceiveThread();
		
		super.onCreate();
	}

	/**
	 * Only logs; starting connections is left to connect.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		MyLog.d(SocketInternetService.class, "onStart");
		super.onStart(intent, startId);
	}

	/**
	 * mIsUnbind is set before disConnect so no send thread is started again afterwards.
	 */
	@Override
	public void onDestroy() {
		MyLog.d(SocketInternetService.class, "onDestroy");
		mIsUnbind = true;
		disConnect();
		super.onDestroy();
	}
	
	/**
	 * Stops the receive loop and rearms mIsFirst; it does not itself close the connections or the
	 * other threads.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		MyLog.d(SocketInternetService.class, "onUnbind");
		mIsReceive = false;
		mIsFirst = true;
		return super.onUnbind(intent);
	}

	/**
	 * Receive loop: heartbeat packets only refresh mLastHeartBeatReceivedTime; other packets with
	 * content also refresh it, go to the listener as 1002, are checked for error status, and are
	 * dispatched on their function number.
	 */
	@Override
	public void run() {
		Looper.prepare();
		while (mIsReceive) {
			
			// Reads only while the intranet socket is connected and not closed; otherwise the loop
			// checks again straight away.
			if(mInfoDataRequest != null && mInfoDataRequest.isConnected() && !mInfoDataRequest.isClosed()){
				Object obj = mInfoDataRequest.receiveOnePacket();
				if(obj != null){
					
					if(obj instanceof HeartPacket){//心跳包数据
						mLastHeartBeatReceivedTime = System.currentTimeMillis();
						MyLog.d(getClass(), "socket receive server heart packet!");
					}else {
						
						if(obj instanceof Packet){
							
							// Skipping before the timestamp update means empty packets do not
							// count toward the 60-second liveness check.
							if(TextUtils.isEmpty(((Packet) obj).getPacketContentDataString())){//空数据，不处理。
								continue;
							}
							
						}
						//更新最新接收消息时间
						mLastHeartBeatReceivedTime = System.currentTimeMillis();
						
						Packet mInfoPacket = ((Packet) obj);
						MyLog.d(getClass(), "socket receive message cotent data:"+mInfoPacket.getPacketContentDataString());
						MyLog.d(getClass(), "socket receive message function num:"+mInfoPacket.getPacketFunctionNum());
						
						//接收到服务器推送数据。
						sendMessage(1002,mInfoPacket.getPacketContentDataString());
						
						//判断是否为错误消息
						checkMessageError(mInfoPacket.getPacketContentDataString());
						
						// The content must be JSON with a "message" field;
						// refreshHaveOrSingedSongList parses that field.
						if(mInfoPacket.getPacketFunctionNum() == 90011){//推送最新已经点歌和最近唱歌列表。
							try {
								JSONObject jsonObj = new JSONObject(mInfoPacket.getPacketContentDataString());
								refreshHaveOrSingedSongList(jsonObj);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}else if(mInfoPacket.getPacketFunctionNum() == 90003){//局域网服务器ip地址。
							// Stores the "server" value as the intranet server in KTVServerInfo;
							// an empty value leaves the previous one in place.
							try {
								JSONObject jsonObj = new JSONObject(mInfoPacket.getPacketContentDataString());
								String intranetHost = JsonParser.jsonToString(jsonObj, "server");
								
								MyLog.d(getClass(), "intranetHost:"+intranetHost);
								
								if(!TextUtils.isEmpty(intranetHost)){
									KTVServerInfo.getInstance().setIntranet_server(intranetHost);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							
						}
					}
				}
			}
		}
	}
	
	/**
	 * Checks the top-level object and, if it has "message", the JSON held as a string in that
	 * field; content that is not JSON is only logged.
	 */
	private void checkMessageError(String content){
		try {
			JSONObject jsonObjct = new JSONObject(content);
			jsonParserError(jsonObjct);
			
			if(jsonObjct.has("message")){
				JSONObject jsonObj = new JSONObject(jsonObjct.getString("message"));
				jsonParserError(jsonObj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A status above 0 is an error. 11002 or 31001 tears down all connections and broadcasts; any
	 * other positive status shows its non-empty error text as a toast. Status 0 or below does
	 * nothing, and all exceptions are dropped.
	 */
	private void jsonParserError(JSONObject jsonObj){
		try {
			final int status = JsonParser.jsonToInt(jsonObj, "status");
			MyLog.d(getClass(), "status:"+status);
			if(status > 0){
				final String error = JsonParser.jsonToString(jsonObj, "error");
				MyLog.d(getClass(), "jsonParserErrorerror:"+error);
				
				Intent intent = new Intent(MESSAGE_ERROR_BROADCAST);
				intent.putExtra("status", status);
				intent.putExtra("error", error);
				
				if(11002 == status || 31001 == status){
					disConnect();
					sendBroadcast(intent);
				}else if(!TextUtils.isEmpty(error)){
					
					// This runs on the receive or socket.io thread, so the toast is posted to the
					// main looper.
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 刷新最近已点歌曲列表，和已经唱过的歌曲列表。
	 */
	private void refreshHaveOrSingedSongList(JSONObject jsonObj) throws Exception{
		// "message" holds JSON text with "function" and "content"; "list" feeds the ordered-song
		// list, "singed" the sung list, and any other function is ignored. Parse errors propagate
		// to callers, which log them.
		JSONObject jsonObj2 = new JSONObject(JsonParser.jsonToString(jsonObj, "message"));
		String functionName = JsonParser.jsonToString(jsonObj2, "function");
		MyLog.d(getClass(), "receive functionName:"+functionName);
		if(functionName.equals("list") || functionName.equals("singed")){
			if(mSongHaveService == null){
				mSongHaveService = new SongHaveService(getApplicationContext());
			}
			if(functionName.equals("list")){//点歌状态 已点
				mSongHaveService.addAllHaveOrderSongList(JsonParser.toParserHaveOrderSongInfoList(JsonParser.jsonToString(jsonObj2, "content")));
			}else {//播放状态 已唱
				mSongHaveService.addAllHaveSingSongList(JsonParser.toParserHaveOrderSongInfoList(JsonParser.jsonToString(jsonObj2, "content")));
			}
		}
	}
	
	/**
	 * Calls handleMessage directly on the calling thread, not through the Handler's queue, so the
	 * listener runs on the receive, connect or socket.io thread; with no listener nothing is sent.
	 */
	private void sendMessage(int what,Object obj){
		if(mHelperListener != null){
			Message msg = new Message();
			msg.what = what;
			msg.obj = obj;
			mHelperListener.handleMessage(msg);
		}
	}
	
	/**
	 * socket内网是否连接。
	 */
	public boolean isIntranetConnected(){
		// Reports only the intranet socket; a live socket.io connection alone still gives false.
		if(mInfoDataRequest != null && mInfoDataRequest.isConnected()){
			MyLog.i(getClass(), "isIntranetConnected true!!");
			return true;
		}else {
			MyLog.i(getClass(), "isIntranetConnected false!!");
			return false;
		}
	}
	
	
	/**
	 * connet ktv server.
	 * socket内网连接和socket.io连接。
	 */
	public void connect(){
		// Rearms mIsFirst, starts a connect thread, makes sure a receive thread is running, then
		// restarts the send thread.
		mIsFirst = true;
		initConnectKtvServer();
		
		//开启接收线程
		if(mReceiveThread == null || !mReceiveThread.isAlive()){
			mReceiveThread = new Thread(this);
			mReceiveThread.start();
		}
		
		startSendMessageThread();
	}
	
	/**
	 * 根据当前网络类型开启socket内网连接或socket.io连接。
	 */
	public void initConnectKtvServer(){
		// Wi-Fi is chosen only when the active network exists, is connected and is TYPE_WIFI; if
		// KTVServerInfo has no instance no thread is started.
		MyLog.d(SocketInternetService.class, "initConnectKtvServer");
		
		mIsReceive = true;
		mIsFirst = true;
		
		if(KTVServerInfo.getInstance() == null){
			MyLog.d(SocketInternetService.class, "KTVServerInfo null");
		}else {
			ConnectivityManager conn = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = conn.getActiveNetworkInfo();
			boolean iswifi = false;
			if(networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI){
				iswifi = true;
			}
			
			mSocketConnectThread = new SocketConnectThread(iswifi);
			mSocketConnectThread.start();
		}
	}
	
	/**
	 * The new InfoDataRequest is checked for a connection right after construction; on success the
	 * first result is reported as 1000 and a RequestMessageInfo is sent, whose answer arrives in
	 * run() as function 90003.
	 */
	private void connectIntranetSocket(){
		if(KTVServerInfo.getInstance() != null){
			if(mInfoDataRequest != null && mInfoDataRequest.isConnected()){
				mInfoDataRequest.disConnect();
			}
			mInfoDataRequest = new InfoDataRequest(KTVServerInfo.getInstance().ktv_host_ip,KTVServerInfo.getInstance().port);
			if(mInfoDataRequest != null && mInfoDataRequest.isConnected()){
				sendConnectSuccessMessage();
				
				RequestMessageInfo messageInfo = new RequestMessageInfo();
				MyLog.d(getClass(), "sendRequestIntranetInfo----messageInfo.getJsonString():"+messageInfo.getJsonString());
				//请求服务器ip地址。
				mInfoDataRequest.sendRequestIntranetInfo(messageInfo.getJsonString());
			}
		}
	}
	
	/**
	 * Sends 1003 to the listener and stops the current connect thread, then: no network stops the
	 * receive thread; mobile stops it and starts a socket.io-only connect thread; any other type
	 * starts a Wi-Fi connect thread and a receive thread.
	 */
	public void refreshConnect(int networkType){
		MyLog.d(getClass(), "refreshConnect!");
		
		//网络改变socket连接断开也有可能，不改变mIsFirst。
			
		if(KTVServerInfo.getInstance() != null){
			sendMessage(1003,null);
			
			if(mSocketConnectThread != null && mSocketConnectThread.isAlive()){
				mSocketConnectThread.interrupt();
				mSocketConnectThread = null;
			}
			
			//无可用网络
			if(!Utils.IsNetworkAvailable(this)){
				//关闭接收数据线程
				if(mReceiveThread != null && mReceiveThread.isAlive()){
					// run() exits only through mIsReceive, so the flag is cleared before
					// interrupting.
					mIsReceive = false;
					mReceiveThread.interrupt();
					mReceiveThread = null;
				}
			}else {
				if(networkType == ConnectivityManager.TYPE_MOBILE){
					//关闭接收数据线程
					if(mReceiveThread != null && mReceiveThread.isAlive()){
						mIsReceive = false;
						mReceiveThread.interrupt();
						mReceiveThread = null;
					}
					mSocketConnectThread = new SocketConnectThread(false);
					mSocketConnectThread.start();
				}else {
					//连接socket内网
					mSocketConnectThread = new SocketConnectThread(true);
					mSocketConnectThread.start();
					
					//开启接收线程
					if(mReceiveThread == null || !mReceiveThread.isAlive()){
						// An earlier stop may have cleared the flag, so it is set again before the
						// new thread starts.
						mIsReceive = true;
						mReceiveThread = new Thread(this);
						mReceiveThread.start();
					}
				}
			}
		}
		
	}
	
	/**
	 * Interrupts and discards any previous receive thread, then starts a fresh one with this
	 * service as its body.
	 */
	private void startReceiveThread(){
		if(mReceiveThread != null){
			mReceiveThread.interrupt();
			mReceiveThread = null;
		}
		if(mReceiveThread == null){
			mReceiveThread = new Thread(this);
			mReceiveThread.start();
		}
	}
	
	/**
	 * 断开所有socket连接。
	 */
	public void disConnect(){
		// Also rearms mIsFirst; the intranet socket is closed only through
		// SocketConnectThread.interrupt when that thread is alive, and clearing KTVServerInfo
		// means a later connect needs it set again.
		MyLog.d(getClass(), "disConnect()");
		mIsReceive = false;
		mIsFirst = true;
		
		
		if(mSocketConnectThread != null && mSocketConnectThread.isAlive()){
			mSocketConnectThread.interrupt();
		}
		mSocketConnectThread = null;
		
		if(mSocketIO != null && mSocketIO.isConnected()){
			mSocketIO.disconnect();
		}
		mSocketIO = null;
		
		if(mReceiveThread != null && mReceiveThread.isAlive()){
			mReceiveThread.interrupt();
		}
		mReceiveThread = null;
		
		if(mSendMessageThread != null && mSendMessageThread.isAlive()){
			mSendMessageThread.interrupt();
		}
		mSendMessageThread = null;
		
		KTVServerInfo.setInstanceNull();
	}
	
	
	/**
	 * Queue for socket.io: each map links the event name "forward" to a JSON payload.
	 */
	private volatile ArrayList<HashMap<String,Object>> mIoMessageList = new ArrayList<HashMap<String,Object>>();
	/**
	 * Queue of raw strings for the intranet socket.
	 */
	private volatile ArrayList<String> mMessageList = new ArrayList<String>();
	/***
	 * 发送socket消息。
	 * @param str
	 */
	public void sendRequestMessageInfo(String str){
		// Does nothing without a network. Prefers the intranet queue; otherwise it queues a
		// socket.io "forward" message; with neither channel connected it shows a disconnect toast.
		// SendMessageThread sends queued items about every 800 ms.
		MyLog.d(getClass(), "sendRequestMessageInfo str:"+str);
		
		if(Utils.IsNetworkAvailable(getApplicationContext())){
			
			if(mInfoDataRequest != null && mInfoDataRequest.isConnected()){//进入内网模式
				mMessageList.add(str);
			}else if(mSocketIO != null && mSocketIO.isConnected()){
				HashMap<String, Object> messageEnityMap = new HashMap<String, Object>();
				try {
					// Every occurrence of vercode in the raw text is replaced with
					// outer_net_identify before parsing; if parsing fails the map is queued empty
					// and emits nothing.
					messageEnityMap.put("forward", new JSONObject(str.replace(KTVServerInfo.getInstance().vercode, KTVServerInfo.getInstance().outer_net_identify)));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				mIoMessageList.add(messageEnityMap);
				
			}else {
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), getString(R.string.prompt_socket_is_disconnect), Toast.LENGTH_SHORT).show();
						
					}
				});
			}
		}
	}
	
	/**
	 * Posts toasts to the main thread from the worker threads.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	
	/**
	 * Each round sends at most one intranet message; a failed send is requeued for socket.io with
	 * the same vercode rewrite, then all socket.io entries are emitted if socket.io is connected.
	 */
	class SendMessageThread extends Thread {
		public boolean isSend = true;
		
		@Override
		public void interrupt() {
			isSend = false;
			super.interrupt();
		}
		
		@Override
		public void run() {
			MyLog.d(getClass(), "SendMessageThread start");
			while (isSend) {
				try {
					// Interruption is only logged; the loop ends because interrupt clears isSend.
					sleep(800);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				
				if(mInfoDataRequest != null && mInfoDataRequest.isConnected()){//进入内网模式
					
					synchronized (mMessageList) {
						
						if(mMessageList.size() > 0){
							// Takes the oldest queued string, so messages leave in the order they
							// were added.
							String strMessage = mMessageList.get(0);
							mMessageList.remove(strMessage);
							// 内网发送失败时改用socket.io发送。
							if(!mInfoDataRequest.sendInfo(strMessage,false)){
								
								HashMap<String, Object> messageEnityMap = new HashMap<String, Object>();
								try {
									messageEnityMap.put("forward", new JSONObject(strMessage.replace(KTVServerInfo.getInstance().vercode, KTVServerInfo.getInstance().outer_net_identify)));
								} catch (JSONException e) {
									e.printStackTrace();
								}
								
								mIoMessageList.add(messageEnityMap);
							}else {
								// After a successful intranet send the round skips the socket.io
								// pass and sleeps again.
								continue;
							}
						}
					}
					
				}
				if(mSocketIO != null && mSocketIO.isConnected()){
					synchronized (mIoMessageList) {
						for(int i=0;i<mIoMessageList.size();i++){
							
							final HashMap<String, Object> hashMap = mIoMessageList.get(i);
							Set<Map.Entry<String, Object>> set = hashMap.entrySet();
							Iterator<Map.Entry<String, Object>> iterator = set.iterator();
							while (iterator.hasNext()) {
								
								Map.Entry<String, Object> mapentry = (Map.Entry<String, Object>) iterator
										.next();
								MyLog.d(getClass(), "mSocketIO emit message,key:"
										+ mapentry.getKey() +",value:"
										+ mapentry.getValue());
								
								// mCallback receives the server's acknowledgement, which is only
								// logged.
								mSocketIO.emit(mapentry.getKey(),mCallback,mapentry.getValue());
							}
							
							mIoMessageList.remove(hashMap);
						}
					}
				}
			}
			super.run();
		}
	}

	/**
	 * 发送消息是否正常
	 */
	IOAcknowledge mCallback = new IOAcknowledge() {
		
		@Override
		public void ack(Object... args) {
			// Logs the first acknowledgement argument as a JSON object; other shapes are only
			// logged as an exception.
			MyLog.d(getClass(), "!!!!!!!!!!!!ack:"+args);
			JSONArray mJsonArray = new JSONArray(Arrays.asList(args));
			
			try {
				JSONObject jsonObj = mJsonArray.getJSONObject(0);
				MyLog.d(getClass(), "!!!!!!!!!!!!ack- jsonObj:"+jsonObj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	};
	
	/**
	 * Receives 1000 on first connect, 1001 on first failure or socket.io disconnect, 1002 with
	 * received data text and 1003 when refreshConnect starts.
	 */
	private Handler mHelperListener;
	
	
	//============内网信息@_@============================
	
	public void setHelperListener(Handler mListener ){
		this.mHelperListener = mListener;
	}
	
	
	//============socket.io ==============================
	
	public class InternetBinder extends Binder {
		/**
		 * Gives bound clients this service instance.
		 */
		public SocketInternetService getService(){
			return SocketInternetService.this;
		}
	}
	
	
	/**
	 * 连接socket.io
	 */
	private void connectSocketIO(){
		// Only replaces a missing or unconnected SocketIO, using the default SSL context and this
		// service as callback; any failure reports 1001 once and, on that first report,
		// disConnect.
		if(mInfoDataRequest != null){
			MyLog.d(getClass(), "connectSocketIO mInfoDataRequest.isconnect:"+mInfoDataRequest.isConnected());
		}
		
		if(mSocketIO == null || !mSocketIO.isConnected()){
			try {
				SocketIO.setDefaultSSLSocketFactory(SSLContext.getDefault());
				
				mSocketIO = new SocketIO();
				mSocketIO.connect("http://203.0.113.10:8002/", this);
			} catch (MalformedURLException e) {
				e.printStackTrace();
				
				sendConnectFailedMessage();
				MyLog.d(getClass(), "connectSocketIO exception:" + e.getMessage());
			} catch (Exception e1) {
				
				sendConnectFailedMessage();
				MyLog.d(getClass(), "NoSuchAlgorithmException exception:" + e1.getMessage());
				e1.printStackTrace();
			}
		}
	}
	
	
	/**
	 * The field is cleared only when connected; an unconnected instance stays until
	 * connectSocketIO replaces it.
	 */
	private void disconnectSocketIO(){
		if(mSocketIO != null && mSocketIO.isConnected()){
			mSocketIO.disconnect();
			mSocketIO = null;
		}
	}
	
	@Override
	public void onDisconnect() {
		// Reports 1001 once, without tearing down the other connections.
		MyLog.d(getClass(), "11111111socketio onDisconnect");
		
		if(mIsFirst && mHelperListener != null){
			sendMessage(1001,null);
			mIsFirst = false;
		}
	}

	@Override
	public void onConnect() {
		
		// Reports success and emits "getid"; an "id" carried by a later "send id" event is stored
		// as from_uid in on().
		MyLog.d(getClass(), "socketio onconnect mIsFirst:"+mIsFirst);
		
		sendConnectSuccessMessage();
		
		mSocketIO.emit("getid",mCallback, "");
	} 

	@Override
	public void onMessage(String data, IOAcknowledge ack) {
		// String messages are only logged; content arrives through on().
		MyLog.d(getClass(), "socketio onMessage data:"+data);
	}

	@Override
	public void onMessage(JSONObject json, IOAcknowledge ack) {
		// JSON messages are only logged; content arrives through on().
		MyLog.d(getClass(), "socketio onMessage json:"+json);
	}

	@Override
	public void on(String event, IOAcknowledge ack, Object... args) {
		// Handles only "send id", "message" and "error", case-insensitively; the first argument is
		// read as a JSON object, and "error" first shows the disconnect toast.
		MyLog.d(getClass(), "socketio on---- event:"+event);
		
		//admin服务器状态 error
		if(!TextUtils.isEmpty(event) && ("send id".equalsIgnoreCase(event) || "message".equalsIgnoreCase(event) || "error".equalsIgnoreCase(event))){
			JSONArray mJsonArray = new JSONArray(Arrays.asList(args));
			try {
				if("error".equalsIgnoreCase(event)){
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), getString(R.string.prompt_socket_is_disconnect), Toast.LENGTH_SHORT).show();
						}
					});
				}
				
				JSONObject jsonObj = mJsonArray.getJSONObject(0);
				MyLog.d(getClass(), "socketIO on event jsonObj:"+jsonObj);
				
				if("send id".equalsIgnoreCase(event) && jsonObj.has("id")){
					String from_uid = jsonObj.getString("id");
					if(!TextUtils.isEmpty(from_uid)){
						KTVServerInfo.getInstance().setFrom_uid(from_uid);
					}
				}
				
				if("message".equalsIgnoreCase(event)){
					// Forwarded as 1002 before the song lists are updated, so the listener sees
					// the data even if the list update throws.
					sendMessage(1002,jsonObj.toString());
					
					//更新已点列表和已唱列表
					refreshHaveOrSingedSongList(jsonObj);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	
	}

	@Override
	public void onError(SocketIOException socketIOException) {
		// On the first result this reports failure and tears everything down through
		// sendConnectFailedMessage.
		MyLog.d(getClass(), "1111111socketio onError---- socketIOException:"+socketIOException.getMessage());
		
		sendConnectFailedMessage();
	}
	
	//============socket.io ==============================

	/**
	 * 通知连接成功。
	 */
	private void sendConnectSuccessMessage(){
		// Both connectIntranetSocket and onConnect call this, so whichever channel connects first
		// reports 1000; later successes stay silent until mIsFirst is rearmed.
		MyLog.d(getClass(), "mIsFirst:"+mIsFirst+",mHelperListener:"+mHelperListener);
		if(mIsFirst && mHelperListener != null){
			sendMessage(1000,null);
			mIsFirst = false;
		}
	}
	
	private void sendConnectFailedMessage(){
		// Once success has been reported, later failures are ignored here; only a first failure
		// reports 1001 and disconnects.
		if(mIsFirst && mHelperListener != null){
			sendMessage(1001,null);
			mIsFirst = false;
			
			disConnect();
		}
	}
	
	private void startSendMessageThread(){
		// Replaces any running send thread; after onDestroy none is started.
		MyLog.d(getClass(), "startSendMessageThread");
		if(mSendMessageThread != null && mSendMessageThread.isAlive()){
			MyLog.d(getClass(), "startSendMessageThread mThread.isAlive():"+mSendMessageThread.isAlive());
			MyLog.d(getClass(), "startSendMessageThread mThread.isSend:"+mSendMessageThread.isSend);
			mSendMessageThread.interrupt();
			mSendMessageThread = null;
		}
		
		if(!mIsUnbind){
			mSendMessageThread = new SendMessageThread();
			mSendMessageThread.start();
		}
	}
	
}
