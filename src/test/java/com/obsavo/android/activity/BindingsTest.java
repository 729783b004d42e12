package com.obsavo.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obsavo.android.R;
import com.obsavo.android.common.util.PreferencesUtils;
import com.obsavo.android.host.AppHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Binding and unbinding the phone, Sina and QQ; the phone contacts that are users. */
@RunWith(RobolectricTestRunner.class)
public class BindingsTest {

	@Before
	public void setUp() {
		Accounts.reset();
	}

	private static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean shown(Activity screen, int id) {
		return screen.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static <T extends Activity> T next(Class<T> type) {
		Intent[] started = new Intent[1];
		AppHost.waitUntil(() -> (started[0] = shadowOf(AppHost.app()).getNextStartedActivity()) != null, 30000);
		assertEquals(type.getName(), started[0].getComponent().getClassName());
		return AppHost.start(started[0]);
	}

	/** The server's view of a user: the UserInfo of a fresh login. */
	private static JSONObject login(String username) throws Exception {
		return Accounts.call("POST", "https://testapi.backend.example/newlogin", null, "user[username]", username,
				"user[password]", "secret1");
	}

	@Test
	public void phoneIsBoundWithTheCodeSentThenUnbound() throws Exception {
		String username = Accounts.username(Accounts.newEmailUser());
		Accounts.signIn(username, "secret1");
		BindPhoneActivity bind = AppHost.start(new Intent(AppHost.app(), BindPhoneActivity.class));
		assertTrue(shown(bind, R.id.unbind_lin));
		bind.findViewById(R.id.bind_phone_btn).performClick();

		BindPhoneStepOneActivity one = next(BindPhoneStepOneActivity.class);
		String phone = Accounts.uniquePhone();
		((EditText) one.findViewById(R.id.phone_edittxt)).setText(phone);
		one.findViewById(R.id.get_verify_code_btn).performClick();
		BindPhoneStepTwoActivity two = next(BindPhoneStepTwoActivity.class);
		((EditText) two.findViewById(R.id.verify_edittxt)).setText(Accounts.sms(phone));
		two.findViewById(R.id.commit_btn).performClick();

		bind = next(BindPhoneActivity.class);
		assertEquals(phone, PreferencesUtils.getUserData(bind, "key_phone"));
		assertTrue(shown(bind, R.id.have_bind_lin));
		assertEquals(phone, login(username).getJSONObject("user").getString("phone"));

		// an e-mail account can sign in without the phone: it may unbind it
		bind.findViewById(R.id.title_more_imgbtn).performClick();
		confirm();
		BindPhoneActivity screen = bind;
		assertTrue(AppHost.waitUntil(() -> shown(screen, R.id.unbind_lin), 30000));
		assertEquals("", PreferencesUtils.getUserData(bind, "key_phone"));
		assertEquals(0, login(username).getJSONObject("user").getInt("phonevalid"));
	}

	@Test
	public void phoneOfAnAccountWithNoOtherLoginStaysBound() throws Exception {
		JSONObject account = Accounts.newPhoneUser();
		Accounts.signIn(Accounts.username(account), "secret1");
		BindPhoneActivity bind = AppHost.start(new Intent(AppHost.app(), BindPhoneActivity.class));
		assertTrue(shown(bind, R.id.have_bind_lin));
		bind.findViewById(R.id.title_more_imgbtn).performClick();
		confirm();

		assertEquals(bind.getString(R.string.cannot_unbind), ShadowToast.getTextOfLatestToast());
		AppHost.run(500);
		assertTrue(shown(bind, R.id.have_bind_lin));
		// the server keeps the same rule
		assertEquals("这是您唯一的登录方式，不能解除绑定", Accounts.call("POST",
				"https://testapi.ktvhost.example/users/" + account.getString("uid") + "/newedit",
				Accounts.username(account) + ":" + account.getString("sessionPassword"), "user[phonevalid]", "0").getString("error"));
	}

	/** The phone's contacts: one user of the app (the seed user 小红), one not. */
	public static class Contacts extends EmptyProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { "小红", "138 0000 0002" });
			cursor.addRow(new Object[] { "老王", "137 0000 0000" });
			return cursor;
		}
	}

	@Test
	public void contactsThatAreUsersAreMarkedAdded() throws Exception {
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		Accounts.signIn("xiaoming@example.com", "123456");
		BindPhoneContactsListActivity contacts = AppHost.start(new Intent(AppHost.app(), BindPhoneContactsListActivity.class));
		ListView list = (ListView) contacts.findViewById(R.id.constacts_listview);
		assertTrue(AppHost.waitUntil(() -> list.getAdapter() != null
				&& list.getAdapter().getView(0, null, list).findViewById(R.id.added_btn).getVisibility() == View.VISIBLE, 30000));
		View hong = list.getAdapter().getView(0, null, list);
		assertEquals("小红", ((TextView) hong.findViewById(R.id.user_name_txt)).getText().toString());
		assertFalse(hong.findViewById(R.id.invite_btn).getVisibility() == View.VISIBLE);
		View wang = list.getAdapter().getView(1, null, list);
		assertEquals(View.GONE, wang.findViewById(R.id.added_btn).getVisibility());

		// someone not yet a user is invited by text message
		wang.findViewById(R.id.invite_btn).performClick();
		Intent sms = shadowOf(AppHost.app()).getNextStartedActivity();
		assertEquals("smsto:137 0000 0000", sms.getDataString());
	}

	@Test
	public void sinaIsBoundThenUnbound() throws Exception {
		Accounts.freeLink(false);
		String username = Accounts.username(Accounts.newEmailUser());
		Accounts.signIn(username, "secret1");
		BindSinaActivity sina = AppHost.start(new Intent(AppHost.app(), BindSinaActivity.class));
		assertTrue(shown(sina, R.id.bind_sina_lin));
		sina.findViewById(R.id.bind_sina_btn).performClick();

		assertTrue(AppHost.waitUntil(() -> shown(sina, R.id.unbind_sina_lin), 30000));
		String uid = (String) Accounts.staticField(com.sina.weibo.sdk.auth.sso.SsoHandler.class, "UID");
		assertEquals("已绑定微博：微博用户" + uid, ((TextView) sina.findViewById(R.id.sina_id_txt)).getText().toString());
		assertTrue(PreferencesUtils.getIsBindSina(sina));
		assertEquals(uid, login(username).getJSONObject("authInfo").getJSONObject("sina").getString("OauthUid"));

		sina.findViewById(R.id.unbind_sina_btn).performClick();
		confirm();
		assertTrue(AppHost.waitUntil(() -> shown(sina, R.id.bind_sina_lin), 30000));
		assertFalse(PreferencesUtils.getIsBindSina(sina));
		assertEquals("", login(username).getString("authInfo"));
	}

	@Test
	public void qqIsBoundFromTheMeTabThenUnbound() throws Exception {
		Accounts.freeLink(true);
		String username = Accounts.username(Accounts.newEmailUser());
		Accounts.signIn(username, "secret1");
		MeActivity me = AppHost.start(new Intent(AppHost.app(), MeActivity.class));
		TextView qq = (TextView) me.findViewById(R.id.bind_qq_title_txt);
		assertEquals(me.getString(R.string.bind_my_qq_account), qq.getText().toString());
		me.findViewById(R.id.my_qq_rel).performClick();

		assertTrue(AppHost.waitUntil(() -> me.getString(R.string.qq_account).equals(qq.getText().toString()), 30000));
		String openId = (String) Accounts.staticField(com.tencent.tauth.Tencent.class, "OPEN_ID");
		assertEquals(openId, login(username).getJSONObject("authInfo").getJSONObject("qq").getString("openId"));

		me.findViewById(R.id.my_qq_rel).performClick();
		confirm();
		assertTrue(AppHost.waitUntil(() -> me.getString(R.string.bind_my_qq_account).equals(qq.getText().toString()), 30000));
		assertEquals("", PreferencesUtils.getQQOauthInfo(me).get("key_qq_open_id"));
		assertEquals("", login(username).getString("authInfo"));
	}
}
