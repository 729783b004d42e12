/*
 * Scans a QR code through the camera preview and turns it into a socket connection to a server.
 * The camera is opened once the preview surface exists, either in surfaceCreated or on a worker
 * thread started from onResume. initCamera then posts MSG_INIT_HANDLER so the
 * CaptureActivityHandler is built on the UI thread, and scan results arrive in handleDecode. The
 * scanned text is parsed as JSON, and its message field is Base64-decoded into a second JSON
 * holding the server address. That address is stored in KTVServerInfo before the bound socket
 * service is told to connect. The service replies through mStaticHandler to handleMessage, which
 * relays codes 1000 and 1001 to mHandler; the activity then finishes with RESULT_OK and the
 * decoded text, or with a failure toast.
 */
package com.obsavo.android.zxing;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.obsavo.android.R;
import com.obsavo.android.activity.BaseActivity;
import com.obsavo.android.activity.ExperienceActivity;
import com.obsavo.android.activity.STBBindIntroduceActivity;
import com.obsavo.android.common.util.Base64Util;
import com.obsavo.android.common.util.JsonParser;
import com.obsavo.android.common.util.MyLog;
import com.obsavo.android.common.util.StaticHandler;
import com.obsavo.android.network.socket.KTVServerInfo;
import com.obsavo.android.service.SocketInternetServiceHelper;
import com.obsavo.android.zxing.camera.CameraManager;
import com.obsavo.android.zxing.decoding.CaptureActivityHandler;
import com.obsavo.android.zxing.decoding.InactivityTimer;
import com.obsavo.android.zxing.view.ViewfinderView;

import java.io.IOException;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity opens the camera and scans a QR code. It draws a viewfinder
 * to help the user place the code, then decodes the scanned message and
 * connects to the server it describes.
 * 
 * @see android.hardware.Camera
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback,StaticHandler.MessageListener
{

	private final static int MSG_INIT_HANDLER = 0;
	private ImageButton mBackBtn;
	private ImageButton mSwitchLightBtn;
	private ImageButton mBindSTBIntroduceBtn;
	private boolean mFlashLightIsOn = false;
	private Context mContext;
	private String mDecodeMessage;
	
	private StaticHandler mStaticHandler = new StaticHandler(this);
	
	/**
	 * Created with the activity on the main thread, so messages posted from the camera worker
	 * thread or from socket callbacks are handled on the UI thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_INIT_HANDLER:

				// While a decode handler exists, a repeated init message creates no second one;
				// onPause nulls it so the next resume builds a fresh one.
				if (handler == null) {
					handler = new CaptureActivityHandler(CaptureActivity.this, decodeFormats, characterSet);
				}
				break;
			// socket connected
			case 1000:
				dismissLoadingDialog();
				setResultok();
				break;
			// socket connection failed
			case 1001:
				// Detaches this activity's handler from the service before disconnecting it, then
				// reports the failure and closes.
				if(SocketInternetServiceHelper.getInstance(mContext).mSocketService != null)
				{
					SocketInternetServiceHelper.getInstance(mContext).mSocketService.setHelperListener(null);
					SocketInternetServiceHelper.getInstance(mContext).mSocketService.disConnect();
				}
				showToast(mContext.getString(R.string.bind_stb_failed));
				dismissLoadingDialog();
				finish();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Null until the camera has opened and MSG_INIT_HANDLER has been handled; onPause resets it to
	 * null.
	 */
	private CaptureActivityHandler handler;
	private ViewfinderView viewfinderView;
	/**
	 * True while the preview surface exists: surfaceCreated sets it and surfaceDestroyed clears
	 * it, which decides in onResume whether to open the camera directly or wait for the callback.
	 */
	private boolean hasSurface;
	private Thread mThread;
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	private boolean playBeep;
	private static final float BEEP_VOLUME = 0.10f;
	private boolean vibrate;
	private static final long VIBRATE_DURATION = 200L;
	private SurfaceHolder mSurfaceHolder;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_capture;
	}

	@Override
	protected void setupView() {
		mBackBtn = (ImageButton)findViewById(R.id.back_btn);
		mSwitchLightBtn = (ImageButton)findViewById(R.id.switch_light_btn);
		mBindSTBIntroduceBtn = (ImageButton)findViewById(R.id.introduce_btn);
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
	}

	@Override
	protected void initializedData() {
		mContext = this;
		mBackBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}

		});
		mSwitchLightBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The icon shows the action the next tap will take: while the light is on the
				// button shows the light-on image, and tapping turns the light off.
				if(mFlashLightIsOn)
				{
					mSwitchLightBtn.setImageResource(R.drawable.btn_lighton_selector);
					CameraManager.get().offLight();
				}
				else
				{
					mSwitchLightBtn.setImageResource(R.drawable.btn_lightoff_selector);
					CameraManager.get().openLight();
				}
				mFlashLightIsOn = !mFlashLightIsOn;
			}

		});
		mBindSTBIntroduceBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.setClass(CaptureActivity.this, STBBindIntroduceActivity.class);
				startActivity(intent);
			}

		});
		
		// hasSurface and inactivityTimer are assigned on this thread, which is joined so they are
		// set before onResume or onDestroy runs.
		Thread cameraManagerInitThread = new Thread()
		{
			@Override
			public void run()
			{
				// Initialize the CameraManager off the UI thread.
				CameraManager.init(getApplication());
				hasSurface = false;
				 inactivityTimer = new InactivityTimer(CaptureActivity.this);
				super.run();
			}
		};
		cameraManagerInitThread.start();
		try {
			// Blocks the UI thread until CameraManager.init has finished; if the wait is
			// interrupted, the flag is restored and the two fields may still be unset.
			cameraManagerInitThread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		mSurfaceHolder = surfaceView.getHolder();
		
		if (hasSurface) {
			// The activity was paused but not stopped, so the surface still
			// exists. Therefore
			// surfaceCreated() won't be called, so init the camera here.
			mThread = new Thread() {
				@Override
				public void run() {
					// Opening the camera runs off the main thread; the decode handler is still
					// created on the UI thread via the MSG_INIT_HANDLER message.
					initCamera(mSurfaceHolder);
					super.run();
				}
			};
			mThread.start();

		} else {
			// Install the callback and wait for surfaceCreated() to init the
			// camera.
			mSurfaceHolder.addCallback(this);
			mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		// Reset on every resume; these are the values passed to CaptureActivityHandler when
		// MSG_INIT_HANDLER is handled.
		decodeFormats = null;
		characterSet = null;

		// The beep is allowed only in normal ringer mode, so silent or vibrate mode turns it off,
		// while vibration is enabled on each resume.
		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		vibrate = true;

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the decode handler first, then releases the camera through closeDriver.
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		
		// The flag and icon are reset because the camera is closed, so the next tap after resuming
		// calls openLight.
		if(mFlashLightIsOn)
		{
			mSwitchLightBtn.setImageResource(R.drawable.btn_lighton_normal);
			mFlashLightIsOn = false;
		}
		CameraManager.get().closeDriver();
	}

	@Override
	protected void onDestroy() {
		
		dismissLoadingDialog();
		// inactivityTimer is assigned on the init thread that initializedData joins.
		inactivityTimer.shutdown();
		super.onDestroy();
	}

	/**
	 * Handler scan result
	 * 
	 * @param result
	 * @param barcode
	 */
	public void handleDecode(Result result, Bitmap barcode) {
		inactivityTimer.onActivity();
		
		playBeepSoundAndVibrate();
		String resultString = result.getText();
		MyLog.d(CaptureActivity.class,"handleDecode resultString:" + resultString);
		// An empty scan result fails at once, before any loading dialog is shown.
		if (resultString.equals("")) {
			showToast(mContext.getString(R.string.scan_decode_message_failed));
			finish();
		}
		else
		{
			showLoadingDialog(mContext.getString(R.string.loading_is_conection));
			// Kept in a field so setResultok can return it once the socket reports a connection.
			mDecodeMessage = decodeMessage(resultString);
			parseDecodeMessage(mDecodeMessage);
		}
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			// On either failure the method returns without posting MSG_INIT_HANDLER, so no decode
			// handler is created and no scanning starts.
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			MyLog.d(getClass(),"initCamera IOException ");
			ioe.printStackTrace();
			return;
		} catch (RuntimeException e) {
			MyLog.d(getClass(),"initCamera RuntimeException ");
			e.printStackTrace();
			return;
		}

		sendMessage(MSG_INIT_HANDLER, null);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		MyLog.d(getClass(),"surfaceChanged width: " + width + ",height:" + height);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) 
	{
		MyLog.d(getClass(),"surfaceCreated hasSurface:" + hasSurface );
		// The guard makes the camera open only once per surface, until surfaceDestroyed clears the
		// flag.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		MyLog.d(getClass(),"surfaceDestroyed ");
		hasSurface = false;
	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return handler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();

	}

	private void initBeepSound() {
		// Builds the player once and only when playBeep is set; if preparing the player throws
		// IOException, mediaPlayer is left null.
		if (playBeep && mediaPlayer == null) {
			// Play the beep on the music stream.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(
					R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer = null;
			}
		}
	}

	private void playBeepSoundAndVibrate() {
		// Vibrates for VIBRATE_DURATION, 200 ms; no sound is played here.
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			// Rewinding to the start lets the same prepared player be started again for the next
			// beep.
			mediaPlayer.seekTo(0);
		}
	};
	
	/**
	 * Returns the empty string unless the scan parses as JSON with a non-empty message field that
	 * decodes; any exception is logged and swallowed, so the caller only has to check for empty.
	 */
	private String decodeMessage(String encodeMessage)
	{
		String decodeMessage = "";
		try 
		{
			String message = JsonParser.jsonToString(new JSONObject(encodeMessage), "message");
			if (!TextUtils.isEmpty(message)) 
			{
				decodeMessage = Base64Util.decodeString(message);
				MyLog.d(CaptureActivity.class,"onActivityResult decodeMessage:" + decodeMessage);
			}
		} 
		catch (Exception e) 
		{
			MyLog.e(CaptureActivity.class,"decodeMessage Exception:" + e.getMessage());
			e.printStackTrace();
		}
		return decodeMessage;
	}
	
	private void parseDecodeMessage(String decodeMessage)
	{
		MyLog.d(getClass(),"parseDecodeMessage decodeMessage:" + decodeMessage);
		// Covers both a scan that is not the expected JSON and a message that failed to decode,
		// because both arrive as the empty string.
		if(TextUtils.isEmpty(decodeMessage))
		{
			dismissLoadingDialog();
			showToast(mContext.getString(R.string.scan_decode_message_failed));
			finish();
		}
		else
		{
			JSONObject jsonobj = null;
			try
			{
				jsonobj = new JSONObject(decodeMessage);
				MyLog.d(getClass(),"parseDecodeMessage jsonobj:" + jsonobj);
				String ip = JsonParser.jsonToString(jsonobj, "ip");
				// For example, decoded JSON with ip, port, vercode and outer_net_identify fields
				// fills KTVServerInfo, and the identifier is set only when that key exists and its
				// value is non-empty.
				int port = JsonParser.jsonToInt(jsonobj, "port");
				String verCode = JsonParser.jsonToString(jsonobj, "vercode");
				String outerNetDentify = null;
				if(jsonobj.has("outer_net_identify"))
				{
					outerNetDentify = JsonParser.jsonToString(jsonobj, "outer_net_identify");
				}
				// The server info is stored before startSocketService requests the connection.
				KTVServerInfo.createInstance(ip, port, verCode);
				if(!TextUtils.isEmpty(outerNetDentify))
				{
					KTVServerInfo.getInstance().setOuter_net_identify(outerNetDentify);
				}
				startSocketService();
			}
			 catch (JSONException je)
			{
				dismissLoadingDialog();
				MyLog.e(ExperienceActivity.class,"JSONException:" + je.getMessage());
				showToast(mContext.getString(R.string.scan_decode_message_failed));
				finish();
			}
			catch (Exception e) 
			{
				dismissLoadingDialog();
				MyLog.e(ExperienceActivity.class,"parseDecodeMessage Exception:" + e.getMessage());
				e.printStackTrace();
				showToast(mContext.getString(R.string.socket_connet_failed));
				finish();
			}
		}
	}
	
	private void startSocketService()
	{
		// This activity does not bind the service; it relies on
		// SocketInternetServiceHelper.startService having been called and connected earlier, and
		// otherwise it gives up.
		if(SocketInternetServiceHelper.getInstance(mContext).mSocketService != null)
		{
			// Replaces the helper's listener with mStaticHandler, which was built with this
			// activity as its listener, before requesting the connection.
			SocketInternetServiceHelper.getInstance(mContext).mSocketService.setHelperListener(mStaticHandler);
			SocketInternetServiceHelper.getInstance(mContext).mSocketService.connect();
		}
		else
		{
			showToast(mContext.getString(R.string.socket_connet_failed));
			finish();
		}
	}

	@Override
	public void handleMessage(Message msg) 
	{
		// Forward socket connection results to the UI handler
		switch (msg.what) 
		{
		case 1000:
			sendMessage(1000, null);
			break;
		case 1001:
			sendMessage(1001, null);
			break;
		

		default:
			break;
		}
		
	}
	/**
	 * Returns the decoded server JSON under the key decodeMessage with RESULT_OK.
	 */
	private void setResultok()
	{
		Intent resultIntent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("decodeMessage", mDecodeMessage);
		resultIntent.putExtras(bundle);
		this.setResult(RESULT_OK, resultIntent);
		finish();
	}
	
	private void showToast(String message)
	{
		Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * A null obj sends an empty message that carries only the what code; every call here passes
	 * null.
	 */
	private void sendMessage(int what,Object obj)
	{
		if(obj != null)
		{
			Message message = new Message();
			message.what = what;
			message.obj = obj;
			mHandler.sendMessage(message);
		}
		else
		{
			mHandler.sendEmptyMessage(what);
		}
	}
	
	@Override
	public void finish() {
		// Every exit path goes through this override, including the failure paths, so each one
		// plays the zoom transition.
		super.finish();
		overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
	}
}
