package com.obsavo.android.common.custom.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.obsavo.android.R;
import com.obsavo.android.common.widget.wheel.NumericWheelAdapter;
import com.obsavo.android.common.widget.wheel.OnWheelChangedListener;
import com.obsavo.android.common.widget.wheel.WheelView;

/**
 * 选择家乡：省、市两个滚轮，数据是下面的省市表；确定时把所选的省和市交给 HometownSelectListener。
 */
public class SelectHometownPopupWindow extends PopupWindow implements View.OnClickListener {

	/** 每行：省（直辖市），其后是它的城市 */
	private static final String[][] PROVINCE_CITIES = {
			{ "北京", "北京" }, { "天津", "天津" }, { "上海", "上海" }, { "重庆", "重庆" },
			{ "河北", "石家庄", "唐山", "保定", "邯郸" }, { "山西", "太原", "大同" }, { "内蒙古", "呼和浩特", "包头" },
			{ "辽宁", "沈阳", "大连", "鞍山" }, { "吉林", "长春", "吉林" }, { "黑龙江", "哈尔滨", "大庆" },
			{ "江苏", "南京", "苏州", "无锡", "常州", "南通" }, { "浙江", "杭州", "宁波", "温州", "绍兴" },
			{ "安徽", "合肥", "芜湖" }, { "福建", "福州", "厦门", "泉州" }, { "江西", "南昌", "赣州" },
			{ "山东", "济南", "青岛", "烟台" }, { "河南", "郑州", "洛阳" }, { "湖北", "武汉", "宜昌" },
			{ "湖南", "长沙", "株洲" }, { "广东", "广州", "深圳", "东莞", "佛山", "珠海" }, { "广西", "南宁", "桂林" },
			{ "海南", "海口", "三亚" }, { "四川", "成都", "绵阳" }, { "贵州", "贵阳", "遵义" }, { "云南", "昆明", "大理" },
			{ "西藏", "拉萨" }, { "陕西", "西安", "宝鸡" }, { "甘肃", "兰州" }, { "青海", "西宁" }, { "宁夏", "银川" },
			{ "新疆", "乌鲁木齐" }, { "香港", "香港" }, { "澳门", "澳门" }, { "台湾", "台北", "高雄" } };

	private static final int WHEEL_TEXT_COLOR = 0xFFA9A9A9;
	private static final int WHEEL_TEXT_SIZE = 17;

	private final Context mContext;
	private final HometownSelectListener mListener;
	private final WheelView mProvinceWheel;
	private final WheelView mCityWheel;

	public SelectHometownPopupWindow(Activity context, HometownSelectListener listener) {
		super(context);
		mContext = context;
		mListener = listener;
		View menuView = LayoutInflater.from(context).inflate(R.layout.popupwindow_select_hometown, null);
		// 点在滚轮以外的地方就关闭
		menuView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP && isShowing()) {
					dismiss();
				}
				return true;
			}
		});
		mProvinceWheel = (WheelView) menuView.findViewById(R.id.provice_wheel);
		mCityWheel = (WheelView) menuView.findViewById(R.id.city_wheel);
		menuView.findViewById(R.id.pop_ok_imgbtn).setOnClickListener(this);
		menuView.findViewById(R.id.pop_out_imgbtn).setOnClickListener(this);
		// Making the content clickable consumes its taps, so they never reach the root's dismiss
		// listener. The default branch ignores the click.
		menuView.findViewById(R.id.whole_lin).setOnClickListener(this);

		// Column 0 of each row is the province name.
		String[] provinces = new String[PROVINCE_CITIES.length];
		for (int i = 0; i < provinces.length; i++) {
			provinces[i] = PROVINCE_CITIES[i][0];
		}
		mProvinceWheel.setViewAdapter(textAdapter(provinces, 0));
		mProvinceWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// 换省后城市从第一个开始
				refreshCityWheel();
				mCityWheel.setCurrentItem(0);
			}
		});
		// Fills the city wheel for province 0 before the popup is shown.
		refreshCityWheel();

		setContentView(menuView);
		setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		// Focusable, so the popup gets key events such as back.
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
	}

	/**
	 * 滚到给定的省和市；表里没有的不动
	 */
	public void initCityPosition(String province, String city) {
		// An unknown province or city leaves that wheel where it was.
		for (int i = 0; i < PROVINCE_CITIES.length; i++) {
			if (PROVINCE_CITIES[i][0].equals(province)) {
				mProvinceWheel.setCurrentItem(i);
				for (int j = 1; j < PROVINCE_CITIES[i].length; j++) {
					if (PROVINCE_CITIES[i][j].equals(city)) {
						// City column j is wheel item j-1, because column 0 holds the province.
						mCityWheel.setCurrentItem(j - 1);
					}
				}
			}
		}
	}

	private void refreshCityWheel() {
		mCityWheel.setViewAdapter(textAdapter(PROVINCE_CITIES[mProvinceWheel.getCurrentItem()], 1));
	}

	/** names[from] 起的文字滚轮 */
	private NumericWheelAdapter textAdapter(final String[] names, final int from) {
		NumericWheelAdapter adapter = new NumericWheelAdapter(mContext, from, names.length - 1) {
			@Override
			protected String getItemText(int index) {
				// Wheel item index maps to names[from + index]. For a city row, item 0 is the
				// first city.
				return names[from + index];
			}
		};
		adapter.setTextColor(WHEEL_TEXT_COLOR);
		adapter.setTextSize(WHEEL_TEXT_SIZE);
		return adapter;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pop_out_imgbtn:
			dismiss();
			break;
		case R.id.pop_ok_imgbtn:
			// Every row needs at least one city, because the city is read at column 1 plus the
			// wheel position.
			String[] row = PROVINCE_CITIES[mProvinceWheel.getCurrentItem()];
			if (mListener != null) {
				mListener.hometownResult(row[0], row[1 + mCityWheel.getCurrentItem()]);
			}
			dismiss();
			break;
		default:
			break;
		}
	}

	public interface HometownSelectListener {
		void hometownResult(String province, String city);
	}
}
