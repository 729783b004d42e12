/*
 * Tracks the device's position from the network and GPS providers. When the position moves far
 * enough, it stores the point in preferences, hands it to one registered listener and looks up a
 * locality name in the background. A bound client reaches the service through
 * LocationServiceBinder and must call setListener before the first qualifying fix arrives. onStart
 * registers the callbacks, onLocationChanged filters each fix through isNewLocation, and a worker
 * thread runs updateWithNewLocation and caches the name in mCityName.
 */
package com.obsavo.android.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.obsavo.android.common.util.MyLog;
import com.obsavo.android.common.util.PreferencesUtils;

import java.io.IOException;
import java.util.List;

public class GoogleLocationService extends Service
{

    private LocationManager mLocationManager;

    /**
     * Threshold in degrees per axis: a fix counts as new only when latitude or longitude differs
     * from the last accepted one by more than this.
     */
    private static final Double offset = 0.0005;

    private Context mContext;

    /**
     * Last accepted fix; because it starts at 0.0, the first real fix away from (0, 0) passes the
     * filter.
     */
    private Double mLatitude = 0.0;

    private Double mLongtitude = 0.0;

    private Double mNewLatitude = 0.0;

    private Double mNewLongtitude = 0.0;

    /**
     * Written by the lookup thread and read by getLocationCityName on the caller's thread, so it
     * is volatile.
     */
    private volatile String mCityName = "";

    private static Geocoder mGeocoder;

    ReceiveLocationInfoListener mLocationInfoListener;

    public interface ReceiveLocationInfoListener
    {
        void receviceLocation(Location location, List<Address> mlist);
    }

    public class LocationServiceBinder extends Binder
    {
        public GoogleLocationService getService()
        {
            return GoogleLocationService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Each bind returns a fresh binder, but every one resolves to this same service instance.
        return new LocationServiceBinder();
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        MyLog.d(GoogleLocationService.class, "onCreate");
        mContext = this;
        // The field is static, so all instances share the geocoder made by the latest onCreate.
        mGeocoder = new Geocoder(mContext);
        mLocationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        List<String> list = mLocationManager.getAllProviders();
        for (String str : list)
        {
            MyLog.d(GoogleLocationService.class, "provider str:" + str);
        }

    }

    @Override
    public void onStart(Intent intent, int startid)
    {
        MyLog.d(GoogleLocationService.class, "onStart");
        // Each provider is registered only if the device lists it; with neither present, no
        // updates arrive.
        if (mLocationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER))
        { // 使用网络定位
            // Asks for updates at most every 5000 ms and only after a move of 1000 m, through the
            // platform's minTime and minDistance parameters.
            mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 1000, locationListener);
        }
        if (mLocationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER))
        { // 使用GPS定位
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 1000, locationListener);
        }
    }

    @Override
    public void onDestroy()
    {
        MyLog.d(GoogleLocationService.class, "onDestroy");
        // Both providers share one listener, so this single call stops both update streams.
        mLocationManager.removeUpdates(locationListener);
        this.stopSelf();
        super.onDestroy();
    }

    /**
     * Returns true when either axis moved more than offset, and then saves the new point
     * (longitude first) and promotes the new fields to the accepted ones. For example, with
     * 31.2000 accepted, 31.2003 differs by 0.0003 and is not new, while 31.2006 differs by 0.0006
     * and is.
     */
    private boolean isNewLocation(Double oldlatitude, Double oldLongtitude, Double NewLatitude, Double newLongtitude)
    {
        boolean isNew = false;

        if (Math.abs(oldlatitude - NewLatitude) > offset || Math.abs(oldLongtitude - newLongtitude) > offset)
        {
            isNew = true;
            PreferencesUtils.saveLocationPreference(mContext, newLongtitude, NewLatitude);
            // Copies from the fields rather than the parameters; the only caller passes those same
            // fields.
            mLatitude = mNewLatitude;
            mLongtitude = mNewLongtitude;
        }
        return isNew;
    }

    private LocationListener locationListener = new LocationListener()
    {

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras)
        {
        }

        @Override
        public void onProviderEnabled(String provider)
        {
        }

        @Override
        public void onProviderDisabled(String provider)
        {
        }

        @Override
        public void onLocationChanged(Location location)
        {
            if (location == null) return;

            mNewLatitude = location.getLatitude();
            mNewLongtitude = location.getLongitude();

            if (isNewLocation(mLatitude, mLongtitude, mNewLatitude, mNewLongtitude))
            {
                // The listener is called here with only the location, and again inside
                // updateWithNewLocation, on the lookup's thread, with only the address list.
                // setListener must run before any fix arrives because neither call checks for null.
                mLocationInfoListener.receviceLocation(location, null);
                // A final local lets the anonymous thread capture the fix.
                final Location fix = location;
                // The geocoder looks the address up over the network, so it runs off the main thread.
                new Thread()
                {
                    @Override
                    public void run()
                    {
                        String city = updateWithNewLocation(fix);
                        MyLog.d(getClass(), "city:" + city);
                        if (!TextUtils.isEmpty(city))
                        {
                            // Compared without case, so repeated lookups of the same place write
                            // preferences once.
                            if (!city.equalsIgnoreCase(mCityName))
                            {
                                mCityName = city;
                                PreferencesUtils.saveLocationCityPreference(mContext, city);
                            }
                        }
                    }
                }.start();
            }
            // Logged for every fix, whether or not it passed the filter.
            MyLog.d(GoogleLocationService.class, "onLocationChanged mNewLatitude:" + mNewLatitude.toString() + ",mNewLongtitude:"
                + mNewLongtitude.toString());
        }
    };

    /**
     * Replaces any earlier listener; only one is held.
     */
    public void setListener(ReceiveLocationInfoListener locListener)
    {
        mLocationInfoListener = locListener;
    }

    public String getLocationCityName()
    {
        return mCityName;
    }

    private String updateWithNewLocation(Location location)
    {
        String mcityName = "";
        double lat = 0;
        double lng = 0;
        List<Address> addList = null;
        // With a null location the coordinates stay at 0 and the lookup still runs for that point.
        if (location != null)
        {
            lat = location.getLatitude();
            lng = location.getLongitude();
        }
        else
        {
            System.out.println("无法获取地理信息");
        }
        try
        {
            // Requests at most one result; on IOException the list stays null, so the listener is
            // not called and an empty string is returned.
            addList = mGeocoder.getFromLocation(lat, lng, 1);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        if (addList != null && addList.size() > 0)
        {
            mLocationInfoListener.receviceLocation(null, addList);
            for (int i = 0; i < addList.size(); i++)
            {
                Address add = addList.get(i);
                // Localities of all results are joined with no separator.
                mcityName += add.getLocality();
            }
        }
        // drop the trailing character of the joined locality
        if (mcityName.length() != 0)
        {
            mcityName = mcityName.substring(0, mcityName.length() - 1);
        }
        // An empty result is skipped by the caching thread in onLocationChanged.
        return mcityName;
    }
}
