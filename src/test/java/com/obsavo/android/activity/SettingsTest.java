package com.obsavo.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obsavo.android.R;
import com.obsavo.android.common.util.Constant;
import com.obsavo.android.common.util.Utils;
import com.obsavo.android.host.AppHost;
import com.obsavo.android.host.StandIns;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;

/** Settings and the screens it opens: feedback, about, app recommend, clear cache, the version row. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Before
	public void setUp() {
		StandIns.ensureRunning();
	}

	@After
	public void tearDown() {
		// the host's screens outlive the test: close them, so the next test starts alone
		for (Activity top = AppHost.current(); top != null; top = AppHost.current()) {
			top.finish();
		}
	}

	private static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Publishes a release on the stand-in server: the fields of a JSON object, as a form. */
	private static void publish(String release) throws Exception {
		JSONObject fields = new JSONObject(release);
		StringBuilder form = new StringBuilder();
		for (Iterator<String> keys = fields.keys(); keys.hasNext();) {
			String key = keys.next();
			form.append(form.length() == 0 ? "" : "&").append(key).append('=')
					.append(URLEncoder.encode(fields.getString(key), "UTF-8"));
		}
		HttpURLConnection post = (HttpURLConnection) new URL("http://testapi.ktv.example/systeminfo/v3").openConnection();
		post.setDoOutput(true);
		post.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
		assertEquals(200, post.getResponseCode());
	}

	/** Settings is a row of the Me tab (the account area's screen); it is started here as that row starts it. */
	private static SetttingActivity openSettings() {
		return AppHost.start(new Intent(AppHost.app(), SetttingActivity.class));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void aboutShowsVersionAndOpensItsPages() throws Exception {
		SetttingActivity settings = openSettings();
		settings.findViewById(R.id.setting_some_praise_txt).performClick();
		assertEquals(settings.getString(R.string.fuction_is_developing), ShadowToast.getTextOfLatestToast());
		settings.findViewById(R.id.setting_about_us_txt).performClick();
		AboutUsActivity about = (AboutUsActivity) AppHost.follow();
		assertEquals("版本 1.0", text(about, R.id.version_txt));

		about.findViewById(R.id.us_hitory_txt).performClick();
		Intent history = shadowOf(AppHost.app()).getNextStartedActivity();
		assertEquals(GuideViewActivity.class.getName(), history.getComponent().getClassName());
		assertTrue(history.getBooleanExtra("from_about_us", false));

		int[][] pages = { { R.id.us_introduce_txt, R.id.us_introduce_webview }, { R.id.join_us_txt, R.id.join_us_webview },
				{ R.id.service_protocol_txt, R.id.service_protocol_webview },
				{ R.id.open_source_code_txt, R.id.use_open_source_code_webview } };
		String[] urls = { "file:///android_asset/about.html", "file:///android_asset/join.html",
				"http://www.songapp.example/ios/privacy.html", "file:///android_asset/lisence.html" };
		for (int i = 0; i < pages.length; i++) {
			about.findViewById(pages[i][0]).performClick();
			Activity page = AppHost.follow();
			String url = shadowOf((WebView) page.findViewById(pages[i][1])).getLastLoadedUrl();
			assertEquals(urls[i], url);
			// the page is there to show: an asset of the app, or a page of the server
			String body = url.startsWith("file:") ? new String(page.getAssets().open(url.substring(22)).readAllBytes(),
					StandardCharsets.UTF_8) : get(url);
			assertTrue(body, body.contains("<body>"));
			page.finish();
			assertEquals(about, AppHost.current());
		}
	}

	@Test
	public void clearCacheShowsTheSizeThenEmptiesIt() throws Exception {
		File root = new File(Constant.OBSAVO_ROOT_CACHE_DIR);
		Utils.delete(root);
		new File(root, "imageCache").mkdirs();
		Files.write(new File(root, "imageCache/a").toPath(), new byte[2048]);
		SetttingActivity settings = openSettings();
		TextView size = (TextView) settings.findViewById(R.id.cache_size_txt);
		assertTrue(AppHost.waitUntil(() -> "2.00KB".equals(size.getText().toString()), 30000));

		settings.findViewById(R.id.setting_clear_cache_txt).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppHost.waitUntil(() -> "0B".equals(size.getText().toString()), 30000));
		assertEquals(settings.getString(R.string.prompt_clear_cache_succes), ShadowToast.getTextOfLatestToast());
		assertFalse(root.exists());
	}

	@Test
	public void versionRowShowsTheUpdate() {
		SetttingActivity settings = openSettings();
		settings.findViewById(R.id.setting_version_rel).performClick();
		assertTrue(AppHost.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing(), 30000));
		assertEquals(settings.getString(R.string.update_dialog_title),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void versionRowWithoutUpdateSaysNewest() throws Exception {
		String newest = get("http://testapi.ktv.example/systeminfo/v3?versiontag=0");
		publish("{\"versiontag\":\"1\"}");
		try {
			SetttingActivity settings = openSettings();
			settings.findViewById(R.id.setting_version_rel).performClick();
			assertTrue(AppHost.waitUntil(() -> settings.getString(R.string.prompt_is_new_version)
					.equals(ShadowToast.getTextOfLatestToast()), 30000));
			assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		} finally {
			publish(newest);
		}
	}

	@Test
	public void feedbackIsSentAndKept() throws Exception {
		openSettings().findViewById(R.id.setting_feedback_txt).performClick();
		FeedBackActivity feedback = (FeedBackActivity) AppHost.follow();
		String text = "点歌太慢了 " + System.nanoTime();
		((EditText) feedback.findViewById(R.id.feedback_content_edittxt)).setText(text);
		feedback.findViewById(R.id.ktv_title_save_txt).performClick();

		assertTrue(AppHost.waitUntil(feedback::isFinishing, 30000));
		assertEquals(feedback.getString(R.string.prompt_feedback_success), ShadowToast.getTextOfLatestToast());
		assertTrue(get("http://testapi.karaoke.example/users/feedback").contains(text));
	}

	@Test
	public void emptyFeedbackIsRefusedOnScreen() {
		FeedBackActivity feedback = AppHost.start(new Intent(AppHost.app(), FeedBackActivity.class));
		feedback.findViewById(R.id.ktv_title_save_txt).performClick();

		assertEquals(feedback.getString(R.string.prompt_feedback_content_is_empty), ShadowToast.getTextOfLatestToast());
		AppHost.run(1000);
		assertFalse(feedback.isFinishing());
	}

	@Test
	public void recommendedAppsAreListedAndOpenInTheBrowser() {
		// signed in, the request carries the user's credentials
		Accounts.signIn("xiaoming@example.com", "123456");
		openSettings().findViewById(R.id.setting_app_recommend_txt).performClick();
		AppRecommendActivity recommend = (AppRecommendActivity) AppHost.follow();
		ListView list = (ListView) recommend.findViewById(R.id.app_recommend_listview);
		assertTrue(AppHost.waitUntil(() -> list.getAdapter() != null, 30000));
		assertEquals(3, list.getAdapter().getCount());
		View second = list.getAdapter().getView(1, null, list);
		assertEquals("歌词本", ((TextView) second.findViewById(R.id.app_title_txt)).getText().toString());

		list.performItemClick(second, 1, 1);
		Intent browser = shadowOf(AppHost.app()).getNextStartedActivity();
		assertEquals("com.android.browser", browser.getComponent().getPackageName());
		assertEquals("http://testapi.ktv.example/download/lyrics.apk", browser.getDataString());
	}
}
