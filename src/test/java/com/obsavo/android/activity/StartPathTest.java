package com.obsavo.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.obsavo.android.R;
import com.obsavo.android.common.util.PreferencesUtils;
import com.obsavo.android.host.AppHost;
import com.obsavo.android.host.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The start path: splash routing, the first-run guide, city select, location, the update check, analytics. */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

	private Context context;

	@Before
	public void setUp() {
		StandIns.ensureRunning();
		context = AppHost.app();
	}

	/**
	 * Each call starts the splash again and takes the next started intent off the application's
	 * queue. The 2000 ms of looper time lets the splash's delayed routing fire.
	 */
	private Intent splashTo() {
		AppHost.launch();
		AppHost.run(2000);
		return shadowOf(AppHost.app()).getNextStartedActivity();
	}

	@Test
	public void splashRoutesFirstRunToGuideThenNoCityToCitySelectElseToMainTabs() {
		// The first launch finds the first-run flag still set. Each step below changes one
		// preference, so their order decides which of the three routes is tested.
		assertEquals(GuideViewActivity.class.getName(), splashTo().getComponent().getClassName());

		PreferencesUtils.saveFirstEnter(context, false);
		Intent noCity = splashTo();
		assertEquals(CitySelectActivity.class.getName(), noCity.getComponent().getClassName());
		// City select reads this extra to learn that it was opened from the splash.
		assertTrue(noCity.getBooleanExtra("from_splash", false));

		PreferencesUtils.saveLocationCityPreference(context, "上海");
		assertEquals(MainTabActivity.class.getName(), splashTo().getComponent().getClassName());
	}

	@Test
	public void guideLastPageEndsTheFirstRun() {
		GuideViewActivity guide = AppHost.start(new Intent(context, GuideViewActivity.class));
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_viewpager);
		// Four guide pages, so item 3 is the last one, and only its view ends the first run.
		assertEquals(4, pager.getAdapter().getCount());
		pager.setCurrentItem(3);
		// Lets the pager lay out the page before its view is clicked.
		AppHost.run(10);
		pager.getChildAt(pager.getChildCount() - 1).performClick();

		assertFalse(PreferencesUtils.getIsFirstEnter(context));
		Intent next = shadowOf(AppHost.app()).getNextStartedActivity();
		assertEquals(CitySelectActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}

	@Test
	public void citySelectListsTheServersCitiesAndSavesTheChosenOne() {
		Intent intent = new Intent(context, CitySelectActivity.class).putExtra("from_splash", true);
		CitySelectActivity screen = AppHost.start(intent);
		final ListView list = (ListView) screen.findViewById(R.id.city_list);
		// The list fills from the server asynchronously. More than two rows means the server's
		// cities have arrived.
		assertTrue(AppHost.waitUntil(() -> list.getAdapter().getCount() > 2, 30000));
		TextView filter = (TextView) screen.findViewById(R.id.city_filter_edittxt);
		// The filter applies at once: the list shrinks to 3 rows, and the city comes at position
		// 2.
		filter.setText("杭");
		assertEquals(3, list.getAdapter().getCount());

		TextView city = (TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.city_txt);
		assertEquals("杭州", city.getText().toString());
		city.performClick();
		assertEquals("杭州", PreferencesUtils.getLocationCityPreference(context));
		assertEquals(MainTabActivity.class.getName(),
				shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void locationIsSavedAndItsCityShownFromTheGeocoder() {
		CitySelectActivity screen = AppHost.start(new Intent(context, CitySelectActivity.class));
		AppHost.run(10);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.91);
		fix.setLongitude(116.40);
		fix.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).simulateLocation(fix);
		AppHost.run(10);

		// The longitude is stored as a string: 116.40 is saved as "116.4".
		assertEquals("116.4", PreferencesUtils.getLocationPreference(context).get(PreferencesUtils.KEY_LONGITUDE));
		final ListView list = (ListView) screen.findViewById(R.id.city_list);
		// The geocoder answers asynchronously, so row 0's located city is awaited, not read right
		// away.
		assertTrue(AppHost.waitUntil(() -> "北京".equals(((TextView) list.getAdapter().getView(0, null, list)
				.findViewById(R.id.gps_city_txt)).getText().toString()), 30000));
	}

	@Test
	public void splashUpdateCheckShowsTheUpdateDialogOnce() {
		PreferencesUtils.saveFirstEnter(context, false);
		PreferencesUtils.saveLocationCityPreference(context, "上海");
		splashTo();
		// The update check runs in the background. The flag it sets is what the next started
		// activity uses to show the dialog.
		assertTrue(AppHost.waitUntil(() -> PreferencesUtils.getIsAppUpdate(context), 30000));

		AppHost.start(new Intent(context, GuideViewActivity.class));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertEquals(context.getString(R.string.update_btn), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		// Showing the dialog sets this flag. That flag is why the second start below shows no
		// dialog.
		assertTrue(PreferencesUtils.getUpdateCancel(context));

		ShadowAlertDialog.reset();
		AppHost.start(new Intent(context, GuideViewActivity.class));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// The analytics resume call is seen only through its log line.
		assertTrue(ShadowLog.getLogsForTag("MobclickAgent").stream()
				.anyMatch(log -> log.msg.equals("onResume GuideViewActivity")));
	}

	@Test
	public void noUpdateWhenTheServersReleaseIsNotNewer() throws Exception {
		// The server's current release is read first so that the finally block can put it back.
		// Other tests rely on it announcing an update.
		String newest = get("http://testapi.ktv.example/systeminfo/v3?versiontag=0");
		try {
			post("versiontag=1&android_version=0.9&android_apk=http://testapi.ktv.example/download/old.apk");
			PreferencesUtils.saveFirstEnter(context, false);
			PreferencesUtils.saveLocationCityPreference(context, "上海");
			splashTo();
			// A wait that never succeeds, used only as a 1.5 s pause for the check to finish. Its
			// result is ignored.
			AppHost.waitUntil(() -> false, 1500);
			assertFalse(PreferencesUtils.getIsAppUpdate(context));
		} finally {
			org.json.JSONObject release = new org.json.JSONObject(newest);
			StringBuilder form = new StringBuilder();
			for (java.util.Iterator<String> keys = release.keys(); keys.hasNext();) {
				String key = keys.next();
				// Every field of the saved release is sent back, URL-encoded, as one form.
				form.append(form.length() == 0 ? "" : "&").append(key).append('=')
						.append(java.net.URLEncoder.encode(release.getString(key), "UTF-8"));
			}
			post(form.toString());
		}
	}

	private static String get(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		return new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	private static void post(String form) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL("http://testapi.ktv.example/systeminfo/v3").openConnection();
		conn.setDoOutput(true);
		conn.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		// A refused post fails the test here, including the restore in finally.
		assertEquals(200, conn.getResponseCode());
	}
}
