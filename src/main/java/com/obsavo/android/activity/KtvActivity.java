package com.obsavo.android.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obsavo.android.R;
import com.obsavo.android.common.util.Constant;
import com.obsavo.android.common.util.PreferencesUtils;
import com.obsavo.android.common.util.UmengUtils;
import com.obsavo.android.fragment.KtvListFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * KTV标签页：当前城市、距离和排序筛选、搜索和地图入口，下面是KTV列表。
 */
public class KtvActivity extends BaseFragmentActivity implements OnClickListener {

	/** 距离筛选对应的距离（米），全城为0即不限 */
	private static final int[] DISTANCE_VALUES = { 500, 1000, 3000, 5000, 0 };
	private static final int[] DISTANCE_RADIO_IDS = { R.id.distance_half_km_radio_btn, R.id.distance_one_km_radio_btn,
			R.id.distance_three_km_radio_btn, R.id.distance_five_km_radio_btn, R.id.distance_whole_city_radio_btn };
	/**
	 * Index i is the sort position saved in preferences and sent to the list as the order type.
	 */
	private static final int[] SORT_RADIO_IDS = { R.id.sort_default_radiobtn, R.id.sort_nearby_radiobtn,
			R.id.sort_evaluate_radiobtn, R.id.sort_priceup_radiobtn, R.id.sort_pricedown_radiobtn };

	private TextView mCityTxt;
	private TextView mDistanceTxt;
	private TextView mSortTxt;
	private String[] mDistanceNames;
	private String[] mSortNames;
	private String mCity;
	private PopupWindow mFilterPopupWindow;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_ktv;
	}

	@Override
	protected void setupView() {
		mCityTxt = (TextView) findViewById(R.id.current_city_txt);
		mDistanceTxt = (TextView) findViewById(R.id.filter_distance);
		mSortTxt = (TextView) findViewById(R.id.filter_sort);
		findViewById(R.id.title_city_lin).setOnClickListener(this);
		findViewById(R.id.ktv_search_imgbtn).setOnClickListener(this);
		findViewById(R.id.ktv_map_imgbtn).setOnClickListener(this);
		findViewById(R.id.distance_lin).setOnClickListener(this);
		findViewById(R.id.sort_lin).setOnClickListener(this);
	}

	@Override
	protected void initializedData() {
		mDistanceNames = getResources().getStringArray(R.array.distance_name_array);
		mSortNames = getResources().getStringArray(R.array.sort_name_array);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 城市可能在选择城市界面改过，改了就重新加载列表
		String city = PreferencesUtils.getLocationCityPreference(this);
		// Shanghai is used when no city has been saved.
		if (TextUtils.isEmpty(city)) {
			city = getString(R.string.city_shanghai);
		}
		// On the first onResume mCity is null, so the list always loads once. Later it reloads
		// only after a city change. This needs the name arrays from initializedData.
		if (!city.equals(mCity)) {
			mCity = city;
			mCityTxt.setText(city);
			refreshKtvList();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_city_lin:
			startActivity(new Intent(this, CitySelectActivity.class));
			break;
		case R.id.ktv_search_imgbtn:
			Intent searchIntent = new Intent(this, KtvSearchActivity.class);
			searchIntent.putExtra("city", mCity);
			startActivity(searchIntent);
			break;
		case R.id.ktv_map_imgbtn:
			startActivity(new Intent(this, KtvShopListMapActivity.class));
			break;
		case R.id.distance_lin:
			showFilterPopupWindow(R.layout.popupwindow_ktv_distance_filter, R.id.distance_radio_group, DISTANCE_RADIO_IDS,
					PreferencesUtils.getDisatanceFilter(this), v);
			break;
		case R.id.sort_lin:
			showFilterPopupWindow(R.layout.popupwindow_ktv_sort_list_filter, R.id.sort_radio_group, SORT_RADIO_IDS,
					PreferencesUtils.getSortFilter(this), v);
			break;
		}
	}

	/**
	 * 弹出筛选项，选中一项后保存筛选条件并重新加载列表
	 */
	private void showFilterPopupWindow(int layoutId, int groupId, final int[] radioIds, int position, View anchor) {
		View view = LayoutInflater.from(this).inflate(layoutId, null);
		RadioGroup group = (RadioGroup) view.findViewById(groupId);
		((RadioButton) view.findViewById(radioIds[position])).setChecked(true);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				for (int i = 0; i < radioIds.length; i++) {
					if (radioIds[i] == checkedId) {
						// Comparing references identifies which filter this popup edits.
						onFilterSelected(radioIds == DISTANCE_RADIO_IDS, i);
					}
				}
				// The popup closes after any change.
				mFilterPopupWindow.dismiss();
			}
		});
		// The popup is focusable and has a background so that touching outside dismisses it.
		mFilterPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		mFilterPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
		mFilterPopupWindow.showAsDropDown(anchor);
	}

	private void onFilterSelected(boolean isDistance, int position) {
		HashMap<String, String> event = new HashMap<String, String>();
		if (isDistance) {
			PreferencesUtils.saveDisatanceFilter(this, position);
			event.put(UmengUtils.KEY_FILTER_TYPE, mDistanceNames[position]);
		} else {
			PreferencesUtils.saveSortFilter(this, position);
			event.put(UmengUtils.KEY_FILTER_TYPE, mSortNames[position]);
		}
		MobclickAgent.onEvent(this, UmengUtils.EVENT_ID_KTV_FILTER, event);
		refreshKtvList();
	}

	/**
	 * 用当前的城市和筛选条件重新加载KTV列表
	 */
	private void refreshKtvList() {
		int distancePosition = PreferencesUtils.getDisatanceFilter(this);
		int sortPosition = PreferencesUtils.getSortFilter(this);
		mDistanceTxt.setText(mDistanceNames[distancePosition]);
		mSortTxt.setText(mSortNames[sortPosition]);
		Bundle param = new Bundle();
		param.putString("city", mCity);
		param.putInt(Constant.PARAM_SHOPFILTER_DISTANCE, DISTANCE_VALUES[distancePosition]);
		// The order type is the sort position as text, e.g. 3 becomes "3".
		param.putString(Constant.PARAM_SHOPFILTER_ORDER_TYPE, String.valueOf(sortPosition));
		KtvListFragment fragment = new KtvListFragment();
		fragment.setArguments(param);
		// Each refresh builds a new fragment. Allowing state loss keeps a commit made after the
		// state was saved from throwing.
		getSupportFragmentManager().beginTransaction().replace(R.id.ktv_list_container, fragment)
				.commitAllowingStateLoss();
	}
}
