/*
 * Shows a static explanatory screen whose only control, the knowBtn image button, closes it.
 */
package com.obsavo.android.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;

import com.obsavo.android.R;

public class STBBindIntroduceActivity extends BaseActivity {

	private ImageButton mKnowBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_stb_bind_introduce;
	}

	@Override
	protected void setupView() {
		mKnowBtn = (ImageButton) findViewById(R.id.knowBtn);
	}

	@Override
	protected void initializedData() {
		// Tapping the button only finishes the activity and returns to the screen that launched
		// it.
		mKnowBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
