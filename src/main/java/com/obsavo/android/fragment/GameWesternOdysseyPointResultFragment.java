/*
 * Shows a game score taken from the "score" argument, both as formatted text and as three digit
 * images. The hundreds image is hidden for scores below 100, and page tracking starts on resume
 * and ends on pause.
 */
package com.obsavo.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsavo.android.R;
import com.obsavo.android.common.util.MyLog;
import com.umeng.analytics.MobclickAgent;

public class GameWesternOdysseyPointResultFragment extends BaseFragment
		implements View.OnClickListener {

	private Context mContext;
	private TextView mPointResultText;
	private ImageView mUnitPointImg;
	private ImageView mDecadePointImg;
	private ImageView mHundredsPointImg;
	private int mScore;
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
		MyLog.d(GameWesternOdysseyPointResultFragment.class, "onAttach");
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		MyLog.d(GameWesternOdysseyPointResultFragment.class, "onCreate");
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		MyLog.d(GameWesternOdysseyPointResultFragment.class, "onCreateView");
		mContext = getActivity();
		// Bundle.getInt gives 0 when the key is missing, so the view would then show a score of 0.
		mScore = getArguments().getInt("score");
		View view = inflater.inflate(
				R.layout.fragment_game_western_odyssey_point_result, container, false);
		mPointResultText = (TextView) view.findViewById(R.id.point_text);
		mPointResultText.setText(String.format(mContext.getString(R.string.game_western_odyssey_score_point_result_tips_format), mScore));
		mUnitPointImg = (ImageView) view.findViewById(R.id.point_unit_img);
		mDecadePointImg = (ImageView) view.findViewById(R.id.point_decade_img);
		mHundredsPointImg = (ImageView) view.findViewById(R.id.point_hundreds_img);
		initPointView();
		return view;
	}

	/**
	 * Splits the score into decimal digits, for example 257 gives hundreds 2, decade 5 and unit 7.
	 * Each digit indexes the ten-entry array, so the score must be between 0 and 999, or the index
	 * goes out of range.
	 */
	private void initPointView() {
		int hundreds = mScore / 100;
		int unit = mScore % 10;
		int decade = (mScore / 10) % 10;
		mHundredsPointImg.setImageResource(mPointDrawbleIds[hundreds]);
		mDecadePointImg.setImageResource(mPointDrawbleIds[decade]);
		mUnitPointImg.setImageResource(mPointDrawbleIds[unit]);
		// For a score such as 42 the hundreds digit is 0 and is hidden, so the screen shows only
		// the 4 and the 2.
		if (mScore >= 100) {
			mHundredsPointImg.setVisibility(View.VISIBLE);
		} else {
			mHundredsPointImg.setVisibility(View.GONE);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		MyLog.d(GameWesternOdysseyPointResultFragment.class, "onActivityCreated");
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		MyLog.d(GameWesternOdysseyPointResultFragment.class, "onStart");
		super.onStart();
	}

	@Override
	public void onResume() {
		MyLog.d(GameWesternOdysseyPointResultFragment.class, "onResume");
		super.onResume();
		// Paired with onPageEnd in onPause, so every start of the page is matched by an end.
		MobclickAgent.onPageStart("WirelessSongNewFragment");
	}

	@Override
	public void onPause() {
		MyLog.d(GameWesternOdysseyPointResultFragment.class, "onPause");
		super.onPause();
		MobclickAgent.onPageEnd("WirelessSongNewFragment");
	}

	@Override
	public void onStop() {
		MyLog.d(GameWesternOdysseyPointResultFragment.class, "onStop");
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		MyLog.d(GameWesternOdysseyPointResultFragment.class, "onDestroyView");
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		MyLog.d(GameWesternOdysseyPointResultFragment.class, "onDestroy");
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		MyLog.d(GameWesternOdysseyPointResultFragment.class, "onDetach");
		super.onDetach();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}


}
