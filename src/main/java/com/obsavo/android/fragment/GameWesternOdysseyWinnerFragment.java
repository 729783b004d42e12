/*
 * Turns a shake of the device into a single game request. While the fragment is resumed it listens
 * to the accelerometer. The first reading whose strongest axis passes the limit is mapped to a
 * strength digit, sent over the socket service as a JSON message, and confirmed with a vibration.
 * The sensor manager and vibrator are fetched in onCreateView, so the listener registration in
 * onResume and its removal in onPause depend on the view having been created first. The mIsSend
 * flag is what blocks repeat sends after the first shake.
 */
package com.obsavo.android.fragment;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obsavo.android.R;
import com.obsavo.android.activity.GameWesternOdysseyFragmentActivity;
import com.obsavo.android.common.structure.RequestMessageInfo;
import com.obsavo.android.common.util.MyLog;
import com.obsavo.android.service.SocketInternetServiceHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class GameWesternOdysseyWinnerFragment extends BaseFragment implements SensorEventListener{

    /**
     * Fetched in onCreateView and used for one 500 ms pulse after the request is sent.
     */
    private Vibrator mVibrator = null;
    private SensorManager mSensorManager;
    /**
     * Threshold, in the accelerometer's m/s² units, that at least one axis must pass before a
     * shake counts; it is also the base of the strength formula.
     */
    private final int SENSOR_LIMIT_VALUE = 13;
    /**
     * Set to true by sendReadyWesternOdysseyGameRequest and not cleared anywhere in this class, so
     * each fragment instance sends at most one request.
     */
    private boolean mIsSend;

    @Override
    public void onAttach(Activity activity) {
        MyLog.d(GameWesternOdysseyWinnerFragment.class,"onAttach");
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        MyLog.d(GameWesternOdysseyWinnerFragment.class, "onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MyLog.d(GameWesternOdysseyWinnerFragment.class, "onCreateView");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_game_western_odyssey_winner, container, false);
        mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        mVibrator = (Vibrator) getActivity().getSystemService(Service.VIBRATOR_SERVICE);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        MyLog.d(GameWesternOdysseyWinnerFragment.class, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        MyLog.d(GameWesternOdysseyWinnerFragment.class, "onStart");
        super.onStart();
    }

    @Override
    public void onResume() {
        MyLog.d(GameWesternOdysseyWinnerFragment.class, "onResume");
        super.onResume();
        // Registered here and removed in onPause, so readings arrive only while the fragment is in
        // the foreground.
        mSensorManager.registerListener(this,
                mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
        MobclickAgent.onPageStart("GameWesternOdysseyWinnerFragment");

    }

    @Override
    public void onPause() {
        MyLog.d(GameWesternOdysseyWinnerFragment.class,"onPause");
        super.onPause();
        mSensorManager.unregisterListener(this);
        MobclickAgent.onPageEnd("GameWesternOdysseyWinnerFragment");

    }

    @Override
    public void onStop() {
        MyLog.d(GameWesternOdysseyWinnerFragment.class,"onStop");
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        MyLog.d(GameWesternOdysseyWinnerFragment.class,"onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        MyLog.d(GameWesternOdysseyWinnerFragment.class,"onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        MyLog.d(GameWesternOdysseyWinnerFragment.class,"onDetach");
        super.onDetach();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        int sensorType = event.sensor.getType();
        float[] values = event.values;
        if (sensorType == Sensor.TYPE_ACCELEROMETER) {
            // Triggers when any axis magnitude passes the limit and nothing has been sent yet; the
            // mIsSend check stops the burst of events from one shake from producing several
            // requests.
            if ((Math.abs(values[0]) > SENSOR_LIMIT_VALUE || Math.abs(values[1]) > SENSOR_LIMIT_VALUE || Math.abs(values[2]) > SENSOR_LIMIT_VALUE) && !mIsSend) {
                //send Ready GameReqest
                float maxValue;
                maxValue = Math.max(Math.abs(values[0]),
                        Math.max(Math.abs(values[1]),Math.abs(values[2])));

                int finalStr;
                // Maps the peak axis to a strength. A peak of 15.7 gives 15.7 - 13 + 2 = 4.7,
                // truncated to 4. Because the peak is always above 13 the result is at least 2,
                // and the cap below keeps it to one digit, so values run from 2 to 9.
                finalStr = (int)(maxValue - SENSOR_LIMIT_VALUE + 2);

                if(finalStr > 9){
                    finalStr = 9;
                }
                // The send sets mIsSend before the vibration and logging, so later events in the
                // same shake are already blocked.
                sendReadyWesternOdysseyGameRequest(String.valueOf(finalStr));
                mVibrator.vibrate(500);
                MyLog.d(getClass(),"sensor x============ values[0] = " + values[0]);
                MyLog.d(getClass(),"sensor y============ values[1] = " + values[1]);
                MyLog.d(getClass(),"sensor z============ values[2] = " + values[2]);
            }
        }
    }

    /**
     * Builds a message with type 4, function "4" and the strength under the key "str", then sends
     * its JSON form only if the socket service is present. If the service is absent nothing goes
     * out, but mIsSend is still set, so the shake is used up.
     */
    private void sendReadyWesternOdysseyGameRequest(String str){
        mIsSend = true;
        RequestMessageInfo messageInfo = new RequestMessageInfo();
        messageInfo.setmType(4);
        messageInfo.setFunction("4");
        HashMap<String,Object> contentMap = new HashMap<String, Object>();
        contentMap.put("str", str);
        messageInfo.setContentMap(contentMap);
        if(null != SocketInternetServiceHelper.getInstance(mContext).mSocketService) {
            // Points the helper's listener at the host activity's handler before sending, so the
            // reply is routed there; the cast requires the host to be
            // GameWesternOdysseyFragmentActivity.
            SocketInternetServiceHelper.getInstance(mContext).replaceHelpListener(
                    ((GameWesternOdysseyFragmentActivity) getActivity()).mStaticHandler);
            SocketInternetServiceHelper.getInstance(mContext).mSocketService.sendRequestMessageInfo(messageInfo.getJsonString());
        }
    }
}
