/*
 * Stub server's answers for the account and personal center (part of the stand-in for the app's servers, see StubServer):
 * users (stubs/data/account/users.json, passwords kept as user.login sends them), logins by device, SMS codes, profile,
 * password and number changes, push parameters, the message center (messages.json).
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountAnswers {

	/** The app's password salt (PersonCenterMgr): the password kept is MD5(SALT + number + password). */
	static final String SALT = "PASSWORD_SALT_PLACEHOLDER";
	/** The users by mobile number (fields of users.json). */
	public static final Map<String, JSONObject> users = new ConcurrentHashMap<String, JSONObject>();
	/** The number logged in on each device id. */
	public static final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
	/** The last SMS verification code sent to each number, and the last SMS text sent to it. */
	public static final Map<String, String> codes = new ConcurrentHashMap<String, String>(), sms = new ConcurrentHashMap<String, String>();
	/** The push parameters each device sent (collect.mobile.parameter). */
	public static final Map<String, JSONObject> pushParams = new ConcurrentHashMap<String, JSONObject>();
	static final Set<String> read = ConcurrentHashMap.newKeySet();
	static JSONArray messages;
	private static final Random random = new Random();

	static void register() throws Exception {
		reset();
		StubServer.cmd("user.login", AccountAnswers::login);
		StubServer.cmd("user.logout", r -> sessions.remove(r.p("deviceid")) == null ? StubServer.responseMsg(1, "您还没有登录")
				: StubServer.responseMsg(0, "已退出"));
		StubServer.cmd("user.login.status", r -> sessions.containsKey(r.p("deviceid")) ? StubServer.responseMsg(0, "已登录")
				: StubServer.responseMsg(1, "未登录"));
		StubServer.cmd("user.sms.send", AccountAnswers::smsSend);
		StubServer.cmd("user.reg", AccountAnswers::reg);
		StubServer.cmd("user.password.reset", AccountAnswers::passwordReset);
		StubServer.cmd("user.password.change", AccountAnswers::passwordChange);
		StubServer.cmd("user.ext.info", AccountAnswers::extInfo);
		StubServer.cmd("user.mobilenum.update", AccountAnswers::mobilenumUpdate);
		StubServer.cmd("collect.mobile.parameter", AccountAnswers::mobileParameter);
		StubServer.cmd("common.my.msg", AccountAnswers::myMsg);
		StubServer.cmd("common.msg.by.id", AccountAnswers::msgById);
	}

	/** Back to the data's users and messages: nobody logged in, no codes, nothing read. */
	public static void reset() throws Exception {
		users.clear();
		JSONArray a = StubServer.json("account/users.json").getJSONArray("users");
		for (int i = 0; i < a.length(); i++)
			users.put(a.getJSONObject(i).getString("mobileNum"), a.getJSONObject(i));
		messages = new JSONArray(StubServer.text("account/messages.json"));
		sessions.clear();
		codes.clear();
		sms.clear();
		pushParams.clear();
		read.clear();
	}

	static String hash(String number, String password) throws Exception {
		StringBuilder b = new StringBuilder();
		for (byte x : java.security.MessageDigest.getInstance("MD5").digest((SALT + number + password).getBytes("UTF-8")))
			b.append(String.format("%02x", x & 0xff));
		return b.toString();
	}

	/** A code proves the number: the last SMS code sent to it, or the number itself when it is this device's own SIM number. */
	static boolean proves(StubServer.Req r, String number, String code) {
		return code.equals(codes.get(number)) || code.equals(number) && number.equals(HomeAnswers.numbers.get(r.p("deviceid")));
	}

	private static Object login(StubServer.Req r) throws Exception {
		JSONObject u = users.get(r.p("mobilenum"));
		if (u == null)
			return StubServer.responseMsg(1, "该用户未注册");
		if (!u.getString("password").equals(r.p("password")))
			return StubServer.responseMsg(2, "密码错误");
		sessions.put(r.p("deviceid"), r.p("mobilenum"));
		return StubServer.responseMsg(0, "登录成功");
	}

	private static Object smsSend(StubServer.Req r) throws Exception {
		String number = r.p("mobilenum");
		if (!number.matches("1\\d{10}"))
			return StubServer.responseMsg(1, "手机号码有误");
		String code = String.valueOf(100000 + random.nextInt(900000));
		codes.put(number, code);
		sms.put(number, "您的验证码是" + code);
		return StubServer.responseMsg(0, "验证码已发送");
	}

	/** A new user (proved by its code), or an existing one editing its profile (its password or a fresh code). */
	private static Object reg(StubServer.Req r) throws Exception {
		String number = r.p("mobilenum"), code = r.p("regcode");
		JSONObject u = users.get(number);
		boolean fresh = code.equals(codes.get(number));
		if (u == null ? !proves(r, number, code) : !fresh && !u.getString("password").equals(hash(number, r.p("password"))))
			return StubServer.responseMsg(2, u == null ? "验证码错误" : "该号码已注册");
		if (u == null)
			u = new JSONObject().put("mobileNum", number);
		u.put("password", hash(number, r.p("password"))).put("nickName", r.p("nickname")).put("sex", Integer.parseInt(r.p("sex")))
				.put("birthday", r.p("birthday")).put("city", r.p("city")).put("email", r.p("email")).put("desc", r.p("desc"));
		users.put(number, u);
		codes.remove(number);
		return StubServer.responseMsg(0, "注册成功");
	}

	private static Object passwordReset(StubServer.Req r) throws Exception {
		String number = r.p("mobilenum");
		JSONObject u = users.get(number);
		if (u == null)
			return StubServer.responseMsg(1, "该号码未注册");
		String pw = String.valueOf(100000 + random.nextInt(900000));
		u.put("password", hash(number, pw));
		sms.put(number, "您的新密码是" + pw);
		return StubServer.responseMsg(0, "新密码已通过短信发送到您的手机");
	}

	private static Object passwordChange(StubServer.Req r) throws Exception {
		String number = r.p("mobilenum");
		JSONObject u = users.get(number);
		if (u == null || !u.getString("password").equals(hash(number, r.p("password"))))
			return StubServer.responseMsg(1, "原密码错误");
		u.put("password", hash(number, r.p("newpassword")));
		return StubServer.responseMsg(0, "密码修改成功");
	}

	private static Object extInfo(StubServer.Req r) throws Exception {
		JSONObject u = users.get(r.p("mobilenum"));
		if (u == null)
			return StubServer.responseMsg(1, "该用户未注册");
		JSONObject info = new JSONObject(u.toString());
		info.remove("password");
		return new JSONObject().put("MobileUserExtInfo", info).toString();
	}

	/** The account moves to the new number (proved by its code) with the password sent for it; its messages follow it. */
	private static Object mobilenumUpdate(StubServer.Req r) throws Exception {
		String old = r.p("mobilenum"), number = r.p("newmobilenum");
		if (!users.containsKey(old))
			return StubServer.responseMsg(1, "原账号不存在");
		if (users.containsKey(number))
			return StubServer.responseMsg(2, "新号码已注册");
		if (!proves(r, number, r.p("regcode")))
			return StubServer.responseMsg(3, "验证码错误");
		users.put(number, users.remove(old).put("mobileNum", number).put("password", r.p("password")));
		for (JSONObject m : StubServer.where(messages, "mobileNum", old))
			m.put("mobileNum", number);
		codes.remove(number);
		return StubServer.responseMsg(0, "修改成功");
	}

	/** "pullStartHour|9$pullEndHour|10$userConfigOptions|31": kept for the device; the reply is its super config. */
	private static Object mobileParameter(StubServer.Req r) throws Exception {
		JSONObject p = new JSONObject();
		for (String pair : r.p("parameters").split("\\$")) {
			String[] kv = pair.split("\\|");
			if (kv.length != 2 || !kv[1].matches("\\d+"))
				return StubServer.responseMsg(1, "参数错误");
			p.put(kv[0].equals("userConfigOptions") ? "userOptions" : kv[0], Long.parseLong(kv[1]));
		}
		pushParams.put(r.p("deviceid"), p);
		JSONObject config = new JSONObject(HomeAnswers.superConfig.toString());
		for (java.util.Iterator<String> k = p.keys(); k.hasNext();) {
			String key = k.next();
			config.put(key, p.get(key));
		}
		return new JSONObject().put("SuperConfig", config).toString();
	}

	/** The number's messages, newest first, 10 a page (page from 0). */
	private static Object myMsg(StubServer.Req r) throws Exception {
		List<JSONObject> mine = StubServer.where(messages, "mobileNum", r.p("mobilenum"));
		mine.sort((a, b) -> b.optString("time").compareTo(a.optString("time")));
		int page = Integer.parseInt(r.p("page"));
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject m : mine.subList(Math.min(page * 10, mine.size()), Math.min(page * 10 + 10, mine.size())))
			out.add(new JSONObject().put("id", m.get("id")).put("msg", m.get("msg")).put("time", m.get("time"))
					.put("newMsg", !read.contains(m.getString("id"))));
		return StubServer.wrapped("MyMsg", out).toString();
	}

	private static Object msgById(StubServer.Req r) throws Exception {
		for (JSONObject m : StubServer.where(messages, "id", r.p("message"))) {
			if (!m.getString("mobileNum").equals(r.p("mobilenum")))
				break;
			read.add(m.getString("id"));
			return new JSONObject().put("MyMsg", new JSONObject(m.toString())).toString();
		}
		return StubServer.responseMsg(1, "消息不存在");
	}
}
