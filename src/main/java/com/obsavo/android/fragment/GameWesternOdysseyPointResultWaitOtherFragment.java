/*
 * Shows the player's score as three digit images while a ten-second countdown, updated once a
 * second, fills a waiting text. The score comes from the "score" argument and is split into
 * digits, with the hundreds image hidden below 100. The timer starts when the view is built and is
 * cancelled in onDestroy, and page tracking starts on resume and ends on pause.
 */
package com.obsavo.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsavo.android.R;
import com.obsavo.android.common.util.MyLog;
import com.umeng.analytics.MobclickAgent;

public class GameWesternOdysseyPointResultWaitOtherFragment extends BaseFragment
		implements View.OnClickListener {

	private Context mContext;
	private TextView mWaitCountDownText;
	private ImageView mUnitPointImg;
	private ImageView mDecadePointImg;
	private ImageView mHundredsPointImg;
	private int mScore;
	/**
	 * Created and started in onCreateView, and cancelled in onDestroy so no further ticks reach
	 * the text view.
	 */
	private WaitTimeCount mTimeCount;
	
	/**
	 * The index equals the digit shown, so each entry must stay in order from 0 to 9.
	 */
	private int[] mPointDrawbleIds = {
		R.drawable.pic_number_0,
		R.drawable.pic_number_1,
		R.drawable.pic_number_2,
		R.drawable.pic_number_3,
		R.drawable.pic_number_4,
		R.drawable.pic_number_5,
		R.drawable.pic_number_6,
		R.drawable.pic_number_7,
		R.drawable.pic_number_8,
		R.drawable.pic_number_9};

	@Override
	public void onAttach(Activity activity) {
		MyLog.d(GameWesternOdysseyPointResultWaitOtherFragment.class, "onAttach");
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		MyLog.d(GameWesternOdysseyPointResultWaitOtherFragment.class, "onCreate");
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		MyLog.d(GameWesternOdysseyPointResultWaitOtherFragment.class, "onCreateView");
		mContext = getActivity();
		// Bundle.getInt gives 0 when the key is missing, so the view would then show a score of 0.
		mScore = getArguments().getInt("score");
		View view = inflater.inflate(
				R.layout.fragment_game_western_odyssey_point_result_wait_other, container, false);
		mWaitCountDownText = (TextView) view.findViewById(R.id.wait_count_down_text);
		mUnitPointImg = (ImageView) view.findViewById(R.id.point_unit_img);
		mDecadePointImg = (ImageView) view.findViewById(R.id.point_decade_img);
		mHundredsPointImg = (ImageView) view.findViewById(R.id.point_hundreds_img);
		initPointView();
		// Ten seconds in total with a tick every second, so the text counts down through whole
		// seconds.
		mTimeCount = new WaitTimeCount(10 * 1000, 1 * 1000);
		mTimeCount.start();
		return view;
	}

	/**
	 * Splits the score into decimal digits, for example 305 gives hundreds 3, decade 0 and unit 5.
	 * Each digit indexes the ten-entry array, so the score must be between 0 and 999.
	 */
	private void initPointView() {
		int hundreds = mScore / 100;
		int unit = mScore % 10;
		int decade = (mScore / 10) % 10;
		mHundredsPointImg.setImageResource(mPointDrawbleIds[hundreds]);
		mDecadePointImg.setImageResource(mPointDrawbleIds[decade]);
		mUnitPointImg.setImageResource(mPointDrawbleIds[unit]);
		if (mScore >= 100) {
			mHundredsPointImg.setVisibility(View.VISIBLE);
		} else {
			mHundredsPointImg.setVisibility(View.GONE);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		MyLog.d(GameWesternOdysseyPointResultWaitOtherFragment.class, "onActivityCreated");
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		MyLog.d(GameWesternOdysseyPointResultWaitOtherFragment.class, "onStart");
		super.onStart();
	}

	@Override
	public void onResume() {
		MyLog.d(GameWesternOdysseyPointResultWaitOtherFragment.class, "onResume");
		super.onResume();
		// Paired with onPageEnd in onPause, so every start of the page is matched by an end.
		MobclickAgent.onPageStart("WirelessSongNewFragment");
	}

	@Override
	public void onPause() {
		MyLog.d(GameWesternOdysseyPointResultWaitOtherFragment.class, "onPause");
		super.onPause();
		MobclickAgent.onPageEnd("WirelessSongNewFragment");
	}

	@Override
	public void onStop() {
		MyLog.d(GameWesternOdysseyPointResultWaitOtherFragment.class, "onStop");
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		MyLog.d(GameWesternOdysseyPointResultWaitOtherFragment.class, "onDestroyView");
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		MyLog.d(GameWesternOdysseyPointResultWaitOtherFragment.class, "onDestroy");
		// Stops the countdown so it cannot call back into the text view after the fragment is
		// gone.
		if (mTimeCount != null) {
			mTimeCount.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		MyLog.d(GameWesternOdysseyPointResultWaitOtherFragment.class, "onDetach");
		super.onDetach();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
	
	/**
	 * An inner class, so its callbacks read the fragment's mContext and mWaitCountDownText, which
	 * onCreateView sets before the timer starts.
	 */
	class WaitTimeCount extends CountDownTimer {
		public WaitTimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Sets 0 explicitly, because the tick values are truncated and the last tick can come
			// before zero is reached.
			mWaitCountDownText.setText(String.format(mContext.getString(R.string.game_western_odyssey_score_wait_other_count_down_format), 0));
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Integer division truncates, so 9,400 ms left shows 9 and 999 ms shows 0.
			mWaitCountDownText.setText(String.format(mContext.getString(R.string.game_western_odyssey_score_wait_other_count_down_format), (int)(millisUntilFinished/1000)));
		}
	}

}
