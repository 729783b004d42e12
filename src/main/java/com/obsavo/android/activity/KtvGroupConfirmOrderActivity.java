/*
 * Collects the details of a group-buy KTV room order and submits it. The shop, the price and
 * sgsdid arrive as intent extras. Picking a time in a popup fills the start and end time strings.
 * Picking a box type starts a product request, whose result comes back through mHandler and opens
 * a second popup that sets mGroupProductPosition. Submitting checks the fields, sends the user to
 * login if no uid is stored, saves the name and phone as a record, then posts the order, and
 * network replies become handler messages through sendMessage.
 */
package com.obsavo.android.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.obsavo.android.R;
import com.obsavo.android.common.custom.view.GridMenuPopupWindow;
import com.obsavo.android.common.custom.view.KtvOrderItemSelectPopupWindow;
import com.obsavo.android.common.custom.view.SetOrderTimePopupWindow;
import com.obsavo.android.common.structure.KtvShopGroupProductInfo;
import com.obsavo.android.common.structure.KtvShopInfo;
import com.obsavo.android.common.structure.MenuInfo;
import com.obsavo.android.common.util.FormatCheckUtil;
import com.obsavo.android.common.util.JsonParser;
import com.obsavo.android.common.util.MyLog;
import com.obsavo.android.common.util.PreferencesUtils;
import com.obsavo.android.common.util.Utils;
import com.obsavo.android.db.KtvOrderUserInfoRecordService;
import com.obsavo.android.network.http.AsyncHttpGet;
import com.obsavo.android.network.http.AsyncHttpPost;
import com.obsavo.android.network.http.ParseCallback;
import com.obsavo.android.network.http.ResultCallback;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Serves as its own ResultCallback and ParseCallback for the order post only; the product request
 * uses the separate boxTypeNameParser and productResult objects.
 */
public class KtvGroupConfirmOrderActivity extends BaseActivity implements
		OnClickListener, ResultCallback, ParseCallback {
	/**
	 * onActivityResult matches on LoginActivity.LOGIN_RESULT_CODE, not on this request code.
	 */
	private static final int LOGIN_REQUEST_CODE = 103;
	private TextView mGroupOrderDescripTxt;
	private TextView mGroupOrderSetOrderTimeTxt;
	private TextView mGroupOrderSetBoxTypeTxt;
	private EditText mOrderTimeEditTxt;
	private EditText mBoxTypeEditTxt;
	private EditText mNameEditTxt;
	private EditText mPhoneEditTxt;
	private TextView mGroupOrderPriceTxt;
	private Button mSubmitOrderBtn;
	private ImageButton mUserAddBtn;
	private KtvShopInfo mKtvShopInfo;
	private int mGroupPrice;
	private KtvOrderUserInfoRecordService mOrderRecordService;
	/**
	 * Holds the chosen date as month-dash-day, empty until the first pick, so the first orderTime
	 * call always passes the unchanged check.
	 */
	private String mDateTime = "";
	public String mHourTime = "";
	public String mEndHourTime = "";
	/**
	 * The end time adds this many hours to the calendar and twice as many half-hour slot indexes.
	 */
	public int mSongHours = 1;
	/**
	 * Both times are 12-digit yyyyMMddkkmm strings, null until a time is picked, and are sent as
	 * order[beginTime] and order[endTime].
	 */
	public String mParamStartTime;
	public String mParamEndTime;
	public String mParamSgsdid = "";
	private String[] mBoxTypeNameArrays;
	public String mCurrentBoxType;
	private ArrayList<KtvShopGroupProductInfo> mGroupProductList;
	/**
	 * -1 means no product is picked; it is reset before each product request and read by the
	 * dismiss listener and by the order post.
	 */
	public int mGroupProductPosition = -1;
	/**
	 * Parallel by index with mBoxTypeNameArrays, so the menu takes only the first three box type
	 * names.
	 */
	private int[] mBoxTypeIconIds = { R.drawable.box_type_small_icon_selector,
			R.drawable.box_type_middle_icon_selector,
			R.drawable.box_type_large_icon_selector };
	private ArrayList<MenuInfo> mBoxTypeMenuList = new ArrayList<MenuInfo>();

	@Override
	public int getLayoutId() {
		return R.layout.activity_ktv_group_confirm_order;
	}

	protected void setupView() {
		ImageButton backBtn = (ImageButton) findViewById(R.id.ktv_title_back_btn);
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView titleTxt = (TextView) findViewById(R.id.ktv_title_txt);
		titleTxt.setText(getString(R.string.title_confirm_order));
		mGroupOrderDescripTxt = (TextView) findViewById(R.id.group_order_descrip_txt);
		mGroupOrderSetOrderTimeTxt = (TextView) findViewById(R.id.set_order_time_more_txt);
		mGroupOrderSetBoxTypeTxt = (TextView) findViewById(R.id.set_box_type_txt);
		mOrderTimeEditTxt = (EditText) findViewById(R.id.group_order_time_edittxt);
		mBoxTypeEditTxt = (EditText) findViewById(R.id.group_box_type_edittxt);
		mNameEditTxt = (EditText) findViewById(R.id.group_order_name_edittxt);
		mPhoneEditTxt = (EditText) findViewById(R.id.group_order_phone_edittxt);
		mGroupOrderPriceTxt = (TextView) findViewById(R.id.group_order_total_price_txt);
		mSubmitOrderBtn = (Button) findViewById(R.id.submit_group_order_btn);
		mUserAddBtn = (ImageButton) findViewById(R.id.group_user_add_imgbtn);
	}

	protected void initializedData() {
		Bundle bundle = getIntent().getExtras();
		// The ktv_shop_info extra is required, because mKtvShopInfo is used just below without a
		// null check.
		mKtvShopInfo = (KtvShopInfo) bundle.getSerializable("ktv_shop_info");
		mGroupPrice = bundle.getInt("current_price", 0);
		mParamSgsdid = bundle.getString("sgsdid");
		mBoxTypeNameArrays = getResources().getStringArray(R.array.box_type_array);
		String ktvShopName;
		// A non-empty subname is joined to the name through ktv_name_format; otherwise the bare
		// name is shown.
		if(mKtvShopInfo.subname != null && mKtvShopInfo.subname.length() > 0){
			ktvShopName = String.format(mContext.getString(R.string.ktv_name_format), mKtvShopInfo.name, mKtvShopInfo.subname);
		}else{
			ktvShopName = mKtvShopInfo.name;
		}
		mGroupOrderDescripTxt.setText(String.format(getString(R.string.group_order_descrip_format), ktvShopName, mGroupPrice+""));
		mGroupOrderPriceTxt.setText(String.format(getString(R.string.price_format) , mGroupPrice));
		mGroupOrderSetOrderTimeTxt.setOnClickListener(this);
		mGroupOrderSetBoxTypeTxt.setOnClickListener(this);
		mSubmitOrderBtn.setOnClickListener(this);
		mUserAddBtn.setOnClickListener(this);
		mPhoneEditTxt.setInputType(InputType.TYPE_CLASS_PHONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_order_time_more_txt:
			SetOrderTimePopupWindow setOrderTimepopupWindow = new SetOrderTimePopupWindow(
					this, mOrderTimeCompleteListener);
			// Prefills the popup with the previous choice, which is empty strings and one hour the
			// first time.
			setOrderTimepopupWindow.setInitTime(mDateTime, mHourTime,
					mSongHours);
			setOrderTimepopupWindow
					.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
			setOrderTimepopupWindow.showAtLocation(
					(View) findViewById(R.id.parent_view), Gravity.BOTTOM, 0, 0);
			break;
		case R.id.set_box_type_txt:
			showBoxTypeChooseMenuPopupwindow();
			break;
		case R.id.group_user_add_imgbtn:
			// The record service is created lazily here, on submit and after login, whichever
			// comes first.
			if (mOrderRecordService == null) {
				mOrderRecordService = new KtvOrderUserInfoRecordService(
						mContext);
			}
			ArrayList<String> userRecordList = mOrderRecordService
					.getAllOrderUserRecordList();
			// The record popup opens only when at least one saved record exists.
			if (userRecordList != null && userRecordList.size() > 0) {
				KtvOrderItemSelectPopupWindow popupWindow = new KtvOrderItemSelectPopupWindow(
						mContext, mContext.getString(R.string.order_user_record),
						userRecordList, mUserRecordTypeListener);
				popupWindow.showAtLocation(
						(View) findViewById(R.id.parent_view), Gravity.BOTTOM, 0, 0);
			}
			break;
		case R.id.submit_group_order_btn:
			// The && chain stops at the first failing check, so only one toast is shown per tap.
			if (checkOrderTime(mOrderTimeEditTxt.getText().toString()) 
					&& checkBoxType(mBoxTypeEditTxt.getText().toString())
					&& checkName(mNameEditTxt.getText().toString())
					&& checkPhone(mPhoneEditTxt.getText().toString())) {
				// Without a stored uid, submission is deferred to onActivityResult after a
				// successful login.
				if (TextUtils.isEmpty(PreferencesUtils
						.getUserData(mContext, "key_uid"))) {
					Intent intent = new Intent(this, LoginActivity.class);
					intent.putExtra("from_order", true);
					startActivityForResult(intent, LOGIN_REQUEST_CODE);
				} else {
					showLoadingDialog(getString(R.string.loading_is_submit_order));
					if (mOrderRecordService == null) {
						mOrderRecordService = new KtvOrderUserInfoRecordService(
								mContext);
					}
					// The name and phone are saved before the post, whatever the post's outcome.
					mOrderRecordService.addUserRecord(
							mNameEditTxt.getEditableText().toString(), mPhoneEditTxt
									.getEditableText().toString());
					sendOrderHttpPost();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than a successful login leaves the order unsent.
		switch (resultCode) {
		case LoginActivity.LOGIN_RESULT_CODE:
			showLoadingDialog(getString(R.string.loading_is_submit_order));
			if (mOrderRecordService == null) {
				mOrderRecordService = new KtvOrderUserInfoRecordService(mContext);
			}
			mOrderRecordService.addUserRecord(mNameEditTxt.getEditableText().toString(), 
					mPhoneEditTxt.getEditableText().toString());
			sendOrderHttpPost();
			break;
		default:
			break;
		}
	}
	
	SetOrderTimePopupWindow.SetOrderLimeCompleteListener mOrderTimeCompleteListener = new SetOrderTimePopupWindow.SetOrderLimeCompleteListener() {
		@Override
		public void orderTime(String dateTime, String hourTime, int songHours) {
			MyLog.d(getClass(), "dateTime:" + dateTime + ",hourTime:"
					+ hourTime + ",songHours:" + songHours);
			// Turns the display date into month-dash-day by replacing the month marker with a dash
			// and dropping the day marker; combinationStartTime later strips the dash.
			String formatDateTime = dateTime.replace(
					mContext.getString(R.string.month), "-").replace(
					mContext.getString(R.string.date), "");
			// Picking the same date, hour and duration again returns early, so the times are not
			// rebuilt.
			if (mDateTime.equalsIgnoreCase(formatDateTime)
					&& mHourTime.equalsIgnoreCase(hourTime)
					&& mSongHours == songHours) {
				return;
			}
			mDateTime = formatDateTime;
			mHourTime = hourTime;
			mSongHours = songHours;
			// The field shows the original display date, not the reformatted mDateTime.
			mOrderTimeEditTxt.setText(String.format(
					getString(R.string.group_order_time_show_format), dateTime,
					hourTime, mSongHours + ""));
			combinationStartTime();
		}
	};
	
	/**
	 * Builds the start time as a 12-digit "yyyyMMddkkmm" string. It takes the current year, then
	 * mDateTime without its dash, then mHourTime without its colon. For example, "06-15" and
	 * "20:30" give the year followed by "06152030". The year is the current one, or the next one
	 * when the chosen month and day are earlier than today.
	 */
	private void combinationStartTime() {
		Calendar now = Calendar.getInstance();
		int year = now.get(Calendar.YEAR);
		// The comparison is on strings, so mDateTime must be zero-padded to four digits; for
		// example, a chosen "0301" against today's "0615" is smaller, and the year becomes next
		// year.
		if (mDateTime.replace("-", "").compareTo(getEndTimeMonth(now) + getEndTimeDate(now)) < 0) {
			year++;
		}
		mParamStartTime = new StringBuilder().append(year)
				.append(mDateTime.replace("-", "")).append(
						mHourTime.replace(":", "")).toString();
		MyLog.d(getClass(), "combinationStartTime----mParamStartTime:"
				+ mParamStartTime);
		combinationEndTime();
	}

	private void combinationEndTime() {
		// kk counts hours 1 to 24, which matches the hour digits appended by combinationStartTime.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddkkmm");
		int index = 0;
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(format.parse(mParamStartTime));
			// Finds the first slot that starts with mHourTime; if none matches, or parsing throws,
			// index stays 0.
			for (int i = 0; i < SetOrderTimePopupWindow.times.length; i++) {
				if (SetOrderTimePopupWindow.times[i].startsWith(mHourTime)) {
					index = i;
					break;
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Adding hours on the calendar carries the date over midnight; for example, a 23:00 start
		// plus 2 hours lands on the next day.
		c.add(Calendar.HOUR_OF_DAY, mSongHours);
		// Each hour is two slots; for example, slot index 44 with 3 hours gives 50, which
		// getEndHourTime wraps to slot 2.
		mEndHourTime = getEndHourTime(index + mSongHours * 2);
		// The date part comes from the shifted calendar and the hour part from the slot string,
		// with its colon removed.
		mParamEndTime = new StringBuilder().append(c.get(Calendar.YEAR))
				.append(getEndTimeMonth(c)).append(getEndTimeDate(c)).append(
						mEndHourTime.replace(":", "")).toString();
		MyLog.d(getClass(), "combinationStartTime----mParamEndTime:"
				+ mParamEndTime);
	}

	private String getEndTimeMonth(Calendar c) {
		int month = c.get(Calendar.MONTH);
		// Calendar.MONTH counts from 0, so June reads 5 and becomes "06".
		month++;
		return month < 10 ? "0" + month : month + "";
	}

	private String getEndTimeDate(Calendar c) {
		// Pads single-digit days, so day 7 becomes "07", keeping the date part at two digits.
		int date = c.get(Calendar.DATE);
		return date < 10 ? "0" + date : date + "";
	}

	// The time slots wrap around after 48 entries (half-hour steps over a day)
	private String getEndHourTime(int index) {
		// Wraps only once, so indexes up to 95 map into the array.
		if (index > 47) {
			return SetOrderTimePopupWindow.times[index - 48];
		} else {
			return SetOrderTimePopupWindow.times[index];
		}
	}

	private boolean checkOrderTime(String orderTime) {
		if (TextUtils.isEmpty(orderTime)) {
			showToast(R.string.prompt_group_order_time_is_null);
			return false;
		}
		return true;
	}

	private boolean checkBoxType(String boxType) {
		if (TextUtils.isEmpty(boxType)) {
			showToast(R.string.prompt_group_order_box_type_is_null);
			return false;
		}
		return true;
	}

	/**
	 * An empty phone and a badly formatted one give different toasts; the format rule lives in
	 * FormatCheckUtil.checkPhoneNo.
	 */
	private boolean checkPhone(String phoneNum) {
		if (TextUtils.isEmpty(phoneNum)) {
			showToast(R.string.prompt_phone_is_empty);
			return false;
		} else if (!FormatCheckUtil.checkPhoneNo(phoneNum)) {
			showToast(R.string.prompt_phone_is_illegality);
			return false;
		}
		return true;
	}

	private boolean checkName(String name) {
		if (TextUtils.isEmpty(name)) {
			showToast(R.string.prompt_name_is_empty);
			return false;
		}
		return true;
	}

	/**
	 * The resource-id overload shows a short toast; the String overload below shows a long one.
	 */
	private void showToast(int msgId) {
		Toast.makeText(mContext, getString(msgId), Toast.LENGTH_SHORT).show();
	}

	// A record is the user name followed by an 11-digit phone number
	private KtvOrderItemSelectPopupWindow.FillTypeSelectedListener mUserRecordTypeListener = new KtvOrderItemSelectPopupWindow.FillTypeSelectedListener() {
		@Override
		public void seclect(int position, String itemInfo) {
			// The split expects at least 11 characters: the last 11 go to the phone field and the
			// rest to the name field.
			if (!TextUtils.isEmpty(itemInfo)) {
				MyLog.d(getClass(), "record itemInfo:" + itemInfo);
				MyLog.d(getClass(),
						"record itemInfo name:"
								+ itemInfo.substring(itemInfo.length() - 11,
										itemInfo.length()));
				MyLog.d(getClass(), "record itemInfo phone:"
						+ itemInfo.substring(0, itemInfo.length() - 11));
				mPhoneEditTxt.setText(itemInfo.substring(itemInfo.length() - 11,
						itemInfo.length()));
				mNameEditTxt.setText(itemInfo.substring(0, itemInfo.length() - 11));
			}
		}
	};

	private void showBoxTypeChooseMenuPopupwindow() {
		// The menu list is built once and reused by later popups, although a new popup object is
		// made on each tap.
		if (mBoxTypeMenuList.size() == 0) {
			for (int i = 0; i < mBoxTypeIconIds.length; i++) {
				MenuInfo info = new MenuInfo();
				info.iconId = mBoxTypeIconIds[i];
				info.titleName = mBoxTypeNameArrays[i];
				mBoxTypeMenuList.add(info);
			}
		}
		GridMenuPopupWindow popupWindow = new GridMenuPopupWindow(mContext,
				mBoxTypeMenuList, getString(R.string.title_menu_type_box_type_choose),
				menuClicListener);
		popupWindow.showAtLocation((View) findViewById(R.id.parent_view),
				Gravity.BOTTOM, 0, 0);
	}

	GridMenuPopupWindow.MenuClickListener menuClicListener = new GridMenuPopupWindow.MenuClickListener() {
		@Override
		public void menuSelect(MenuInfo menu, int position) {
			MyLog.d(getClass(), "position:" + position);
			// Choosing a box type at once requests that type's products for this shop.
			mCurrentBoxType = menu.titleName;
			mBoxTypeEditTxt.setText(menu.titleName);
			sendGetKtvShopBoxTypeProductHttpRequest(mCurrentBoxType);
		}
	};
	
	private KtvOrderItemSelectPopupWindow.FillTypeSelectedListener mGroupProductTypeListener = new KtvOrderItemSelectPopupWindow.FillTypeSelectedListener() {
		@Override
		public void seclect(int position, String itemInfo) {
			// The box field then shows the box type and the product name joined through
			// ktv_name_format.
			mBoxTypeEditTxt.setText(String.format(getString(R.string.ktv_name_format), 
					mCurrentBoxType, itemInfo));
			mGroupProductPosition = position;
		}
	};

	/**
	 * Parses the product response; its return value is what the request hands on to productResult.
	 */
	ParseCallback boxTypeNameParser = new ParseCallback() {
		@Override
		public Object parse(String str) {
			MyLog.d(getClass(), "str:" + str);
			if (!TextUtils.isEmpty(str)) {
				try {
					JSONObject object = new JSONObject(str);
					boolean noProduct = JsonParser.jsonToBoolean(object, "noProduct");
					// A true noProduct flag returns null, which productResult reports as
					// MSG_GET_GROUP_PRODUCT_FAILED when it reaches onSuccess.
					if(noProduct){
						return null;
					}
					mGroupProductList = JsonParser
							.toParserGroupProductList(str);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Returns the field, so empty input or a parse exception yields whatever list was
			// stored before.
			return mGroupProductList;
		}
	};
	
	/**
	 * Message codes handled by mHandler; the first two come from the product request, the last two
	 * from the order post.
	 */
	public static final int MSG_GET_GROUP_PRODUCT_SUCCESS = 0;
	public static final int MSG_GET_GROUP_PRODUCT_FAILED = 1;
	private static final int MSG_SUBMIT_ORDER_SUCCESS = 2;
	private static final int MSG_SUBMIT_ORDER_FAILED = 3;
	
	ResultCallback productResult = new ResultCallback() {
		@Override
		public void onSuccess(Object obj) {
			if (obj != null) {
				sendMessage(MSG_GET_GROUP_PRODUCT_SUCCESS, obj);
			} else {
				sendMessage(MSG_GET_GROUP_PRODUCT_FAILED, null);
			}
		}
		
		@Override
		public void onFail(int errCode) {
			sendMessage(MSG_GET_GROUP_PRODUCT_FAILED, null);
		}
	};
	
	/**
	 * Created with the activity, so handleMessage runs on the looper of the thread that built the
	 * activity, where the views are updated.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_GET_GROUP_PRODUCT_SUCCESS:
				mGroupProductList = (ArrayList<KtvShopGroupProductInfo>)msg.obj;
				dismissLoadingDialog();
				// An empty or missing list clears the box type field instead of opening a popup.
				if(mGroupProductList == null || mGroupProductList.size() <= 0){
					mBoxTypeEditTxt.setText("");
				}else{
					ArrayList<String> productNameList = getNameList(mGroupProductList);
					if(productNameList != null && productNameList.size() > 0){
						KtvOrderItemSelectPopupWindow mKtvOrderItemSelectPopupWindow = new KtvOrderItemSelectPopupWindow(
								mContext, null, productNameList, mGroupProductTypeListener);
						mKtvOrderItemSelectPopupWindow.showAtLocation((View) findViewById(R.id.parent_view),
								Gravity.BOTTOM, 0, 0);
						// Closing the product popup without a pick leaves mGroupProductPosition at
						// -1 and clears the box field.
						mKtvOrderItemSelectPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
							@Override
							public void onDismiss() {
								if(mGroupProductPosition == -1){
									mBoxTypeEditTxt.setText("");
								}
							}
						});
					}
				}
				break;
			case MSG_GET_GROUP_PRODUCT_FAILED:
				mBoxTypeEditTxt.setText("");
				dismissLoadingDialog();
				break;
			// On success, it opens the order details screen with the shop, times, duration, price,
			// chosen product name and contact fields.
			case MSG_SUBMIT_ORDER_SUCCESS:
				showToast("订单提交成功!");
				dismissLoadingDialog();
				Intent intent = new Intent();
				intent.setClass(mContext, KtvOrderDetailsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("ktv_shop_info", mKtvShopInfo);
				bundle.putString("start_time", mParamStartTime);
				bundle.putString("end_time", mParamEndTime);
				bundle.putString("start_hour_time", mHourTime);
				bundle.putString("end_hour_time", mEndHourTime);
				bundle.putInt("song_hours", mSongHours);
				bundle.putInt("current_price", mGroupPrice);
				// Reads the product at mGroupProductPosition, which must still index
				// mGroupProductList.
				bundle.putString("ktv_box_name", mGroupProductList.get(mGroupProductPosition).name);
				bundle.putString("user_name", mNameEditTxt.getText().toString());
				bundle.putString("user_phone", mPhoneEditTxt.getText().toString());
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case MSG_SUBMIT_ORDER_FAILED:
				showToast("订单提交失败！");
				dismissLoadingDialog();
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Returns null, not an empty list, for null or empty input; the handler checks for both.
	 */
	private ArrayList<String> getNameList(ArrayList<KtvShopGroupProductInfo> productList){
		ArrayList<String> nameList = null;
		if(productList != null && productList.size() > 0){
			nameList = new ArrayList<String>();
			for (int i = 0; i < productList.size(); i++) {
				nameList.add(productList.get(i).name);
			}
		}
		return nameList;
	}
	
	private void sendGetKtvShopBoxTypeProductHttpRequest(String boxType) {
		if (Utils.IsNetworkAvailable(mContext)) {
			// Clears the previous product choice before the new list arrives.
			mGroupProductPosition = -1;
			showLoadingDialog(null);
			HashMap<String, String> parameter = new HashMap<String, String>();
			// When called from menuSelect, the boxType argument and mCurrentBoxType hold the same
			// value.
			parameter.put("productfilter[type]", mCurrentBoxType);
			parameter.put("productfilter[sid]", mKtvShopInfo.sid);
			AsyncHttpGet httpGet = null;
			try {
				httpGet = new AsyncHttpGet("https://testapi.ktv.example/shops/products",
						parameter, boxTypeNameParser, productResult);
			} catch (IOException e) {
				MyLog.e(getClass(), "sendGetKtvListHttpRequest e.message:"
						+ e.getMessage());
				e.printStackTrace();
			}
			// Runs the request on the shared thread pool; the reply reaches the UI through
			// productResult and mHandler.
			mDefaultThreadPool.execute(httpGet);
		} else {
			// With no network, no request or loading dialog is shown and the box type field is
			// cleared.
			mBoxTypeEditTxt.setText("");
		}
	}
	
	private void sendOrderHttpPost() {
		if (Utils.IsNetworkAvailable(mContext)) {
			HashMap<String, String> map2 = new HashMap<String, String>();
			map2.put("order_type", "group");
			map2.put("order_price", mGroupPrice +"");
			// Logs a submit_order analytics event with the order type and price before the post is
			// built.
			MobclickAgent.onEvent(mContext,"submit_order", map2);	
			HashMap<String, String> parameter = new HashMap<String, String>();
			parameter.put("order[status]", "start");
			parameter.put("order[beginTime]", mParamStartTime);
			parameter.put("order[endTime]", mParamEndTime);
			parameter.put("order[phone]", mPhoneEditTxt.getText().toString());
			parameter.put("order[name]", mNameEditTxt.getText().toString());
			parameter.put("order[price]", mGroupPrice +"");
			parameter.put("order[source]", "androidgroup");
			parameter.put("order[openlevel]", "friend");
			// spid comes from the product picked in the second popup.
			parameter.put("order[spid]", mGroupProductList.get(mGroupProductPosition).spid);
			parameter.put("order[sid]", mKtvShopInfo.sid);
			parameter.put("order[sgsdid]", mParamSgsdid);
			AsyncHttpPost httpPost = null;
			try {
				httpPost = new AsyncHttpPost("https://testapi.ktv.example/orders",
						parameter, this,
						this);
			} catch (Exception e) {
			}
			executeAuthorAsyncHttpPost(httpPost);
		} else {
			// Offline, the failure message dismisses the loading dialog the caller already showed.
			sendMessage(MSG_SUBMIT_ORDER_FAILED, null);
		}
	}

	/**
	 * Left empty: the outcome of the order post is decided in parse, which posts the handler
	 * message.
	 */
	@Override
	public void onSuccess(Object obj) {
	}

	@Override
	public void onFail(int errCode) {
	}

	@Override
	public Object parse(String str) {
		MyLog.d(getClass() , "parse str:" + str);
		if(!TextUtils.isEmpty(str)){
			try {
				JSONObject object = new JSONObject(str);
				int activityId = JsonParser.jsonToInt(object, "activityId");
				// An activityId of 0 counts as success; any other value, empty input or a JSON
				// error falls through to failure.
				if(activityId == 0){
					sendMessage(MSG_SUBMIT_ORDER_SUCCESS, null);
					return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		sendMessage(MSG_SUBMIT_ORDER_FAILED, null);
		return null;
	}
	
	private void showToast(String message) {
		Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * A null obj sends an empty message with only what set, which is how the failure and
	 * order-success codes are delivered.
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
}
