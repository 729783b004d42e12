package com.obsavo.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.obsavo.android.R;
import com.obsavo.android.common.util.PreferencesUtils;
import com.obsavo.android.host.AppHost;
import com.obsavo.android.host.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/** Booking a room and a group sale, the login gate, an order's details and the user's orders. */
@RunWith(RobolectricTestRunner.class)
public class KtvOrderTest {

	/**
	 * Each test starts logged out, so a booking made without signIn() goes through the login gate.
	 */
	@Before
	public void setUp() {
		StandIns.ensureRunning();
		PreferencesUtils.clearUserData(AppHost.app());
	}

	/** Signs a new user in (the orders server knows users by their user name). */
	private static String signIn() {
		// The nanoTime suffix gives every run a new user name. The orders server knows users by
		// name, so the order list shows only this test's orders, which is why the group test can
		// expect exactly one.
		String user = "ktv" + System.nanoTime();
		PreferencesUtils.saveLoginUserData(AppHost.app(), user, "s" + user, "20001", "K歌达人", "secret1");
		return user;
	}

	/** The booking screen of 人民广场店's small box, tomorrow 15:00 for two hours, as the price row opens it. */
	private static Intent bookingIntent() throws Exception {
		// Every booking here is for shop 1001 with slot 30 (15:00) and 2 hours, so the confirm
		// screen shows 15:00–17:00 at ¥78.
		KtvShopDetailsActivity details = KtvShopTest.details("1001");
		KtvShopTest.chooseTime(details.findViewById(R.id.set_time_rel), 30, 2);
		ListView products = KtvShopTest.products(details);
		// Wait until all three price rows of the chosen time have loaded; clicking earlier would
		// book from an empty list.
		assertTrue(AppHost.waitUntil(() -> products.getVisibility() == View.VISIBLE && products.getCount() == 3, 30000));
		// getView builds a fresh row for position 0 (the 小包 row), and its button is clicked
		// directly without any layout pass.
		products.getAdapter().getView(0, null, products).findViewById(R.id.free_order_imgbtn).performClick();
		return shadowOf(AppHost.app()).getNextStartedActivity();
	}

	private static void fill(android.app.Activity activity, int nameId, int phoneId) {
		((EditText) activity.findViewById(nameId)).setText("张三");
		((EditText) activity.findViewById(phoneId)).setText("13800138000");
	}

	/**
	 * Other started screens are read and dropped until one of the given class appears. The caller
	 * cannot get them back afterwards.
	 */
	private static Intent waitForStart(Class<?> type) {
		// The lambda can only write to an effectively final holder, so the match is kept in a
		// one-element array.
		Intent[] started = new Intent[1];
		assertTrue(AppHost.waitUntil(() -> {
			Intent next = shadowOf(AppHost.app()).getNextStartedActivity();
			if (next != null && next.getComponent().getClassName().equals(type.getName())) {
				started[0] = next;
			}
			return started[0] != null;
		}, 30000));
		return started[0];
	}

	@Test
	public void bookingAsksToSignInAndGoesOnAsANonMember() throws Exception {
		KtvConfirmOrderActivity confirm = AppHost.start(bookingIntent());
		assertTrue(AppHost.texts(confirm).containsAll(List.of("麦乐迪KTV(人民广场店)", "小包", "15:00", "17:00", "¥78")));
		fill(confirm, R.id.order_name_edittxt, R.id.order_phone_edittxt);
		confirm.findViewById(R.id.submit_order_btn).performClick();
		Intent login = shadowOf(AppHost.app()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("from_order", false));

		// "book without an account" on the login screen answers 104: the order goes out
		shadowOf(confirm).receiveResult(login, LoginActivity.LOGIN_RESULT_CODE, null);
		Intent done = waitForStart(KtvOrderDetailsActivity.class);
		KtvOrderDetailsActivity details = AppHost.start(done);
		assertTrue(AppHost.texts(details).containsAll(List.of("张三", "13800138000", "小包", "2小时", "¥78")));
		details.findViewById(R.id.check_map_imgbtn).performClick();
		assertEquals(KtvShopDetailsGuideMapActivity.class.getName(),
				shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aBookingTheServerRefusesIsNotShownAsDone() throws Exception {
		signIn();
		Intent booking = bookingIntent();
		// the same hours yesterday
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		// With the fixed "1500" and "1700" appended, each extra has the form yyyyMMddHHmm. This
		// overrides the times bookingIntent() chose with the same hours on the previous day.
		String day = new SimpleDateFormat("yyyyMMdd").format(yesterday.getTime());
		booking.putExtra("start_time", day + "1500").putExtra("end_time", day + "1700");
		KtvConfirmOrderActivity confirm = AppHost.start(booking);
		fill(confirm, R.id.order_name_edittxt, R.id.order_phone_edittxt);
		confirm.findViewById(R.id.submit_order_btn).performClick();
		assertTrue(AppHost.waitUntil(() -> "该时段不可预订".equals(ShadowToast.getTextOfLatestToast()), 30000));
		// A refused order must open no details screen.
		assertEquals(null, shadowOf(AppHost.app()).getNextStartedActivity());
	}

	@Test
	public void groupSaleOrderAndTheUsersOrders() throws Exception {
		signIn();
		Intent buy = new Intent(AppHost.app(), KtvGroupConfirmOrderActivity.class)
				.putExtra("ktv_shop_info", KtvShopTest.shop("1001")).putExtra("current_price", 195).putExtra("sgsdid", "10010101");
		KtvGroupConfirmOrderActivity group = AppHost.start(buy);
		// Slot 30 is 15:00, and 3 hours are chosen; the order details later read this back as
		// song_hours 3.
		KtvShopTest.chooseTime(group.findViewById(R.id.set_order_time_more_txt), 30, 3);
		group.findViewById(R.id.set_box_type_txt).performClick();
		KtvShopTest.menu(1);
		// the boxes of that type: one 中包
		assertTrue(AppHost.waitUntil(() -> shadowOf(AppHost.app()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.fill_list) != null, 30000));
		ListView boxes = (ListView) shadowOf(AppHost.app()).getLatestPopupWindow().getContentView().findViewById(R.id.fill_list);
		assertEquals(1, boxes.getCount());
		boxes.performItemClick(null, 0, 0);
		fill(group, R.id.group_order_name_edittxt, R.id.group_order_phone_edittxt);
		group.findViewById(R.id.submit_group_order_btn).performClick();
		// The box picked in the popup must reach the details screen by name.
		assertEquals("中包", waitForStart(KtvOrderDetailsActivity.class).getStringExtra("ktv_box_name"));

		// my orders: the group order, its details, and "book again"
		OrdersManageActivity orders = AppHost.start(new Intent(AppHost.app(), OrdersManageActivity.class));
		ListView list = (ListView) orders.findViewById(R.id.order_list);
		assertTrue(AppHost.waitUntil(() -> list.getAdapter() != null && list.getCount() == 1, 30000));
		assertTrue(AppHost.waitUntil(() -> AppHost.texts(orders).containsAll(List.of("麦乐迪KTV(人民广场店)", "¥195", "待确认")), 30000));
		list.performItemClick(null, 0, 0);
		Intent details = shadowOf(AppHost.app()).getNextStartedActivity();
		assertEquals(3, details.getIntExtra("song_hours", 0));
		KtvOrderDetailsActivity orderDetails = AppHost.start(details);
		orderDetails.findViewById(R.id.banck_home_page_txt).performClick();
		assertEquals(KtvShopDetailsActivity.class.getName(),
				shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getClassName());
	}
}
