/*
 * Shows nearby KTV shops as markers on a Baidu map, centred on a location saved in preferences.
 * initializedData reads the stored coordinates, sets the my-location layer and camera, then runs
 * an HTTP GET on the thread pool. parse turns the response body into a shop list and onSuccess
 * posts it to mHandler, which stores it in mKtvList and draws one marker per shop. Each marker's
 * z-index is the shop's list position, so tapping a marker shows an info window built by
 * popupInfo, and tapping that window opens the shop's detail page.
 */
package com.obsavo.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.obsavo.android.common.util.JsonParser;
import com.obsavo.android.common.util.MyLog;
import com.obsavo.android.common.util.PreferencesUtils;
import com.obsavo.android.common.util.Utils;
import com.obsavo.android.image.utils.HttpUtil;
import com.obsavo.android.network.http.AsyncHttpGet;
import com.obsavo.android.network.http.ParseCallback;
import com.obsavo.android.network.http.ResultCallback;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class KtvShopListMapActivity extends BaseActivity implements
        ResultCallback, ParseCallback, View.OnClickListener
{
    private float mDensity;

    private MapView mMapView;
    private BaiduMap mBaiduMap;

    private ImageButton mBackBtn;
    private ImageButton mLocationBtn;

    private LayoutInflater mInflater;

    /**
     * Stay 0.0 unless getLocationPref finds non-empty stored values, and are read later by
     * initializedData and locationNearBy.
     */
    private double mLongitude;
    private double mLatitude;
    private int mWidth;
    private int mHeight;
    /**
     * Null until the first marker tap; onMapClick only hides the window once one has been created.
     */
    private InfoWindow mInfoWindow;
    private MyLocationConfiguration.LocationMode mCurrentMode;
    private BitmapDescriptor mCurrentMarker;
    /**
     * One descriptor shared by every shop marker drawn in drawKtvListMap.
     */
    private BitmapDescriptor mDefaultBitmapMarker = BitmapDescriptorFactory
            .fromResource(R.drawable.map_btn_mark_normal);
    private DefaultAdapter mAdapter;
    /**
     * Assigned only in mHandler; its positions must stay in step with marker z-indexes, because
     * marker and info-window taps read it back by index.
     */
    private ArrayList<KtvShopInfo> mKtvList;

    private static final int MSG_GET_KTV_LIST_SUCCESS = 1;
    private static final int MSG_GET_KTV_LIST_FAILED = 2;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * handleMessage can touch the map and show toasts.
     */
    private Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MSG_GET_KTV_LIST_SUCCESS:
                    // The cast holds because onSuccess posts this code only with the object
                    // returned by parse.
                    mKtvList = (ArrayList<KtvShopInfo>) msg.obj;
                    drawKtvListMap();
                    break;
                case MSG_GET_KTV_LIST_FAILED:
                    showToast(R.string.exception_get_ktv_list_failed);
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_ktv_list_map;
    }

    @Override
    protected void setupView()
    {
        // initializedData uses these views and mBaiduMap, so this lookup has to run before it.
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBackBtn = (ImageButton) findViewById(R.id.map_back_imgbtn);
        mLocationBtn = (ImageButton) findViewById(R.id.map_location_imgbtn);

        mBaiduMap = mMapView.getMap();
    }

    @Override
    protected void initializedData()
    {
        mContext = this;

        mBackBtn.setOnClickListener(this);
        mLocationBtn.setOnClickListener(this);

        // On a density of 2.0 the screen pixel sizes below are twice the dp sizes.
        mDensity = mContext.getResources().getDisplayMetrics().density;
        mWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        mHeight = mContext.getResources().getDisplayMetrics().heightPixels;
        mInflater = LayoutInflater.from(mContext);
        mAdapter = new DefaultAdapter();

        // Runs first so the my-location data and the camera move below use the stored coordinates
        // rather than 0.0.
        getLocationPref();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        MyLog.d(getClass(), "mLatitude:" + mLatitude + ",mLongitude:" + mLongitude);
        mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
        mBaiduMap.setMyLocationEnabled(true);
        // Accuracy and direction are fixed values; only the position comes from preferences.
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(100)
                .direction(100).latitude(mLatitude)
                .longitude(mLongitude).build();
        mBaiduMap.setMyLocationData(locData);
        MyLocationConfiguration myLocationConfiguration = new MyLocationConfiguration(mCurrentMode,
                true, null);

        // The camera moves at once, while the shop list arrives later through parse, onSuccess and
        // mHandler.
        locationNearBy();
        sendGetAllKtvListHttpRequest();
    }

    private void getLocationPref()
    {
        HashMap<String, String> locationMap = PreferencesUtils
                .getLocationPreference(mContext);
        // A null map or a missing or empty key leaves that coordinate as it was; a non-numeric
        // value makes Double.valueOf throw NumberFormatException.
        if (locationMap != null) {
            String locationLng = locationMap
                    .get("key_longitude");
            if (!TextUtils.isEmpty(locationLng)) {
                mLongitude = Double.valueOf(locationLng);
            }

            String locationLat = locationMap
                    .get("key_latitude");
            if (!TextUtils.isEmpty(locationLat)) {
                mLatitude = Double.valueOf(locationLat);
            }
        }

        MyLog.d(getClass(), "getLocationPref mLongitude:" + mLongitude + ",mLatitude:" + mLatitude);
    }

    @Override
    protected void onPause()
    {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy()
    {
        // The my-location layer is switched off before the map view is destroyed, and the view
        // reference is then dropped.
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.map_back_imgbtn:
                finish();
                break;

            // Re-centres on the stored coordinates; it does not read the stored location again.
            case R.id.map_location_imgbtn:
                locationNearBy();
                break;
        }
    }

    private void drawKtvListMap() {
        // An empty or null list returns before the click listeners are set, so taps on the map get
        // none of the handlers below.
        if (mKtvList == null || mKtvList.size() == 0) {
            return;
        }

        MyLog.d(getClass(), "drawKtvListMap---mKtvList.size():" + mKtvList.size());
        // Each shop gets its own try block, so one bad entry is skipped while the rest are still
        // drawn; the loop index still becomes the z-index, for example the shop at position 3 gets
        // z-index 3.
        for(int i=0;i<mKtvList.size();i++) {
            try {
                KtvShopInfo info = mKtvList.get(i);
                LatLng point = new LatLng(info.latitude, info.longitude);
                // The z-index doubles as the shop's position in mKtvList
                OverlayOptions option = new MarkerOptions()
                        .position(point)
                        .icon(mDefaultBitmapMarker)
                        .zIndex(i);
                mBaiduMap.addOverlay(option);
            } catch (Exception e) {

                MyLog.d(getClass(), "drawKtvListMap exception--e.getmessage:" + e.getMessage());
                e.printStackTrace();
            }
        }

        mBaiduMap.setOnMarkerClickListener(
                new BaiduMap.OnMarkerClickListener() {

                    @Override
                    public boolean onMarkerClick(final Marker marker) {

                        if (marker != null) {

                            MyLog.d(getClass(),"marker.getZIndex():" + marker.getZIndex());
                            MyLog.d(getClass(),"marker.name:" +
                                    mKtvList.get(marker.getZIndex()).address);
                        }
                        // A fresh layout is inflated on every tap, so popupInfo always finds it
                        // untagged and builds a new ViewHolder.
                        LinearLayout itemKtvInfo = (LinearLayout) mInflater
                                .inflate(R.layout.item_for_map_ktv_info, null);
                        popupInfo(itemKtvInfo, mKtvList.get(marker.getZIndex()));

                        InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {

                            @Override
                            public void onInfoWindowClick() {
                                MyLog.d(getClass(),"marker.name:" +
                                        mKtvList.get(marker.getZIndex()).address);
                                // Opens the detail page of the clicked shop
                                Intent detailsIntent = new Intent();
                                detailsIntent.setClass(KtvShopListMapActivity.this,KtvShopDetailsActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("ktv_shop_info", (Serializable) mKtvList.get(marker.getZIndex()));
                                detailsIntent.putExtras(bundle);
                                startActivity(detailsIntent);
                                mBaiduMap.hideInfoWindow();
                            }
                        };

                        // The filled layout is turned into a bitmap, so the window shows a static
                        // image; taps reach only the window-wide listener.
                        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory
                                .fromView(itemKtvInfo);
                        LatLng llInfo = marker.getPosition();

                        // The window sits 35 dp above the marker point, for example -70 px at
                        // density 2.0.
                        mInfoWindow = new InfoWindow(bitmapDescriptor, llInfo,
                                (int) (-35 * MyApplication.getInstance().getDensity()), listener);

                        mBaiduMap.showInfoWindow(mInfoWindow);

                        // Returning true marks the marker tap as handled.
                        return true;
                    }
                }
        );

        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public boolean onMapPoiClick(MapPoi mappoi) {
                return false;
            }

            public void onMapClick(LatLng latlng) {

                // Tapping empty map hides an open info window.
                if (null != mInfoWindow) {
                    mBaiduMap.hideInfoWindow();
                }
            }


        });
    }

    /**
     * Fills one shop's info view, caching its child views in a ViewHolder stored as the view's
     * tag.
     */
    protected void popupInfo(LinearLayout convertView, KtvShopInfo info) {

        String url = HttpUtil.getKtvShopIconImageLoadUrl(info.sid);

        ViewHolder holder;
        if (convertView.getTag() == null) {
            holder = new ViewHolder();

            holder.ktvIconImg = (ImageView) convertView
                    .findViewById(R.id.ktv_icon_img);
            holder.ktvNameTxt = (TextView) convertView
                    .findViewById(R.id.ktv_name);
            holder.groupon = (ImageView) convertView.findViewById(R.id.groupon);
            holder.coupon = (ImageView) convertView.findViewById(R.id.coupon);
            holder.orangeRatingBar = (RatingBar) convertView
                    .findViewById(R.id.ratingbar_orange);
            holder.redRatingBar = (RatingBar) convertView
                    .findViewById(R.id.ratingbar_red);
            holder.priceTxt = (TextView) convertView
                    .findViewById(R.id.price_txt);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The icon view is tagged with its URL before it is passed to mAdapter together with that
        // URL.
        holder.ktvIconImg.setTag(url); // 设置url

        // A non-empty subname is combined with the name through ktv_name_format; otherwise only
        // the name is shown.
        if (info.subname != null && info.subname.length() > 0) {
            holder.ktvNameTxt.setText(String.format(
                    mContext.getString(R.string.ktv_name_format), info.name,
                    info.subname));
        } else {
            holder.ktvNameTxt.setText(info.name);
        }

        // Strings of two characters or fewer hide the icon: length 2 gives GONE, length 3 gives
        // VISIBLE.
        if (info.group_sales.length() > 2) {
            holder.groupon.setVisibility(View.VISIBLE);
        } else {
            holder.groupon.setVisibility(View.GONE);
        }
        if (info.coupons.length() > 2) {
            holder.coupon.setVisibility(View.VISIBLE);
        } else {
            holder.coupon.setVisibility(View.GONE);
        }
        // Scores above 4.0 use the red bar and all others the orange one; 4.5 shows red at 4.5,
        // and exactly 4.0 shows orange.
        if (info.total_score > 4.0) {
            holder.redRatingBar.setVisibility(View.VISIBLE);
            holder.redRatingBar.setRating((float)info.total_score);
            holder.orangeRatingBar.setVisibility(View.GONE);
        } else {
            holder.redRatingBar.setVisibility(View.GONE);
            holder.orangeRatingBar.setRating((float)info.total_score);
            holder.orangeRatingBar.setVisibility(View.VISIBLE);
        }

        holder.priceTxt.setText(String.format(
                mContext.getString(R.string.ktv_price_format), info.minprice));

        mAdapter.setImageView(url, holder.ktvIconImg);
    }

    @Override
    public Object parse(String str) {
        MyLog.d(getClass(),"parse str:" + str);
        if (!TextUtils.isEmpty(str)) {
            try {
                return JsonParser.toParserKtvShopList(str);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void onSuccess(Object obj) {
        if (obj != null) {
            sendMessage(MSG_GET_KTV_LIST_SUCCESS, obj);
        }
    }

    @Override
    public void onFail(int errCode) {
    }

    private void sendGetAllKtvListHttpRequest()
    {
        // With no network nothing is sent and no message is shown.
        if (Utils.IsNetworkAvailable(mContext)) {
            HashMap<String, String> parameter = new HashMap<String, String>();
            // The coordinates go out as "0", the city comes from stored preferences, and version
            // is fixed at 3.
            parameter.put("shopfilter[lng]",
                    String.valueOf(0));
            parameter.put("shopfilter[lat]",
                    String.valueOf(0));
            parameter.put("shopfilter[city]",
                    PreferencesUtils.getLocationCityPreference(mContext));
            parameter.put("version", "3");

            AsyncHttpGet httpGet = null;
            try {
                httpGet = new AsyncHttpGet("http://testapi.shop-service.example/city/shoplist",
                        parameter, this, this);
            } catch (IOException e) {
                MyLog.e(getClass(), "sendGetKtvListHttpRequest e.message:" + e.getMessage());
                e.printStackTrace();
                return;
            }
            // If building the request threw, the method has already returned, so httpGet is set
            // when it is handed to the thread pool.
            mDefaultThreadPool.execute(httpGet);
        }
    }

    private void showToast(int msgId)
    {
        Toast.makeText(mContext, mContext.getString(msgId), Toast.LENGTH_LONG)
                .show();
    }

    /**
     * A null obj sends a bare message with only what set; otherwise the object rides in
     * message.obj to handleMessage.
     */
    private void sendMessage(int what, Object obj)
    {
        if (obj != null) {
            Message message = new Message();
            message.what = what;
            message.obj = obj;
            mHandler.sendMessage(message);
        } else {
            mHandler.sendEmptyMessage(what);
        }
    }

    /**
     * Two separate animations: zoom to level 15, then centre on the stored coordinates.
     */
    private void locationNearBy() {
        LatLng desLatLng = new LatLng(mLatitude,mLongitude);

        MapStatusUpdate zoomUpdate = MapStatusUpdateFactory.zoomTo(15);
        mBaiduMap.animateMapStatus(zoomUpdate);

        MapStatusUpdate centerUpdate = MapStatusUpdateFactory.newLatLng(desLatLng);
        mBaiduMap.animateMapStatus(centerUpdate);
    }

    /**
     * Holds the child views of one info layout so a reused layout skips the findViewById calls.
     */
    class ViewHolder
    {
        public ImageView ktvIconImg;
        public TextView ktvNameTxt;
        public ImageView groupon;
        public ImageView coupon;
        public RatingBar orangeRatingBar;
        public RatingBar redRatingBar;
        public TextView priceTxt;
    }
}
