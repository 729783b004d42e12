package com.obsavo.android.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obsavo.android.R;
import com.obsavo.android.common.widget.wheel.WheelView;
import com.obsavo.android.host.AppHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The Me tab, logged out and logged in, and the profile editor. */
@RunWith(RobolectricTestRunner.class)
public class MeProfileTest {

	@Before
	public void setUp() {
		Accounts.reset();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static View popup() {
		PopupWindow popup = shadowOf(AppHost.app()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup.getContentView();
	}

	/** The user as the server keeps it, read back through a login. */
	private static JSONObject savedUser(JSONObject account) {
		try {
			return Accounts.call("POST", "https://testapi.backend.example/newlogin", null,
					"user[username]", Accounts.username(account), "user[password]", "secret1").getJSONObject("user");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void meShowsLoginThenTheUser() {
		MeActivity me = AppHost.start(new Intent(AppHost.app(), MeActivity.class));
		assertEquals(View.VISIBLE, me.findViewById(R.id.no_login_rel).getVisibility());
		assertEquals(View.GONE, me.findViewById(R.id.login_rel).getVisibility());
		me.findViewById(R.id.login_now).performClick();

		ShadowActivity.IntentForResult asked = shadowOf(me).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), asked.intent.getComponent().getClassName());
		Accounts.signIn("xiaoming@example.com", "123456");
		// The login screen's result is delivered by hand after the session is saved; the Me tab
		// refreshes from that result.
		shadowOf(me).receiveResult(asked.intent, LoginActivity.LOGIN_RESULT_CODE, null);

		assertEquals(View.VISIBLE, me.findViewById(R.id.login_rel).getVisibility());
		assertEquals("小明", text(me, R.id.me_nick_name_txt));
		assertEquals("水瓶座", text(me, R.id.constellation_txt));
		// The age depends on today's date, so only a lower bound is checked.
		assertTrue(Integer.parseInt(text(me, R.id.sex_and_age_txt)) >= 35);
		// back on the tab: the seed user has a phone and no QQ or Sina link
		assertEquals(me.getString(R.string.phone_number), text(me, R.id.bind_phone_title_txt));
		assertEquals(me.getString(R.string.bind_my_sina_blog_account), text(me, R.id.bind_sina_title_txt));
		assertEquals(View.VISIBLE, me.findViewById(R.id.ubind_qq_txt).getVisibility());
	}

	@Test
	public void profileEditsAreSavedWithTheAvatar() throws Exception {
		JSONObject account = Accounts.newEmailUser();
		Accounts.signIn(Accounts.username(account), "secret1");
		PersonalDataEditActivity edit = AppHost.start(new Intent(AppHost.app(), PersonalDataEditActivity.class));
		assertTrue(AppHost.waitUntil(() -> "测试".equals(text(edit, R.id.nickname_edit)), 30000));
		((EditText) edit.findViewById(R.id.nickname_edit)).setText("新昵称");

		// hobbies, on their own screen
		edit.findViewById(R.id.hobby_txt).performClick();
		ShadowActivity.IntentForResult hobbyAsk = shadowOf(edit).getNextStartedActivityForResult();
		PersonalEditorActivity hobbies = AppHost.start(hobbyAsk.intent);
		ListView list = (ListView) hobbies.findViewById(R.id.hobby_listview);
		// Rows 0 and 2 are checked. The screen shows their names, "唱歌,喝酒", and the server stores
		// their 1-based ids, "1,3".
		list.getAdapter().getView(0, null, list).findViewById(R.id.hobby_checbox).performClick();
		list.getAdapter().getView(2, null, list).findViewById(R.id.hobby_checbox).performClick();
		hobbies.findViewById(R.id.ktv_title_back_btn).performClick();
		// Back on the hobby screen sets its result, which is then handed to the editor like a real
		// activity result.
		shadowOf(edit).receiveResult(hobbyAsk.intent, shadowOf(hobbies).getResultCode(), shadowOf(hobbies).getResultIntent());
		assertEquals("唱歌,喝酒", text(edit, R.id.hobby_txt));

		// birthday: June 10th of the same year
		edit.findViewById(R.id.age_and_constellation_txt).performClick();
		View birthday = popup();
		((WheelView) birthday.findViewById(R.id.hour_time_wheel)).setCurrentItem(5);
		((WheelView) birthday.findViewById(R.id.song_hours_wheel)).setCurrentItem(9);
		birthday.findViewById(R.id.pop_ok_imgbtn).performClick();
		assertTrue(text(edit, R.id.age_and_constellation_txt).endsWith("双子座"));

		// hometown
		edit.findViewById(R.id.hometown_txt).performClick();
		View hometown = popup();
		((WheelView) hometown.findViewById(R.id.provice_wheel)).setCurrentItem(19);
		((WheelView) hometown.findViewById(R.id.city_wheel)).setCurrentItem(1);
		hometown.findViewById(R.id.pop_ok_imgbtn).performClick();
		assertEquals("深圳", text(edit, R.id.hometown_txt));

		// sex, which can be changed once
		edit.findViewById(R.id.sex_txt).performClick();
		((ListView) popup().findViewById(R.id.fill_list)).performItemClick(null, 1, 0);
		assertEquals(edit.getString(R.string.sex_female), text(edit, R.id.sex_txt));

		// avatar: picked from the album, then cropped into head.jpg
		edit.findViewById(R.id.head_img).performClick();
		((ListView) popup().findViewById(R.id.fill_list)).performItemClick(null, 1, 0);
		ShadowActivity.IntentForResult album = shadowOf(edit).getNextStartedActivityForResult();
		shadowOf(edit).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
		ShadowActivity.IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The test writes the cropped image to the path the editor reads, standing in for the crop
		// app before reporting RESULT_OK. The parent directory may not exist yet.
		File head = new File((String) Accounts.staticField(PersonalDataEditActivity.class, "HEAD_IMG_SAVE_PATH"));
		head.getParentFile().mkdirs();
		byte[] avatar = "新头像".getBytes(StandardCharsets.UTF_8);
		Files.write(head.toPath(), avatar);
		shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK, null);

		edit.findViewById(R.id.ktv_title_save_txt).performClick();
		assertTrue(AppHost.waitUntil(() -> edit.getString(R.string.personal_data_save_success).equals(ShadowToast.getTextOfLatestToast()), 30000));
		assertFalse(edit.findViewById(R.id.sex_txt).isClickable());

		JSONObject user = savedUser(account);
		assertEquals("新昵称", user.getString("nickname"));
		assertEquals("1,3", user.getString("friend_choose"));
		assertTrue(user.getString("birthday").endsWith("0610"));
		assertEquals("广东-深圳", user.getString("hometown"));
		assertEquals(0, user.getInt("sex"));
		assertEquals(1, user.getInt("sexcount"));
		// The server keeps the upload under the user's uid; the "!small" variant must hold exactly
		// the bytes written above.
		try (InputStream in = new URL("http://static.ktvapp.example/userface/avatar_" + account.getString("uid") + ".jpg!small").openStream()) {
			assertArrayEquals(avatar, in.readAllBytes());
		}

		// a second edit, saved from the same screen, is sent too
		((EditText) edit.findViewById(R.id.nickname_edit)).setText("又一个昵称");
		edit.findViewById(R.id.ktv_title_save_txt).performClick();
		// The success toast already matches from the first save, so the new nickname is read back
		// from the server instead.
		assertTrue(AppHost.waitUntil(() -> "又一个昵称".equals(savedUser(account).optString("nickname")), 30000));
	}
}
