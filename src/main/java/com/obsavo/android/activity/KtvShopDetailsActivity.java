/*
 * Shows one KTV shop's details from the KtvShopInfo passed in the launching intent, loads its
 * bookable products for a chosen start time and number of singing hours, and lists its coupons and
 * group sales. Product requests and error reports run on mDefaultThreadPool, and
 * parse/onSuccess/onFail turn their results into messages for mHandler, which updates the views on
 * the thread that created the activity. The chosen time lives in mDateTime, mHourTime and
 * mSongHours, and combinationStartTime rebuilds mParamStartTime and mEndTime from them before each
 * request. The share menu sends mSmsBody through WeChat, QQ, Sina Weibo or SMS. Weibo sign-in
 * needs onActivityResult and onNewIntent to forward their intents to the SDK.
 */
package com.obsavo.android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obsavo.android.R;
import com.obsavo.android.adapter.DefaultAdapter;
import com.obsavo.android.adapter.KtvShopCouponsListAdapter;
import com.obsavo.android.adapter.KtvShopProductListAdapter;
import com.obsavo.android.common.custom.view.FixedHeightListView;
import com.obsavo.android.common.custom.view.GridMenuPopupWindow;
import com.obsavo.android.common.custom.view.PriceDetaisDialog;
import com.obsavo.android.common.custom.view.SetOrderTimePopupWindow;
import com.obsavo.android.common.structure.KtvShopCouponInfo;
import com.obsavo.android.common.structure.KtvShopInfo;
import com.obsavo.android.common.structure.KtvShopProductInfo;
import com.obsavo.android.common.structure.MenuInfo;
import com.obsavo.android.common.util.AccessTokenKeeper;
import com.obsavo.android.common.util.JsonParser;
import com.obsavo.android.common.util.MyLog;
import com.obsavo.android.common.util.Utils;
import com.obsavo.android.image.utils.HttpUtil;
import com.obsavo.android.network.http.AsyncHttpGet;
import com.obsavo.android.network.http.AsyncHttpPost;
import com.obsavo.android.network.http.ParseCallback;
import com.obsavo.android.network.http.ResultCallback;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 
 * @Description KTV店铺详情界面
 */
public class KtvShopDetailsActivity extends BaseActivity implements OnClickListener,ResultCallback,ParseCallback,IWeiboHandler.Response{
	/**
	 * Message codes for mHandler; each one is handled by exactly one case in handleMessage.
	 */
	private static final int MSG_GET_KTV_SHOP_PRICE_PRODUCT_SUCCESS = 0;
	private static final int MSG_GET_KTV_SHOP_PRICE_PRODUCT_FAILED = 1;
	private static final int MSG_REFRESH_PRODUCT = 2;
	private static final int MSG_DISSMISS_LOADING_DIALOG = 3;
	private static final int MSG_REFRESH_ORDER_TIME = 4;
	private static final int MSG_REPORT_ERROR_SUCCESS = 5;
	private static final int MSG_REPORT_ERROR_FAILED = 6;
	/**
	 * Read by parse() and cleared by the first onSuccess or onFail, so only the first product
	 * response gets the extra jsonToString call.
	 */
	private boolean mIsFirst = true;//判断是不是第一次访问服务器
	public KtvShopInfo mKtvShopInfo;
	private RelativeLayout mSetTimeRel;
	private TextView mDateTimeTxt,mHourTimeTxt,mSongHoursTxt,mKtvTitleTxt;
	private RelativeLayout mPhoneRel,mAddressLin;
	private LinearLayout mShopImgDetailsLin;
	private String mDateTime;
	public String mHourTime;
	/**
	 * mParamStartTime is the yyyyMMddkkmm start string sent as productfilter[start]; mEndTime uses
	 * the same layout and mEndHourTime is the end slot text, and combinationEndTime is the only
	 * code that sets them.
	 */
	public String mParamStartTime, mEndTime,mEndHourTime;
	/**
	 * Sent as productfilter[hours] and used to find the end slot, which moves two slot entries
	 * forward for each hour.
	 */
	public int mSongHours = 1;// 歌唱时长
	private LinearLayout mCouponsContainer;
	private FixedHeightListView mProductListView;
	private FixedHeightListView mCouponsListView;
	private LinearLayout mLoadingLin,mLoadFailLin;
	/**
	 * Group sales first, then coupons; the position from a coupon-list click indexes straight into
	 * this list, so it must stay the list the adapter was given.
	 */
	private ArrayList<KtvShopCouponInfo> mCouPonsList = new ArrayList<KtvShopCouponInfo>();
	private DefaultAdapter mDefaultAdapter;
	private ImageView mKtvShopIconImg;
	
	private ImageButton mShopDetailShareBtn,mShopDetailErrorBtn;
	private String[] mShareTypeArrays;
	/**
	 * The order of these icons fixes the share menu positions that mShareMenuClickListner switches
	 * on: 0 WeChat, 1 QQ, 2 Weibo, 3 WeChat moments, 4 SMS.
	 */
	private int[] mShareTypeIconIds = {R.drawable.share_wx_btn_selector,R.drawable.share_qq_btn_selector,R.drawable.share_sina_btn_selector,R.drawable.share_friend_btn_selector,R.drawable.share_message_btn_selector};
	private ArrayList<MenuInfo> mShareMenuList = new ArrayList<MenuInfo>();
	private String[] mWrongTypeArrays;
	private int[] mWrongTypeIconIds = {R.drawable.wrong_shop_close_btn_selector,R.drawable.wrong_shop_position_btn_selector,R.drawable.wrong_shop_message_btn_selector};
	private ArrayList<MenuInfo> mWrongMenuList = new ArrayList<MenuInfo>();
	//短信分享内容
	private String mSmsBody;
	//sina分享
	private WeiboAuth mWeiboAuth;
	private Oauth2AccessToken mAccessToken;
	private SsoHandler mSsoHandler;
	//新浪微博客户端分享
	private IWeiboShareAPI mWeiboShareAPI;
	//微信客户端分享
	private IWXAPI mWxApi;
	//腾讯分享器
	private Tencent mTencent;
	/**
	 * Created on the main thread, so it is bound to the main looper; network callbacks that run on
	 * pool threads reach the views only through the messages posted here.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_GET_KTV_SHOP_PRICE_PRODUCT_SUCCESS:
				// A null or empty list shows the no-bookable-time view without a retry button; any
				// other list replaces the adapter and shows only the list.
				ArrayList<KtvShopProductInfo> productList = (ArrayList<KtvShopProductInfo>) msg.obj;
				if(productList == null || productList.size() <= 0 ){
					//如果没有拿到商品列表，则显示加载失败信息
					initFailView(ProductLoadFailReason.PRODUCT_LIST_EMPTY);
				}else{
					//显示商品列表
					KtvShopProductListAdapter adapter = new KtvShopProductListAdapter(mContext, productList);
					mProductListView.setAdapter(adapter);
					mLoadingLin.setVisibility(View.GONE);
					mLoadFailLin.setVisibility(View.GONE);
					mProductListView.setVisibility(View.VISIBLE);
				}
				break;
			case MSG_GET_KTV_SHOP_PRICE_PRODUCT_FAILED:
				//加载失败信息
				ProductLoadFailReason errcode = (ProductLoadFailReason) msg.obj;
				initFailView (errcode);
				break;
			// The order matters: the labels are updated first, then the start and end strings are
			// rebuilt from the new fields, and only then is the request sent, because
			// sendGetKtvShopPriceProductHttpRequest reads mParamStartTime.
			case MSG_REFRESH_PRODUCT:
				refreshProduct();
				combinationStartTime();
				showProduceListLoadingView(null);
				sendGetKtvShopPriceProductHttpRequest();
				break;
			case MSG_DISSMISS_LOADING_DIALOG:
				dismissLoadingDialog();
				break;
			case MSG_REFRESH_ORDER_TIME:
				String time = (String) msg.obj;
				refreshOrderTime(time);
				break;
			case MSG_REPORT_ERROR_SUCCESS:
				showToast(mContext.getString(R.string.prompt_report_wrong_success));
				break;
			case MSG_REPORT_ERROR_FAILED:
				showToast(mContext.getString(R.string.prompt_report_wrong_failed));
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so the shop is already set when anything the base class
		// runs during creation reads it; a missing "ktv_shop_info" extra leaves it null.
		mKtvShopInfo = (KtvShopInfo) getIntent().getExtras().getSerializable("ktv_shop_info");
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_ktv_shop_details;
	}

	@Override
	protected void setupView() {
		ImageButton backBtn = (ImageButton) findViewById(R.id.ktv_title_back_btn);
		backBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mKtvShopIconImg = (ImageView) findViewById(R.id.ktv_icon_img);
		mKtvTitleTxt = (TextView) findViewById(R.id.ktv_title_txt);
		//分享按钮
		mShopDetailShareBtn = (ImageButton) findViewById(R.id.ktv_shop_detail_share_btn);
		//举报错误按钮
		mShopDetailErrorBtn = (ImageButton) findViewById(R.id.ktv_shop_detail_error_btn);
		mCouponsContainer = (LinearLayout) findViewById(R.id.coupons_container);
		mCouponsListView = (FixedHeightListView) findViewById(R.id.coupons_listview);
		// Rows come from mCouPonsList, so the clicked position picks the matching coupon or group
		// sale.
		mCouponsListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				if(TextUtils.isEmpty(mCouPonsList.get(position).coupon_title)){
					//如果优惠券标题为空，那么是团购详情界面
					intent.setClass(KtvShopDetailsActivity.this, KtvGroupSalesDetailsActivity.class);
				}else{
					//如果不为空，那么是普通优惠券界面详情
					intent.setClass(KtvShopDetailsActivity.this, KtvCouponDetailsActivity.class);
				}
				// The next screen gets the same extras this screen was started with, plus the
				// chosen coupon under "ktv_shop_coupon_info".
				Bundle bundle = getIntent().getExtras();
				bundle.putSerializable("ktv_shop_coupon_info", mCouPonsList.get(position));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		mLoadingLin = (LinearLayout) findViewById(R.id.loding_view_lin);
		mLoadFailLin = (LinearLayout) findViewById(R.id.ktv_load_fail_lin);
		mProductListView = (FixedHeightListView) findViewById(R.id.product_listview);
		// A product row opens a price details dialog for that product; nothing is loaded over the
		// network here.
		mProductListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				KtvShopProductInfo productInfo = (KtvShopProductInfo) parent.getItemAtPosition(position);
				
				PriceDetaisDialog dialog = new PriceDetaisDialog(mContext, 0,productInfo,true);
				dialog.show();
				MyLog.d(getClass(), "productInfo:"+productInfo.description);
			}
		});
		
		mSetTimeRel = (RelativeLayout) findViewById(R.id.set_time_rel);
		mDateTimeTxt = (TextView) findViewById(R.id.date_time_txt);
		mHourTimeTxt = (TextView) findViewById(R.id.hour_time_txt);
		mSongHoursTxt = (TextView) findViewById(R.id.song_hours_txt);
		mPhoneRel = (RelativeLayout) findViewById(R.id.phone_rel);
		mAddressLin = (RelativeLayout) findViewById(R.id.address_rel);
		mShopImgDetailsLin = (LinearLayout) findViewById(R.id.shop_detail_img_lin);
		
		initViews();
	}

	@Override
	protected void initializedData() {
		mSetTimeRel.setOnClickListener(this);
		mPhoneRel.setOnClickListener(this);
		mAddressLin.setOnClickListener(this);
		mShopDetailShareBtn.setOnClickListener(this);
		mShopDetailErrorBtn.setOnClickListener(this);
		mShopImgDetailsLin.setOnClickListener(this);
		//初始化分享类型字符数组
		mShareTypeArrays = getResources().getStringArray(R.array.share_type_array);
		mWrongTypeArrays = getResources().getStringArray(R.array.wrong_type_array);
		// The default start is the next whole hour. At 14:10, adding 30 minutes gives 14:40, and
		// since the minute is 30 or more the hour moves to 15 and the minute becomes 0, giving
		// 15:00. At 14:45 it gives 15:15, whose minute is under 30, so the minute is set to 0,
		// again giving 15:00.
		Calendar calendar = Calendar.getInstance();
		//取当前时间的半小时后
		calendar.add(Calendar.MINUTE, 30);
		if(calendar.get(Calendar.MINUTE) < 30){
			calendar.set(Calendar.MINUTE, 0);
		}else{
			calendar.add(Calendar.HOUR_OF_DAY, 1);
			calendar.set(Calendar.MINUTE, 0);
		}
		// This first value from the time_format resource is overwritten by combinationStartTime
		// below, which rebuilds it from the date and hour texts.
		mParamStartTime = DateFormat.format(mContext.getString(R.string.time_format), calendar.getTime()).toString();
		mDateTime = DateFormat.format(mContext.getString(R.string.date_time_format),
				calendar.getTime()).toString();
		mDateTimeTxt.setText(mDateTime);
		mHourTime = DateFormat.format(mContext.getString(R.string.hour_time_format),
				calendar.getTime()).toString();
		mHourTimeTxt.setText(mHourTime);
		mSongHoursTxt.setText(String.format(mContext.getString(R.string.song_hours_format), mSongHours));
		MyLog.d(getClass(), "time:" + mParamStartTime);
		// Fills mParamStartTime and mEndTime from the texts just formatted, before the first
		// request uses them.
		combinationStartTime();
		mDefaultAdapter = new DefaultAdapter();
		MyLog.d(getClass(), "mKtvShopInfo:"+ mKtvShopInfo);
		if(mKtvShopInfo != null)
			MyLog.d(getClass(), "mKtvShopInfo.address:"+ mKtvShopInfo.address);
		// The shop icon URL is stored as the view's tag and handed to the adapter's image loader
		// together with the view.
		String url = HttpUtil.getKtvShopIconImageLoadUrl(mKtvShopInfo.sid);
		mKtvShopIconImg.setTag(url);
		mDefaultAdapter.setImageView(url, mKtvShopIconImg);
		
		mKtvTitleTxt.setText(mContext.getString(R.string.title_shop_details));
		
		// Must run after the coupon views were found in setupView, since it shows or hides
		// mCouponsContainer.
		initCouponsAndGroupSales();
		
		// The loading view is shown first; the request's callbacks later replace it with the list
		// or with a failure view.
		showProduceListLoadingView(null);
		sendGetKtvShopPriceProductHttpRequest();
	}
	
	private void initViews() {
		TextView ktvNameTxt = (TextView) findViewById(R.id.ktv_name);
		// The display name is the name alone, or name and subname combined through ktv_name_format
		// when a subname is present; the same text starts the share message.
		String ktvName = "";
		if(mKtvShopInfo.subname != null && mKtvShopInfo.subname.length() > 0)
			ktvName = String.format(mContext.getString(R.string.ktv_name_format), mKtvShopInfo.name, mKtvShopInfo.subname);
		else
			ktvName = mKtvShopInfo.name;
		// mSmsBody is built once here and reused as the text for every share channel.
		mSmsBody=String.format(mContext.getString(R.string.ktv_share_body_msg), ktvName,mKtvShopInfo.address,mKtvShopInfo.sid);
		MyLog.d(getClass(), "mSmsBody:"+mSmsBody);
		ktvNameTxt.setText(ktvName);
		RatingBar orangeRatingBar = (RatingBar) findViewById(R.id.ratingbar_orange);
		RatingBar redRatingBar = (RatingBar) findViewById(R.id.ratingbar_red);
		// A score above 4 uses the red bar and anything else the orange one, so 4.5 shows red and
		// 4.0 shows orange; only one bar is visible at a time.
		if(mKtvShopInfo.total_score > 4){
			//如果总分大于4显示红色图标
			redRatingBar.setVisibility(View.VISIBLE);
			redRatingBar.setRating((float) mKtvShopInfo.total_score);
			orangeRatingBar.setVisibility(View.GONE);
		}else{
			//否则显示橙色图标
			redRatingBar.setVisibility(View.GONE);
			orangeRatingBar.setRating((float) mKtvShopInfo.total_score);
			orangeRatingBar.setVisibility(View.VISIBLE);
		}
		TextView addressTxt = (TextView) findViewById(R.id.address_txt);
		addressTxt.setText(mKtvShopInfo.address);
		TextView phoneTxt = (TextView) findViewById(R.id.phone_txt);
		phoneTxt.setText(mKtvShopInfo.phone);
		
	}
	
	private void initCouponsAndGroupSales() {
		//因为要显示团购和优惠券，所以，优惠券和团购列表数据要进行合并
		if(mKtvShopInfo.coupons.length() <= 2 && mKtvShopInfo.group_sales.length() <= 2){
			mCouponsContainer.setVisibility(View.GONE);
		}
		// A parse failure is caught and logged, so bad group-sale data only leaves those entries
		// out and the coupons are still tried.
		if(mKtvShopInfo.group_sales.length() > 2){
			try {
				ArrayList<KtvShopCouponInfo> groupSalesList = JsonParser.toParserGroupSaleList(mKtvShopInfo.group_sales);
				if(groupSalesList != null && groupSalesList.size() > 0){
					mCouPonsList.addAll(groupSalesList);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		MyLog.d(getClass(),"mKtvShopInfo.coupons.length():"+mKtvShopInfo.coupons.length());
		// Coupons are appended after the group sales, so they appear below them in the list.
		if(mKtvShopInfo.coupons.length() > 2){
			try {
				ArrayList<KtvShopCouponInfo> couponList = JsonParser.toParserCouponList(mKtvShopInfo.coupons);
				if(couponList != null && couponList.size() > 0){
					mCouPonsList.addAll(couponList);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		MyLog.d(getClass(),"initCouponsAndGroupSales mCouPonsList.size():"+mCouPonsList.size());
		// This final check also hides the section when the data was long enough but parsed to
		// nothing.
		if(mCouPonsList.size() == 0){
			mCouponsContainer.setVisibility(View.GONE);
		}else{
			//适配器适配
			mCouponsContainer.setVisibility(View.VISIBLE);
			KtvShopCouponsListAdapter adapter = new KtvShopCouponsListAdapter(mContext, mCouPonsList);
			mCouponsListView.setAdapter(adapter);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shop_detail_img_lin:
			Intent shopImgDeatilIntent = new Intent();
			shopImgDeatilIntent.setClass(this, KtvShopImagePageActivity.class);
			shopImgDeatilIntent.putExtra("ktv_sid", mKtvShopInfo.sid);
			startActivity(shopImgDeatilIntent);
			break;
		case R.id.address_rel:
			Intent intent = new Intent();
			intent.setClass(this, KtvShopDetailsGuideMapActivity.class);
			intent.putExtras(getIntent().getExtras());
			startActivity(intent);
			break;
		case R.id.phone_rel:
			onCallClick(v);
			break;
		case R.id.set_time_rel:
			// The popup starts from the current selection and reports back through
			// mOrderTimeCompleteListener.
			SetOrderTimePopupWindow popupWindow = new SetOrderTimePopupWindow(this,mOrderTimeCompleteListener);
			popupWindow.setInitTime(mDateTime, mHourTime, mSongHours);
			popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
			popupWindow.showAtLocation((View) findViewById(R.id.root_view), Gravity.BOTTOM, 0, 0);
			break;
		case R.id.ktv_shop_detail_share_btn:
			showShareMenuPopupWindow();
			break;
		case R.id.ktv_shop_detail_error_btn:
			//举报KTV店铺错误信息
			showWrongMenuPopupWindow();
			break;
		}
	}

	/**
	 * Returns the product list, or null when the body is empty or parsing throws; onSuccess turns
	 * that null into the empty-list failure.
	 */
	@Override
	public Object parse(String str) {//在该方法里面处理不是UI的工作，但是不能对相关的UI进行操作
		if (!TextUtils.isEmpty(str)) {
			try {
				// On the first response only, the body is also passed to jsonToString with
				// "begin"; if the body is not valid JSON, the exception skips the list parse and
				// null is returned.
				if(mIsFirst){
					JsonParser.jsonToString(new JSONObject(str), "begin");
				}
				return JsonParser.toParserProductList(str);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Called with parse()'s result; it does not touch the views itself but posts a message so the
	 * handler updates them.
	 */
	@Override
	public void onSuccess(Object obj) {
		if(mIsFirst){
			mIsFirst = false;
		}
		if (obj != null) {
			
			sendMessage(MSG_GET_KTV_SHOP_PRICE_PRODUCT_SUCCESS, obj);
			
		} else {
			//商品列表为空
			sendMessage(MSG_GET_KTV_SHOP_PRICE_PRODUCT_FAILED,
					ProductLoadFailReason.PRODUCT_LIST_EMPTY);
		}
	}

	/**
	 * Any request failure maps to PRODUCT_LIST_FAIL, whose view offers a retry button, unlike the
	 * empty-list case.
	 */
	@Override
	public void onFail(int errCode) {
		if(mIsFirst){
			mIsFirst = false;
		}
		//服务器访问失败
		sendMessage(MSG_GET_KTV_SHOP_PRICE_PRODUCT_FAILED,
				ProductLoadFailReason.PRODUCT_LIST_FAIL);
	}
	
	/**
	 * 发送获取价格商品数据
	 */
	private void sendGetKtvShopPriceProductHttpRequest() {
		// With no network, no request is made and the failure view with retry is shown straight
		// away.
		if (!Utils.IsNetworkAvailable(mContext)) {
			//判断网绛是否可用
			sendMessage(MSG_GET_KTV_SHOP_PRICE_PRODUCT_FAILED,
					ProductLoadFailReason.PRODUCT_LIST_FAIL);
		} else {
			// The filter sends the start string, the hour count and the shop id, plus a fixed
			// version value; this activity is both the parse and the result callback.
			HashMap<String, String> parameter = new HashMap<String, String>();
			parameter.put("productfilter[start]", mParamStartTime);
			parameter.put("productfilter[hours]", String.valueOf(mSongHours));
			parameter.put("productfilter[sid]", mKtvShopInfo.sid);
			parameter.put("version", "3");
			AsyncHttpGet httpGet = null;
			try {
				httpGet = new AsyncHttpGet("http://testapi.example/shops/products", parameter,this,this);
			} catch (IOException e) {
				MyLog.e(getClass(), "sendGetKtvListHttpRequest e.message:"+e.getMessage());
				e.printStackTrace();
			}
			mDefaultThreadPool.execute(httpGet);
		}
	}
	
	/**
	 * 描述:显示缓冲界面，失败界面隐藏
	 * @param loadingMsg
	 */
	private void showProduceListLoadingView(String loadingMsg){
		// Hides the failure view and the list before showing the spinner, so exactly one of the
		// three panels is visible.
		mLoadFailLin.setVisibility(View.GONE);
		mProductListView.setVisibility(View.GONE);
		mLoadingLin.setVisibility(View.VISIBLE);
		TextView msgTxt = (TextView) findViewById(R.id.loding_message_text);
		if(loadingMsg != null)
			msgTxt.setText(loadingMsg);
		
		ImageView circleImage = (ImageView) findViewById(R.id.img);
		
		/*
		 * 加载动画
		 */
		Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.loading_animation);
		circleImage.startAnimation(animation);
	}
	
	/**
	 * 描述:异步操作通过发送Message
	 */
	private void sendMessage(int what,Object obj){
		// A null payload posts an empty message with only the code, which is how the refresh,
		// dialog and report codes are sent.
		if(obj != null){
			Message message = new Message();
			message.what = what;
			message.obj = obj;
			mHandler.sendMessage(message);
		}else{
			mHandler.sendEmptyMessage(what);
		}
		
	}
	
	private void initFailView(ProductLoadFailReason type){
		// Both failure kinds show the same icon and hide the loading view and list; they differ
		// only in message text and whether retry is offered.
		switch (type) {
		case PRODUCT_LIST_FAIL:
			setFailLayoutTxt(R.drawable.prompt_expression_grievance, R.string.exception_default,true);
			mLoadingLin.setVisibility(View.GONE);
			mProductListView.setVisibility(View.GONE);
			mLoadFailLin.setVisibility(View.VISIBLE);
			break;
		case PRODUCT_LIST_EMPTY:
			setFailLayoutTxt(R.drawable.prompt_expression_grievance, R.string.the_time_can_not_order,false);
			mLoadingLin.setVisibility(View.GONE);
			mProductListView.setVisibility(View.GONE);
			mLoadFailLin.setVisibility(View.VISIBLE);
			break;

		// NORMAL falls here and leaves the views unchanged.
		default:
			break;
		}
	}
	
	/**
	 * 
	 * @param imgId 图标ID
	 * @param mainMsgId  显示主要的信息
	 * @param isRetryVisible 是否显示重试btn
	 */
	private void setFailLayoutTxt(int imgId,int mainMsgId,boolean isRetryVisible){
		ImageView imageView = (ImageView) findViewById(R.id.load_fail_icon_img);
		// An id of 0 or less keeps the current image, and for the message it hides the text view.
		if (imgId > 0) {
			imageView.setImageResource(imgId);
		}
		
		TextView mainText = (TextView) findViewById(R.id.load_fail_main_msg_txt);
		if(mainMsgId > 0){
			mainText.setText(getString(mainMsgId));
			mainText.setVisibility(View.VISIBLE);
		}else{
			mainText.setVisibility(View.GONE);
		}
		ImageButton retryBtn = (ImageButton) findViewById(R.id.retry_imgbtn);
		// The listener is set again on every call; retry shows the spinner and sends the same
		// request with the current start time and hours.
		retryBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				showProduceListLoadingView(null);
				sendGetKtvShopPriceProductHttpRequest();
			}
		});
		// Only network failures pass true here, so an empty product list cannot be retried from
		// this view.
		if(isRetryVisible){
			retryBtn.setVisibility(View.VISIBLE);
		}else{
			retryBtn.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 
	 * @Description 电话事件响应
	 * @param v
	 */
	public void onCallClick(View v) {

		// An empty phone number only shows a toast; otherwise a confirm dialog shows the number
		// before any call is made.
		if (TextUtils.isEmpty(mKtvShopInfo.phone)) {
			Toast.makeText(mContext, mContext.getString(R.string.prompt_no_phone),
					Toast.LENGTH_LONG).show();
		} else {
			new AlertDialog.Builder(this)
					.setMessage(String.format("%s", mKtvShopInfo.phone))
					.setNegativeButton(mContext.getString(R.string.alt_cancel), null)
					.setPositiveButton(mContext.getString(R.string.alt_call),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface,
										int i) {
									Intent phoneIntent;
									// ACTION_CALL with a tel: URI dials the number directly
									// instead of opening the dialer.
									phoneIntent = new Intent(
											"android.intent.action.CALL",
											Uri.parse("tel:" + mKtvShopInfo.phone));
									startActivity(phoneIntent);
								}
							}).show();
		}
	}
	/**
	 * Receives the popup's choice and starts a reload only when the date, hour or hour count
	 * actually changed.
	 */
	SetOrderTimePopupWindow.SetOrderLimeCompleteListener mOrderTimeCompleteListener = new SetOrderTimePopupWindow.SetOrderLimeCompleteListener() {

		@Override
		public void orderTime(String dateTime, String hourTime, int songHours) {
			MyLog.d(getClass(), "dateTime:"+dateTime+",hourTime:"+hourTime+",songHours:"+songHours);
			// The popup's date text is brought into mDateTime's form by replacing the month word
			// with "-" and removing the day word, so the comparison below can match.
			String formatDateTime = dateTime.replace(mContext.getString(R.string.month), "-").replace(mContext.getString(R.string.date), "");
			if (!mDateTime.equalsIgnoreCase(formatDateTime)
					|| !mHourTime.equalsIgnoreCase(hourTime)
					|| mSongHours != songHours) {
				mDateTime = formatDateTime;
				mHourTime = hourTime;
				mSongHours = songHours;
				// Posted through the handler so the refresh and the new request start from the
				// main thread's message queue.
				sendMessage(MSG_REFRESH_PRODUCT, null);
			}
		}

	};
	/**
	 * 
	 * @Description 刷新选中时间信息
	 */
	private void refreshProduct(){
		mDateTimeTxt.setText(mDateTime);
		mHourTimeTxt.setText(mHourTime);
		mSongHoursTxt.setText(String.format(mContext.getString(R.string.song_hours_format), mSongHours));
	}
	/**
	 * 组合服务器需要的歌唱开始时间
	 */
	private void combinationStartTime(){
		// Builds the start as a yyyyMMddkkmm string: the current year, then mDateTime without "-"
		// and mHourTime without ":". This relies on both texts using two-digit fields. The year is
		// the current one, or the next one when the chosen date is earlier in the year than today.
		Calendar now = Calendar.getInstance();
		int year = now.get(Calendar.YEAR);
		if (mDateTime.replace("-", "").compareTo(DateFormat.format("MMdd", now).toString()) < 0) {
			year++;
		}
		mParamStartTime = new StringBuilder().append(year).append(mDateTime.replace("-", "")).append(mHourTime.replace(":", "")).toString();
		MyLog.d(getClass(), "combinationStartTime----mParamStartTime:"+mParamStartTime);
		//在组合服务器需要的歌唱开始时间之后组合歌唱结束时间
		combinationEndTime();
	}
	/**
	 * 
	 * @Description 组合歌唱的结束时间
	 */
	private void combinationEndTime(){
		// Starts from the parsed start time; if parsing fails the calendar stays at the current
		// time and the slot index stays 0.
		String startTime = mParamStartTime;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddkkmm");
		Calendar c = Calendar.getInstance();
		int index = 0;
		try {    
			c.setTime(sdf.parse(startTime));   
			// The end slot is found by locating the start hour in SetOrderTimePopupWindow.times;
			// the first entry that begins with mHourTime wins.
			for(int i=0; i < SetOrderTimePopupWindow.times.length; i++){
				if(SetOrderTimePopupWindow.times[i].startsWith(mHourTime)){
					index = i;
					break;
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Adding hours to the calendar moves the date past midnight when needed, so a 23:00 start
		// with 2 hours gives next-day month and day fields.
		c.add(Calendar.HOUR_OF_DAY, mSongHours);
		// Each hour is two slot entries: a start at index 46 with 2 hours gives index 50, which
		// getEndHourTime wraps to 2.
		mEndHourTime = getEndHourTime(index + (mSongHours*2));
		// Year, two-digit month, two-digit day and the end slot text with ":" removed give the
		// same yyyyMMddkkmm layout as the start.
		mEndTime = new StringBuilder().append(c.get(Calendar.YEAR)).append(getEndTimeMonth(c)).append(getEndTimeDate(c)).append(mEndHourTime.replace(":", "")).toString();
		MyLog.d(getClass(), "combinationStartTime----mParamEndTime:"+mEndTime);
	}
	
	/**
	 * Calendar.MONTH counts from 0, so 1 is added; January gives "01" and November gives "11".
	 */
	private String getEndTimeMonth(Calendar c){//+1之后超过10为两位数，小于10为一位数，实际服务需要两位数，所以要处理
		int month = c.get(Calendar.MONTH);
		return month+1 < 10 ? "0"+(month+1):String.valueOf(month+1);
	}
	
	/**
	 * Pads the day of month to two digits, so 5 gives "05" and 15 stays "15".
	 */
	private String getEndTimeDate(Calendar c){
		int month = c.get(Calendar.DAY_OF_MONTH);
		return month < 10 ? "0"+month:String.valueOf(month);
	}
	
	/**
	 * Indices above 47 wrap back by 48, so an end time past the last slot continues from the start
	 * of the table.
	 */
	private String getEndHourTime(int index){
		return index > 47 ? SetOrderTimePopupWindow.times[index-48]:SetOrderTimePopupWindow.times[index];
	}
	
	private void showWrongMenuPopupWindow(){
		// Built once and reused; entries pair icon i with string i, so wrong_type_array needs at
		// least as many items as there are icons.
		if(mWrongMenuList.size() == 0){
			for (int i = 0; i < mWrongTypeIconIds.length; i++) {
				MenuInfo info = new MenuInfo();
				info.iconId = mWrongTypeIconIds[i];
				info.titleName = mWrongTypeArrays[i];
				mWrongMenuList.add(info);
			}
		}
		GridMenuPopupWindow popupWindow = new GridMenuPopupWindow(mContext,mWrongMenuList,getString(R.string.title_report_wrong_menu),mWrongMenuClickListener);
		popupWindow.showAtLocation((View) findViewById(R.id.root_view), Gravity.BOTTOM, 0, 0);
	}
	
	private void showShareMenuPopupWindow(){
		// Built once like the wrong-info menu; share_type_array needs at least five items for the
		// icon list.
		if(mShareMenuList.size() == 0){
			for (int i = 0; i < mShareTypeIconIds.length; i ++) {
				MenuInfo info = new MenuInfo();
				info.iconId = mShareTypeIconIds[i];
				info.titleName = mShareTypeArrays[i];
				mShareMenuList.add(info);
			}
		}
		GridMenuPopupWindow popupWindow = new GridMenuPopupWindow(mContext,mShareMenuList,getString(R.string.title_share_menu),mShareMenuClickListner);
		popupWindow.showAtLocation((View) findViewById(R.id.root_view), Gravity.BOTTOM, 0, 0);
	}
	
	
	
	GridMenuPopupWindow.MenuClickListener mWrongMenuClickListener = new GridMenuPopupWindow.MenuClickListener() {

		@Override
		public void menuSelect(MenuInfo menu, int position) {
			// The report text sent to the server is the chosen menu title itself.
			sendReportKtvWrongHttpPost(mWrongMenuList.get(position).titleName);
		}
	};
	
	GridMenuPopupWindow.MenuClickListener mShareMenuClickListner =  new GridMenuPopupWindow.MenuClickListener() {
		
		@Override
		public void menuSelect(MenuInfo menu, int position) {
			// The positions follow mShareTypeIconIds; adding or reordering an icon changes which
			// action each case runs.
			switch(position){
			case 0:
				//分享到微信
				shareToWX();
				break;
			case 1:
				//分享到QQ
				shareToQQ();
				break;
			case 2:
				//分享到新浪微博
				if(mWeiboShareAPI == null){
				    // 创建微博 SDK 接口实例
				    mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(KtvShopDetailsActivity.this, "YOUR_WEIBO_APP_KEY");
				}

				// 检查微博客户端环境是否正常，如果未安装微博，弹出对话框询问用户下载微博客户端
			    mWeiboShareAPI.checkEnvironment(true);
			    final boolean isInstalledWeibo = mWeiboShareAPI.isWeiboAppInstalled();
			    final int supportApiLevel = mWeiboShareAPI.getWeiboAppSupportAPI();
			    // A missing Weibo app and an unsupported API level of -1 each stop with a toast
			    // before any sign-in or share.
			    if(!isInstalledWeibo){
			    	showToast(getString(R.string.sina_blog_not_install));
			    }else if(supportApiLevel == -1){
			    	showToast(getString(R.string.sina_blog_unsupport_share));
			    }else{
			    	// A stored valid token shares at once; otherwise SSO sign-in runs, and its
			    	// callback saves the token and then shares.
			    	mAccessToken = AccessTokenKeeper.readAccessToken(KtvShopDetailsActivity.this);
			    	MyLog.d(getClass(), "mAccessToken.isSessionValid():"+mAccessToken.isSessionValid());
			    	if (mAccessToken.isSessionValid()) {
			    		shareToSina();
					} else {
						sinaSsoAuth();
					} 
			    }
				break;
			case 3:
				//分享到朋友圈
				shareToFriendCircle();
				break;
			case 4:
				//分享到短信
				shareToSms();
				break;
			}
		}
	};
	
	ResultCallback mWrongReportResultCallback = new ResultCallback() {
		
		@Override
		public void onSuccess(Object obj) {
			// A null result counts as failure; any non-null body, whatever it contains, counts as
			// success.
			if(obj != null){
				sendMessage(MSG_REPORT_ERROR_SUCCESS,null);
			}else{
				sendMessage(MSG_REPORT_ERROR_FAILED,null);
			}
		}
		
		@Override
		public void onFail(int errCode) {
			sendMessage(MSG_REPORT_ERROR_FAILED,null);
		}
	};
	
	ParseCallback mWrongReportResultParseCallback = new ParseCallback() {
		
		@Override
		public Object parse(String str) {
			MyLog.d(getClass(), "mWrongReportResultParseCallback str:"+str);
			// Runs before the result callback, so the loading dialog is dismissed for every
			// response that reaches parse, and the raw body is passed on unchanged.
			sendMessage(MSG_DISSMISS_LOADING_DIALOG,null);
			return str;
		}
	};
	
	/**
	 * 
	 * @Description 分享到短信
	 */
	public void shareToSms(){
		Uri uri = Uri.parse("smsto:");     
		// SENDTO with an empty smsto: address opens the messaging app with the share text filled
		// in and no recipient.
		Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);     
		smsIntent.putExtra("sms_body", mSmsBody);     
		startActivity(smsIntent); 
	}
	
	/**
	 * 
	 * @Description 分享到腾讯QQ
	 */
	public void shareToQQ(){
		if(mTencent == null){
			// Created once and reused for later shares.
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());  
		}
		MyLog.d(getClass(), "mTencent:"+mTencent);
		Bundle params = new Bundle();
		params.putString("title", mContext.getString(R.string.app_name)); 
		params.putString("summary", mSmsBody); 
		params.putString("targetUrl", "http://www.karaoke.example/download"); 
		params.putString("imageUrl", "http://www.karaoke.example/images/share_icon.png");
		params.putString("appName", mContext.getString(R.string.app_name)); 
		params.putString("site", "http://www.karaoke.example"); 
		
		// Only errors show a toast; completion is only logged and a cancel does nothing.
		mTencent.shareToQQ(this, params, new IUiListener() {
			
			@Override
			public void onError(UiError uiError) {
				MyLog.d(getClass(), "UiError:"+uiError.errorDetail);
				showToast(getString(R.string.ktv_share_failed));
			}
			
			@Override
			public void onComplete(Object response) {
				MyLog.d(getClass(), "ktv share to QQ oncomplete:"+response);
			}
			
			@Override
			public void onCancel() {
				
			}
		});
		
	}
	
	/**
	 * 
	 * @Description 分享到微信
	 */
	private void shareToWX(){
		// Registration happens before any check, so mWxApi is never null below.
		regToWx();
		MyLog.d(getClass(), "mWxApi.isWXAppSupportAPI():"+mWxApi.isWXAppSupportAPI());
		if(!mWxApi.isWXAppInstalled()){
			showToast(getString(R.string.wechat_not_install));
		}else if(!mWxApi.isWXAppSupportAPI()){
			showToast(getString(R.string.wechat_version_is_old));
		}else{
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The current time in milliseconds labels the request; no scene is set, unlike
			// shareToFriendCircle, which chooses the timeline.
			req.transaction = String.valueOf(System.currentTimeMillis());
		    WXTextObject textObj = new WXTextObject();
		    textObj.text = mSmsBody;
		    WXMediaMessage msg = new WXMediaMessage();
		    msg.mediaObject = textObj;
		    msg.description = mSmsBody;
		    
		    req.message = msg;
		    mWxApi.sendReq(req);
		}
	}
	
	/**
	 * 
	 * @Description 分享到朋友圈
	 */
	public void shareToFriendCircle(){
		regToWx();
		// Same checks as shareToWX, plus a minimum supported API level for timeline sharing, below
		// which a toast is shown instead.
		if(!mWxApi.isWXAppInstalled()){
			showToast(getString(R.string.wechat_not_install));
		}else if(!mWxApi.isWXAppSupportAPI()){
			//是否支持发送消息
			showToast(getString(R.string.wechat_version_is_old));
		}else if(mWxApi.getWXAppSupportAPI() < 0x21020001){
			showToast(getString(R.string.wechat_not_support_friend_share));
		}else{
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = String.valueOf(System.currentTimeMillis());
		    WXTextObject textObj = new WXTextObject();
		    textObj.text = mSmsBody;
		    WXMediaMessage msg = new WXMediaMessage();
		    msg.mediaObject = textObj;
		    msg.description = mSmsBody;
		    
		    // Sending to the timeline scene is the only difference from shareToWX's request.
		    req.scene = SendMessageToWX.Req.WXSceneTimeline;
		    req.message = msg;
		    mWxApi.sendReq(req);
		}
	}
	
	private void regToWx(){
		// Creates the API and registers the app id only on first use, so repeated shares reuse one
		// instance.
		if(mWxApi == null){
			mWxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
			 // 将应用的appId注册到微信
			mWxApi.registerApp("YOUR_WECHAT_APP_ID");
		}
	}
	
	/**
	 * 
	 * @Description 分享KTV到新浪微博
	 */
	public void shareToSina(){
		 // 注册到微博
	    mWeiboShareAPI.registerApp();
        // Only reached after the Weibo share menu case or the SSO callback, both of which run
        // after mWeiboShareAPI has been created.
        WeiboMessage weiboMessage = new WeiboMessage();
       
        // 1. 初始化微博的分享消息
        TextObject textObject = new TextObject();
        textObject.text = mSmsBody;
        weiboMessage.mediaObject = textObject;
        // 2. 初始化从第三方到微博的消息请求
        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.message = weiboMessage;
        // 3. 发送请求消息到微博，唤起微博分享界面
        mWeiboShareAPI.sendRequest(request);
    }
	
	private void showToast(String message){
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		MyLog.d(getClass(), "onNewIntent");
		super.onNewIntent(intent);
		// 从当前应用唤起微博并进行分享后，返回到当前应用时，需要在此处调用该函数
	    // 来接收微博客户端返回的数据；执行成功，返回 true，并调用
	    // {@link IWeiboHandler.Response#onResponse}；失败返回 false，不调用上述回调		
		if (mWeiboShareAPI != null) {
			// Only done once Weibo sharing has created the API; the SDK then calls onResponse with
			// the share result.
			mWeiboShareAPI.handleWeiboResponse(intent, this);
		}
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		MyLog.d(getClass(), "arg0.errCode):"+baseResp.errCode+",arg0.errmsg:"+baseResp.errMsg);
		// Only code 2 shows a toast; other codes are just logged.
		switch (baseResp.errCode) {
        case 2:
        	//分享失败
        	showToast("share fail:"+baseResp.errMsg);
        	break;
		}
	}
	
	/**
     * 
     * @Description 通过SSO登录
     */
    private void sinaSsoAuth(){
    	// The SSO handler is kept in a field because onActivityResult must pass the sign-in result
    	// back to it.
    	mWeiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        mSsoHandler = new SsoHandler(this, mWeiboAuth);
        mSsoHandler.authorize(new WeiboAuthListener() {
        	
            @Override
            public void onWeiboException( WeiboException e ) {
                Toast.makeText( getApplicationContext(),
                        "weibo Auth exception : " + e.getMessage(), Toast.LENGTH_LONG ).show();
            }
            
            @Override
            public void onComplete( Bundle values ) {
                // 从 Bundle 中解析 Token
                mAccessToken = Oauth2AccessToken.parseAccessToken(values);
                // A valid token is saved with AccessTokenKeeper so later shares skip sign-in, and
                // the pending share then continues.
                if (mAccessToken.isSessionValid()) {
                    AccessTokenKeeper.writeAccessToken(mContext, mAccessToken);
                    showToast("授权认证成功！");
                    shareToSina();
                } else {
                    String code = values.getString( "code" );
                    String message = "sso auth failed";
                    if (!TextUtils.isEmpty(code)) {
                        message = message + "\nObtained the code: " + code;
                    }
                    MyLog.d(getClass(), " onComplete code:"+code);
                    Toast.makeText(KtvShopDetailsActivity.this, message, Toast.LENGTH_LONG).show();
                }
            }
            
            @Override
            public void onCancel() {
            }
        });
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	MyLog.d(getClass(), "onActivityResult!!!");
    	 
        // SSO 授权回调
        // 重要：发起 SSO 登陆的 Activity 必须重写 onActivityResults
        if (mSsoHandler != null) {
            // Without this forward the SSO sign-in would never reach its listener, so the share
            // after sign-in would not happen.
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
	/**
	 * 
	 * @Description 发送举报KTV店铺错误信息
	 * @param error
	 */
	private void sendReportKtvWrongHttpPost(String error){
		// With no network the report is silently skipped: no dialog and no toast.
		if (Utils.IsNetworkAvailable(mContext)) {
			showLoadingDialog(null);
			//post参数：shopError[sid]、shopError[error]
			HashMap<String, String> parameter = new HashMap<String, String>();
			parameter.put("shopError[sid]", mKtvShopInfo.sid);
			parameter.put("shopError[error]", error);
			AsyncHttpPost httpPost = null;
			try {
				// The loading dialog shown above is dismissed in mWrongReportResultParseCallback,
				// and the outcome toast comes from mWrongReportResultCallback.
				httpPost = new AsyncHttpPost("http://testapi.example/shops/report/v3", parameter, mWrongReportResultParseCallback, mWrongReportResultCallback);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mDefaultThreadPool.execute(httpPost);
		}
	}
	/**
	 * 刷新选择的日期和时间
	 * @param time
	 */
	private void refreshOrderTime(String time){
		// Takes a yyyyMMddkkmm string, the same layout as mParamStartTime, and turns it back into
		// the date and hour texts.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddkkmm");
		Calendar calendar = Calendar.getInstance();
		// On a parse failure the calendar keeps the current time, so the labels show now instead
		// of the given time.
		try {
			calendar.setTime(sdf.parse(time));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Updates both the fields and the labels, but unlike MSG_REFRESH_PRODUCT it does not
		// rebuild the start string or reload products.
		mDateTime = DateFormat.format(mContext.getString(R.string.date_time_format), calendar.getTime()).toString();
		mDateTimeTxt.setText(mDateTime);
		mHourTime = DateFormat.format(mContext.getString(R.string.hour_time_format), calendar.getTime()).toString();
		mHourTimeTxt.setText(mHourTime);
	}
	/**
	 *描述:加载失败类型
	 */
	public enum ProductLoadFailReason{
		/**
		 * NORMAL has no case in initFailView; only the two list outcomes change the failure view.
		 */
		NORMAL,
		PRODUCT_LIST_FAIL,
		PRODUCT_LIST_EMPTY;
	}

}
