/*
 * Shows one KTV shop on a Baidu map, with a marker and a popup card at the shop's coordinates and
 * the user's last saved position as the location layer. The shop arrives as a serializable intent
 * extra, and the user's coordinates come from location preferences. initializedData wires up the
 * buttons, loads those coordinates, draws the marker and card, and then animates the camera to the
 * shop. Tapping the card opens the shop details screen and closes this one. The back button
 * finishes, and the location button recenters on the user.
 */
package com.obsavo.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.obsavo.android.R;
import com.obsavo.android.adapter.DefaultAdapter;
import com.obsavo.android.common.structure.KtvShopInfo;
import com.obsavo.android.common.util.BaiduCoordConvertUtil;
import com.obsavo.android.common.util.MyLog;
import com.obsavo.android.common.util.PreferencesUtils;
import com.obsavo.android.image.utils.HttpUtil;

import java.util.HashMap;

public class KtvShopDetailsGuideMapActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Marker icon built once per activity instance and reused for the shop's overlay.
	 */
	private BitmapDescriptor mDefaultBitmapMarker = BitmapDescriptorFactory.fromResource(R.drawable.map_btn_mark_normal);
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private ImageButton mBackBtn;
	private ImageButton mLocationBtn;
	/**
	 * Screen metrics captured in initializedData; mWidth, mHeight and mDensity are only assigned
	 * there.
	 */
	private int mWidth;
	private int mHeight;
	private float mDensity;
	private LayoutInflater mInflater;
	private InfoWindow mInfoWindow;
	private BitmapDescriptor mCurrentMarker;
	private DefaultAdapter mAdapter;
	/**
	 * 当前定位模式
	 */
	private MyLocationConfiguration.LocationMode mCurrentMode;
	private KtvShopInfo mKtvShopInfo;
	/**
	 * User coordinates from preferences; they stay 0.0 when a key is missing or empty.
	 */
	private double mLongitude;
	private double mLatitude;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate, so the shop is already set if the base class runs setupView
		// and initializedData from there.
		mKtvShopInfo = (KtvShopInfo) getIntent().getExtras().get("ktv_shop_info");
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_ktv_list_map;
	}

	@Override
	protected void setupView() {
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBackBtn = (ImageButton) findViewById(R.id.map_back_imgbtn);
		mLocationBtn = (ImageButton) findViewById(R.id.map_location_imgbtn);
		mBaiduMap = mMapView.getMap();

	}

	@Override
	protected void initializedData() {
		mContext = this;
		mBackBtn.setOnClickListener(this);
		mLocationBtn.setOnClickListener(this);
		mDensity = mContext.getResources().getDisplayMetrics().density;
		mWidth = mContext.getResources().getDisplayMetrics().widthPixels;
		mHeight = mContext.getResources().getDisplayMetrics().heightPixels;
		mInflater = LayoutInflater.from(mContext);
		mAdapter = new DefaultAdapter();

		// Must run before the location data is built, or the location layer is placed at 0.0, 0.0.
		getLocationPref();

		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

		MyLog.d(getClass(), "mLatitude:" + mLatitude + ",mLongitude:" + mLongitude);

		MyLocationData locData;
		// 地图初始化
		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		mBaiduMap.setMyLocationEnabled(true);
		// Accuracy and direction are fixed values; only latitude and longitude come from the saved
		// preferences.
		locData = new MyLocationData.Builder().accuracy(100)
				// 此处设置开发者获取到的方向信息，顺时针0-360
				.direction(100).latitude(mLatitude).longitude(mLongitude).build();
		mBaiduMap.setMyLocationData(locData);

		// Drawn before the camera moves, so mInfoWindow exists by the time the user can tap the
		// marker.
		drawKtvShopMap();

		MyLocationConfiguration config = new MyLocationConfiguration(mCurrentMode, true,
				null);
		// Camera ends on the shop, not on the user; the location button is what moves it to the
		// user.
		locationShop();

	}

	/**
	 * 获取经纬度的值
	 */
	private void getLocationPref() {
		// Each coordinate is parsed independently, so a map holding only one key updates only that
		// field.
		HashMap<String, String> locationMap = (HashMap<String, String>) PreferencesUtils
				.getLocationPreference(mContext);

		if (locationMap != null) {

			String locationLng = locationMap.get("key_longitude");

			if (!(TextUtils.isEmpty(locationLng))) {
				mLongitude = Double.valueOf(locationLng);
			}
			String locationLat = locationMap.get("key_latitude");

			if (!(TextUtils.isEmpty(locationLat))) {
				mLatitude = Double.valueOf(locationLat);

			}

		}
	}

	@Override
	protected void onPause() {

		// The MapView lifecycle calls are forwarded so the map pauses and resumes rendering with
		// the activity.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {

		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// 退出时销毁定位
		mBaiduMap.setMyLocationEnabled(false);
		// Location display is turned off first, while mBaiduMap still belongs to a live view; the
		// view is nulled afterwards.
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.map_back_imgbtn:
				finish();
				break;
			case R.id.map_location_imgbtn:
				locationNearBy();
				break;

			default:
				break;
		}

	}

	/**
	 * Marker and card creation share one try block, so a failure in either is logged and skipped.
	 * The click listeners below are registered in every case.
	 */
	private void drawKtvShopMap() {

		// 反馈地图添加 覆盖物
		try {

			LatLng point = new LatLng(mKtvShopInfo.latitude, mKtvShopInfo.longitude);
			OverlayOptions option = new MarkerOptions().position(point).icon(mDefaultBitmapMarker);
			mBaiduMap.addOverlay(option);
			// /// 推出 浮层-------------------------

			LinearLayout itemKtvInfo = (LinearLayout) mInflater.inflate(R.layout.item_for_map_ktv_info, null);
			// The layout is freshly inflated with no tag, so popupInfo always builds a new
			// ViewHolder here.
			popupInfo(itemKtvInfo, mKtvShopInfo);
			// 设置信息窗口点击监听
			final InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
				@Override
				public void onInfoWindowClick() {
					// The card is hidden before leaving, then FLAG_ACTIVITY_CLEAR_TOP brings back
					// an existing details screen and clears what is above it. finish() also closes
					// this map.
					mBaiduMap.hideInfoWindow();
					Intent intent = new Intent();
					intent.setClass(KtvShopDetailsGuideMapActivity.this, KtvShopDetailsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("ktv_shop_info", mKtvShopInfo);
					intent.putExtras(bundle);
					// 此处为了关闭地图 采用 ClearTop
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}
			};

			// The card is rendered into a bitmap after popupInfo has filled it. Content set later
			// on itemKtvInfo, such as an icon loaded afterwards, does not reach the displayed
			// window.
			BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromView(itemKtvInfo);

			// The marker uses the raw shop coordinates; the info window's point goes through
			// convertElseMapToBaiduMapCoord, which returns them unchanged, so both land on one spot.
			LatLng llInfo = BaiduCoordConvertUtil.convertElseMapToBaiduMapCoord(mKtvShopInfo.latitude,
					mKtvShopInfo.longitude);
			// The vertical offset scales with density; for example, -35 at density 2.0 gives -70
			// pixels, so the card sits above the marker point.
			mInfoWindow = new InfoWindow(bitmapDescriptor, llInfo, (int) (-35 * MyApplication.getInstance().getDensity()),
					listener);
			mBaiduMap.showInfoWindow(mInfoWindow);

		} catch (Exception e) {
			MyLog.d(getClass(), "drawKtvMap exception--e.getmessage:" + e.getMessage());
			e.printStackTrace();
		}

		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {

				if (marker != null) {
					MyLog.d(getClass(), "marker.getZIndex():" + marker.getZIndex());
					MyLog.d(getClass(), "marker.name:" + mKtvShopInfo.address);

				}

				// 显示infowindow
				mBaiduMap.showInfoWindow(mInfoWindow);

				// Returning true consumes the tap, so the card simply reappears for any marker
				// touched.
				return true;
			}
		});
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			@Override
			public boolean onMapPoiClick(MapPoi mapPoi) {

				return false;
			}

			@Override
			public void onMapClick(LatLng onMapClick) {
				// Any tap on empty map hides the card; POI taps return false and are left to the
				// map.
				if (mInfoWindow != null)
					mBaiduMap.hideInfoWindow();
			}
		});
	}

	/**
	 * 浮出窗口
	 * 
	 * @param convertView
	 * @param info
	 */
	protected void popupInfo(LinearLayout convertView, KtvShopInfo info) {
		// Fills the card view from a shop record, caching child lookups in a ViewHolder stored as
		// the view's tag. A view passed in again reuses those lookups.
		ViewHolder holder = null;
		String url = HttpUtil.getKtvShopIconImageLoadUrl(info.sid);

		if (convertView.getTag() == null) {
			holder = new ViewHolder();
			holder.ktvIconImg = (ImageView) convertView.findViewById(R.id.ktv_icon_img);
			holder.ktvNameTxt = (TextView) convertView.findViewById(R.id.ktv_name);
			holder.groupon = (ImageView) convertView.findViewById(R.id.groupon);
			holder.coupon = (ImageView) convertView.findViewById(R.id.coupon);
			holder.orangeRatingBar = (RatingBar) convertView.findViewById(R.id.ratingbar_orange);
			holder.redRatingBar = (RatingBar) convertView.findViewById(R.id.ratingbar_red);
			holder.priceTxt = (TextView) convertView.findViewById(R.id.price_txt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 设置数据
		holder.ktvIconImg.setTag(url);
		if (info.subname != null && info.subname.length() > 0) {
			holder.ktvNameTxt.setText(String.format(mContext.getString(R.string.ktv_name_format), info.name, info.subname));
		} else {
			holder.ktvNameTxt.setText(info.name);
		}
		// A group_sales or coupons string of two characters or fewer hides the matching icon;
		// anything longer shows it.
		if (info.group_sales.length() > 2)
			holder.groupon.setVisibility(View.VISIBLE);
		else
			holder.groupon.setVisibility(View.GONE);

		if (info.coupons.length() > 2)
			holder.coupon.setVisibility(View.VISIBLE);
		else
			holder.coupon.setVisibility(View.GONE);

		// Scores above 4.0 use the red bar; exactly 4.0, or a score such as 3.5, uses the orange
		// bar. Only one bar is visible.
		if (info.total_score > 4.0) {
			holder.redRatingBar.setVisibility(View.VISIBLE);
			holder.redRatingBar.setRating((float) info.total_score);
			holder.orangeRatingBar.setVisibility(View.GONE);
		} else {
			holder.redRatingBar.setVisibility(View.GONE);
			holder.orangeRatingBar.setRating((float) info.total_score);
			holder.orangeRatingBar.setVisibility(View.VISIBLE);
		}
		holder.priceTxt.setText(String.format(mContext.getString(R.string.ktv_price_format), info.minprice));
		mAdapter.setImageView(url, holder.ktvIconImg);
	}

	private void showToast(int msgId) {
		Toast.makeText(mContext, mContext.getString(msgId), Toast.LENGTH_LONG).show();
	}

	/**
	 * 就近定位
	 */
	private void locationNearBy() {
		// 目标地点
		LatLng desLatLng = new LatLng(mLatitude, mLongitude);

		// Zoom and center are two separate animated updates issued back to back, zoom first.
		MapStatusUpdate u2 = MapStatusUpdateFactory.zoomTo(15);
		mBaiduMap.animateMapStatus(u2);

		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(desLatLng);
		mBaiduMap.animateMapStatus(u);

	}

	private void locationShop() {
		// 目标地点
		LatLng desLatLng = new LatLng(mKtvShopInfo.latitude, mKtvShopInfo.longitude);

		MapStatusUpdate u2 = MapStatusUpdateFactory.zoomTo(15);
		mBaiduMap.animateMapStatus(u2);

		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(desLatLng);
		mBaiduMap.animateMapStatus(u);

	}

	/**
	 * Card child views, looked up once and kept on the inflated layout's tag.
	 */
	class ViewHolder {
		public ImageView ktvIconImg;
		public ImageView groupon;
		public ImageView coupon;
		public RatingBar orangeRatingBar;
		public RatingBar redRatingBar;
		public TextView ktvNameTxt;
		public TextView priceTxt;
	}

}
