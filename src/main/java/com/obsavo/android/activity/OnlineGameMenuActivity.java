/*
 * Shows two online-game entries and, on a tap, asks the server over the shared socket service to
 * join the chosen game. When the network is available, each request shows a loading dialog,
 * installs that game's reply listener on the socket helper, sends the JSON message and arms an 8
 * second timer. The listener ignores replies of the wrong type or function; otherwise it cancels
 * the timer and reads an avatar string from the reply. Results from the listeners and the timer
 * all go through sendMessage to mHandler, which opens the game activity with the avatar, shows a
 * failure toast, or closes on socket disconnect.
 */
package com.obsavo.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obsavo.android.R;
import com.obsavo.android.common.structure.RequestMessageInfo;
import com.obsavo.android.common.util.JsonParser;
import com.obsavo.android.common.util.MyLog;
import com.obsavo.android.common.util.StaticHandler;
import com.obsavo.android.common.util.Utils;
import com.obsavo.android.service.SocketInternetServiceHelper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 在线游戏选择菜单
 */
public class OnlineGameMenuActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * In milliseconds, 8 * 1000 = 8000; after this the timer posts MSG_JOIN_FAILED unless a
	 * matching reply has cancelled it.
	 */
	public static final int GAME_RESPONSE_TIME_OUT = 8 * 1000; // 进入游戏请求超时时间

	private static final int MSG_JOIN_FAILED = 0; // 加入游戏失败
	private static final int MSG_JOIN_GAME_TIP_OFF_SUCCESS = 1; // 加入游戏成功，进入“揭秘”游戏
	private static final int MSG_JOIN_GAME_WESTERN_ODYSSEY_SUCCESS = 2; // 加入游戏成功，进入“西游记”游戏

	private Context mContext;
	private ImageView mGameTipOffImg; // “揭秘”游戏入口
	private ImageView mGameWesternOdyssey; // “西游记”游戏入口

	/**
	 * Holds the pending timeout of the latest join request; cancelTimer stops it and sets it back
	 * to null.
	 */
	private Timer mTimer; // 定时器

	@Override
	protected int getLayoutId() {
		return R.layout.activity_online_game_menu;
	}

	@Override
	protected void setupView() {
		mContext = this;
		ImageButton backBtn = (ImageButton) findViewById(R.id.title_bar_back_btn);
		backBtn.setOnClickListener(this);

		TextView titleTxt = (TextView) findViewById(R.id.title_bar_title_txt);
		titleTxt.setText(R.string.title_online_game);

		mGameTipOffImg = (ImageView) findViewById(R.id.game_tip_off_entry_img);
		mGameWesternOdyssey = (ImageView) findViewById(R.id.game_western_odyssey_entry_img);
	}

	@Override
	protected void initializedData() {

		// This registration is undone in onDestroy, before super.onDestroy runs.
		MyApplication.getInstance().addSocketBindActivity(this);

		mGameTipOffImg.setOnClickListener(this);
		mGameWesternOdyssey.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {

		MyApplication.getInstance().finishSocketBindActivity(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.title_bar_back_btn:
			finish();
			break;

		case R.id.game_tip_off_entry_img: // 揭秘游戏
			sendJoinTipOffGameRequest();
			break;

		case R.id.game_western_odyssey_entry_img: // 西游记游戏
			sendJoinWesternOdysseyGameRequest();
			break;

		}
	}

	// 加入揭秘游戏请求
	private void sendJoinTipOffGameRequest() {

		if (Utils.IsNetworkAvailable(mContext)) {

			showLoadingDialog(null);

			RequestMessageInfo messageInfo = new RequestMessageInfo();
			messageInfo.setmType(342);
			messageInfo.setFunction("1");

			// With no socket service nothing is sent, but the dialog and the timeout still start,
			// so the failure toast appears after 8 s.
			if (SocketInternetServiceHelper.getInstance(mContext).mSocketService != null) {
				// The listener is installed before the request is sent, so a reply arriving right
				// after the send already finds it.
				SocketInternetServiceHelper.getInstance(mContext)
						.replaceHelpListener(
								new StaticHandler(mTipOffListener));
				SocketInternetServiceHelper.getInstance(mContext).mSocketService
						.sendRequestMessageInfo(messageInfo.getJsonString());
			}

			setJoinRequestTimeOut();
		}
	}

	// 加入西游记游戏请求
	private void sendJoinWesternOdysseyGameRequest() {

		if (Utils.IsNetworkAvailable(mContext)) {

			showLoadingDialog(null);

			RequestMessageInfo messageInfo = new RequestMessageInfo();
			// Same request as the tip-off one except for message type 4, which
			// mWesternOdysseyListener checks for in replies.
			messageInfo.setmType(4);
			messageInfo.setFunction("1");

			if (SocketInternetServiceHelper.getInstance(mContext).mSocketService != null) {
				SocketInternetServiceHelper.getInstance(mContext)
						.replaceHelpListener(
								new StaticHandler(mWesternOdysseyListener));
				SocketInternetServiceHelper.getInstance(mContext).mSocketService
						.sendRequestMessageInfo(messageInfo.getJsonString());
			}
			setJoinRequestTimeOut();
		}
	}

	// 设置加入请求超时
	private void setJoinRequestTimeOut() {

		mTimer = new Timer();
		// The TimerTask runs on the timer's own thread; sendMessage hands the failure to mHandler
		// so the dialog and toast are handled on the main thread.
		mTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				sendMessage(MSG_JOIN_FAILED, null);
			}
		}, GAME_RESPONSE_TIME_OUT);
	}

	private void cancelTimer() {

		if (mTimer != null) {
			// A second call does nothing, since mTimer is null by then.
			mTimer.purge();
			mTimer.cancel();
			mTimer = null;
		}
	}

	// MSG_JOIN_GAME_TIP_OFF_SUCCESS
	private void joinGameTipOffActivity(String strAvatar) {

		Intent tipOffIntent = new Intent();
		tipOffIntent
				.setClass(mContext, GameTipOffActivity.class);

		Bundle bundle = new Bundle();
		bundle.putString("str_avatar", strAvatar);
		tipOffIntent.putExtras(bundle);
		startActivity(tipOffIntent);
	}

	// MSG_JOIN_GAME_WESTERN_ODYSSEY_SUCCESS
	private void joninGameWesternOdyssey(String strAvatar){

		Intent gameIntent = new Intent();
		gameIntent.setClass(mContext, GameWesternOdysseyFragmentActivity.class);

		Bundle bundle = new Bundle();
		bundle.putString("str_avatar", strAvatar);
		gameIntent.putExtras(bundle);
		startActivity(gameIntent);
	}

	private void showToast(String message) {
		
		Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Created while the activity is constructed on the main thread, so every case below runs on
	 * that thread, whichever thread posted the message.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case MSG_JOIN_FAILED:
				dismissLoadingDialog();
				showToast(mContext.getString(R.string.prompt_join_tip_off_failed));
				// A failure posted by the timer still leaves the timer object alive, so it is
				// cancelled here as well.
				cancelTimer();
				break;

			// No cancel is needed here because the listener cancelled the timer before posting
			// success.
			case MSG_JOIN_GAME_TIP_OFF_SUCCESS:
				String strAvatar = (String) msg.obj;
				joinGameTipOffActivity(strAvatar);
				dismissLoadingDialog();
				break;

			case MSG_JOIN_GAME_WESTERN_ODYSSEY_SUCCESS:
				String avatar = (String) msg.obj;
				joninGameWesternOdyssey(avatar);
				dismissLoadingDialog();
				break;

			// Forwarded by either listener on socket disconnect; the activity closes instead of
			// staying on the menu.
			case 1003: // socket 断开
				showToast(mContext
						.getString(R.string.prompt_join_tip_off_failed));
				dismissLoadingDialog();
				finish();
				break;
			}
		};
	};

	// 进入揭秘游戏返回
	StaticHandler.MessageListener mTipOffListener = new StaticHandler.MessageListener() {

		@Override
		public void handleMessage(Message msg) {

			MyLog.d(getClass(), "msg:" + msg.what);

			switch (msg.what) {

			case 1003:
				MyLog.d(getClass(), "Constant.MSG_SOCKET_DISCONNECT!!!!!!");
				sendMessage(1003, null);
				break;

			default:

				String content = (String) msg.obj;
				MyLog.d(getClass(), "content:" + content);

				try {
					int type = JsonParser.toParserKTVBoxMessageType(content);
					String function = JsonParser
							.toParserGameOpearateFunction(content);
					MyLog.d(getClass(), "online game menu type:" + type);
					// A reply whose type isn't 342 or whose function isn't "11" leaves the switch
					// through break, so the timer keeps running and the dialog stays up.
					if (342 != type) {
						break;
					}
					if (!"11".equalsIgnoreCase(function)) {
						break;
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				cancelTimer();
				dismissLoadingDialog();

				try {
					String avatarStr = JsonParser
							.toParserGameTipOffAvatar(content);
					MyLog.d(getClass(), "avatarStr:" + avatarStr);
					// A null or empty avatar counts as a failed join.
					if (!TextUtils.isEmpty(avatarStr)) {
						sendMessage(MSG_JOIN_GAME_TIP_OFF_SUCCESS,
								avatarStr);
					} else {
						sendMessage(MSG_JOIN_FAILED, null);
					}

				} catch (Exception e) {
					e.printStackTrace();
					sendMessage(MSG_JOIN_FAILED, null);
				}

			}
		}
	};

	// 进入西游记游戏返回
	StaticHandler.MessageListener mWesternOdysseyListener = new StaticHandler.MessageListener() {

		@Override
		public void handleMessage(Message msg) {

			MyLog.d(getClass(), "msg:" + msg.what);
			switch (msg.what) {

			case 1003:
				MyLog.d(getClass(), "Constant.MSG_SOCKET_DISCONNECT!!!!!!");
				sendMessage(1003, null);
				break;

			default:

				String content = (String) msg.obj;
				MyLog.d(getClass(), "content:" + content);

				try {
					int type = JsonParser.toParserKTVBoxMessageType(content);
					String function = JsonParser
							.toParserGameOpearateFunction(content);
					MyLog.d(getClass(), "online game menu type:" + type);
					// Same filter as the tip-off listener, but for type 4.
					if (4 != type) {
						break;
					}
					if (!"11".equalsIgnoreCase(function)) {
						break;
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				cancelTimer();
				dismissLoadingDialog();

				try {

					String avatarStr = JsonParser
							.toParserGameTipOffAvatar(content);
					MyLog.d(getClass(), "avatarStr:" + avatarStr);
					if (!TextUtils.isEmpty(avatarStr)) {
						sendMessage(
								MSG_JOIN_GAME_WESTERN_ODYSSEY_SUCCESS,
								avatarStr);
					} else {
						sendMessage(MSG_JOIN_FAILED, null);
					}

				} catch (Exception e) {
					e.printStackTrace();
					sendMessage(MSG_JOIN_FAILED, null);
				}

			}
		}
	};

	/**
	 * Example: sendMessage(MSG_JOIN_FAILED, null) posts an empty message with what 0, while a
	 * non-null obj such as an avatar string travels in msg.obj.
	 */
	private void sendMessage(int index, Object obj) {

		if (obj != null) {
			Message msg = new Message();
			msg.what = index;
			msg.obj = obj;
			mHandler.sendMessage(msg);
		} else {
			mHandler.sendEmptyMessage(index);
		}
	}
}
