package com.obsavo.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.obsavo.android.R;
import com.obsavo.android.common.util.PreferencesUtils;
import com.obsavo.android.db.LoginUserService;
import com.obsavo.android.host.AppHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Signing in (password, QQ, Sina), registering (by phone, or by e-mail after QQ), the forgotten and the changed password, logout. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Before
	public void setUp() {
		Accounts.reset();
	}

	private static String user(String key) {
		return PreferencesUtils.getUserData(AppHost.app(), key);
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** The next screen the app asked for, once it has asked. */
	private static Activity next() {
		Intent[] started = new Intent[1];
		AppHost.waitUntil(() -> (started[0] = shadowOf(AppHost.app()).getNextStartedActivity()) != null, 30000);
		return AppHost.start(started[0]);
	}

	@Test
	public void passwordLoginKeepsTheUser() {
		LoginActivity login = AppHost.start(new Intent(AppHost.app(), LoginActivity.class));
		type(login, R.id.username_edittxt, "xiaoming@example.com");
		type(login, R.id.password_edittxt, "123456");
		login.findViewById(R.id.login_btn).performClick();

		assertTrue(AppHost.waitUntil(login::isFinishing, 30000));
		assertEquals(LoginActivity.LOGIN_RESULT_CODE, shadowOf(login).getResultCode());
		assertEquals("小明", user("key_nick_name"));
		assertEquals("10001", user("key_uid"));
		assertEquals("13800000001", user("key_phone"));
		// the password is kept only as a salted hash, which the change-password screen checks against
		assertFalse(user("key_current_password").contains("123456"));
		assertEquals("19900215", new LoginUserService(login).getUserInfo().birthday);
	}

	@Test
	public void wrongPasswordAndEmptyFieldsAreRefused() {
		LoginActivity login = AppHost.start(new Intent(AppHost.app(), LoginActivity.class));
		login.findViewById(R.id.login_btn).performClick();
		assertEquals(login.getString(R.string.prompt_login_user_name_is_empty), ShadowToast.getTextOfLatestToast());
		type(login, R.id.username_edittxt, "xiaoming@example.com");
		login.findViewById(R.id.login_btn).performClick();
		assertEquals(login.getString(R.string.prompt_login_password_is_empty), ShadowToast.getTextOfLatestToast());

		type(login, R.id.password_edittxt, "654321");
		login.findViewById(R.id.login_btn).performClick();
		assertTrue(AppHost.waitUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()), 30000));
		assertFalse(login.isFinishing());
		assertEquals("", user("key_uid"));
	}

	@Test
	public void qqLoginOfANewAccountRegistersItByEmail() throws Exception {
		Accounts.freeLink(true);
		LoginActivity login = AppHost.start(new Intent(AppHost.app(), LoginActivity.class));
		login.findViewById(R.id.login_by_qq_imgbtn).performClick();
		RegisterActivity register = (RegisterActivity) next();
		String openId = (String) Accounts.staticField(com.tencent.tauth.Tencent.class, "OPEN_ID");
		assertEquals(openId, register.getIntent().getStringExtra("qq_openid"));

		String email = "qq" + System.nanoTime() + "@example.com";
		type(register, R.id.nick_name_edittxt, "Q友");
		type(register, R.id.username_edittxt, email);
		type(register, R.id.password_edittxt, "secret1");
		register.findViewById(R.id.register_female_radiobtn).performClick();
		register.findViewById(R.id.register_btn).performClick();

		assertTrue(AppHost.waitUntil(register::isFinishing, 30000));
		Intent main = shadowOf(AppHost.app()).getNextStartedActivity();
		assertEquals(MainTabActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(main.getBooleanExtra("from_register", false));
		assertEquals(email, user("key_username"));
		assertEquals(0, new LoginUserService(register).getUserInfo().sex);
		// the QQ account is linked: the app keeps its session, and the next QQ login signs in directly
		assertEquals(openId, PreferencesUtils.getQQOauthInfo(register).get("key_qq_open_id"));
		LoginActivity again = AppHost.start(new Intent(AppHost.app(), LoginActivity.class));
		again.findViewById(R.id.login_by_qq_imgbtn).performClick();
		assertTrue(AppHost.waitUntil(again::isFinishing, 30000));
		assertEquals("Q友", user("key_nick_name"));
	}

	@Test
	public void sinaLoginOfANewAccountAsksToRegister() throws Exception {
		Accounts.freeLink(false);
		LoginActivity login = AppHost.start(new Intent(AppHost.app(), LoginActivity.class));
		login.findViewById(R.id.login_by_sina_imgbtn).performClick();
		RegisterActivity register = (RegisterActivity) next();
		assertEquals(Accounts.staticField(com.sina.weibo.sdk.auth.sso.SsoHandler.class, "UID"),
				register.getIntent().getStringExtra("sina_oauth_id"));
		assertNull(register.getIntent().getStringExtra("qq_openid"));
	}

	@Test
	public void registerByPhoneWithTheCodeSent() throws Exception {
		String phone = Accounts.uniquePhone();
		RegisterPhoneFillMobileActivity fill = AppHost.start(new Intent(AppHost.app(), RegisterPhoneFillMobileActivity.class));
		type(fill, R.id.phone_edittxt, phone);
		fill.findViewById(R.id.next_btn).performClick();
		assertEquals(fill.getString(R.string.prompt_please_read_agreement), ShadowToast.getTextOfLatestToast());
		((CheckBox) fill.findViewById(R.id.agree_check)).setChecked(true);
		fill.findViewById(R.id.next_btn).performClick();

		RegisterFillVerifyCodeActivity verify = (RegisterFillVerifyCodeActivity) next();
		// a code that is not the one sent is refused
		type(verify, R.id.verify_edittxt, "0000");
		verify.findViewById(R.id.next_btn).performClick();
		assertEquals(verify.getString(R.string.verify_code_is_not_match), ShadowToast.getTextOfLatestToast());
		type(verify, R.id.verify_edittxt, Accounts.sms(phone));
		verify.findViewById(R.id.next_btn).performClick();

		RegisterSetPasswordActivity password = (RegisterSetPasswordActivity) next();
		type(password, R.id.nickname_edittxt, "新歌手");
		type(password, R.id.password_edittxt, "12345");
		password.findViewById(R.id.commit_btn).performClick();
		assertEquals(password.getString(R.string.prompt_new_password_limit_length), ShadowToast.getTextOfLatestToast());
		type(password, R.id.password_edittxt, "secret1");
		password.findViewById(R.id.commit_btn).performClick();

		assertTrue(AppHost.waitUntil(password::isFinishing, 30000));
		assertEquals(MainTabActivity.class.getName(), shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getClassName());
		assertEquals("新歌手", user("key_nick_name"));
		assertEquals(phone, user("key_phone"));
		// the phone is taken now
		assertEquals("该手机号已被注册", Accounts.call("POST", Accounts.API + "/users/phone", null,
				"nickname", "x", "password", "secret1", "phone", phone).getString("error"));
	}

	@Test
	public void forgottenPasswordIsResetWithTheCodeSent() throws Exception {
		JSONObject account = Accounts.newPhoneUser();
		String phone = Accounts.username(account);
		ForgetPasswordFillMobileActivity fill = AppHost.start(new Intent(AppHost.app(), ForgetPasswordFillMobileActivity.class));
		type(fill, R.id.phone_edittxt, phone);
		fill.findViewById(R.id.next_btn).performClick();

		ForgetPasswordFillVerifyCodeActivity verify = (ForgetPasswordFillVerifyCodeActivity) next();
		type(verify, R.id.verify_edittxt, Accounts.sms(phone));
		verify.findViewById(R.id.next_btn).performClick();
		ForgetPasswordResetPasswordActivity reset = (ForgetPasswordResetPasswordActivity) next();
		type(reset, R.id.new_password_edittxt, "newpass1");
		type(reset, R.id.new_password_again_edittxt, "newpass2");
		reset.findViewById(R.id.commit_btn).performClick();
		assertEquals(reset.getString(R.string.prompt_please_input_new_password_again_not_match), ShadowToast.getTextOfLatestToast());
		type(reset, R.id.new_password_again_edittxt, "newpass1");
		reset.findViewById(R.id.commit_btn).performClick();

		assertTrue(next() instanceof LoginActivity);
		Accounts.signIn(phone, "newpass1");
		assertEquals("手机用户", user("key_nick_name"));
	}

	@Test
	public void unregisteredPhoneGetsNoResetCode() {
		ForgetPasswordFillMobileActivity fill = AppHost.start(new Intent(AppHost.app(), ForgetPasswordFillMobileActivity.class));
		type(fill, R.id.phone_edittxt, Accounts.uniquePhone());
		fill.findViewById(R.id.next_btn).performClick();
		assertTrue(AppHost.waitUntil(() -> "该手机号尚未注册".equals(ShadowToast.getTextOfLatestToast()), 30000));
		assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
	}

	@Test
	public void passwordIsChangedThenTheUserSignsInAgain() throws Exception {
		String username = Accounts.username(Accounts.newEmailUser());
		Accounts.signIn(username, "secret1");
		ModifyPasswordActivity modify = AppHost.start(new Intent(AppHost.app(), ModifyPasswordActivity.class));
		type(modify, R.id.current_password_edittxt, "wrong");
		type(modify, R.id.new_password_edittxt, "secret2");
		type(modify, R.id.confirm_new_password_edittxt, "secret2");
		modify.findViewById(R.id.commit_btn).performClick();
		assertEquals(modify.getString(R.string.prompt_current_password_is_not_match), ShadowToast.getTextOfLatestToast());

		type(modify, R.id.current_password_edittxt, "secret1");
		modify.findViewById(R.id.commit_btn).performClick();
		assertTrue(AppHost.waitUntil(modify::isFinishing, 30000));
		assertEquals(modify.getString(R.string.prompt_modify_password_success), ShadowToast.getTextOfLatestToast());
		assertTrue(next() instanceof LoginActivity);
		assertEquals("", user("key_username"));
		Accounts.signIn(username, "secret2");
	}

	@Test
	public void passwordChangeRefusedByTheServerKeepsTheUser() throws Exception {
		String username = Accounts.username(Accounts.newEmailUser());
		Accounts.signIn(username, "secret1");
		// the password was changed elsewhere: the screen's own check passes, the server's does not
		PreferencesUtils.saveUserDataItem(AppHost.app(), "key_current_password",
				PreferencesUtils.hashPassword("old-one", null));
		ModifyPasswordActivity modify = AppHost.start(new Intent(AppHost.app(), ModifyPasswordActivity.class));
		type(modify, R.id.current_password_edittxt, "old-one");
		type(modify, R.id.new_password_edittxt, "secret2");
		type(modify, R.id.confirm_new_password_edittxt, "secret2");
		modify.findViewById(R.id.commit_btn).performClick();

		assertTrue(AppHost.waitUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()), 30000));
		AppHost.run(500);
		assertFalse(modify.isFinishing());
		assertEquals(username, user("key_username"));
	}

	@Test
	public void logoutForgetsTheUser() throws Exception {
		String username = Accounts.username(Accounts.newEmailUser());
		Accounts.signIn(username, "secret1");
		SetttingActivity settings = AppHost.start(new Intent(AppHost.app(), SetttingActivity.class));
		settings.findViewById(R.id.setting_exit_login_btn).performClick();

		assertEquals(SetttingActivity.RESULT_CODE_EXIT_LOGIN, shadowOf(settings).getResultCode());
		assertEquals("", user("key_username"));
		assertEquals("", user("key_nick_name"));
		assertNull(new LoginUserService(settings).getUserInfo());
	}
}
