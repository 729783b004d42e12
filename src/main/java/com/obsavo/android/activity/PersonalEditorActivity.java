/*
 * Edits one field of a UserInfo passed in the "bundle" extra, with the field chosen by that
 * bundle's "edit_flag" value. initializedData picks the title, tips and hint for the flag and
 * shows only the matching editor: the single-line text field, the introduction field, the birthday
 * text with its date popup, or the hobby list. When the title back button or the hardware back key
 * is released, refreshUserInfo copies the edited value into mUserInfo. The updated object and the
 * flag are then returned with result code 110 before the activity finishes. Birthdays are held as
 * yyyyMMdd strings and hobbies as one comma-joined string.
 */
package com.obsavo.android.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.obsavo.android.R;
import com.obsavo.android.adapter.HobbyListAdapter;
import com.obsavo.android.common.custom.view.SetBirthdayTimePopupWindow;
import com.obsavo.android.common.structure.UserInfo;
import com.obsavo.android.common.util.MyLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class PersonalEditorActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Values of the "edit_flag" extra, each selecting one case in initializedData and
	 * refreshUserInfo. FLAG_EDIT_BIRTHDAY has no case in refreshUserInfo because the popup
	 * listener writes the birthday directly.
	 */
	public final static int FLAG_EDIT_NAME = 0;
	public final static int FLAG_EDIT_BIRTHDAY = 1;
	public final static int FLAG_EDIT_SIGNATURE = 2;
	public final static int FLAG_EDIT_HOBBY = 3;
	public final static int FLAG_EDIT_FAV_KTV = 4;
	public final static int FLAG_EDIT_FAV_SINGER = 5;
	public final static int FLAG_EDIT_FAV_SING = 6;
	public final static int FLAG_EDIT_OFTEN_HAUNT = 7;
	public final static int FLAG_EDIT_PERSON_INTRODUCE = 8;
	/*result code returned to the caller by the personal editor view*/
	public static final int RESULT_CODE_FROM_PRESONAL_EDITOR = 110;
	private TextView mTitleTxt;
	private TextView mTipsTxt;
	//for hobby
	private ListView mHobbyListView;
	private List<String> mHobbyList;
	private HobbyListAdapter mHobbyListAdapter;
	//for name , signature , fav ktv , fav singer , fav sing , often haunt
	private EditText mContentEdit;
	//for person's introduce 
	private EditText mPersonalIntroduceContentEditTxt;
	/**
	 * Assigned in getLayoutId, so its use in initializedData depends on getLayoutId having been
	 * called first.
	 */
	private Context mContext;
	private int mCurrentEditFlag;
	//user's information
	private UserInfo mUserInfo;
	private TextView mBirthdayTimeTxt;
	@Override
	protected int getLayoutId() {
		mContext = this;
		return R.layout.activity_personal_editor;
	}

	@Override
	protected void setupView() {
		
		final ImageButton backBtn = (ImageButton) findViewById(R.id.ktv_title_back_btn);
		backBtn.setOnClickListener(this);
		mTitleTxt = (TextView) findViewById(R.id.ktv_title_txt);
		mContentEdit =  (EditText) findViewById(R.id.content_edittxt);
		mTipsTxt = ( TextView ) findViewById(R.id.edit_tips_txt);
		
		mPersonalIntroduceContentEditTxt = (EditText) findViewById(R.id.personal_introduce_content_edittxt);
		mBirthdayTimeTxt = (TextView) findViewById(R.id.birthday_time_txt);
		
		mHobbyListView =  (ListView) findViewById(R.id.hobby_listview);
		
	}

	@Override
	protected void initializedData() {
		// The birthday text gets its listener for every flag but is only made visible in the
		// birthday case.
		mBirthdayTimeTxt.setOnClickListener(this);
		Intent intent = getIntent();
		// The caller must put a Bundle under the key "bundle" holding "edit_flag" and a serialized
		// "user_info". If that bundle is absent, getBundleExtra returns null and the next line
		// throws.
		Bundle bundle = intent.getBundleExtra("bundle");
		// Bundle.getInt returns 0 for a missing key, which selects the name case.
		mCurrentEditFlag = bundle.getInt("edit_flag");
		mUserInfo = (UserInfo) bundle.getSerializable("user_info");
		MyLog.d(getClass(), "mCurrentEditFlag:" + mCurrentEditFlag);
		//choose the title, tips and hint according to the flag
		String title = "";
		String tips = "";
		String hint = "";
		String editContent = "";
		switch (mCurrentEditFlag) {
		case FLAG_EDIT_NAME:
			title = mContext.getString(R.string.title_edit_name);
			hint = mContext.getString(R.string.name_edit_hint);
			tips = mContext.getString(R.string.name_edit_tips);
			if(!TextUtils.isEmpty(mUserInfo.nickname)){
				editContent = mUserInfo.nickname;
			}
			break;

		case FLAG_EDIT_BIRTHDAY:
			title = mContext.getString(R.string.title_edit_birthday);
			tips = mContext.getString(R.string.birthday_edit_tips);
			// No hint is set in this case, so the single-line field is hidden further down and
			// only the formatted birthday is shown.
			mBirthdayTimeTxt.setVisibility(View.VISIBLE);
			refreshBirthdayTime();
			break;

		case FLAG_EDIT_SIGNATURE:
			title = mContext.getString(R.string.title_edit_singature);
			hint = mContext.getString(R.string.signature_edit_hint);
			tips = mContext.getString(R.string.signature_edit_tips);
			if(!TextUtils.isEmpty(mUserInfo.signature)){
				editContent = mUserInfo.signature;
			}
			break;

		case FLAG_EDIT_HOBBY:
			title = mContext.getString(R.string.title_edit_hobby);
			tips = mContext.getString(R.string.hobby_edit_tips);
			// getHobbyList assigns a non-null list on every branch, so the adapter is always
			// created here. The adapter gets the same list instance that refreshUserInfo later
			// joins.
			getHobbyList();
			if(mHobbyList != null){
				mHobbyListAdapter = new HobbyListAdapter(mContext,mHobbyList);
			}
			mHobbyListView.setAdapter(mHobbyListAdapter);
			mHobbyListView.setVisibility(View.VISIBLE);
			break;

		case FLAG_EDIT_FAV_KTV:
			title = mContext.getString(R.string.title_edit_fav_ktv);
			hint = mContext.getString(R.string.fav_ktv_edit_hint);
			tips = mContext.getString(R.string.fav_ktv_edit_tips);
			if(!TextUtils.isEmpty(mUserInfo.fav_ktv)){
				editContent = mUserInfo.fav_ktv;
			}
			break;

		case FLAG_EDIT_FAV_SINGER:
			title = mContext.getString(R.string.title_edit_fav_singer);
			hint = mContext.getString(R.string.fav_singer_edit_hint);
			tips = mContext.getString(R.string.fav_singer_edit_tips);
			if(!TextUtils.isEmpty(mUserInfo.fav_singer)){
				editContent = mUserInfo.fav_singer;
			}
			break;

		case FLAG_EDIT_FAV_SING:
			title = mContext.getString(R.string.title_edit_fav_sing);
			hint = mContext.getString(R.string.fav_sing_edit_hint);
			tips = mContext.getString(R.string.fav_sing_edit_tips);
			if(!TextUtils.isEmpty(mUserInfo.fav_sing)){
				editContent = mUserInfo.fav_sing;
			}
			break;

		case FLAG_EDIT_OFTEN_HAUNT:
			title = mContext.getString(R.string.title_edit_often_haunt);
			hint = mContext.getString(R.string.often_haunt_edit_hint);
			tips = mContext.getString(R.string.often_haunt_edit_tips);
			if(!TextUtils.isEmpty(mUserInfo.often_haunt)){
				editContent = mUserInfo.often_haunt;
			}
			break;

		case FLAG_EDIT_PERSON_INTRODUCE:
			title = mContext.getString(R.string.title_edit_person_introduce);
			tips = mContext.getString(R.string.person_introduce_edit_tips);
			// This case uses the multi-line introduction field instead of mContentEdit and leaves
			// hint empty, so mContentEdit ends up hidden.
			mPersonalIntroduceContentEditTxt.setVisibility(View.VISIBLE);
			if(!TextUtils.isEmpty(mUserInfo.person_introduce)){
				mPersonalIntroduceContentEditTxt.setText(mUserInfo.person_introduce);
			}
			break;
		default:
			break;
		}
		
		mTitleTxt.setText( title);
		/*Note : the content editText is only shown when there is a hint,
		 * otherwise it is gone*/
		if(!TextUtils.isEmpty(hint)){
			mContentEdit.setHint( hint );
			mContentEdit.setVisibility( View.VISIBLE );
			if(!TextUtils.isEmpty(editContent)){
				mContentEdit.setText( editContent );
				// Puts the cursor after the existing text.
				mContentEdit.setSelection( editContent.length() );
			}
		}else{
			mContentEdit.setVisibility( View.GONE );
		}
		
		mTipsTxt.setText( tips );
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		// Registered in setupView. It runs the same save-and-return as the back-key branch in
		// dispatchKeyEvent.
		case R.id.ktv_title_back_btn:
			refreshUserInfo();
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("user_info", mUserInfo);
			bundle.putInt("edit_flag", mCurrentEditFlag);
			intent.putExtra("bundle", bundle);
			// The caller receives the whole UserInfo and the flag under the same "bundle" key that
			// was used for input.
			setResult(RESULT_CODE_FROM_PRESONAL_EDITOR, intent);
			finish();
			break;
		case R.id.birthday_time_txt:
			showSetBirthdayTimePopupWindow();
			break;
		default:
			break;
		}
	}
	
	private void refreshUserInfo(){
		// Read for every flag, so for the text flags an emptied field stores an empty string
		// rather than keeping the old value.
		String editContent = mContentEdit.getText().toString();
		switch (mCurrentEditFlag) {
		case FLAG_EDIT_NAME:
			mUserInfo.nickname = editContent;
			break;
		case FLAG_EDIT_SIGNATURE:
			mUserInfo.signature = editContent;
			break;
		case FLAG_EDIT_FAV_KTV:
			mUserInfo.fav_ktv = editContent;
			break;
		case FLAG_EDIT_FAV_SINGER:
			mUserInfo.fav_singer = editContent;
			break;
		case FLAG_EDIT_FAV_SING:
			mUserInfo.fav_sing = editContent;
			break;
		case FLAG_EDIT_OFTEN_HAUNT:
			mUserInfo.often_haunt = editContent;
			break;
		case FLAG_EDIT_HOBBY:
			// Joins mHobbyList with commas, so ["a","b","c"] becomes "a,b,c". A null or empty list
			// stores an empty string.
			if(mHobbyList != null && mHobbyList.size()>0){
				StringBuffer hobbyList = new StringBuffer();
				for(int i = 0; i < mHobbyList.size(); i++){
					if(i!=0){
						hobbyList.append(",");
					}
					hobbyList.append(mHobbyList.get(i));
				}
				mUserInfo.friend_choose = hobbyList.toString();
			}else{
				mUserInfo.friend_choose = "";
			}
			MyLog.d(getClass(), "mUserInfo.friend_choose:" + mUserInfo.friend_choose);
			break;
		case FLAG_EDIT_PERSON_INTRODUCE:
			mUserInfo.person_introduce = mPersonalIntroduceContentEditTxt.getText().toString();
			break;
		default:
			break;
		}
	}
	
	private void refreshBirthdayTime(){
		// Converts the stored yyyyMMdd string to yyyy-MM-dd for display. A ParseException is only
		// printed, and the calendar then keeps the current date and time, so today's date is
		// shown.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(sdf.parse(mUserInfo.birthday));
		}catch (ParseException e){
			e.printStackTrace();
		}
		
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
		mBirthdayTimeTxt.setText(sdf1.format(calendar.getTime()));
	}
	
	private void showSetBirthdayTimePopupWindow(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(sdf.parse(mUserInfo.birthday));
		}catch (ParseException e){
			e.printStackTrace();
		}
		
		
		SetBirthdayTimePopupWindow setBirthdayTimePopupWindow = new SetBirthdayTimePopupWindow(this,timeListener);
		// Calendar.MONTH is zero-based, so 1 is added to give the popup a month from 1 to 12.
		setBirthdayTimePopupWindow.setInitTime(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)+1, calendar.get(Calendar.DAY_OF_MONTH));
		setBirthdayTimePopupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
		// Anchored to root_view at the bottom of the window.
		setBirthdayTimePopupWindow.showAtLocation((View) this.findViewById(R.id.root_view), Gravity.BOTTOM, 0, 0);
	}
	
	/**
	 * Stores the picked date string from the popup as the birthday, then redisplays it.
	 * refreshBirthdayTime parses it as yyyyMMdd, so a string in another format leaves the current
	 * date displayed.
	 */
	SetBirthdayTimePopupWindow.SetBirthdayTimeCompleteListener timeListener = new SetBirthdayTimePopupWindow.SetBirthdayTimeCompleteListener(){
		@Override
		public void birthdayTime(String time) {
			MyLog.d(getClass(), "SetBirthdayTimeCompleteListener time:" + time);
			mUserInfo.birthday = time;
			refreshBirthdayTime();
			
			
		}
	};
	
	/**
	 * Splits friend_choose on commas and copies the result into a resizable ArrayList, because
	 * Arrays.asList alone is fixed-size. "a,b" gives [a, b], a value without a comma gives a
	 * one-item list, and a null or empty value gives an empty list. String.split drops trailing
	 * empty parts, so "a,b," also gives [a, b].
	 */
	private void getHobbyList(){
		if(!TextUtils.isEmpty(mUserInfo.friend_choose)){
			if(mUserInfo.friend_choose.contains(",")){
				String[] hobbyarray = mUserInfo.friend_choose.split(",");
				List<String> hobbyItems = Arrays.asList(hobbyarray);
				mHobbyList = new ArrayList<String>(hobbyItems);
			}else{
				mHobbyList = new ArrayList<String>();
				mHobbyList.add(mUserInfo.friend_choose);
			}
		}else{
			mHobbyList = new ArrayList<String>();
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

	    // Only the release of the back key is handled here. It runs the same save-and-return as
	    // the title back button and consumes the event. The key press and all other keys go to the
	    // default dispatch.
	    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
	    	
	        switch (event.getAction()) {

	        case KeyEvent.ACTION_UP:
	        	refreshUserInfo();
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("user_info", mUserInfo);
				bundle.putInt("edit_flag", mCurrentEditFlag);
				intent.putExtra("bundle", bundle);
				setResult(RESULT_CODE_FROM_PRESONAL_EDITOR, intent);
				finish();
	            return true;

	        }

	    }

	    return super.dispatchKeyEvent(event);

	}
}
