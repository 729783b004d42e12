package com.obsavo.android.activity;

import android.app.Activity;
import android.app.Application;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用：记录打开的界面（其中与点唱机连接相关的界面另行记录，断开连接时一并关闭），屏幕尺寸
 */
public class MyApplication extends Application {

	private static MyApplication mInstance;

	private final List<Activity> mActivities = new ArrayList<Activity>();

	private final List<Activity> mSocketBindActivities = new ArrayList<Activity>();

	private int mWidthPx;

	private int mHeightPx;

	private float mDensity;

	public static MyApplication getInstance() {
		return mInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance returns null until this line has run.
		mInstance = this;
		// Screen size is read once at start and is not updated afterwards.
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		mWidthPx = metrics.widthPixels;
		mHeightPx = metrics.heightPixels;
		mDensity = metrics.density;
	}

	public void addActivity(Activity activity) {
		mActivities.add(activity);
	}

	public void finishActivity(Activity activity) {
		mActivities.remove(activity);
		// Skips activities already finishing so finish is not called twice.
		if (!activity.isFinishing()) {
			activity.finish();
		}
	}

	public void addSocketBindActivity(Activity activity) {
		mSocketBindActivities.add(activity);
	}

	public void finishSocketBindActivity(Activity activity) {
		mSocketBindActivities.remove(activity);
	}

	/**
	 * 与点唱机断开时关闭所有需要连接的界面
	 */
	public void finishAllSocketBindActivity() {
		// Iterates over a copy, so removals from the list during the loop cannot break the
		// iteration.
		for (Activity activity : new ArrayList<Activity>(mSocketBindActivities)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		mSocketBindActivities.clear();
	}

	public int getWidth_px() {
		return mWidthPx;
	}

	public int getHeight_px() {
		return mHeightPx;
	}

	public float getDensity() {
		return mDensity;
	}
}
