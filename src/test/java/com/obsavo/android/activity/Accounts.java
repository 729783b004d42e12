package com.obsavo.android.activity;

import android.content.Intent;
import android.widget.EditText;

import com.obsavo.android.R;
import com.obsavo.android.common.util.PreferencesUtils;
import com.obsavo.android.db.LoginUserDB;
import com.obsavo.android.host.AppHost;
import com.obsavo.android.host.StandIns;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** Accounts of the account tests: new users on the stand-in server, signing in through the login screen, SMS codes. */
final class Accounts {

	static final String API = "http://testapi.example";

	private Accounts() {
	}

	/** Starts the stand-ins and forgets the user that an earlier test signed in. */
	static void reset() {
		StandIns.ensureRunning();
		LoginUserDB.setInstanceNull();
		PreferencesUtils.clearUserData(AppHost.app());
		PreferencesUtils.clearQQOauthInfo(AppHost.app());
	}

	static String uniquePhone() {
		// These are the last eight digits of the microsecond clock, zero-padded. For example,
		// nanoTime 1234567890123456 gives 1234567890123 µs, then 67890123, then "13967890123",
		// which has 11 digits. The digits repeat every 100 s.
		return "139" + String.format("%08d", System.nanoTime() / 1000 % 100000000);
	}

	/** A new e-mail account (password "secret1"); its UserInfo reply. */
	static JSONObject newEmailUser() throws Exception {
		return call("POST", API + "/users/phone", null, "user[username]", "u" + System.nanoTime() + "@example.com",
				"user[password]", "secret1", "user[nickname]", "测试", "user[sex]", "1");
	}

	/** A new account registered by phone (password "secret1"). */
	static JSONObject newPhoneUser() throws Exception {
		return call("POST", API + "/users/phone", null, "nickname", "手机用户", "password", "secret1", "phone", uniquePhone());
	}

	static String username(JSONObject userInfo) throws Exception {
		return userInfo.getJSONObject("user").getString("username");
	}

	/** Signs in through the login screen, as the user does. */
	static void signIn(String username, String password) {
		LoginActivity login = AppHost.start(new Intent(AppHost.app(), LoginActivity.class));
		((EditText) login.findViewById(R.id.username_edittxt)).setText(username);
		((EditText) login.findViewById(R.id.password_edittxt)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
		// A login that never finishes fails the calling test, naming the username.
		if (!AppHost.waitUntil(login::isFinishing, 30000)) {
			throw new AssertionError("login failed: " + username);
		}
		AppHost.current();
	}

	/** The last SMS code that the server sent to a phone. */
	static String sms(String phone) throws Exception {
		// optString gives "" when no code has been sent to that phone.
		return call("GET", API + "/standin/sms?phone=" + phone, null).optString("content");
	}

	/** Frees the QQ (or Sina) account of this run from the user it is linked to, so that it signs in as new. */
	static void freeLink(boolean qq) throws Exception {
		String id = (String) staticField(qq ? com.tencent.tauth.Tencent.class : com.sina.weibo.sdk.auth.sso.SsoHandler.class,
				qq ? "OPEN_ID" : "UID");
		JSONObject user = qq
				? call("POST", "https://testapi.backend.example/login/qq", null, "qq[openId]", id, "qq[accessToken]", "t",
						"qq[expirationDate]", "2030-01-01 08:00:00 +0800")
				: call("POST", "https://testapi.backend.example/login/sina", null, "sina[OauthUid]", id, "sina[AccessToken]", "t",
						"sina[Expire]", "2030-01-01 08:00:00 +0800");
		// A uid of "0" is taken to mean the account is linked to no user. Otherwise it signs in as
		// that user with its session password and unlinks the account.
		if (!"0".equals(user.getString("uid"))) {
			call("GET", API + "/users/link/" + (qq ? "qq" : "sina") + "/v3", username(user) + ":" + user.getString("sessionPassword"));
		}
	}

	static Object staticField(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		// These are private static SDK fields, so access is forced and get takes null for the
		// instance.
		field.setAccessible(true);
		return field.get(null);
	}

	/** A call to the stand-in server (form parameters as name, value pairs; auth "user:sessionPassword" or null). */
	static JSONObject call(String method, String url, String auth, String... form) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod(method);
		if (auth != null) {
			// The value is Basic auth of "user:sessionPassword", UTF-8 then Base64.
			conn.setRequestProperty("Authorization",
					"Basic " + Base64.getEncoder().encodeToString(auth.getBytes(StandardCharsets.UTF_8)));
		}
		if (form.length > 0) {
			StringBuilder body = new StringBuilder();
			// The pairs alternate name and value: ("a","1","b","x y") gives "a=1&b=x+y". An odd
			// count throws on form[i + 1].
			for (int i = 0; i < form.length; i += 2) {
				body.append(i == 0 ? "" : "&").append(URLEncoder.encode(form[i], "UTF-8")).append('=')
						.append(URLEncoder.encode(form[i + 1], "UTF-8"));
			}
			// Output must be enabled before getOutputStream. With no form, no body is sent at all.
			conn.setDoOutput(true);
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
		}
		// For a status of 400 or more, getInputStream throws instead of returning the body.
		try (InputStream in = conn.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}
}
