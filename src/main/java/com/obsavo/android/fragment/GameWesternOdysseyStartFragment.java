/*
 * A timed tap game runs in two phases: a 4-second start countdown that shows the 3, 2 and 1
 * images, then a 21-second round in which a background thread picks random cells of the nine-cell
 * grid and posts to mHandler to show a picture for TIME_OUT ms. Tapping an ordinary picture scores
 * a point and raises the difficulty at fixed scores. Tapping the Tang picture, or the round timer
 * running out, stops the thread, sends the score over the socket service and swaps in a result
 * fragment. The generator thread and the UI thread share the occupied-cell list, the Tang show
 * indices, the show counter and the demon count. Server messages arriving through reponseObject
 * can add one more Tang picture per round.
 */
package com.obsavo.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.obsavo.android.R;
import com.obsavo.android.activity.GameWesternOdysseyFragmentActivity;
import com.obsavo.android.activity.MyApplication;
import com.obsavo.android.common.custom.view.RoundedImageView;
import com.obsavo.android.common.structure.RequestMessageInfo;
import com.obsavo.android.common.util.JsonParser;
import com.obsavo.android.common.util.MyLog;
import com.obsavo.android.common.util.Utils;
import com.obsavo.android.service.SocketInternetServiceHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Vector;

/**
 * 西游记游戏主界面
 *
 */
public class GameWesternOdysseyStartFragment extends BaseFragment implements View.OnClickListener,
		GameWesternOdysseyFragmentActivity.IResponseListener{
	
	/**
	 * 图片控件ID
	 */
	private final int[] mImageViewIds = new int[] { 
		R.id.imageview1, R.id.imageview2, R.id.imageview3, R.id.imageview4,
		R.id.imageview5, R.id.imageview6, R.id.imageview7, R.id.imageview8,
		R.id.imageview9
	};
	
	/**
	 * 图片控件
	 */
	private RoundedImageView[] mRoundedImageViews;
	
	/**
	 * 控件
	 */
	private TextView mScoreText;
	private TextView mCountDownText;
	private ImageView mStartCountDownImg;
	private TextView mAddTangsengTxt;
	private LinearLayout mDemonLin;
	private TextView mDemonCountTxt;
	
	/**
	 * Indices 0 to 8 are the ordinary pictures, chosen with nextInt(9); index 9 is the Tang
	 * picture, used only when the show index is one of the chosen Tang indices.
	 */
	final int[] mRandomImages = { R.drawable.pic_quit_normal001,
			R.drawable.pic_quit_normal002, R.drawable.pic_quit_normal003,
			R.drawable.pic_quit_normal004, R.drawable.pic_quit_normal005,
			R.drawable.pic_quit_normal006, R.drawable.pic_quit_normal007,
			R.drawable.pic_quit_normal008, R.drawable.pic_quit_normal009,
			R.drawable.pic_quit_tang};
	
	/**
	 * Indexed by seconds minus one in showStartCountDownImg, so 3 seconds left selects the third
	 * image.
	 */
	private final int[] mStartCountImageIds = new int[] {
			R.drawable.count_down_backwards01, R.drawable.count_down_backwards02,
			R.drawable.count_down_backwards03,
		};
	
	/**
	 * 每轮出现的唐僧数量
	 */
	private int TANG_NUM = 4;
	
	/**
	 * 同时显示的最大图片数
	 */
	private int MAX_SINGERS = 3;
	
	/**
	 * 图片显示时长（毫秒）
	 */
	private int TIME_OUT = 1200;
	
	/**
	 * Holds the cells whose picture is still up; the generator thread adds to it and the UI thread
	 * removes from it. Its size is kept below MAX_SINGERS before each add.
	 */
	private List<Integer> generatedImageViewPosition = new Vector<Integer>();
	
	/**
	 * 唐僧图片出现的序号
	 * 每20次重新生成
	 */
	private List<Integer> randomTangImageViewPosition = new Vector<Integer>();

	/**
	 * Holds whichever timer is running, first the start countdown and then the round timer, so
	 * cancel always stops the active one.
	 */
	private TimeCount mTimeCount;
	
	private int mIndex = 0;
	
	/**
	 * Per-cell count of pictures shown, used to match each timeout with its own picture
	 */
	private final int[] mShowIds = new int[mImageViewIds.length];
	
	/**
	 * Counts taps on ordinary pictures; the tap handler raises the difficulty when it reaches 30,
	 * 40 and 55.
	 */
	private int mScore;
	
	/**
	 * 魔头数量
	 */
	private int mDemonCount;
	
	/**
	 * Handler消息类型
	 */
	private static final int MSG_SHOW_POINT_RESULT = 0;
	private static final int MSG_SHOW_POINT_RESULT_WAIT_OTHER = 1;
	private static final int MSG_ADDED_TANGSENG = 2;
	
	@Override
	public void onAttach(Activity activity) {
		MyLog.d(GameWesternOdysseyStartFragment.class, "onAttach");
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		MyLog.d(GameWesternOdysseyStartFragment.class, "onCreate");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		MyLog.d(GameWesternOdysseyStartFragment.class, "onCreateView");
		View view = inflater.inflate(R.layout.fragment_game_western_odyssey_start, container, false);
		
		// The grid is three columns wide, so each square cell gets a third of the screen width
		// after 82dp is taken off; for example, 1080px at density 3 gives (1080 - 246) / 3 =
		// 278px.
		int imageWidth = (MyApplication.getInstance().getWidth_px() - 
				(int)(82 * MyApplication.getInstance().getDensity()))/3;
		MyLog.d(getClass(), "imageWidth:" + imageWidth);
		TableRow.LayoutParams imgParams = new TableRow.LayoutParams(imageWidth, imageWidth);
		// 2.5dp on the left and right is truncated to whole pixels, so it becomes 7px at density
		// 3.
		imgParams.setMargins((int)(2.5 * MyApplication.getInstance().getDensity()), 
				0, (int)(2.5 * MyApplication.getInstance().getDensity()), 0);
		
		mRoundedImageViews = new RoundedImageView[mImageViewIds.length];
		for (int i = 0; i < mImageViewIds.length; i++) {
			mRoundedImageViews[i] = (RoundedImageView) view
					.findViewById(mImageViewIds[i]);
			mRoundedImageViews[i].setLayoutParams(imgParams);
		}
		
		mScoreText = (TextView) view.findViewById(R.id.score_text);
		mCountDownText = (TextView) view.findViewById(R.id.count_down_text);
		mStartCountDownImg = (ImageView) view.findViewById(R.id.start_count_down_img);
		mAddTangsengTxt = (TextView) view.findViewById(R.id.add_tangseng_text);
		mDemonLin = (LinearLayout) view.findViewById(R.id.demon_lin);
		mDemonCountTxt = (TextView) view.findViewById(R.id.demon_count_txt);
		
		mDemonLin.setOnClickListener(this);
		
		// The start countdown lasts 4 seconds with 1-second ticks; its onFinish hides the image
		// and calls showGameStart.
		mTimeCount = new TimeCount(4000, 1000, true);
		mTimeCount.start();
		
		((GameWesternOdysseyFragmentActivity) getActivity()).setResponseListener(this);
		
		// mDemonCount starts at 0, so this hides the demon panel until the first full round of 20
		// shows.
		refreshDemonView();
		
		return view;
	}
	
	private void showGameStart() {
		// The round timer lasts 21 seconds, so the ticks display about 20 down to 1; onFinish
		// shows 00 and sends MSG_SHOW_POINT_RESULT.
		mTimeCount = new TimeCount(21000, 1000, false);
		mTimeCount.start();
		Thread mThread = new Thread(mRandomRunable);
		mThread.start();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		MyLog.d(GameWesternOdysseyStartFragment.class, "onActivityCreated");
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		MyLog.d(GameWesternOdysseyStartFragment.class, "onStart");
		super.onStart();
	}

	@Override
	public void onResume() {
		MyLog.d(GameWesternOdysseyStartFragment.class, "onResume");
		super.onResume();
		MobclickAgent.onPageStart("WirelessSongNewFragment");
	}

	@Override
	public void onPause() {
		MyLog.d(GameWesternOdysseyStartFragment.class, "onPause");
		super.onPause();
		MobclickAgent.onPageEnd("WirelessSongNewFragment");
	}

	@Override
	public void onStop() {
		MyLog.d(GameWesternOdysseyStartFragment.class, "onStop");
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		MyLog.d(GameWesternOdysseyStartFragment.class, "onDestroyView");
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		MyLog.d(GameWesternOdysseyStartFragment.class, "onDestroy");
		// Stops the generator loop, drops any pending show and timeout runnables, and stops the
		// timer, so nothing keeps posting into views after the fragment is gone.
		mIsRun = false;
		mHandler.removeCallbacksAndMessages(null);
		if (mTimeCount != null) {
			mTimeCount.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		MyLog.d(GameWesternOdysseyStartFragment.class, "onDetach");
		super.onDetach();
	}
	
	private void refreshDemonView() {
		if (mDemonCount > 0) {
			mDemonLin.setVisibility(View.VISIBLE);
			mDemonCountTxt.setText(mDemonCount + "");
		} else {
			mDemonLin.setVisibility(View.GONE);
		}
	}
	
	private void showCountDownTime(int time) {
		MyLog.d(getClass(), "time" + time);
		// Pads to two digits, so 5 shows as "05" and 12 as "12".
		if (time < 10) {
			mCountDownText.setText("0" + time);
		} else {
			mCountDownText.setText(time + "");
		}
	}
	
	private void showStartCountDownImg(int time) {
		// 3、2、1 各有一张图；计时器开始时（4）和较新的系统上结束前（0）也会回调，这两次不换图
		if (time < 1 || time > mStartCountImageIds.length) {
			return;
		}
		mStartCountDownImg.setImageResource(mStartCountImageIds[time - 1]);
		mStartCountDownImg.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Picks TANG_NUM distinct show indices from 0 to 18 for the coming round of 20 shows. The
	 * do-while redraws on duplicates, so it only ends while TANG_NUM is at most 19. The lock is
	 * the one the UI thread holds while it reads and removes entries.
	 */
	private void randomGenerateTangImg() {
		synchronized (randomTangImageViewPosition) {
			randomTangImageViewPosition.clear();
			
			Random rng = new Random();
			for (int i=0; i<TANG_NUM; i++) {
				Integer next;
				do {
					next = rng.nextInt(19);
				} while (randomTangImageViewPosition.contains(next));
				randomTangImageViewPosition.add(next);
				
			}
		}
	}
	
	/**
	 * Sends the score as a string under type 4, function "5", and only when the socket service
	 * exists. The activity's handler is set as the listener first, so the reply goes to the
	 * activity.
	 */
	private void sendScoreWesternOdysseyGameRequest() {
		RequestMessageInfo messageInfo = new RequestMessageInfo();
		messageInfo.setmType(4);
		messageInfo.setFunction("5");
		HashMap<String, Object> contentMap = new HashMap<String, Object>();
		contentMap.put("score", mScore + "");
		messageInfo.setContentMap(contentMap);
		
		if (SocketInternetServiceHelper.getInstance(mContext)
				.mSocketService != null) {
			SocketInternetServiceHelper.getInstance(mContext)
					.replaceHelpListener(((GameWesternOdysseyFragmentActivity) getActivity()).mStaticHandler);
			SocketInternetServiceHelper
					.getInstance(mContext)
					.mSocketService
					.sendRequestMessageInfo(messageInfo.getJsonString());
		}
	}
	
	/**
	 * Same request shape as the score request, but with function "6" and no content map.
	 */
	private void sendDemonWesternOdysseyGameRequest() {
		RequestMessageInfo messageInfo = new RequestMessageInfo();
		messageInfo.setmType(4);
		messageInfo.setFunction("6");
		
		if (SocketInternetServiceHelper.getInstance(mContext)
				.mSocketService != null) {
			SocketInternetServiceHelper.getInstance(mContext)
					.replaceHelpListener(((GameWesternOdysseyFragmentActivity) getActivity()).mStaticHandler);
			SocketInternetServiceHelper
					.getInstance(mContext)
					.mSocketService
					.sendRequestMessageInfo(messageInfo.getJsonString());
		}
	}
	
	/**
	 * One timer class serves both phases; isStart chooses between the start-image handling and the
	 * round-clock handling.
	 */
	class TimeCount extends CountDownTimer {
		/**
		 * 是否是启动倒数计时
		 */
		private boolean isStart;
		
		public TimeCount(long millisInFuture, long countDownInterval,
				boolean start) {
			super(millisInFuture, countDownInterval);
			isStart = start;
		}

		@Override
		public void onFinish() { 
			if (isStart) {
				mStartCountDownImg.setVisibility(View.GONE);
				showGameStart();
			} else {
				showCountDownTime(0);
				
				sendMessage(MSG_SHOW_POINT_RESULT, null);
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			if (isStart) {
				// Integer division truncates, so 2999 ms left shows the image for 2.
				showStartCountDownImg((int)(millisUntilFinished / 1000));
			} else {
				showCountDownTime((int)(millisUntilFinished / 1000));
			}
		}
	}
	
	/**
	 * 向Handler发送信息
	 */
	private void sendMessage(int what, Object obj) {
		// A null obj sends an empty message; only MSG_ADDED_TANGSENG carries a payload, the added
		// name.
		if (obj != null) {
			Message message = new Message();
			message.what = what;
			message.obj = obj;
			mHandler.sendMessage(message);
		} else {
			mHandler.sendEmptyMessage(what);
		}
	}
	
	/**
	 * The generator thread posts every show and timeout through this handler, so all view changes
	 * run on the handler's thread and not on the generator thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			// Round time ran out: send the score, stop the loop and timer, then open the result
			// fragment with the score. MSG_SHOW_POINT_RESULT_WAIT_OTHER does the same but opens
			// the wait-for-others result, used when the Tang picture was tapped.
			case MSG_SHOW_POINT_RESULT:
				sendScoreWesternOdysseyGameRequest();
				mIsRun = false;
				mTimeCount.cancel();
				
				Bundle args = new Bundle();  
				args.putInt("score", mScore); 
				GameWesternOdysseyPointResultFragment mGameWesternOdysseyPointResultFragment = 
						new GameWesternOdysseyPointResultFragment();
				mGameWesternOdysseyPointResultFragment.setArguments(args);
				((GameWesternOdysseyFragmentActivity) getActivity())
					.replaceFragment(mGameWesternOdysseyPointResultFragment);
				
				break;
			case MSG_SHOW_POINT_RESULT_WAIT_OTHER:
				sendScoreWesternOdysseyGameRequest();
				mIsRun = false;
				mTimeCount.cancel();
				
				Bundle argument = new Bundle();  
				argument.putInt("score", mScore); 
				GameWesternOdysseyPointResultWaitOtherFragment mGameWesternOdysseyPointResultWaitOtherFragment = 
						new GameWesternOdysseyPointResultWaitOtherFragment();
				mGameWesternOdysseyPointResultWaitOtherFragment.setArguments(argument);
				((GameWesternOdysseyFragmentActivity) getActivity())
					.replaceFragment(mGameWesternOdysseyPointResultWaitOtherFragment);
				
				break;
			case MSG_ADDED_TANGSENG:
				mAddTangsengTxt.setText(String.format(mContext.getString(R.string.game_western_odyssey_add_tangseng_format), (String) msg.obj));
				mAddTangsengTxt.setVisibility(View.VISIBLE);
				// The larger count only takes effect when randomGenerateTangImg next runs, at the
				// start of the next 20-show round.
				TANG_NUM++;
				break;
			}
		};
	};
	
	/**
	 * Volatile because the UI thread clears it while the generator thread polls it.
	 */
	private volatile boolean mIsRun = true;
	/**
	 * Show index within the current 20-show round, advanced only by the generator thread.
	 */
	int position = 0;
	Runnable mRandomRunable = new Runnable() {
		
		@Override
		public void run() {
			
			Random rng = new Random();
			// Draws cells repeatedly without pausing; a draw counts only when the cell is free and
			// fewer than MAX_SINGERS pictures are up.
			while (mIsRun) {
				final Integer next = rng.nextInt(9);
				
				if ((!generatedImageViewPosition.contains(next)) && 
						(generatedImageViewPosition.size() < MAX_SINGERS)) {
					
					// Each round of 20 shows gets a fresh set of Tang indices.
					if (position == 0) {
						randomGenerateTangImg();
					}
					synchronized (generatedImageViewPosition) {
						generatedImageViewPosition.add(next);
					}
					
					// The index is captured before the increment; when position reaches 20 it
					// wraps to 0 and one demon is earned. For example, show 19 gives index 19,
					// then position goes 20 to 0 and mDemonCount goes up by 1.
					final int index = position++;
					if (position == 20) {
						mDemonCount++;
						position = 0;
					}
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
                            final RoundedImageView iv = mRoundedImageViews[next];
                            // Counts the shows per cell, so the delayed timeout clears the picture
                            // only when no later show has reused this cell.
                            final int showId = ++mShowIds[next];
                            Integer i =  0;
                            if(mDemonCount > 0){
                                refreshDemonView();
                            }
							synchronized (randomTangImageViewPosition) {
								// A matched index is removed once used, so each chosen index
								// produces at most one Tang picture per round.
								if(randomTangImageViewPosition.contains(index)) {
									MyLog.d(getClass(), "index:" + index + ", randomTangImageViewPosition[0]" + randomTangImageViewPosition.get(randomTangImageViewPosition.indexOf(index)));
									i = 9;
									iv.setTang(true);
									randomTangImageViewPosition.remove(randomTangImageViewPosition.indexOf(index));
								} else {
									i = rng.nextInt(9);
									iv.setTang(false);
								}
							}
							iv.setImageResource(mRandomImages[i]);
							iv.setmIsClickable(true);
							
							iv.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									RoundedImageView ro = ((RoundedImageView)v);
									// Dropping the listener and clickability right away means a
									// second tap on the same picture does nothing.
									ro.setOnClickListener(null);
									ro.setmIsClickable(false);
									ro.setImageResource(R.drawable.game_western_odyssey_default_avatar);
									// Tapping the Tang picture ends the round at once and clears
									// the Tang flag so the cell reads as ordinary.
									if (ro.isTang()) {
										mIsRun = false;
										ro.setTang(false);
										sendMessage(MSG_SHOW_POINT_RESULT_WAIT_OTHER, null);
									} else {
										synchronized (generatedImageViewPosition) {
											// A point is scored only if the cell is still listed
											// as shown; if the timeout has already removed it, the
											// tap scores nothing. next is an Integer, so remove
											// takes the element itself, not an index.
											if(generatedImageViewPosition.contains(next)) {
												mScore++;
												generatedImageViewPosition.remove(next);
											}
										}
										// Thresholds are tested for equality and the score rises
										// one at a time, so each is applied once. nextInt(1)
										// always returns 0, so the 40 step gives 5 pictures.
										if (mScore == 30) {
											MAX_SINGERS = 4;
											TIME_OUT = 1000;
										} else if (mScore == 40) {
											MAX_SINGERS = 5 + new Random().nextInt(1);
											TIME_OUT = 800;
										} else if (mScore == 55) {
											MAX_SINGERS = 6;
											TIME_OUT = 700;
										}
										// Scores below 10 use the second format string.
										if (mScore < 10) {
											mScoreText.setText(String.format(mContext.getString(R.string.game_werstern_odyssey_score_format2), mScore));
										} else {
											mScoreText.setText(String.format(mContext.getString(R.string.game_werstern_odyssey_score_format), mScore));
										}
									}
								}
							});
							
							// TIME_OUT is read when this runnable is posted, so a speed-up applies
							// only to pictures shown afterwards.
							mHandler.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									if(generatedImageViewPosition.contains(next) && mShowIds[next] == showId) {
										iv.setTang(false);
										iv.setOnClickListener(null);
										iv.setmIsClickable(false);
										iv.setImageResource(R.drawable.game_western_odyssey_default_avatar);
										generatedImageViewPosition.remove(next);
									}
								}
							}, TIME_OUT);
						}
					});
					
				}
			}
		}
	};

	@Override
	public void reponseObject(Object obj) {
		// Only function 13 is handled; it reads the "name" field and, when the name is non-empty,
		// posts MSG_ADDED_TANGSENG. Parse failures are printed and the message is then ignored.
		String message = (String) obj;
		MyLog.d(getClass(), "message");
		String function = null;
		try {
			function = JsonParser.toParserGameOpearateFunction(message);
		} catch (Exception e) {
			e.printStackTrace();
		}
		MyLog.d(getClass(), "function:" + function);
		if (!TextUtils.isEmpty(function) && Utils.isNumeric(function)) {
			switch (Integer.valueOf(function)) {
			case 13:
				try {
					String demonName = JsonParser.toParserGameContentStringTag(message, "name");
					
					if (!TextUtils.isEmpty(demonName)) {
						sendMessage(MSG_ADDED_TANGSENG, demonName);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Spends one demon: the count goes down, the panel hides when the count reaches 0, and
		// function 6 is sent to the server.
		case R.id.demon_lin:
			mDemonCount--;
			refreshDemonView();
			sendDemonWesternOdysseyGameRequest();
			break;
		}
	}
}
