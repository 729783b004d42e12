/*
 * Fetches a list of orders over HTTP, shows them in a list, and opens a detail screen for a tapped
 * order. initializedData shows a loading dialog and starts the request. The response body goes
 * through parse, then onSuccess or onFail, which post a message to mHandler. The handler fills the
 * list and dismisses the dialog on its own thread. mAdapter is only created on a successful
 * result, and onItemClick reads from it to build the extras for KtvOrderDetailsActivity.
 */
package com.obsavo.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obsavo.android.R;
import com.obsavo.android.adapter.OrderListAdapter;
import com.obsavo.android.common.custom.view.SetOrderTimePopupWindow;
import com.obsavo.android.common.structure.OrderInfo;
import com.obsavo.android.common.util.JsonParser;
import com.obsavo.android.common.util.Utils;
import com.obsavo.android.network.http.AsyncHttpGet;
import com.obsavo.android.network.http.ParseCallback;
import com.obsavo.android.network.http.ResultCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class OrdersManageActivity extends BaseActivity 
						implements ResultCallback, ParseCallback,View.OnClickListener, AdapterView.OnItemClickListener{
	
	/**
	 * Message codes for mHandler. onSuccess routes a null parse result to the failure code, so a
	 * success message always carries a non-null list.
	 */
	private static final int MSG_GET_ORDER_LIST_SUCCESS = 0;
	private static final int MSG_GET_ORDER_LIST_FAILED = 1;
	
	private TextView mTitleTxt;
	private ListView mOrderListView;
	private ArrayList<OrderInfo> mOrderList;
	private OrderListAdapter mAdapter;
	@Override
	protected int getLayoutId() {
		return R.layout.activity_orders_manage;
	}

	@Override
	protected void setupView() {
		final ImageButton backBtn = (ImageButton) findViewById(R.id.ktv_title_back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTitleTxt = (TextView) findViewById(R.id.ktv_title_txt);
		mOrderListView = (ListView) findViewById(R.id.order_list);
		
		mOrderListView.setOnItemClickListener(this);
	}

	@Override
	protected void initializedData() {
		final ImageButton backBtn = (ImageButton) findViewById(R.id.ktv_title_back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTitleTxt.setText(getString(R.string.title_order_manage));
		showLoadingDialog(getString(R.string.loding_default_message));
		sendOrderListHttpPost();
	}

	@Override
	public void onClick(View arg0) {
		
	}

	/**
	 * Builds a GET request with an empty parameter map and passes this activity as both the parse
	 * and the result callback before handing it to executeAuthorAsyncHttpGet. When no network is
	 * available, no request is made.
	 */
	private void sendOrderListHttpPost(){
		if(Utils.IsNetworkAvailable(mContext)){
			HashMap<String,String> parameter = new HashMap<String, String>();
			AsyncHttpGet httpGet = null;
			try {
				httpGet = new AsyncHttpGet("https://testapi.ktvservice.example/users/orders/v3", parameter, this, this);
			} catch (IOException e) {
				e.printStackTrace();
			}
			executeAuthorAsyncHttpGet(httpGet);
		}
	}
		
	@Override
	public Object parse(String json) {
		Object result = null;
		if(!TextUtils.isEmpty(json)){
			try {
				result = JsonParser.toParserOrderList(json);
			} catch (Exception e) {
				e.printStackTrace();
				
			}
		}
		return result;
	}

	@Override
	public void onSuccess(Object result) {
		if(result == null){
			sendMessage(MSG_GET_ORDER_LIST_FAILED,null);
		}else{
			sendMessage(MSG_GET_ORDER_LIST_SUCCESS,result);
		}
	}

	@Override
	public void onFail(int errCode) {
		sendMessage(MSG_GET_ORDER_LIST_FAILED,null);
	}
	
	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * constructs the activity. View updates and toasts happen here rather than in the network
	 * callbacks.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_GET_ORDER_LIST_SUCCESS:
				// This is the only place mAdapter is assigned, and a new adapter is built from the
				// list each time a success message arrives.
				mOrderList = (ArrayList<OrderInfo>) msg.obj;
				dismissLoadingDialog();
				mAdapter = new OrderListAdapter(mContext, mOrderList);
				mOrderListView.setAdapter(mAdapter);
				break;
			case MSG_GET_ORDER_LIST_FAILED:
				showToast(getString(R.string.exception_get_order_list_failed));
				dismissLoadingDialog();
				break;
			default:
				break;
			}
		}
	}; 
	
	/**
	 * Without a payload an empty message is sent, so handleMessage then sees msg.obj as null.
	 */
	private void sendMessage(int what,Object obj){
		if(obj!=null){
			Message message = new Message();
			message.what = what;
			message.obj = obj;
			mHandler.sendMessage(message);
		}else{
			mHandler.sendEmptyMessage(what);
		}
	}

	private void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		
		OrderInfo info = (OrderInfo) mAdapter.getItem(arg2);
		Intent intent = new Intent();
		intent.setClass(mContext, KtvOrderDetailsActivity.class);
		
		Bundle bundle = new Bundle();
		bundle.putSerializable("ktv_shop_info", info.shopInfo);
		bundle.putString("start_time", info.begin_time);
		bundle.putString("end_time", info.end_time);
		//取出时间中的时分部分，格式化为 HH:mm
    	String startTime = info.begin_time.substring(8);
    	String startHourTime = startTime.substring(0, 2) + ":" + startTime.substring(2);
    	bundle.putString("start_hour_time",startHourTime);
    	String endTime = info.end_time.substring(8);
    	String endHourTime = endTime.substring(0, 2) + ":" + endTime.substring(2);
    	bundle.putString("end_hour_time",endHourTime);
    	//根据时间下标计算欢唱时数，结束时间不晚于开始时间时按跨天处理，如0点到次日1点
    	int startIndex = SetOrderTimePopupWindow.getTimeIndex(startHourTime);
    	int endIndex = SetOrderTimePopupWindow.getTimeIndex(endHourTime);
    	int ktvSongHours = 0;
    	if(endIndex>startIndex){
    		ktvSongHours = (endIndex-startIndex)/2;
    	}else{
    		ktvSongHours = (endIndex+48-startIndex)/2;
    	}
    	bundle.putInt("song_hours",ktvSongHours);
    	bundle.putInt("current_price", info.price);
    	bundle.putString("ktv_box_name", info.product_name);
    	bundle.putString("user_name", info.founder_name);
    	bundle.putString("user_phone", info.phone);
    	intent.putExtras(bundle);
    	// Set as a top-level extra, outside the bundle that holds the order fields.
    	intent.putExtra("from_order_manage", true);
		startActivity(intent);
	}
}
