/*
 * Lets a user change their password. The commit button runs four input checks in order and posts
 * the old and new passwords asynchronously only when all of them pass. The HTTP layer hands the
 * reply to parse, which turns a reply carrying an "error" field into null and stores that text in
 * mErrMsg. onSuccess and onFail then post a code to mHandler, which either clears stored user data
 * and opens the login screen, or dismisses the loading dialog and shows a failure toast.
 */
package com.obsavo.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.obsavo.android.R;
import com.obsavo.android.common.util.JsonParser;
import com.obsavo.android.common.util.MyLog;
import com.obsavo.android.common.util.PreferencesUtils;
import com.obsavo.android.common.util.Utils;
import com.obsavo.android.network.http.AsyncHttpPost;
import com.obsavo.android.network.http.ParseCallback;
import com.obsavo.android.network.http.ResultCallback;

import java.util.HashMap;

import org.json.JSONObject;

public class ModifyPasswordActivity extends BaseActivity implements View.OnClickListener, ResultCallback, ParseCallback{
	
	public static final int MODIFY_PASSWORD_RESULT_OK = 105;             //修改密码成功跳转到登陆界面
	
	/**
	 * Message codes posted from the HTTP callbacks to mHandler; its switch maps each code to the
	 * success or failure path.
	 */
	private static final int MSG_MODIFY_PASSWORD_SUCCESS = 0;
	private static final int MSG_MODIFY_PASSWORD_FAILED  = 1;
	
	private TextView mTitleTxt;                       //标题
	private EditText mCurrentPasswordEdit;            //输入当前密码
	private EditText mNewPasswordEdit;                //输入新密码
	private EditText mConfirmPasswordEdit;            //输入确认新密码
	private Button   mCommitBtn;                      //提交按钮
	private Context  mContext;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_modify_password;
	}

	@Override
	protected void setupView() {
		ImageButton backBtn = (ImageButton) findViewById(R.id.ktv_title_back_btn);
    	backBtn.setOnClickListener(new View.OnClickListener() {			
    		@Override
			public void onClick(View v) {
    			finish();
			}
		});
    	mTitleTxt = (TextView)findViewById(R.id.ktv_title_txt);
    	mCurrentPasswordEdit = (EditText)findViewById(R.id.current_password_edittxt);
    	mNewPasswordEdit     = (EditText)findViewById(R.id.new_password_edittxt);
    	mConfirmPasswordEdit = (EditText)findViewById(R.id.confirm_new_password_edittxt);
    	mCommitBtn           = (Button)findViewById(R.id.commit_btn);
	}

	@Override
	protected void initializedData() {
		// Set before the commit listener is registered, so a click never reaches the checks or
		// showToast with a null context.
		mContext = this;
		mCommitBtn.setOnClickListener(this);
		mTitleTxt.setText(getString(R.string.title_modify_password));          //设置标题		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commit_btn:                //提交
			// The && chain stops at the first failing check, so each tap shows at most one toast,
			// and the request is sent only when all four checks pass.
			if(checkCurrentPassword() && checkNewPassword() && checkConfirmPassword() && checkNewPasswordMatch()){
				sendModifyPasswordHttpPost();
			}
			break;
		default:
			break;
		}
	}
	
	//验证当前密码
	private boolean checkCurrentPassword(){
		boolean rs = false;
		String currentPassword = mCurrentPasswordEdit.getText().toString();
		if(TextUtils.isEmpty(currentPassword)){
			showToast(getString(R.string.prompt_current_password_is_empty));
		}else if(TextUtils.isEmpty(currentPassword)){
			showToast(getString(R.string.prompt_current_password_is_empty));
		}else{
			// The typed password is hashed with the saved value as the second argument, and the
			// result is compared against that saved value. A mismatch rejects the input before any
			// network call.
			String saved = PreferencesUtils.getUserData(mContext, "key_current_password");
			if(!saved.equals(PreferencesUtils.hashPassword(currentPassword, saved))){
				showToast(getString(R.string.prompt_current_password_is_not_match));
			}else{
				rs = true;
			}
			
		}
		return rs;
	}
	
	//验证新密码是否为空
	private boolean checkNewPassword(){
		boolean rs = true;
		
		String newPassword = mNewPasswordEdit.getText().toString();
		if(TextUtils.isEmpty(newPassword)){
			showToast(getString(R.string.prompt_new_password_is_empty));
			rs = false;
		}
		return rs;
	}
	
	//验证确认新密码是否为空
	private boolean checkConfirmPassword(){
		boolean rs = true;
		String confirmPassword = mConfirmPasswordEdit.getText().toString();
		if(TextUtils.isEmpty(confirmPassword)){
			showToast(getString(R.string.prompt_confirm_new_password_is_empty));			
			rs = false;
		}
		return rs;
	}
	
	//验证新密码和确认新密码是否相匹配
	private boolean checkNewPasswordMatch(){
		boolean rs = false;
		// This runs before the confirm comparison. With current "abc" and new "abc", the user is
		// told the new password cannot equal the old one even if confirm is also "abc". With new
		// "x" and confirm "y", the mismatch toast shows instead.
		if((mCurrentPasswordEdit.getText().toString().equals(mNewPasswordEdit.getText().toString()))){
			showToast(mContext.getString(R.string.prompt_new_password_can_not_equal_old_password));   //两次密码相同时提示
		}else 
			if(mNewPasswordEdit.getText().toString().equals(mConfirmPasswordEdit.getText().toString())){
			rs = true;				
		}else{
			showToast(getString(R.string.prompt_new_password_is_not_match));
		}
		return rs;
	}
	
	private void showToast(String toast){
    	Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
    }
	
	private void sendModifyPasswordHttpPost(){
		// With no network available, nothing happens: no dialog, no toast and no request.
		if(Utils.IsNetworkAvailable(mContext)){
			showLoadingDialog(null);
			HashMap<String, String> parameter = new HashMap<String, String>();
			parameter.put("oldpassword", mCurrentPasswordEdit.getText().toString());   //旧密码
			// The confirm field is sent as the new password; the checks have already required it
			// to equal the new-password field.
			parameter.put("password", mConfirmPasswordEdit.getText().toString());      //新密码
			
			AsyncHttpPost  httpPost = null;
			try {
    			httpPost = new AsyncHttpPost("https://testapi.karaoke.example/users/changepassword/v3", parameter, ModifyPasswordActivity.this, ModifyPasswordActivity.this);
    		} catch (Exception e) {
    		}
			executeAuthorAsyncHttpPost(httpPost);
		}
	}

	@Override
	public Object parse(String str) {
		MyLog.d(getClass(), "str:"+str);
		if(!TextUtils.isEmpty(str)){
			try{
				JSONObject jsonObject = new JSONObject(str);
                String error = JsonParser.jsonToString(jsonObject, "error");            //获取接口错误信息
                if(!TextUtils.isEmpty(error)){
                	mErrMsg = error;
                	str = null;
                }
			}catch(Exception e){
			}
		}
		return str;
	}

	@Override
	public void onSuccess(Object message) {
		// Non-null means parse found no error. Null forwards mErrMsg, and if that is null the
		// handler shows the generic failure text.
		if(message != null){
			sendMessage(MSG_MODIFY_PASSWORD_SUCCESS, null);
		}else{
			sendMessage(MSG_MODIFY_PASSWORD_FAILED, mErrMsg);
		}
	}

	@Override
	public void onFail(int errCode) {
		// Passes no text, so the handler falls back to the generic failure string.
		sendMessage(MSG_MODIFY_PASSWORD_FAILED, null);
	}
	
	/**
	 * Created during field initialisation, so it is bound to the looper of the thread constructing
	 * the activity; the dialog, toast and navigation work from the callbacks runs there.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_MODIFY_PASSWORD_SUCCESS:
				dismissLoadingDialog();
				// Stored user data is cleared before the login screen opens, so the user must sign
				// in again.
				PreferencesUtils.clearUserData(mContext);   //清空用户信息
				showToast(getString(R.string.prompt_modify_password_success));       //提示修改成功
				Intent intent = new Intent();
				intent.setClass(ModifyPasswordActivity.this, LoginActivity.class);   //跳转到登陆界面
				startActivity(intent);               
				finish();                            //关闭
				break;
			case MSG_MODIFY_PASSWORD_FAILED:
				dismissLoadingDialog();
				String error = (String)msg.obj;
				if(! TextUtils.isEmpty(error)){
					showToast(error);    //提示接口错误信息
				}else{
					showToast(getString(R.string.prompt_modify_password_faild));    //提示修改失败
				}
			}
		}
	};
	/**
	 * A null obj becomes an empty message, whose obj the handler reads as null and so shows the
	 * generic failure text.
	 */
	private void sendMessage(int index, Object obj){
		if(obj != null){
			Message msg = new Message();
			msg.what = index;
			msg.obj = obj;
			mHandler.sendMessage(msg);
		}else{
			mHandler.sendEmptyMessage(index);
		}
	}

}
