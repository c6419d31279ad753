/*
 * Stub server's answers for the hot activities and loveprint (part of the stand-in for the app's servers, see StubServer):
 * the city's activities (stubs/data/exercise/activities.json), the couple and template applications, referrers, the
 * loveprint orders; the loveprint FTP server (Apache FtpServer) whose settings the hot activity grid entry's param_a
 * carries, DES-encrypted here as the app decrypts it (util/DES).
 */
package stubserver;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.TransferRatePermission;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.json.JSONArray;
import org.json.JSONObject;

public class ExerciseAnswers {

	/** Couple applications (activity.movie.ticket.apply): the "valentines" each number sent. */
	public static final Map<String, String> couples = new ConcurrentHashMap<String, String>();
	/** Template applications: "activityid mobilenum" → the "parameters" sent. */
	public static final Map<String, String> applies = new ConcurrentHashMap<String, String>();
	/** Referrers: "referrer mobilenum" lines. */
	public static final List<String> referrers = new java.util.concurrent.CopyOnWriteArrayList<String>();
	/** Loveprint orders by "mobilenum/phase": mobileNum, phase, status (0 waiting, 1 printed), num, contact fields. */
	public static final Map<String, JSONObject> orders = new ConcurrentHashMap<String, JSONObject>();
	/** The FTP server's root: one folder a number, holding its uploaded pictures. */
	public static File ftpRoot;
	static JSONObject data;
	static final BaseUser ftpUser = new BaseUser();
	static UserManager ftpUsers;

	static void register() throws Exception {
		data = StubServer.json("exercise/activities.json");
		StubServer.Handler cityConfig = StubServer.CMDS.get("control.city.config");
		StubServer.cmd("control.city.config", r -> encryptFtp(String.valueOf(cityConfig.answer(r))));
		StubServer.cmd("activity.hot.list", r -> StubServer.wrapped("ActivityInfo", hotList(r.p("cityid"))).toString());
		StubServer.cmd("activity.movie.ticket.apply", ExerciseAnswers::coupleApply);
		StubServer.cmd("activity.template.by.id", r -> StubServer.wrapped("HotActivityTemplate", template(r.p("activityid"))).toString());
		StubServer.cmd("activity.template.apply.add", ExerciseAnswers::templateApply);
		StubServer.cmd("collect.referrer", ExerciseAnswers::referrer);
		StubServer.cmd("activity.photo.print.list", r -> {
			JSONObject o = orders.get(r.p("mobilenum") + "/" + r.p("phase"));
			return o == null ? StubServer.responseMsg(-2, "未参加") : new JSONObject().put("ContactInfoBean", o).toString();
		});
		StubServer.cmd("activity.photo.print.add", ExerciseAnswers::printAdd);
		StubServer.cmd("activity.photo.print.update", r -> {
			JSONObject o = orders.get(r.p("mobilenum") + "/" + r.p("phase"));
			if (o == null || !r.p("num").matches("\\d+") || Integer.parseInt(r.p("num")) > 20)
				return StubServer.responseMsg(-2, "更新失败");
			o.put("num", Integer.parseInt(r.p("num")));
			return StubServer.responseMsg(0, "ok");
		});
		startFtp(new JSONObject(StubServer.text("modules/hotactivity.json")).getString("param_a"));
	}

	private static List<JSONObject> hotList(String city) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONArray a = data.getJSONArray("activities");
		for (int i = 0; i < a.length(); i++)
			if (a.getJSONObject(i).getJSONArray("cities").toString().contains("\"" + city + "\"")) {
				JSONObject o = new JSONObject(a.getJSONObject(i).toString());
				o.remove("cities");
				o.remove("template");
				out.add(o);
			}
		return out;
	}

	private static List<JSONObject> template(String id) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject act : StubServer.where(data.getJSONArray("activities"), "id", id)) {
			JSONArray t = act.optJSONArray("template");
			for (int i = 0; t != null && i < t.length(); i++)
				out.add(t.getJSONObject(i));
		}
		return out;
	}

	/** "phone1;name1;sex1;phone2;name2;sex2" from a logged-in number; a second one asks for the state. */
	private static Object coupleApply(StubServer.Req r) throws Exception {
		String number = r.p("mobilenum");
		if (!number.equals(AccountAnswers.sessions.get(r.p("deviceid"))))
			return StubServer.responseMsg(1, "请先登录");
		if (couples.containsKey(number))
			return StubServer.responseMsg(0, "您的申请已受理，正在审核中");
		String[] f = r.p("valentines").split(";");
		if (f.length != 6 || !f[0].matches("\\d{11}") || !f[3].matches("1\\d{10}") || f[2].equals(f[5]))
			return StubServer.responseMsg(2, "申请信息有误");
		couples.put(number, r.p("valentines"));
		return StubServer.responseMsg(0, "申请成功，审核通过后电影票将以短信发送");
	}

	/** "name|value$name|value": every item of the activity's template, text items filled, choices among its values. */
	private static Object templateApply(StubServer.Req r) throws Exception {
		List<JSONObject> items = template(r.p("activityid"));
		String key = r.p("activityid") + " " + r.p("mobilenum");
		if (items.isEmpty())
			return StubServer.responseMsg(1, "活动不存在");
		if (applies.containsKey(key))
			return StubServer.responseMsg(1, "您已经报过名了");
		Map<String, String> sent = new ConcurrentHashMap<String, String>();
		for (String pair : r.p("parameters").split("\\$")) {
			int i = pair.indexOf('|');
			if (i > 0)
				sent.put(pair.substring(0, i), pair.substring(i + 1));
		}
		for (JSONObject item : items) {
			String v = sent.get(item.getString("itemName"));
			List<String> choices = Arrays.asList(item.getString("itemValue").split("\\|"));
			boolean ok = v != null && (item.getInt("itemType") == 0 ? !v.isEmpty()
					: item.getInt("itemType") == 1 ? v.isEmpty() || choices.containsAll(Arrays.asList(v.split(","))) : choices.contains(v));
			if (!ok)
				return StubServer.responseMsg(2, "报名信息不完整：" + item.getString("itemName"));
		}
		applies.put(key, r.p("parameters"));
		return StubServer.responseMsg(0, "报名成功，请留意短信通知");
	}

	private static Object referrer(StubServer.Req r) throws Exception {
		if (!data.getJSONArray("staff").toString().contains("\"" + r.p("referrer") + "\""))
			return StubServer.responseMsg(1, "工号不存在，请核对后再提交");
		referrers.add(r.p("referrer") + " " + r.p("mobilenum"));
		return StubServer.responseMsg(0, "推荐人已记录");
	}

	/** The first upload's address form: a registered number, once a phase (code 1 when it was already sent). */
	private static Object printAdd(StubServer.Req r) throws Exception {
		String number = r.p("mobilenum");
		if (!AccountAnswers.users.containsKey(number))
			return StubServer.responseMsg(2, "请先注册");
		if (orders.containsKey(number + "/" + r.p("phase")))
			return StubServer.responseMsg(1, "邮寄信息已提交");
		orders.put(number + "/" + r.p("phase"), new JSONObject().put("mobileNum", number).put("phase", Integer.parseInt(r.p("phase")))
				.put("status", 0).put("num", 0).put("contactname", r.p("contactname")).put("contactphone", r.p("contactphone"))
				.put("zipcode", r.p("zipcode")).put("contactaddress", r.p("contactaddress")));
		return StubServer.responseMsg(0, "邮寄信息已提交");
	}

	/** The hot activity module's param_a as the app reads it: DES/ECB/PKCS5Padding, key = the first 8 characters of the token, Base64. */
	static String encryptFtp(String cityConfig) throws Exception {
		JSONObject o = new JSONObject(cityConfig);
		JSONArray modules = o.isNull("CityConfig") ? new JSONArray() : o.getJSONObject("CityConfig").getJSONArray("modules");
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(
				new DESKeySpec(com.alnerio.aclient.smart.server.Command.TOKEN.substring(0, 8).getBytes("UTF-8"))));
		for (int i = 0; i < modules.length(); i++) {
			JSONObject m = modules.getJSONObject(i).getJSONObject("ModuleInfo");
			if (m.getString("key").equals("hotactivity"))
				m.put("param_a", Base64.getEncoder().encodeToString(cipher.doFinal(m.getString("param_a").getBytes("UTF-8"))));
		}
		return o.toString();
	}

	/**
	 * "ftp://host:port#user#password": a user whose home is ftpRoot, on the stub's address. Uploads run at 2 KB/s, as over
	 * the phone's network (the app names each picture by the second it starts).
	 */
	private static void startFtp(String settings) throws Exception {
		String[] f = settings.split("#");
		ftpRoot = Files.createTempDirectory("loveprint-ftp").toFile();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress(System.getProperty("stub.host", "127.0.0.1"));
		listener.setPort(Integer.parseInt(f[0].replaceFirst(".*:", "")));
		ftpUser.setName(f[1]);
		ftpUser.setPassword(f[2]);
		ftpUser.setHomeDirectory(ftpRoot.getPath());
		ftpUser.setAuthorities(Arrays.asList(new WritePermission(), new TransferRatePermission(0, 2048)));
		PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
		users.setPasswordEncryptor(new ClearTextPasswordEncryptor());
		FtpServerFactory server = new FtpServerFactory();
		server.setUserManager(users.createUserManager());
		server.getUserManager().save(ftpUser);
		server.addListener("default", listener.createListener());
		server.createServer().start();
		ftpUsers = server.getUserManager();
	}

	/** Lets the loveprint user log in to the FTP server, or refuses it (an upload then fails). */
	public static void ftpLogin(boolean enabled) throws Exception {
		ftpUser.setEnabled(enabled);
		ftpUsers.save(ftpUser);
	}
}
