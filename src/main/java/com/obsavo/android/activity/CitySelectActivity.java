package com.obsavo.android.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Address;
import android.location.Location;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obsavo.android.R;
import com.obsavo.android.common.structure.CityInfo;
import com.obsavo.android.common.util.Constant;
import com.obsavo.android.common.util.JsonParser;
import com.obsavo.android.common.util.MyLog;
import com.obsavo.android.common.util.PreferencesUtils;
import com.obsavo.android.db.CityListService;
import com.obsavo.android.network.http.AsyncHttpGet;
import com.obsavo.android.network.http.ParseCallback;
import com.obsavo.android.network.http.ResultCallback;
import com.obsavo.android.service.GoogleLocationService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 城市选择：定位城市、热门城市和按字母排列的城市列表（先显示本地缓存，再从服务器更新），选中后保存为当前城市
 */
public class CitySelectActivity extends BaseActivity implements ParseCallback, ResultCallback {

	private final static int MSG_GET_CITY_LIST_SUCCESS = 0;
	private final static int MSG_GET_CITY_LIST_FAILED = 1;
	private final static int MSG_GPS_CITY = 2;

	private ImageButton mBackBtn;
	private EditText mFilterEdit;
	private ImageButton mFilterClearBtn;
	private ListView mCityListView;

	private boolean mIsFromSplash;
	private CityListService mCityListService;
	private ArrayList<CityInfo> mCityList = new ArrayList<CityInfo>();
	/** 按输入的文字过滤后列出的城市（热门城市栏 "*" 不重复列出） */
	private List<CityInfo> mShownCities = new ArrayList<CityInfo>();
	private CityListAdapter mAdapter;
	/** 定位城市，为空时显示正在定位 */
	private String mGpsCity;
	private boolean mIsGpsFailed;

	private GoogleLocationService mLocationService;

	/**
	 * Network callbacks reach the list and the location row only through this handler, so both
	 * change on the main thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_GET_CITY_LIST_SUCCESS:
				// Holds the whole list as re-read from the database after the server list was
				// merged in.
				mCityList = (ArrayList<CityInfo>) msg.obj;
				showCities();
				break;
			case MSG_GET_CITY_LIST_FAILED:
				// The toast appears only when there is no cached list to fall back on.
				if (mCityList.isEmpty()) {
					Toast.makeText(mContext, R.string.exception_get_city_list_failed, Toast.LENGTH_SHORT).show();
				}
				break;
			case MSG_GPS_CITY:
				mGpsCity = (String) msg.obj;
				// Both null and empty names count as failed, and the first row then shows
				// gps_is_failed instead of gps_is_loading.
				mIsGpsFailed = TextUtils.isEmpty(mGpsCity);
				mAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.activity_city_select;
	}

	@Override
	protected void setupView() {
		mBackBtn = (ImageButton) findViewById(R.id.title_bar_back_btn);
		mFilterEdit = (EditText) findViewById(R.id.city_filter_edittxt);
		mFilterClearBtn = (ImageButton) findViewById(R.id.city_filter_clear_btn);
		mCityListView = (ListView) findViewById(R.id.city_list);

		mBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mFilterClearBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mFilterEdit.setText("");
			}
		});
		mFilterEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				showCities();
			}
		});
	}

	@Override
	protected void initializedData() {
		mIsFromSplash = getIntent().getBooleanExtra("from_splash", false);
		mCityListService = new CityListService(mContext);
		// Cached cities are shown at once, and the server request below refreshes them.
		mCityList = mCityListService.getCityList();
		mAdapter = new CityListAdapter();
		mCityListView.setAdapter(mAdapter);
		showCities();

		sendGetCityListHttpRequest();

		// 定位服务：保存当前位置，位置变化时按坐标查询所在城市
		Intent intent = new Intent(this, GoogleLocationService.class);
		startService(intent);
		// The service is started as well as bound, so unbinding in onDestroy does not by itself
		// stop it.
		bindService(intent, mLocationConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		// This pairs with the bindService in initializedData.
		unbindService(mLocationConnection);
		super.onDestroy();
	}

	private ServiceConnection mLocationConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mLocationService = ((GoogleLocationService.LocationServiceBinder) service).getService();
			mLocationService.setListener(new GoogleLocationService.ReceiveLocationInfoListener() {
				@Override
				public void receviceLocation(Location location, List<Address> mlist) {
					// A null location sends no request, and the first row keeps showing that
					// location is in progress.
					if (location != null) {
						sendGetGpsCityHttpRequest(location.getLatitude(), location.getLongitude());
					}
				}
			});
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mLocationService = null;
		}
	};

	private void sendGetCityListHttpRequest() {
		try {
			mDefaultThreadPool.execute(new AsyncHttpGet(Constant.YIQICHANG_SERVER_HOST_URL + Constant.INTERFACE_CITYS,
					new HashMap<String, String>(), this, this));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 百度地理编码：坐标 → 城市名（去掉末尾的“市”）
	 */
	private void sendGetGpsCityHttpRequest(double latitude, double longitude) {
		HashMap<String, String> parameter = new HashMap<String, String>();
		// The value is latitude first, then longitude, comma-separated.
		parameter.put("location", latitude + "," + longitude);
		parameter.put("output", "json");
		ParseCallback parse = new ParseCallback() {
			@Override
			public Object parse(String response) {
				try {
					String city = JsonParser.toParserBaiduLocationCityResult(response);
					// Strips the trailing "市" so the name matches the list and hot-city names,
					// e.g. "上海市" becomes "上海".
					if (city != null && city.endsWith("市")) {
						city = city.substring(0, city.length() - 1);
					}
					return city;
				} catch (Exception e) {
					return null;
				}
			}
		};
		ResultCallback result = new ResultCallback() {
			@Override
			public void onSuccess(Object result) {
				mHandler.obtainMessage(MSG_GPS_CITY, result).sendToTarget();
			}

			@Override
			public void onFail(int errCode) {
				mHandler.obtainMessage(MSG_GPS_CITY, null).sendToTarget();
			}
		};
		try {
			mDefaultThreadPool.execute(new AsyncHttpGet(Constant.BAIDU_LOCATION_CITY_SERVER, parameter, parse, result));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public Object parse(String response) {
		MyLog.d(getClass(), "parse:" + response);
		try {
			ArrayList<CityInfo> cityList = JsonParser.toParserCityList(response);
			mCityListService.addCityList(cityList);
			return mCityListService.getCityList();
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public void onSuccess(Object result) {
		if (result == null) {
			mHandler.sendEmptyMessage(MSG_GET_CITY_LIST_FAILED);
		} else {
			mHandler.obtainMessage(MSG_GET_CITY_LIST_SUCCESS, result).sendToTarget();
		}
	}

	@Override
	public void onFail(int errCode) {
		mHandler.sendEmptyMessage(MSG_GET_CITY_LIST_FAILED);
	}

	private void showCities() {
		String filter = mFilterEdit.getText().toString().trim();
		mShownCities = new ArrayList<CityInfo>();
		for (CityInfo city : mCityList) {
			// Cities with sort_letter "*" are already in the hot-city row and are left out here.
			// An empty filter matches every name.
			if (!"*".equals(city.sort_letter) && city.name.contains(filter)) {
				mShownCities.add(city);
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 保存选中的城市；从启动流程进入时接着进入主界面
	 */
	private void selectCity(String city) {
		// An empty tag means the location row has no city yet, so the tap is ignored.
		if (TextUtils.isEmpty(city)) {
			return;
		}
		PreferencesUtils.saveLocationCityPreference(mContext, city);
		// When opened from the splash screen, the main screen opens next. Otherwise the caller
		// gets RESULT_OK.
		if (mIsFromSplash) {
			startActivity(new Intent(this, MainTabActivity.class));
		} else {
			setResult(RESULT_OK);
		}
		finish();
	}

	/**
	 * 第一行定位城市，第二行热门城市，其后是按字母排列的城市
	 */
	private class CityListAdapter extends BaseAdapter implements View.OnClickListener {

		@Override
		public int getCount() {
			// Rows 0 and 1 are fixed, so list positions are city index + 2.
			return 2 + mShownCities.size();
		}

		@Override
		public Object getItem(int position) {
			return position < 2 ? null : mShownCities.get(position - 2);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_for_city_list, null);
			}
			View gpsLin = convertView.findViewById(R.id.gps_lin);
			View hotLin = convertView.findViewById(R.id.hot_city_lin);
			View nomalLin = convertView.findViewById(R.id.nomal_city_lin);
			// A recycled view may come from any row type, so all three sections are reset every
			// time.
			gpsLin.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
			hotLin.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
			nomalLin.setVisibility(position > 1 ? View.VISIBLE : View.GONE);
			if (position == 0) {
				TextView gpsCityTxt = (TextView) convertView.findViewById(R.id.gps_city_txt);
				gpsCityTxt.setText(!TextUtils.isEmpty(mGpsCity) ? mGpsCity
						: getString(mIsGpsFailed ? R.string.gps_is_failed : R.string.gps_is_loading));
				// The tag is null or empty while locating, and selectCity ignores the tap.
				gpsCityTxt.setTag(mGpsCity);
				gpsCityTxt.setOnClickListener(this);
			} else if (position == 1) {
				int[] hotIds = { R.id.city_shanghai_btn, R.id.city_beijing_btn, R.id.city_nanjing_btn };
				for (int id : hotIds) {
					Button hotBtn = (Button) convertView.findViewById(id);
					// A hot city is saved under the button's displayed text.
					hotBtn.setTag(hotBtn.getText().toString());
					hotBtn.setOnClickListener(this);
				}
			} else {
				List<CityInfo> cities = mShownCities;
				CityInfo city = cities.get(position - 2);
				TextView letterTxt = (TextView) convertView.findViewById(R.id.sort_letter_txt);
				TextView cityTxt = (TextView) convertView.findViewById(R.id.city_txt);
				// 每个字母的第一个城市前显示字母
				boolean first = position == 2 || !cities.get(position - 3).sort_letter.equals(city.sort_letter);
				letterTxt.setVisibility(first ? View.VISIBLE : View.GONE);
				letterTxt.setText(city.sort_letter);
				cityTxt.setText(city.name);
				cityTxt.setTag(city.name);
				cityTxt.setOnClickListener(this);
			}
			return convertView;
		}

		@Override
		public void onClick(View v) {
			selectCity((String) v.getTag());
		}
	}
}
