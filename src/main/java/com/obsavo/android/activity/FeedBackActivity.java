/*
 * Collects feedback text and posts it to the feedback endpoint with a fixed source value, showing
 * a loading dialog while the request runs. The result callbacks only post a message id to
 * mHandler, which closes the dialog, toasts the outcome and, on success, closes the screen.
 * getLayoutId sets mContext, so it must run before setupView, which reads it.
 */
package com.obsavo.android.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.obsavo.android.R;
import com.obsavo.android.common.util.MyLog;
import com.obsavo.android.common.util.Utils;
import com.obsavo.android.network.http.AsyncHttpPost;
import com.obsavo.android.network.http.ParseCallback;
import com.obsavo.android.network.http.ResultCallback;

import java.util.HashMap;

/** 意见反馈页面 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener,
		ParseCallback, ResultCallback {
	private final static int MSG_SEND_FEEDBACK_SUCCESS = 0;
	private final static int MSG_SEND_FEEDBACK_FAILED = 1;

	private Context mContext;

	// 反馈内容框
	private EditText mFeedbackEdit;

	/**
	 * Created on the activity's thread, so the dialog and toasts are handled there even when the
	 * callbacks arrive from elsewhere.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_SEND_FEEDBACK_SUCCESS:
				dismissLoadingDialog();
				showToast(mContext.getString(R.string.prompt_feedback_success));
				// The screen closes only on success; after a failure the text stays so the user
				// can send it again.
				finish();

				break;
			case MSG_SEND_FEEDBACK_FAILED:
				dismissLoadingDialog();
				showToast(mContext.getString(R.string.prompt_feedback_failed));
				break;
			}

		};
	};

	@Override
	protected int getLayoutId() {
		mContext = this;
		return R.layout.activity_feedback;
	}

	@Override
	protected void setupView() {
		TextView titleSaveTxt = (TextView) findViewById(R.id.ktv_title_save_txt);
		titleSaveTxt.setText(mContext.getString(R.string.title_send));
		titleSaveTxt.setVisibility(View.VISIBLE);
		titleSaveTxt.setOnClickListener(this);

		ImageButton backBtn = (ImageButton) findViewById(R.id.ktv_title_back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView titleTxt = (TextView) findViewById(R.id.ktv_title_txt);
		titleTxt.setText(mContext.getText(R.string.title_feedback));

		mFeedbackEdit = (EditText) findViewById(R.id.feedback_content_edittxt);
	}

	@Override
	protected void initializedData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ktv_title_save_txt:
			// Sending is blocked when the text is empty; whitespace-only text passes, because
			// isEmpty checks only the length.
			if (checkFeedbackContent()) {
				sendFeedbackHttpPost();
			}
			break;
		}
	}

	private boolean checkFeedbackContent() {
		boolean isCanSend = true;
		if (TextUtils.isEmpty(mFeedbackEdit.getText().toString())) {
			showToast(mContext.getString(R.string.prompt_feedback_content_is_empty));
			isCanSend = false;
		}
		return isCanSend;
	}

	private void sendFeedbackHttpPost() {
		// Without a network nothing is sent and no message is shown.
		if (Utils.IsNetworkAvailable(mContext)) {
			showLoadingDialog(null);
			HashMap<String, String> parameter = new HashMap<String, String>();
			parameter.put("description", mFeedbackEdit.getText().toString());
			parameter.put("source", "android");

			// The post goes through executeAuthorAsyncHttpPost, with this activity as both parser
			// and result callback.
			AsyncHttpPost httpPost = new AsyncHttpPost("https://testapi.karaoke.example/users/feedback",
					parameter, this, this);
			executeAuthorAsyncHttpPost(httpPost);
		}
	}

	@Override
	public void onSuccess(Object oj) {
		sendMessage(MSG_SEND_FEEDBACK_SUCCESS, null);
	}

	@Override
	public void onFail(int errCode) {
		sendMessage(MSG_SEND_FEEDBACK_FAILED, null);
	}

	@Override
	public Object parse(String str) {
		MyLog.d(getClass(), "parse str:" + str);
		return str;
	}

	/**
	 * Both results carry no payload, so these calls always take the empty-message branch.
	 */
	private void sendMessage(int what, Object obj) {
		if (obj != null) {
			Message message = new Message();
			message.what = what;
			message.obj = obj;
			mHandler.sendMessage(message);
		} else {
			mHandler.sendEmptyMessage(what);
		}
	}

	private void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

}
