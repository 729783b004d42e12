/*
 * Lets the user confirm a room booking at a shop and submit it as an order. It shows the shop and
 * room names, the bookable hour range, the start and end dates with weekdays, and the price, and
 * it collects a name, phone, party type and note. initializedData reads the shop, product and time
 * extras from the launching Intent and fills the widgets that setupView bound. Submitting
 * validates the name and phone, then either opens login for a result or saves the contact locally
 * and posts the order. parse, onSuccess and onFail turn the response into Handler messages, which
 * show a toast and open the order details screen.
 */
package com.obsavo.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.obsavo.android.R;
import com.obsavo.android.common.custom.view.KtvOrderItemSelectPopupWindow;
import com.obsavo.android.common.custom.view.PriceDetaisDialog;
import com.obsavo.android.common.structure.KtvShopGroupProductInfo;
import com.obsavo.android.common.structure.KtvShopInfo;
import com.obsavo.android.common.structure.KtvShopPriceDescripInfo;
import com.obsavo.android.common.structure.KtvShopProductInfo;
import com.obsavo.android.common.util.FormatCheckUtil;
import com.obsavo.android.common.util.JsonParser;
import com.obsavo.android.common.util.MyLog;
import com.obsavo.android.common.util.PreferencesUtils;
import com.obsavo.android.common.util.Utils;
import com.obsavo.android.db.KtvOrderUserInfoRecordService;
import com.obsavo.android.network.http.AsyncHttpPost;
import com.obsavo.android.network.http.ParseCallback;
import com.obsavo.android.network.http.ResultCallback;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

/**********************************************
 * @todo 预定确认界面
 **********************************************/
public class KtvConfirmOrderActivity extends BaseActivity implements View.OnClickListener,ResultCallback,ParseCallback{

	//从登录界面返回的请求码
	public static final int LOGIN_REQUEST_CODE = 102;

	private Context mContext;
	private TextView mTitleTxt;
	private TextView mStartHourTimeTxt;
	private TextView mEndHourTimeTxt;
	private TextView mStartDateTimeTxt;
	private TextView mEndDateTimeTxt;
	private TextView mStartWeekTxt;
	private TextView mEndWeekTxt;
	private TextView mKtvNameTxt;
	private TextView mBoxNameTxt;
	private TextView mCheckPriceDetailTxt;
	private TextView mTheOrderTotalPriceTxt;
	private EditText mReplenishEdittxt;
	private Button mSubmitOrderBtn;
	private EditText mNameEditTxt;
	private EditText mPhoneEditTxt;
	private EditText mPartyEditTxt;
	private RelativeLayout mPartyTypeLin;
	private TextView mPartyTypeMoreTxt;
	//派对类型选择popupWindow
	private PopupWindow mPartyTypeSelectPopupWindow;
	//本地记录数据服务接口
	private KtvOrderUserInfoRecordService mOrderRecordService;
	private ArrayList<KtvShopGroupProductInfo> mGroupProductList;
	private ArrayList<KtvShopPriceDescripInfo> mPriceList;
	private KtvShopInfo mKtvShopInfo;
	private KtvShopProductInfo mShopProductInfo;
	private ImageButton mUserAddBtn;

	private String mParamBeginTime;//开始预定时间
	private String mParamEndTime;//结束预定时间
	private String mParamDescription;
	private String mParamUid;
	private String mParamSource;
	private String mParamOpenlevel;
	private String mParamName;
	private String mParamSid;
	private String mParamSpid;
	private String mParamStatus = "start";
	private String mParamMessage;
	private String mParamPhone;
	private int mParamType  = 0;
	private String mParamPrice;
	private String[] mWeekArrays;
	private String[] mPartyTypeArrays;

	//提交订单成功
	private static final int MSG_SUBMIT_ORDER_SUCCESS = 0;
	//提交订单失败
	private static final int MSG_SUBMIT_ORDER_FAILED = 1;


	/**
	 * Created together with the activity, so messages sent from the network callbacks are handled
	 * on the looper of the thread that built it; it maps the two submit outcomes to UI feedback.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			case MSG_SUBMIT_ORDER_SUCCESS:

				showToast(getString(R.string.order_submit_success));
				dismissLoadingDialog();

				// On success, passes on the extras this screen was started with, plus the entered
				// name and phone, to the order details screen; finish is not called, so this
				// screen stays on the back stack.
				Intent intent=new Intent();
				intent.setClass(KtvConfirmOrderActivity.this, KtvOrderDetailsActivity.class);
				Bundle bundle = getIntent().getExtras();
				bundle.putString("user_name", mNameEditTxt.getText().toString());
				bundle.putString("user_phone", mPhoneEditTxt.getText().toString());
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case MSG_SUBMIT_ORDER_FAILED:
				// Prefers the server error text that parse stored in mErrMsg and falls back to a
				// generic failure text when there is none, as after an HTTP failure.
				dismissLoadingDialog();
				if(!TextUtils.isEmpty(mErrMsg))
					showToast(mErrMsg);
				else
					showToast(mContext.getString(R.string.prompt_commit_order_failed));
				break;
			default:
				break;
			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_ktv_confirm_order;
	}

	@Override
	protected void setupView() {
		// Binds every widget that initializedData and onClick later dereference; the back button
		// only finishes, and the scroll bars are hidden.
		mTitleTxt = (TextView)findViewById(R.id.ktv_title_txt);
		mKtvNameTxt = (TextView)findViewById(R.id.ktv_name_txt);
		mBoxNameTxt = (TextView)findViewById(R.id.box_name_txt);
		mStartHourTimeTxt = (TextView)findViewById(R.id.start_hour_time_txt);
		mEndHourTimeTxt = (TextView)findViewById(R.id.end_hour_time_txt);
		mStartDateTimeTxt = (TextView)findViewById(R.id.start_date_time_txt);
		mEndDateTimeTxt = (TextView)findViewById(R.id.end_date_time_txt);
		mStartWeekTxt = (TextView)findViewById(R.id.start_week_txt);
		mEndWeekTxt = (TextView)findViewById(R.id.end_week_txt);
		mCheckPriceDetailTxt = (TextView)findViewById(R.id.check_price_detail_txt);
		mTheOrderTotalPriceTxt = (TextView)findViewById(R.id.order_total_price_txt);
		mNameEditTxt = (EditText)findViewById(R.id.order_name_edittxt);
		mPhoneEditTxt = (EditText)findViewById(R.id.order_phone_edittxt);
		mPartyEditTxt = (EditText)findViewById(R.id.order_party_type_edittxt);
		mReplenishEdittxt = (EditText)findViewById(R.id.replenish_edittxt);
		mSubmitOrderBtn = (Button)findViewById(R.id.submit_order_btn);
		mPartyTypeLin = (RelativeLayout)findViewById(R.id.party_type_rel);
		mUserAddBtn = (ImageButton)findViewById(R.id.user_add_imgbtn);
		mPartyTypeMoreTxt = (TextView)findViewById(R.id.more_btn);
		ImageButton backBtn = (ImageButton)findViewById(R.id.ktv_title_back_btn);
		backBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}

		});
		ScrollView mScrollView = (ScrollView)findViewById(R.id.scroll_view);
		mScrollView.setVerticalScrollBarEnabled(false);
		mScrollView.setHorizontalScrollBarEnabled(false);
	}

	@Override
	protected void initializedData() {
		mContext = this;

		// The "ktv_shop_info" and "ktv_shop_product_info" extras are required, because both
		// objects are dereferenced below; start_time and end_time may be empty, and each fills its
		// own date and weekday labels only when present.
		mKtvShopInfo = (KtvShopInfo)getIntent().getExtras().getSerializable("ktv_shop_info");
		mShopProductInfo = (KtvShopProductInfo)getIntent().getExtras().getSerializable("ktv_shop_product_info");
		mParamBeginTime = getIntent().getExtras().getString("start_time");
		mParamEndTime = getIntent().getExtras().getString("end_time");

		//初始化星期数组
		mWeekArrays = getResources().getStringArray(R.array.week_array);
		//初始化派对类型数组
		mPartyTypeArrays = getResources().getStringArray(R.array.party_type_array);

		//初始化点击事件
		mCheckPriceDetailTxt.setOnClickListener(this);
		mSubmitOrderBtn.setOnClickListener(this);
		mPartyEditTxt.setOnClickListener(this);
		mPartyTypeLin.setOnClickListener(this);
		mUserAddBtn.setOnClickListener(this);
		mPartyTypeMoreTxt.setOnClickListener(this);

		//初始化电话号码输入类型
		mPhoneEditTxt.setInputType(InputType.TYPE_CLASS_PHONE);
		// 初始化KTV名称界面
		if(mKtvShopInfo.subname!=null&&mKtvShopInfo.subname.length()>0)
			mKtvNameTxt.setText(String.format(mContext.getString(R.string.ktv_name_format), mKtvShopInfo.name,mKtvShopInfo.subname));
		else
			mKtvNameTxt.setText(mKtvShopInfo.name);
		// 初始化包厢名称界面
		mBoxNameTxt.setText(mShopProductInfo.name);
		// 初始化价格描述列表
		initPriceList();
		//初始化可定时间区间
		if(mPriceList!=null&&mPriceList.size()>0){
			// The range takes the first price slot's start and the last slot's end, so it relies
			// on the list being in time order; with a null or empty list the hour labels keep
			// their layout text.
			mStartHourTimeTxt.setText(mPriceList.get(0).start);
			mEndHourTimeTxt.setText(mPriceList.get(mPriceList.size() - 1).end);
		}

		if(!TextUtils.isEmpty(mParamBeginTime))
			initDateAndWeek(mParamBeginTime,true);
		if(!TextUtils.isEmpty(mParamEndTime))
			initDateAndWeek(mParamEndTime,false);

		mTitleTxt.setText(getString(R.string.title_confirm_order));
		// The total is the product's own price, not a sum over the price slots.
		mTheOrderTotalPriceTxt.setText(String.format(getString(R.string.price_format), mShopProductInfo.price));

		mOrderRecordService = new KtvOrderUserInfoRecordService(mContext);
	}

	@Override
	public void onClick(View v) {

		switch(v.getId())
		{
		case R.id.submit_order_btn:

			// The && short-circuits, so an empty name shows its toast and the phone is not
			// checked; only one error toast appears per tap.
			if(checkName(mNameEditTxt.getEditableText().toString())
					&&checkPhone(mPhoneEditTxt.getEditableText().toString())){
				// No stored "key_uid" is treated as logged out; login opens for a result, and the
				// submit then continues in onActivityResult.
				if(TextUtils.isEmpty(PreferencesUtils.getUserData(mContext,"key_uid")))
				{
					Intent intent=new Intent(this, LoginActivity.class);
					intent.putExtra("from_order", true);
					startActivityForResult(intent, LOGIN_REQUEST_CODE);
				}
				else{
					//更新提交订单用户信息到本地
					mOrderRecordService.addUserRecord(mNameEditTxt.getEditableText().toString()
							, mPhoneEditTxt.getEditableText().toString());
					showLoadingDialog(getString(R.string.loading_is_submit_order));
					//http请求提交订单
					sendOrderHttpPost();
				}
			}
			break;
		case R.id.check_price_detail_txt:
			//弹出价格明细对话框
			PriceDetaisDialog dialog = new PriceDetaisDialog(mContext,0,mShopProductInfo,false);
			dialog.show();
			break;
		case R.id.user_add_imgbtn:
			// The history picker only opens when at least one saved contact exists; with none, the
			// tap does nothing.
			ArrayList<String> list = mOrderRecordService.getAllOrderUserRecordList();
			if(list!=null&&list.size()>0){
				KtvOrderItemSelectPopupWindow popupWindow = new KtvOrderItemSelectPopupWindow(mContext
						, mContext.getString(R.string.order_user_record)
						, list
						, mUserRecordTypeListener);
				popupWindow.showAtLocation((View) findViewById(R.id.parent_view),
						Gravity.BOTTOM, 0, 0);
			}

			break;
		// Both the row and its "more" label toggle the same party type picker.
		case R.id.party_type_rel:
		case R.id.more_btn:
			MyLog.d(getClass(), "party_type_rel click!!!!");

			showPartyTypePopupWindow();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches on the result code, not the request code, so any return with
		// LoginActivity.LOGIN_RESULT_CODE repeats the submit steps from onClick: save the contact,
		// show the loading dialog, post. Other results do nothing here.
		switch(resultCode){
		case LoginActivity.LOGIN_RESULT_CODE:
			//更新提交订单用户信息到本地
			mOrderRecordService.addUserRecord(mNameEditTxt.getEditableText().toString()
					, mPhoneEditTxt.getEditableText().toString());
			showLoadingDialog(getString(R.string.loading_is_submit_order));
			//http请求提交订单
			sendOrderHttpPost();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	//初始化价格列表
	private void initPriceList(){
		// Only descriptions longer than two characters are parsed; otherwise, or if parsing
		// throws, mPriceList keeps its previous value, which is null on the first call.
		if(mShopProductInfo!=null && mShopProductInfo.description.length()>2)
			try {

				mPriceList = JsonParser.toParserPriceList(mShopProductInfo.description);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	/**
	 * Parses a yyyyMMddkkmm string (kk is the hour as 1 to 24) and writes "MM-dd" plus the weekday
	 * name to the start or end labels. If parsing fails, the Calendar keeps the current time, so
	 * today's date is shown.
	 */
	private void initDateAndWeek(String time,boolean isStartTime){
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddkkmm");
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(format.parse(time));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if(isStartTime){
			mStartDateTimeTxt.setText(new StringBuilder().append(getTimeMonth(calendar)).append("-").append(getTimeDate(calendar)).toString());
			// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so minus one gives indexes 0 to 6;
			// week_array must hold seven names in that order.
			mStartWeekTxt.setText(mWeekArrays[calendar.get(Calendar.DAY_OF_WEEK) - 1]);
		}
		else{
			mEndDateTimeTxt.setText(new StringBuilder().append(getTimeMonth(calendar)).append("-").append(getTimeDate(calendar)).toString());
			mEndWeekTxt.setText(mWeekArrays[calendar.get(Calendar.DAY_OF_WEEK) - 1]);
		}
	}

	//获取指定时间的月份
	private String getTimeMonth(Calendar calendar){
		// Calendar.MONTH is zero-based: the third month reads 2, becomes 3 and is padded to "03",
		// while 12 stays "12".
		int month = calendar.get(Calendar.MONTH);
		month = month + 1;
		if(month < 10)
			return "0" + month;
		else
			return new StringBuilder().append(month).toString();
	}
	//获取指定时间的日期
	private String getTimeDate(Calendar calendar){
		// Day of month is already one-based; 5 becomes "05" and 15 stays "15".
		int date = calendar.get(Calendar.DAY_OF_MONTH);
		if(date < 10)
			return "0" + date;
		else
			return new StringBuilder().append(date).toString();
	}

	//验证电话号码
	private boolean checkPhone(String phoneNum){
		// Returns true only for a non-empty number that FormatCheckUtil.checkPhoneNo accepts; each
		// kind of failure shows its own toast.
		boolean bFlag = false;
		if(TextUtils.isEmpty(phoneNum)){
			showToast(R.string.prompt_phone_is_empty);
		}else{
			if(!FormatCheckUtil.checkPhoneNo(phoneNum))
				showToast(R.string.prompt_phone_is_illegality);
			else
				bFlag = true;
		}
		return bFlag;
	}

	//验证名字
	private boolean checkName(String name){
		boolean bFlag = false;
		if(TextUtils.isEmpty(name)){
			showToast(R.string.prompt_name_is_empty);
		}else{
			bFlag = true;
		}
		return bFlag;
	}

	/**
	 * Short toast from a string resource; the String overload below shows a long toast instead.
	 */
	private void showToast(int msgId){
		Toast.makeText(mContext, getString(msgId), Toast.LENGTH_SHORT).show();
	}

	//显示派对类型下拉列表
	private void showPartyTypePopupWindow(){
		// Works as a toggle: a visible picker is dismissed; otherwise a new picker is built from
		// the party type array each time.
		if(mPartyTypeSelectPopupWindow != null&&mPartyTypeSelectPopupWindow.isShowing()){
			mPartyTypeSelectPopupWindow.dismiss();
		}
		else{
			mPartyTypeSelectPopupWindow = new KtvOrderItemSelectPopupWindow(mContext
					, mContext.getString(R.string.party_type)
					, Arrays.asList(mPartyTypeArrays)
					, mPartyTypeListener);
			mPartyTypeSelectPopupWindow.showAtLocation((View) findViewById(R.id.parent_view),
					Gravity.BOTTOM, 0, 0);
		}
	}

	//派对类型选择回调
	private KtvOrderItemSelectPopupWindow.FillTypeSelectedListener mPartyTypeListener = new KtvOrderItemSelectPopupWindow.FillTypeSelectedListener() {

		@Override
		public void seclect(int position, String itemInfo) {
			// The picked position becomes the order type sent as "order[type]"; it stays 0 if the
			// user never picks.
			mParamType = position;
			mPartyEditTxt.setText(itemInfo);
		}
	};

	//历史用户信息选择回调，记录末尾11位为电话号码
	private KtvOrderItemSelectPopupWindow.FillTypeSelectedListener mUserRecordTypeListener = new KtvOrderItemSelectPopupWindow.FillTypeSelectedListener() {

		@Override
		public void seclect(int position, String itemInfo) {
			// Records are split by position: for "abc13912345678" the last 11 characters give the
			// phone "13912345678" and the rest gives the name "abc". A record must be at least 11
			// characters long for these substrings to be valid.
			if(!TextUtils.isEmpty(itemInfo)){
				MyLog.d(getClass(), "record itemInfo:" + itemInfo);
				MyLog.d(getClass(), "record itemInfo name:" + (itemInfo.substring(itemInfo.length() - 11, itemInfo.length())));
				MyLog.d(getClass(), "record itemInfo phone:" + (itemInfo.substring(0,itemInfo.length() - 11	)));
				mPhoneEditTxt.setText(itemInfo.substring(itemInfo.length() - 11
						, itemInfo.length()));
				mNameEditTxt.setText(itemInfo.substring(0,itemInfo.length() - 11));
			}
		}
	};

	//触摸界面时收起派对类型popupWindow
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches the activity closes the party picker and drops the reference, so
		// the next tap builds a fresh one.
		if(mPartyTypeSelectPopupWindow!=null&&mPartyTypeSelectPopupWindow.isShowing()){
			mPartyTypeSelectPopupWindow.dismiss();
			mPartyTypeSelectPopupWindow = null;
		}
		return super.onTouchEvent(event);
	}

	private void sendOrderHttpPost(){
		// Without a network, the loading dialog is closed and nothing is sent, with no message
		// shown.
		if(!Utils.IsNetworkAvailable(mContext)){
			dismissLoadingDialog();
		}
		else{
			// Records an analytics event with the order type and price before the request is
			// built.
			HashMap<String,String> event = new HashMap<String,String>();
			event.put("order_type", "normal");
			event.put("order_price", String.valueOf(mShopProductInfo.price));
			MobclickAgent.onEvent(mContext, "submit_order",event);

			//重置异步http请求返回消息体
			mErrMsg = null;
			HashMap<String,String> paramData = new HashMap<String,String>();
			paramData.put("order[status]", mParamStatus);
			paramData.put("order[beginTime]", mParamBeginTime);
			paramData.put("order[endTime]", mParamEndTime);
			paramData.put("order[description]", mShopProductInfo.description);
			paramData.put("order[phone]", mPhoneEditTxt.getText().toString());
			paramData.put("order[name]", mNameEditTxt.getText().toString());
			paramData.put("order[price]", String.valueOf(mShopProductInfo.price));
			paramData.put("order[source]", "android");
			paramData.put("order[openlevel]", "friend");
			paramData.put("order[spid]", mShopProductInfo.spid);
			paramData.put("order[sid]", mKtvShopInfo.sid);
			// The note is only sent when the user typed one.
			if(!TextUtils.isEmpty(mReplenishEdittxt.getText().toString()))
				paramData.put("order[message]", mReplenishEdittxt.getText().toString());
			paramData.put("order[type]", String.valueOf(mParamType));

			AsyncHttpPost httpPost = null;
			try {
				httpPost = new AsyncHttpPost("https://testapi.ktvorder.example/orders"
						, paramData
						, this
						, this);
			} catch (Exception e) {
			}
			// This activity is passed as both the ParseCallback and the ResultCallback of the
			// asynchronous post.
			executeAuthorAsyncHttpPost(httpPost);
		}
	}

	@Override
	public Object parse(String str) {
		MyLog.d(getClass(), "parse str:" + str);
		if(!TextUtils.isEmpty(str))
			try {
				JSONObject json = new JSONObject(str);
				mErrMsg = JsonParser.jsonToString(json, "error");
				if(!TextUtils.isEmpty(mErrMsg))
					return null;
				if(JsonParser.jsonToInt(json, "activityId") == 0)
					return str;
			} catch (Exception e) {
				e.printStackTrace();
			}
		return null;
	}

	@Override
	public void onSuccess(Object obj) {
		// A non-null result counts as success, and null as failure; in that case the handler shows
		// mErrMsg if parse stored one.
		if(obj!=null)
			sendMessage(MSG_SUBMIT_ORDER_SUCCESS,null);
		else
			sendMessage(MSG_SUBMIT_ORDER_FAILED,null);
	}

	@Override
	public void onFail(int statusCode) {
		// Any HTTP failure ends as the generic failure toast; the status code is not used.
		sendMessage(MSG_SUBMIT_ORDER_FAILED,null);
	}

	/**
	 * Wraps obj in a Message only when it is non-null; every caller here passes null, so only
	 * empty messages carrying the code are sent.
	 */
	private void sendMessage(int what, Object obj){

		if(obj!=null){
			Message msg=new Message();
			msg.what=what;
			msg.obj=obj;
			mHandler.sendMessage(msg);
		}
		else
			mHandler.sendEmptyMessage(what);
	}

	private void showToast(String msg){
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}


}
