package com.obsavo.android.activity;

import static com.obsavo.android.activity.KtvListTest.connectivity;
import static com.obsavo.android.activity.KtvListTest.loadMore;
import static com.obsavo.android.activity.KtvListTest.rows;
import static com.obsavo.android.activity.KtvListTest.scrollToEnd;
import static com.obsavo.android.activity.KtvListTest.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.TabActivity;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obsavo.android.R;
import com.obsavo.android.common.custom.view.PullToRefreshListView;
import com.obsavo.android.host.AppHost;
import com.obsavo.android.host.StandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The Find tab: events ten a page, pull to refresh, a failed load and its retry; an event's page and its share. */
@RunWith(RobolectricTestRunner.class)
public class FindTest {

	/**
	 * Every test here expects the shared services to be up. Each test starts from its own fresh
	 * main screen, so no tab state carries over.
	 */
	@Before
	public void setUp() {
		StandIns.ensureRunning();
		// a finger on the screen: the lists are in touch mode, as on a phone
		((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(true);
	}

	@After
	public void tearDown() {
		// the host's screens outlive the test: close them, so the next test starts alone
		for (Activity top = AppHost.current(); top != null; top = AppHost.current()) {
			top.finish();
		}
	}

	/** Taps a bottom button of the main screen; returns the tab's screen. */
	private static Activity tab(TabActivity main, int button) {
		((RadioButton) main.findViewById(button)).setChecked(true);
		// The tab switch happens in queued work. It is run before getCurrentActivity(), which
		// could otherwise still return the previous tab's screen.
		AppHost.run(0);
		return main.getCurrentActivity();
	}

	private static FindActivity openFindTab() {
		TabActivity main = AppHost.start(new Intent(AppHost.app(), MainTabActivity.class));
		return (FindActivity) tab(main, R.id.radio_btn_find);
	}

	private static PullToRefreshListView list(Activity find) {
		return (PullToRefreshListView) find.findViewById(R.id.find_list_view);
	}

	private static View row(PullToRefreshListView list, int index) {
		// Adapter positions count the header views, so the index is shifted past them. A null
		// convertView makes the adapter build a fresh row.
		return list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The user drags the list down to its top and on: the header pulls out. */
	private static void pullDown(PullToRefreshListView list) {
		// All events share one down time. Event times only grow: moves at 0 to 4900 ms, then 5000,
		// 5100 and 5200 ms.
		long now = SystemClock.uptimeMillis();
		int y = 10;
		list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, y, 0));
		// The finger moves down 100 px a step until the first row is in view. The cap of 50 steps
		// (5000 px) stops the loop if the list never gets there.
		for (int i = 0; i < 50 && list.getFirstVisiblePosition() > 0; i++) {
			y += 100;
			list.onTouchEvent(MotionEvent.obtain(now, now + 100 * i, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		// A still move at the top, then a further 790 px past it, is the drag that pulls the
		// header out. The list is already at its top, so this becomes the pull rather than a
		// scroll.
		list.onTouchEvent(MotionEvent.obtain(now, now + 5000, MotionEvent.ACTION_MOVE, 100, y, 0));
		list.onTouchEvent(MotionEvent.obtain(now, now + 5100, MotionEvent.ACTION_MOVE, 100, y + 790, 0));
		list.onTouchEvent(MotionEvent.obtain(now, now + 5200, MotionEvent.ACTION_UP, 100, y + 790, 0));
	}

	@Test
	public void eventsLoadTenAPageUntilTheLastPage() {
		FindActivity find = openFindTab();
		PullToRefreshListView list = list(find);
		// A full first page is ten events.
		assertTrue(waitForRows(list, 10));
		View first = row(list, 0);
		assertEquals("小明", text(first, R.id.event_user_nick_name_txt));
		assertEquals("周末K歌大赛", text(first, R.id.event_title_txt));
		assertEquals("06-01", text(first, R.id.event_time_txt));
		// A full page of ten leaves the list open for more.
		assertTrue(list.getCanloadMore());

		scrollToEnd(list);
		// Ten from the first page plus three from the second.
		assertTrue(waitForRows(list, 13));
		assertEquals("午夜场畅唱", text(row(list, 12), R.id.event_title_txt));
		// the last page had fewer than ten: no more pages are asked for
		assertFalse(list.getCanloadMore());
	}

	@Test
	public void pullToRefreshStartsAgainFromTheFirstPage() {
		FindActivity find = openFindTab();
		PullToRefreshListView list = list(find);
		assertTrue(waitForRows(list, 10));
		scrollToEnd(list);
		assertTrue(waitForRows(list, 13));

		pullDown(list);
		// Ten, not 23: the refresh replaces the rows instead of appending the first page again.
		assertTrue(waitForRows(list, 10));
		// Paging is open again after the refresh, so the second page can still be fetched.
		assertTrue(list.getCanloadMore());
		scrollToEnd(list);
		assertTrue(waitForRows(list, 13));
	}

	@Test
	public void failedLoadsAreRetried() {
		// Kept so the network can be brought back after the null network info reads as offline.
		NetworkInfo wifi = connectivity().getActiveNetworkInfo();
		shadowOf(connectivity()).setActiveNetworkInfo(null);
		TabActivity main = AppHost.start(new Intent(AppHost.app(), MainTabActivity.class));
		PullToRefreshListView list = list(tab(main, R.id.radio_btn_find));
		AppHost.run(100);
		assertEquals(main.getString(R.string.get_find_list_failed), ShadowToast.getTextOfLatestToast());
		// After a failed first load, the list stays hidden.
		assertEquals(View.GONE, list.getVisibility());

		// back on the tab with the network: the first page is asked for again
		shadowOf(connectivity()).setActiveNetworkInfo(wifi);
		// Leaving the tab and coming back is what asks for the first page again.
		tab(main, R.id.radio_btn_me);
		tab(main, R.id.radio_btn_find);
		assertTrue(waitForRows(list, 10));

		// a page that fails is asked for again, not skipped
		shadowOf(connectivity()).setActiveNetworkInfo(null);
		scrollToEnd(list);
		AppHost.run(100);
		// Still ten: the failed second page added nothing.
		assertEquals(10, rows(list));
		shadowOf(connectivity()).setActiveNetworkInfo(wifi);
		// A tap on the footer asks for the same second page. Thirteen rows show it was not
		// skipped.
		loadMore(list);
		assertTrue(waitForRows(list, 13));
	}

	@Test
	public void eventOpensItsPageAndShares() throws Exception {
		FindActivity find = openFindTab();
		PullToRefreshListView list = list(find);
		assertTrue(waitForRows(list, 10));
		row(list, 1).findViewById(R.id.event_details_lin).performClick();
		FindDetailsActivity details = (FindDetailsActivity) AppHost.follow();

		WebView page = (WebView) details.findViewById(R.id.detail_webview);
		// faid=102 is the id of the event in row 1.
		assertEquals("http://app.example/faxian/detail.html?faid=102", shadowOf(page).getLastLoadedUrl());
		// Reads the loaded address itself, to check the page is that event's.
		try (InputStream in = new URL(shadowOf(page).getLastLoadedUrl()).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("情侣对唱夜"));
		}

		// share by text message: the message names the event and its page
		details.findViewById(R.id.ktv_title_save_txt).performClick();
		PopupWindow menu = shadowOf(AppHost.app()).getLatestPopupWindow();
		GridView grid = (GridView) menu.getContentView().findViewById(R.id.menu_gridview);
		// Position 4 of the share menu is the text message, as the SENDTO intent below shows.
		grid.performItemClick(null, 4, 0);
		Intent sms = shadowOf(AppHost.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertTrue(sms.getStringExtra("sms_body").contains("情侣对唱夜"));
		assertTrue(sms.getStringExtra("sms_body").contains("http://app.example/faxian/detail.html?faid=102"));

		// QQ answers through its SDK; without the QQ app it reports an error, which the screen shows
		details.findViewById(R.id.ktv_title_save_txt).performClick();
		// Each tap on the title button opens a new popup, so the latest one is fetched again.
		grid = (GridView) shadowOf(AppHost.app()).getLatestPopupWindow().getContentView().findViewById(R.id.menu_gridview);
		// Position 1 is QQ.
		grid.performItemClick(null, 1, 0);
		AppHost.run(100);
		assertEquals(details.getString(R.string.ktv_share_failed), ShadowToast.getTextOfLatestToast());
	}
}
