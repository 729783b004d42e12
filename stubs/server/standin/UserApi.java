/*
 * Part of the stand-in server (stubs/server): the accounts. Users are kept with their passwords, profiles, bound
 * phone and QQ / Sina links, seeded from data/users.json: login by password, QQ or Sina (an unknown QQ or Sina
 * account answers uid "0" and is kept until it registers), register by e-mail or by phone, the SMS codes that the
 * phone makes (kept per phone as sent; GET /standin/sms?phone= reads the last one, as the phone would receive it),
 * password reset and change, profile edits with avatar and wallpaper (served back through Images.UPLOADED), phone
 * contacts that are users, and the Weibo profile call (api.weibo.com users/show). Auth calls are known by the HTTP
 * Basic user (username:sessionPassword). Refusals go in the body, as the app's parsers read them.
 */
package standin;

import com.google.gson.reflect.TypeToken;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

public final class UserApi {

	static final class User {
		String uid;
		String username = "";
		String password = "";
		String sessionPassword;
		String nickname = "";
		String birthday = "";
		String phone = "";
		int phonevalid;
		int sex = 1;
		int sexcount;
		String mood = "";
		String friend_choose = "";
		String fav_ktv = "";
		String fav_sing = "";
		String artist1 = "";
		String fav_local = "";
		String bio = "";
		String hometown = "";
		/** accessToken, openId, expirationDate */
		Map<String, String> qq;
		/** AccessToken, OauthUid, Expire, name */
		Map<String, String> sina;
	}

	private static final List<User> USERS = new ArrayList<>();
	/** QQ / Sina sign-ins of accounts that have not registered yet, by openId / OauthUid. */
	private static final Map<String, Map<String, String>> PENDING_QQ = new HashMap<>();
	private static final Map<String, Map<String, String>> PENDING_SINA = new HashMap<>();
	/** The last SMS code sent to each phone. */
	private static final Map<String, String> SMS = new HashMap<>();
	/** Password reset tokens (the "info" of checkphoneAndsms) and the uid they reset. */
	private static final Map<String, String> RESETS = new HashMap<>();
	private static final SecureRandom RANDOM = new SecureRandom();
	private static int lastUid = 10000;

	private UserApi() {
	}

	static void register(StandInServer server) throws Exception {
		List<User> seed = Http.GSON.fromJson(StandInServer.data("users.json"), new TypeToken<List<User>>() { }.getType());
		for (User user : seed) {
			add(user);
		}

		server.route("POST", "/newlogin", request -> {
			synchronized (USERS) {
				String name = request.param("user[username]", "");
				User user = find(u -> u.username.equals(name) || u.phonevalid == 1 && u.phone.equals(name));
				if (user == null || !user.password.equals(request.param("user[password]"))) {
					return Http.Reply.error("用户名或密码错误");
				}
				return Http.Reply.json(userInfo(user));
			}
		});
		server.route("POST", "/login/(qq|sina)", request -> {
			boolean qq = request.path.endsWith("qq");
			Map<String, String> link = qq ? link(request, "qq", "accessToken", "openId", "expirationDate")
					: link(request, "sina", "AccessToken", "OauthUid", "Expire");
			String id = link.get(qq ? "openId" : "OauthUid");
			if (id == null || link.get(qq ? "accessToken" : "AccessToken") == null) {
				return Http.Reply.error("授权信息不完整");
			}
			synchronized (USERS) {
				User user = find(u -> qq ? u.qq != null && id.equals(u.qq.get("openId"))
						: u.sina != null && id.equals(u.sina.get("OauthUid")));
				if (user == null) {
					(qq ? PENDING_QQ : PENDING_SINA).put(id, link);
					Map<String, Object> unknown = new HashMap<>();
					unknown.put("uid", "0");
					return Http.Reply.json(unknown);
				}
				if (qq) {
					user.qq = link;
				} else {
					link.putIfAbsent("name", user.sina.get("name"));
					user.sina = link;
				}
				return Http.Reply.json(userInfo(user));
			}
		});
		server.route("POST", "/users/phone", request -> {
			synchronized (USERS) {
				User user = new User();
				if (request.param("user[username]") != null) {
					// e-mail account, may complete a QQ or Sina sign-in
					user.username = request.param("user[username]");
					user.password = request.param("user[password]", "");
					user.nickname = request.param("user[nickname]", "");
					user.sex = request.intParam("user[sex]", 1);
					user.qq = PENDING_QQ.remove(request.param("user[qqOpenId]", ""));
					user.sina = PENDING_SINA.remove(request.param("user[SinaOauthUid]", ""));
				} else {
					// phone account
					user.phone = request.param("phone", "");
					user.username = user.phone;
					user.phonevalid = 1;
					user.password = request.param("password", "");
					user.nickname = request.param("nickname", "");
				}
				if (user.username.isEmpty() || user.password.isEmpty() || user.nickname.isEmpty()) {
					return Http.Reply.error("请填写完整的注册信息");
				}
				if (find(u -> u.username.equals(user.username) || u.phonevalid == 1 && user.phone.equals(u.phone)) != null) {
					return Http.Reply.error(user.phone.isEmpty() ? "该用户名已被注册" : "该手机号已被注册");
				}
				add(user);
				if (request.files.containsKey("user[avatar]")) {
					Images.UPLOADED.put("/userface/avatar_" + user.uid + ".jpg", request.files.get("user[avatar]"));
				}
				return Http.Reply.json(userInfo(user));
			}
		});
		server.route("POST", "/sms/validate", request -> {
			String phone = request.param("mobiles", "");
			String content = request.param("content", "");
			if (!phone.matches("1\\d{10}") || content.isEmpty()) {
				return Http.Reply.error("短信发送失败");
			}
			synchronized (USERS) {
				SMS.put(phone, content);
			}
			Map<String, Object> sent = new HashMap<>();
			sent.put("status", true);
			return Http.Reply.json(sent);
		});
		server.route("GET", "/sms/checkphoneAndsms", request -> {
			String phone = request.param("phone", "");
			Map<String, Object> reply = new HashMap<>();
			synchronized (USERS) {
				User user = find(u -> u.phonevalid == 1 && u.phone.equals(phone));
				reply.put("status", user != null);
				if (user == null) {
					reply.put("error", "该手机号尚未注册");
				} else {
					SMS.put(phone, request.param("content", ""));
					String token = UUID.randomUUID().toString();
					RESETS.put(token, user.uid);
					reply.put("info", token);
				}
			}
			return Http.Reply.json(reply);
		});
		server.route("POST", "/users/phonepwd", request -> {
			Map<String, Object> reply = new HashMap<>();
			synchronized (USERS) {
				String uid = RESETS.remove(request.param("info", ""));
				String password = request.param("p", "");
				User user = uid == null ? null : find(u -> u.uid.equals(uid));
				reply.put("status", user != null && !password.isEmpty());
				if (user == null || password.isEmpty()) {
					reply.put("error", "重置密码失败，请重新获取验证码");
				} else {
					user.password = password;
				}
			}
			return Http.Reply.json(reply);
		});
		server.route("GET", "/standin/sms", request -> {
			Map<String, Object> reply = new HashMap<>();
			synchronized (USERS) {
				reply.put("phone", request.param("phone"));
				reply.put("content", SMS.get(request.param("phone", "")));
			}
			return Http.Reply.json(reply);
		});
		server.route("POST", "/users/changepassword/v3", request -> {
			synchronized (USERS) {
				User user = caller(request);
				if (user == null) {
					return Http.Reply.error("请先登录");
				}
				if (!user.password.equals(request.param("oldpassword"))) {
					return Http.Reply.error("原密码错误");
				}
				if (request.param("password", "").isEmpty()) {
					return Http.Reply.error("新密码不能为空");
				}
				user.password = request.param("password");
				return Http.Reply.json(new HashMap<>());
			}
		});
		server.route("POST", "/users/[^/]+/newedit", request -> {
			synchronized (USERS) {
				User user = caller(request);
				if (user == null || !request.path.equals("/users/" + user.uid + "/newedit")) {
					return Http.Reply.error("请先登录");
				}
				String error = edit(user, request);
				return error != null ? Http.Reply.error(error) : Http.Reply.json(new HashMap<>());
			}
		});
		server.route("POST", "/friends/mobiles/v3", request -> {
			List<String> mobiles = new ArrayList<>();
			synchronized (USERS) {
				User me = caller(request);
				if (me == null) {
					return Http.Reply.error("请先登录");
				}
				for (String number : request.form.keySet()) {
					String phone = number.replaceAll("[^0-9]", "");
					if (find(u -> u != me && u.phonevalid == 1 && u.phone.equals(phone)) != null) {
						mobiles.add(phone);
					}
				}
			}
			Map<String, Object> reply = new HashMap<>();
			reply.put("mobiles", mobiles);
			return Http.Reply.json(reply);
		});
		server.route(null, "/users/link/(qq|sina)/v3", request -> {
			boolean qq = request.path.contains("/qq/");
			synchronized (USERS) {
				User user = caller(request);
				if (user == null) {
					return Http.Reply.error("请先登录");
				}
				if ("GET".equals(request.method)) {
					// unbind: another way to sign in must remain
					boolean other = user.username.contains("@") || user.phonevalid == 1 || (qq ? user.sina : user.qq) != null;
					if (!other) {
						return Http.Reply.error("这是您唯一的登录方式，不能解除绑定");
					}
					if (qq) {
						user.qq = null;
					} else {
						user.sina = null;
					}
					return Http.Reply.json(new HashMap<>());
				}
				Map<String, String> link = qq ? link(request, "qq", "accessToken", "openId", "expirationDate")
						: link(request, "sina", "AccessToken", "OauthUid", "Expire", "name");
				String id = link.get(qq ? "openId" : "OauthUid");
				if (id == null) {
					return Http.Reply.error("授权信息不完整");
				}
				if (find(u -> u != user && (qq ? u.qq != null && id.equals(u.qq.get("openId"))
						: u.sina != null && id.equals(u.sina.get("OauthUid")))) != null) {
					return Http.Reply.error("该账号已绑定其他用户");
				}
				if (qq) {
					user.qq = link;
				} else {
					user.sina = link;
				}
				return Http.Reply.json(new HashMap<>());
			}
		});
		// api.weibo.com: the profile of the Weibo account that signed in
		server.route("GET", "/2/users/show.json", request -> {
			String uid = request.param("uid", "");
			// Any non-empty access_token is accepted here, and the profile is made up from the
			// uid. api.weibo.com instead checks the token and answers with the account's own
			// screen name and image.
			if (request.param("access_token", "").isEmpty() || uid.isEmpty()) {
				Map<String, Object> refused = new HashMap<>();
				refused.put("error", "invalid_access_token");
				refused.put("error_code", 21332);
				return Http.Reply.json(refused);
			}
			Map<String, Object> profile = new LinkedHashMap<>();
			profile.put("id", uid);
			profile.put("screen_name", "微博用户" + uid);
			profile.put("profile_image_url", "http://img.example/weibo/" + uid + ".jpg");
			return Http.Reply.json(profile);
		});
	}

	/** Applies a newedit: phone bind (phonevalid 1) or unbind (0), profile fields, avatar and wallpaper. */
	private static String edit(User user, Http.Request request) {
		String valid = request.param("user[phonevalid]");
		if ("1".equals(valid)) {
			String phone = request.param("user[phone]", "");
			if (find(u -> u != user && u.phonevalid == 1 && u.phone.equals(phone)) != null) {
				return "该手机号已绑定其他账号";
			}
			user.phone = phone;
			user.phonevalid = 1;
		} else if ("0".equals(valid)) {
			if (!user.username.contains("@") && user.qq == null && user.sina == null) {
				return "这是您唯一的登录方式，不能解除绑定";
			}
			user.phonevalid = 0;
		}
		if (request.param("user[sex]") != null) {
			if (user.sexcount > 0) {
				return "性别只能修改一次";
			}
			user.sex = request.intParam("user[sex]", user.sex);
			user.sexcount = 1;
		}
		user.nickname = request.param("user[nickname]", user.nickname);
		user.birthday = request.param("user[birthday]", user.birthday);
		user.mood = request.param("user[mood]", user.mood);
		user.friend_choose = request.param("user[friend_choose]", user.friend_choose);
		user.artist1 = request.param("user[artist1]", user.artist1);
		user.fav_sing = request.param("user[fav_sing]", user.fav_sing);
		user.hometown = request.param("user[hometown]", user.hometown);
		user.bio = request.param("user[bio]", user.bio);
		if (request.files.containsKey("user[avatar]")) {
			Images.UPLOADED.put("/userface/avatar_" + user.uid + ".jpg", request.files.get("user[avatar]"));
		}
		if (request.files.containsKey("user[backgd]")) {
			Images.UPLOADED.put("/userface/background_" + user.uid + ".jpg", request.files.get("user[backgd]"));
		}
		return null;
	}

	private static void add(User user) {
		if (user.uid == null) {
			user.uid = String.valueOf(++lastUid);
		}
		lastUid = Math.max(lastUid, Integer.parseInt(user.uid));
		if (user.sessionPassword == null) {
			user.sessionPassword = Long.toHexString(RANDOM.nextLong());
		}
		USERS.add(user);
	}

	private static User find(Predicate<User> test) {
		for (User user : USERS) {
			if (test.test(user)) {
				return user;
			}
		}
		return null;
	}

	/** The user of an auth call: the HTTP Basic user and its session password. */
	private static User caller(Http.Request request) {
		return request.user == null ? null
				: find(u -> u.username.equals(request.user) && u.sessionPassword.equals(request.password));
	}

	/** The fields of a QQ or Sina form ("qq[openId]" …) that are present. */
	private static Map<String, String> link(Http.Request request, String prefix, String... keys) {
		Map<String, String> link = new LinkedHashMap<>();
		for (String key : keys) {
			String value = request.param(prefix + "[" + key + "]");
			if (value != null) {
				link.put(key, value);
			}
		}
		String nickname = request.param(prefix + "[nickname]");
		if (nickname != null && !prefix.equals("qq")) {
			link.put("name", nickname);
		}
		return link;
	}

	/** The UserInfo reply of a login or a registration. */
	private static Map<String, Object> userInfo(User user) {
		Map<String, Object> profile = new LinkedHashMap<>();
		profile.put("username", user.username);
		profile.put("nickname", user.nickname);
		profile.put("birthday", user.birthday);
		profile.put("phonevalid", user.phonevalid);
		profile.put("phone", user.phone);
		profile.put("sex", user.sex);
		profile.put("sexcount", user.sexcount);
		profile.put("mood", user.mood);
		profile.put("friend_choose", user.friend_choose);
		profile.put("fav_ktv", user.fav_ktv);
		profile.put("fav_sing", user.fav_sing);
		profile.put("artist1", user.artist1);
		profile.put("fav_local", user.fav_local);
		profile.put("bio", user.bio);
		profile.put("hometown", user.hometown);
		Map<String, Object> auth = new LinkedHashMap<>();
		if (user.qq != null) {
			auth.put("qq", user.qq);
		}
		if (user.sina != null) {
			auth.put("sina", user.sina);
		}
		Map<String, Object> reply = new LinkedHashMap<>();
		reply.put("uid", user.uid);
		reply.put("sessionPassword", user.sessionPassword);
		reply.put("authInfo", auth.isEmpty() ? "" : auth);
		reply.put("user", profile);
		return reply;
	}
}
