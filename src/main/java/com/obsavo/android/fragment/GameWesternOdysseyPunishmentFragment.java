/*
 * Shows the outcome of a game round and lets the player mark themselves ready for the next one.
 * onCreateView reads a GameWesternOdysseyPunishInfo from the "punish_info" argument and shows
 * either the punished player's avatar, name and punishment or the other panel. Pressing the button
 * sends a ready request over the socket service and arms an 8 second timeout. Replies reach
 * reponseObject through the listener registered with the host activity. Both the timeout and the
 * reply report back through mHandler, which dismisses the loading dialog and either opens the
 * prepare fragment or shows a toast.
 */
package com.obsavo.android.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsavo.android.R;
import com.obsavo.android.activity.GameWesternOdysseyFragmentActivity;
import com.obsavo.android.common.structure.GameWesternOdysseyPunishInfo;
import com.obsavo.android.common.structure.RequestMessageInfo;
import com.obsavo.android.common.util.JsonParser;
import com.obsavo.android.common.util.MyLog;
import com.obsavo.android.common.util.Utils;
import com.obsavo.android.service.SocketInternetServiceHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class GameWesternOdysseyPunishmentFragment extends BaseFragment implements View.OnClickListener,GameWesternOdysseyFragmentActivity.IResponseListener{
	/**
	 * Message codes handled by mHandler; they are posted from the timer thread or from
	 * reponseObject.
	 */
	private static final int MSG_GAME_READY_SUCCESS = 0;
	private static final int MSG_GAME_READY_FAILED = 1;
	
	/**
	 * Only one of mPunishRel and mTieLin is visible, chosen by mPunishInfo.result in onCreateView.
	 */
	private RelativeLayout mPunishRel;
	private LinearLayout mTieLin;
	
	private GameWesternOdysseyPunishInfo mPunishInfo;
	
	private Timer mTimer;
	/**
	 * Bound to the looper of the thread that constructs the fragment, so UI work posted from the
	 * Timer thread runs there instead.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_GAME_READY_SUCCESS:
				dismissLoadingDialog();
				if (getActivity() == null) {
					break;
				}
				
				// Tells the prepare fragment that this player has already sent a ready request.
				Bundle bundle = new Bundle();
				bundle.putBoolean("is_ready", true);
				
				GameWesternOdysseyPrepareFragment gamePrepareFragment = new GameWesternOdysseyPrepareFragment();
				gamePrepareFragment.setArguments(bundle);
				
				((GameWesternOdysseyFragmentActivity)getActivity()).replaceFragment(gamePrepareFragment);
				break;
			case MSG_GAME_READY_FAILED:
				dismissLoadingDialog();
				// The timeout passes a null obj, so it always falls through to the generic failure
				// text.
				String errMsg = (String)msg.obj;
				if(!TextUtils.isEmpty(errMsg)){
					showToast(errMsg);
				}else{
					showToast(mContext.getString(R.string.prompt_game_ready_faied));
				}
				break;
			default:
				break;
			}
		}
		
	};

	@Override
	public void onAttach(Activity activity) {
		MyLog.d(GameWesternOdysseyPunishmentFragment.class, "onAttach");
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		MyLog.d(GameWesternOdysseyPunishmentFragment.class, "onCreate");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		MyLog.d(GameWesternOdysseyPunishmentFragment.class, "onCreateView");
		View view = inflater.inflate(R.layout.fragment_game_western_odyssey_punishment, container, false);
		
		mPunishRel = (RelativeLayout)view.findViewById(R.id.punish_rel);
		mTieLin = (LinearLayout)view.findViewById(R.id.tie_lin);
		
		ImageView playerImageView = (ImageView)view.findViewById(R.id.punish_player_avatar_img);
		TextView nameTxt = (TextView)view.findViewById(R.id.punish_player_name_txt);
		TextView punishTxt = (TextView)view.findViewById(R.id.punish_content_txt);
		ImageButton completeBtn = (ImageButton)view.findViewById(R.id.punish_complete_and_ready_btn);
		completeBtn.setOnClickListener(this);
		
		// Requires the "punish_info" argument; a missing argument or extra throws here. A result
		// of 0 fills the punishment panel, and any other value shows mTieLin with the no-result
		// text.
		mPunishInfo = (GameWesternOdysseyPunishInfo)getArguments().getSerializable("punish_info");
		if(mPunishInfo.result==0){
			if(!TextUtils.isEmpty(mPunishInfo.str_avatar)){
				// If the decoded bytes are not an image, decodeByteArray returns null and the
				// avatar view is cleared.
				byte[] byteAvatar = Base64.decode(mPunishInfo.str_avatar, Base64.DEFAULT);
				Bitmap bitmapAvatar = BitmapFactory.decodeByteArray(byteAvatar, 0, byteAvatar.length);
				MyLog.d(getClass(), "bitmapAvatar:"+bitmapAvatar);
				playerImageView.setImageBitmap(bitmapAvatar);
			}
			if(!TextUtils.isEmpty(mPunishInfo.name)){
				nameTxt.setText(mPunishInfo.name);
			}
			punishTxt.setText(String.format(mContext.getString(R.string.game_western_odyssey_punish_content_format), mPunishInfo.punishment));
			
			mPunishRel.setVisibility(View.VISIBLE);
			mTieLin.setVisibility(View.GONE);
		}else{
			punishTxt.setText(mContext.getString(R.string.game_western_odyssey_punish_no_result));
			mPunishRel.setVisibility(View.GONE);
			mTieLin.setVisibility(View.VISIBLE);
		}
		
		
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		MyLog.d(GameWesternOdysseyPunishmentFragment.class, "onActivityCreated");
		((GameWesternOdysseyFragmentActivity)getActivity()).setResponseListener(this);
		
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		MyLog.d(GameWesternOdysseyPunishmentFragment.class, "onStart");
		super.onStart();
	}

	@Override
	public void onResume() {
		MyLog.d(GameWesternOdysseyPunishmentFragment.class, "onResume");
		super.onResume();
		MobclickAgent.onPageStart("WirelessSongNewFragment");
	}

	@Override
	public void onPause() {
		MyLog.d(GameWesternOdysseyPunishmentFragment.class, "onPause");
		super.onPause();
		MobclickAgent.onPageEnd("WirelessSongNewFragment");
	}

	@Override
	public void onStop() {
		MyLog.d(GameWesternOdysseyPunishmentFragment.class, "onStop");
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		MyLog.d(GameWesternOdysseyPunishmentFragment.class, "onDestroyView");
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		MyLog.d(GameWesternOdysseyPunishmentFragment.class, "onDestroy");
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		MyLog.d(GameWesternOdysseyPunishmentFragment.class, "onDetach");
		super.onDetach();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.punish_complete_and_ready_btn:
			sendReadyWesternOdysseyGameRequest();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Builds a type 4, function "2" request carrying the activity's player name, sends it, then
	 * starts the reply timeout.
	 */
	private void sendReadyWesternOdysseyGameRequest() {
		showLoadingDialog(null);

		RequestMessageInfo messageInfo = new RequestMessageInfo();
		messageInfo.setmType(4);
		messageInfo.setFunction("2");
		
		HashMap<String, Object> contentMap = new HashMap<String, Object>();
		contentMap.put("name", ((GameWesternOdysseyFragmentActivity)getActivity()).mPlayerName);
		messageInfo.setContentMap(contentMap);
		
		
		// send request
		if (SocketInternetServiceHelper.getInstance(mContext).mSocketService != null) {
			// Points the service's replies at the activity's mStaticHandler.
			SocketInternetServiceHelper
			.getInstance(mContext)
			.replaceHelpListener(
					((GameWesternOdysseyFragmentActivity)getActivity()).mStaticHandler);
			SocketInternetServiceHelper.getInstance(mContext).mSocketService
					.sendRequestMessageInfo(messageInfo.getJsonString());
		}

		setKtvBoxResponseTimeOut();
	}
	// reports a failed ready request if no response arrives within 8 seconds
	private void setKtvBoxResponseTimeOut() {
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				sendMessage(MSG_GAME_READY_FAILED, null);
				cancelTimer();
			}
		}, 8000l);
	}
	/**
	 * Setting mTimer to null makes later calls skip the timer part, so both the timeout and a
	 * reply can call this.
	 */
	private void cancelTimer() {
		dismissLoadingDialog();
		if (mTimer != null) {
			mTimer.purge();
			mTimer.cancel();
			mTimer = null;
		}
	}

	@Override
	public void reponseObject(Object obj) {
		// The reply is expected to be a JSON string; a parse failure leaves function null and the
		// reply is ignored, so the timeout keeps running.
		String message = (String)obj;
		MyLog.d(getClass(), "message");
		
		String function = null;
		try {
			function = JsonParser
					.toParserGameOpearateFunction(message);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		MyLog.d(getClass(), "function:"+function);
		
		// Any numeric function code stops the timeout, not only 12; other codes then do nothing
		// else.
		if (!TextUtils.isEmpty(function) && Utils.isNumeric(function)) {
			cancelTimer();
			switch (Integer.valueOf(function)) {
			case 12:
				dismissLoadingDialog();
				try {
					// A start of 1 reports that the game has already started, and 0 reports
					// success. Any other value only closes the dialog, and no message is sent.
					int start = JsonParser.toParserGameContentStart(message);
					MyLog.d(getClass(), "function 12 ready game start:"+start);
					if (1 == start) {
						sendMessage(MSG_GAME_READY_FAILED,mContext.getString(R.string.prompt_game_is_start));
						return;
					}
					
					// 0: the game has not started yet
					if (start==0) {
						sendMessage(MSG_GAME_READY_SUCCESS,null);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
		
	}
	
	/**
	 * When obj is null an empty message is sent, so handleMessage sees msg.obj as null.
	 */
	private void sendMessage(int what, Object obj) {
		if (obj != null) {
			Message message = new Message();
			message.what = what;
			message.obj = obj;
			mHandler.sendMessage(message);
		} else
			mHandler.sendEmptyMessage(what);
	}
}
