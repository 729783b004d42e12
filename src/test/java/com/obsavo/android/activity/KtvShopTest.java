package com.obsavo.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.obsavo.android.R;
import com.obsavo.android.common.structure.KtvShopInfo;
import com.obsavo.android.common.util.JsonParser;
import com.obsavo.android.common.util.PreferencesUtils;
import com.obsavo.android.common.widget.viewflow.ViewFlow;
import com.obsavo.android.host.AppHost;
import com.obsavo.android.host.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** A shop's screens: details and prices for a chosen time, call, guide map, photos, share, error report, coupons. */
@RunWith(RobolectricTestRunner.class)
public class KtvShopTest {

	@Before
	public void setUp() {
		StandIns.ensureRunning();
		// The first number is the longitude and the second the latitude, as the guide map test
		// shows: locating the user centres on 121.4737.
		PreferencesUtils.saveLocationPreference(AppHost.app(), 121.4737, 31.2304);
	}

	/** A shop of 上海 as the list gives it. */
	static KtvShopInfo shop(String sid) throws Exception {
		// The list endpoint is filtered to one shop id, with the city URL-encoded. get(0) throws
		// if the server returns no shop for that id.
		String url = "http://testapi.kshop.example/shops/list?shopfilter[sids]=" + sid + "&shopfilter[city]="
				+ URLEncoder.encode("上海", "UTF-8");
		try (InputStream in = new URL(url).openStream()) {
			return JsonParser.toParserKtvShopList(new String(in.readAllBytes(), StandardCharsets.UTF_8)).get(0);
		}
	}

	static KtvShopDetailsActivity details(String sid) throws Exception {
		return AppHost.start(new Intent(AppHost.app(), KtvShopDetailsActivity.class).putExtra("ktv_shop_info", shop(sid)));
	}

	/** Picks tomorrow at the hour given and the hours to sing, in the time popup. */
	static void chooseTime(View opener, int halfHourSlot, int hours) {
		// The date wheel at 1 means tomorrow. The hour wheel counts half hours from midnight, so
		// slot 30 is 15:00 and slot 16 is 08:00. The hours wheel starts at one hour, so index 0 is
		// 1 hour and 2 hours is index 1.
		opener.performClick();
		View popup = shadowOf(AppHost.app()).getLatestPopupWindow().getContentView();
		((NumberPicker) popup.findViewById(R.id.date_time_wheel)).setValue(1);
		((NumberPicker) popup.findViewById(R.id.hour_time_wheel)).setValue(halfHourSlot);
		((NumberPicker) popup.findViewById(R.id.song_hours_wheel)).setValue(hours - 1);
		// Nothing is applied until OK is pressed; the wheels alone do not change the screen.
		popup.findViewById(R.id.pop_ok_imgbtn).performClick();
	}

	static ListView products(KtvShopDetailsActivity details) {
		return (ListView) details.findViewById(R.id.product_listview);
	}

	/** Taps an item of the menu popup (share, error report, box type). */
	static void menu(int position) {
		// This taps the latest popup, so the caller must have opened the menu just before.
		AdapterView<?> grid = (AdapterView<?>) shadowOf(AppHost.app()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.menu_gridview);
		grid.performItemClick(null, position, 0);
	}

	@Test
	public void pricesFollowTheChosenTime() throws Exception {
		KtvShopDetailsActivity details = details("1001");
		assertTrue(AppHost.texts(details).contains("麦乐迪KTV(人民广场店)"));

		// 15:00 for two hours tomorrow: day rates
		chooseTime(details.findViewById(R.id.set_time_rel), 30, 2);
		ListView products = products(details);
		// Three rows means the prices for the new time have arrived; the old list may still be
		// visible before that.
		assertTrue(AppHost.waitUntil(() -> products.getVisibility() == View.VISIBLE && products.getCount() == 3, 30000));
		assertTrue(AppHost.texts(details).containsAll(List.of("15:00", "2小时", "小包", "2-6人", "78")));

		// the price lines of a box
		products.performItemClick(null, 0, 0);
		// Give the screen's handler time to expand the price lines of the clicked box.
		AppHost.run(100);
		assertTrue(AppHost.texts(details).containsAll(List.of("15:00-17:00", "白天场", "¥78")));

		// 08:00 is before the shop opens: nothing to book
		chooseTime(details.findViewById(R.id.set_time_rel), 16, 2);
		// Slot 16 is 08:00, before opening time, so the list gives way to the "not bookable" text.
		assertTrue(AppHost.waitUntil(() -> AppHost.texts(details).contains("该时段不可预订，换个时间试试"), 30000));
	}

	@Test
	public void callTheShopWhenItHasAPhone() throws Exception {
		KtvShopDetailsActivity details = details("1001");
		details.findViewById(R.id.phone_rel).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The call intent is started after the dialog's click, so the main looper runs briefly
		// first.
		AppHost.run(10);
		Intent call = shadowOf(AppHost.app()).getNextStartedActivity();
		assertEquals("android.intent.action.CALL", call.getAction());
		assertEquals("tel:021-63500001", call.getDataString());

		// 钱柜 has no phone
		KtvShopDetailsActivity noPhone = details("1021");
		noPhone.findViewById(R.id.phone_rel).performClick();
		assertEquals(noPhone.getString(R.string.prompt_no_phone), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void guideMapShowsTheShopAndLeadsBack() throws Exception {
		KtvShopInfo shop = shop("1002");
		KtvShopDetailsGuideMapActivity guide = AppHost.start(
				new Intent(AppHost.app(), KtvShopDetailsGuideMapActivity.class).putExtra("ktv_shop_info", shop));
		BaiduMap map = ((MapView) guide.findViewById(R.id.bmapView)).getMap();
		assertEquals(1, map.getMarkers().size());
		assertEquals(shop.latitude, map.getInfoWindow().getPosition().latitude, 1e-9);
		assertEquals(shop.longitude, map.getMapStatus().target.longitude, 1e-9);

		// the locate button centres on the user
		guide.findViewById(R.id.map_location_imgbtn).performClick();
		assertEquals(121.4737, map.getMapStatus().target.longitude, 1e-9);

		map.clickInfoWindow();
		Intent back = shadowOf(AppHost.app()).getNextStartedActivity();
		assertEquals(KtvShopDetailsActivity.class.getName(), back.getComponent().getClassName());
		// CLEAR_TOP brings back the details screen already in the stack instead of stacking a new
		// one on the map.
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(guide.isFinishing());
	}

	@Test
	public void photosPageThroughTheShopsPictures() throws Exception {
		KtvShopDetailsActivity details = details("1001");
		details.findViewById(R.id.shop_detail_img_lin).performClick();
		KtvShopImagePageActivity photos = (KtvShopImagePageActivity) AppHost.follow();
		ViewFlow flow = (ViewFlow) photos.findViewById(R.id.viewflow);
		assertEquals(4, flow.getAdapter().getCount());
		ImageView first = (ImageView) flow.getSelectedView().findViewById(R.id.shop_img);
		// The row's tag holds the URL being loaded; the bitmap arrives asynchronously, so the test
		// waits until the progress view is gone before checking the drawable.
		assertEquals("http://static.shop-images.example/shopshow/1001/1.jpg", first.getTag());
		assertTrue(AppHost.waitUntil(
				() -> flow.getSelectedView().findViewById(R.id.img_loading_progress).getVisibility() == View.GONE, 30000));
		assertNotNull(first.getDrawable());

		flow.snapToScreen(2);
		assertEquals(2, flow.getSelectedItemPosition());
	}

	@Test
	public void shareTargetsAnswerThroughTheirApps() throws Exception {
		KtvShopDetailsActivity details = details("1001");
		View share = details.findViewById(R.id.ktv_shop_detail_share_btn);
		share.performClick();
		// Menu positions: 0 WeChat, 1 the target that reports a failed share after a short run, 2
		// Sina, 4 SMS. The menu must be reopened before each tap, because every tap closes it.
		menu(0);
		assertEquals(details.getString(R.string.wechat_not_install), ShadowToast.getTextOfLatestToast());
		share.performClick();
		menu(1);
		// The failure toast is posted later, so the looper is run first.
		AppHost.run(100);
		assertEquals(details.getString(R.string.ktv_share_failed), ShadowToast.getTextOfLatestToast());
		share.performClick();
		menu(2);
		assertEquals(details.getString(R.string.sina_blog_not_install), ShadowToast.getTextOfLatestToast());

		share.performClick();
		menu(4);
		Intent sms = shadowOf(AppHost.app()).getNextStartedActivity();
		assertEquals("smsto:", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").contains("麦乐迪KTV(人民广场店)"));
	}

	@Test
	public void errorReportReachesTheServer() throws Exception {
		KtvShopDetailsActivity details = details("1001");
		details.findViewById(R.id.ktv_shop_detail_error_btn).performClick();
		menu(1);
		assertTrue(AppHost.waitUntil(
				() -> details.getString(R.string.prompt_report_wrong_success).equals(ShadowToast.getTextOfLatestToast()), 30000));
	}

	@Test
	public void couponsAndGroupSalesOpenTheirDetails() throws Exception {
		KtvShopDetailsActivity details = details("1001");
		ListView coupons = (ListView) details.findViewById(R.id.coupons_listview);
		assertEquals(2, coupons.getCount());

		// the coupon (after the group sale)
		coupons.performItemClick(null, 1, 0);
		KtvCouponDetailsActivity coupon = (KtvCouponDetailsActivity) AppHost.follow();
		assertTrue(AppHost.texts(coupon).containsAll(List.of("会员八八折", "有效期：2015-01-01 至 2030-12-31")));

		// the group sale: its deals, each bought on the group order screen
		coupons.performItemClick(null, 0, 0);
		KtvGroupSalesDetailsActivity sales = (KtvGroupSalesDetailsActivity) AppHost.follow();
		ListView deals = (ListView) sales.findViewById(R.id.group_listview);
		assertEquals(3, deals.getCount());
		// Each deal row carries its own buy button; the first deal's price (195) and sgsdid go to
		// the group order screen.
		deals.getAdapter().getView(0, null, deals).findViewById(R.id.buy_btn).performClick();
		Intent buy = shadowOf(AppHost.app()).getNextStartedActivity();
		assertEquals(KtvGroupConfirmOrderActivity.class.getName(), buy.getComponent().getClassName());
		assertEquals(195, buy.getIntExtra("current_price", 0));
		assertEquals("10010101", buy.getStringExtra("sgsdid"));
	}
}
