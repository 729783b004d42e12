package com.obsavo.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.obsavo.android.R;
import com.obsavo.android.common.custom.view.PullToRefreshListView;
import com.obsavo.android.common.structure.KtvShopInfo;
import com.obsavo.android.common.util.PreferencesUtils;
import com.obsavo.android.host.AppHost;
import com.obsavo.android.host.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;


/** The KTV tab (started directly, as the main tabs are not in this area): the shop list, its filters and paging. */
@RunWith(RobolectricTestRunner.class)
public class KtvListTest {

	/**
	 * Runs before each test here, so every screen starts at one place with no filter. The
	 * longitude comes first: 121.4737 east, 31.2304 north, and the map centres on that latitude.
	 */
	@Before
	public void setUp() {
		StandIns.ensureRunning();
		// 人民广场, 上海, no filter chosen yet
		PreferencesUtils.saveLocationPreference(AppHost.app(), 121.4737, 31.2304);
		PreferencesUtils.saveLocationCityPreference(AppHost.app(), "上海");
		// Distance 4 and sort 0 are the unfiltered choices. The filter test expects both at 1
		// after its choices.
		PreferencesUtils.saveDisatanceFilter(AppHost.app(), 4);
		PreferencesUtils.saveSortFilter(AppHost.app(), 0);
	}

	/**
	 * Static helpers here are shared with FindTest.
	 */
	static PullToRefreshListView list(android.app.Activity activity) {
		return (PullToRefreshListView) activity.findViewById(R.id.ktv_list);
	}

	static int rows(PullToRefreshListView list) {
		// Headers and footers are list positions too. With one of each, a count of 22 is 20 shops.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	static boolean waitForRows(PullToRefreshListView list, int count) {
		// Pages load in the background, so row counts are polled for up to 30 s.
		return AppHost.waitUntil(() -> rows(list) == count, 30000);
	}

	/** The user drags the list up to its end and lifts the finger there: the next page loads when the scroll rests. */
	static void scrollToEnd(PullToRefreshListView list) {
		long down = SystemClock.uptimeMillis();
		long time = down;
		int y = 400;
		list.onTouchEvent(MotionEvent.obtain(down, time, MotionEvent.ACTION_DOWN, 100, y, 0));
		// The finger moves up 100 px every 100 ms until the last position, the footer, is in view.
		// At most 50 moves are made.
		for (int i = 0; i < 50 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			time += 100;
			y -= 100;
			list.onTouchEvent(MotionEvent.obtain(down, time, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		// Held still for a second before lifting, so the lift carries no fling and the scroll
		// comes to rest.
		time += 1000;
		list.onTouchEvent(MotionEvent.obtain(down, time, MotionEvent.ACTION_UP, 100, y, 0));
	}

	/** A tap on the footer ("load more"), at the end of the list. */
	static void loadMore(PullToRefreshListView list) {
		ListAdapter adapter = list.getAdapter();
		// The footer is the adapter's last position.
		adapter.getView(adapter.getCount() - 1, null, list).performClick();
	}

	static ConnectivityManager connectivity() {
		return (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	private static String text(PullToRefreshListView list, int index, int id) {
		View row = list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void choose(KtvActivity ktv, int filterId, int radioId) {
		ktv.findViewById(filterId).performClick();
		// Each filter opens its own popup, so the latest one is the one just opened.
		View popup = shadowOf(AppHost.app()).getLatestPopupWindow().getContentView();
		((RadioButton) popup.findViewById(radioId)).performClick();
	}

	@Test
	public void shopsLoadTwentyAPageAndOpenTheirDetails() {
		KtvActivity ktv = AppHost.start(new Intent(AppHost.app(), KtvActivity.class));
		PullToRefreshListView list = list(ktv);
		assertTrue(waitForRows(list, 20));
		assertEquals("上海", ((TextView) ktv.findViewById(R.id.current_city_txt)).getText().toString());
		assertEquals("麦乐迪KTV(人民广场店)", text(list, 0, R.id.ktv_name));
		assertTrue(list.getCanloadMore());

		// offline, the second page fails; back online, it is asked for again, not skipped
		NetworkInfo wifi = connectivity().getActiveNetworkInfo();
		shadowOf(connectivity()).setActiveNetworkInfo(null);
		scrollToEnd(list);
		AppHost.run(100);
		// Still 20: the failed page added nothing.
		assertEquals(20, rows(list));
		shadowOf(connectivity()).setActiveNetworkInfo(wifi);
		// the second page has the last shop
		loadMore(list);
		// The second page holds one shop; fewer than 20 closes paging.
		assertTrue(waitForRows(list, 21));
		assertFalse(list.getCanloadMore());

		// Item positions count the headers, so this is the first shop.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Intent details = shadowOf(AppHost.app()).getNextStartedActivity();
		assertEquals(KtvShopDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("1001", ((KtvShopInfo) details.getSerializableExtra("ktv_shop_info")).sid);
	}

	@Test
	public void filtersAndTheCityGoToTheServer() {
		// The controller is kept, so the screen can be paused and resumed below.
		ActivityController<KtvActivity> controller = Robolectric.buildActivity(KtvActivity.class).setup();
		KtvActivity ktv = controller.get();
		assertTrue(waitForRows(list(ktv), 20));

		// within 1 km of 人民广场, nearest first
		choose(ktv, R.id.distance_lin, R.id.distance_one_km_radio_btn);
		choose(ktv, R.id.sort_lin, R.id.sort_nearby_radiobtn);
		// the list is made again with the filters
		assertTrue(AppHost.waitUntil(() -> rows(list(ktv)) == 2, 30000));
		PullToRefreshListView list = list(ktv);
		assertEquals("麦乐迪KTV(人民广场店)", text(list, 0, R.id.ktv_name));
		assertEquals("好乐迪KTV", text(list, 1, R.id.ktv_name));
		assertEquals("1千米", ((TextView) ktv.findViewById(R.id.filter_distance)).getText().toString());
		assertEquals(1, PreferencesUtils.getDisatanceFilter(ktv));
		assertEquals(1, PreferencesUtils.getSortFilter(ktv));

		// the city title leads to the city list; back with another city, the list is of that city
		ktv.findViewById(R.id.title_city_lin).performClick();
		assertEquals(CitySelectActivity.class.getName(),
				shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getClassName());
		choose(ktv, R.id.distance_lin, R.id.distance_whole_city_radio_btn);
		// The city is changed while paused. The resume is what makes the screen read it, as a
		// return from the city list would.
		controller.pause();
		PreferencesUtils.saveLocationCityPreference(ktv, "北京");
		controller.resume();
		assertTrue(AppHost.waitUntil(() -> rows(list(ktv)) == 2, 30000));
		assertEquals("北京", ((TextView) ktv.findViewById(R.id.current_city_txt)).getText().toString());
		assertEquals("麦乐迪KTV(朝阳门店)", text(list(ktv), 0, R.id.ktv_name));
	}

	@Test
	public void searchSuggestsShopsAndKeepsTheKeywords() {
		Intent intent = new Intent(AppHost.app(), KtvSearchActivity.class).putExtra("city", "上海");
		KtvSearchActivity search = AppHost.start(intent);
		EditText box = (EditText) search.findViewById(R.id.ktv_search_edittxt);
		ListView suggestions = (ListView) search.findViewById(R.id.ktv_search_result_list);
		box.setText("麦乐");
		// A single suggestion standing for 18 shops.
		assertTrue(AppHost.waitUntil(() -> suggestions.getAdapter() != null && suggestions.getCount() == 1, 30000));
		assertTrue(AppHost.texts(search).contains("18家"));

		// a suggestion lists its shops
		suggestions.performItemClick(null, 0, 0);
		assertTrue(AppHost.waitUntil(() -> list(search) != null && rows(list(search)) == 18, 30000));
		// and stay in view: the suggestion's text in the box starts no new search over them
		assertFalse(AppHost.waitUntil(() -> suggestions.getVisibility() == View.VISIBLE, 2000));

		// a keyword that matches nothing: the empty view, and the keyword joins the history
		box.setText("不存在的店");
		// Enter submits the keyword.
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertTrue(AppHost.waitUntil(() -> AppHost.texts(search).contains("没有找到“不存在的店”相关的KTV"), 30000));
		// An empty box shows the history, which now holds the keyword.
		box.setText("");
		assertTrue(AppHost.waitUntil(() -> AppHost.texts(search).contains("不存在的店"), 30000));
	}

	@Test
	public void mapShowsTheCitysShopsAndOpensOne() {
		KtvShopListMapActivity map = AppHost.start(new Intent(AppHost.app(), KtvShopListMapActivity.class));
		BaiduMap baiduMap = ((MapView) map.findViewById(R.id.bmapView)).getMap();
		// 21 markers: every shop of the city, the 20 of the first page and the 1 of the second.
		assertTrue(AppHost.waitUntil(() -> baiduMap.getMarkers().size() == 21, 30000));
		assertEquals(31.2304, baiduMap.getMapStatus().target.latitude, 1e-6);

		Marker marker = baiduMap.getMarkers().get(2);
		// Marker 2 is shop 1003; its info window opens at the marker.
		assertTrue(baiduMap.clickMarker(marker));
		assertEquals(marker.getPosition(), baiduMap.getInfoWindow().getPosition());
		baiduMap.clickInfoWindow();
		Intent details = shadowOf(AppHost.app()).getNextStartedActivity();
		assertEquals("1003", ((KtvShopInfo) details.getSerializableExtra("ktv_shop_info")).sid);
		// Opening the details closes the info window.
		assertEquals(null, baiduMap.getInfoWindow());
	}
}
