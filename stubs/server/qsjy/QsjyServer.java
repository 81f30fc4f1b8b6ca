// The stand-in for the app's server (http.Constant.URL): a small working replacement started in-process
// by the tests. This file: start, HTTP plumbing, router, state seeded from seed.json, shared helpers,
// served files (placeholder pictures, lesson videos, uploads, the update package) and the qsjy/other paths.
package qsjy;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class QsjyServer {

	static String base;
	static JSONObject seed;
	static final Random RANDOM = new Random();
	static int seq = 1000;

	// state, seeded by load()
	static List<JSONObject> users, integrals, departments, regions, courses, questions, exams, gifts, addresses, messages;
	static final Set<String> owned = new HashSet<String>(); // "uid/proid"
	static final Set<String> awarded = new HashSet<String>(); // "uid/proid": course award given
	static final Map<String, JSONObject> progress = new HashMap<String, JSONObject>(); // "uid/scoid"
	static final Map<String, Integer> comments = new HashMap<String, Integer>(); // "uid/proid" -> stars
	static final List<String> collects = new ArrayList<String>(); // "uid/coltype/recolid"
	static final List<JSONObject> courseOrders = new ArrayList<JSONObject>();
	static final List<JSONObject> exchangeRows = new ArrayList<JSONObject>();
	static final Map<String, String> couponOwner = new HashMap<String, String>(); // code -> uid
	static final Set<String> usedCoupons = new HashSet<String>();
	static final Map<String, Integer> attempts = new HashMap<String, Integer>(); // "uid/examid"
	static final Map<String, String> codes = new HashMap<String, String>(); // "reg/phone", "fgt/phone"
	static final Map<String, String> lastCodes = new HashMap<String, String>(); // phone -> last code made
	static final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	static final List<String[]> crashReports = new ArrayList<String[]>();
	static final List<String> requested = new ArrayList<String>(); // request addresses that carried a query

	/** Starts the stand-in once (0 = any free port) and returns its base URL "http://127.0.0.1:port/". */
	public static synchronized String start(int port) {
		if (base != null) {
			return base;
		}
		try {
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
			load();
			server.createContext("/", new HttpHandler() {
				@Override
				public void handle(HttpExchange ex) throws IOException {
					serve(ex);
				}
			});
			server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "qsjy-server");
					t.setDaemon(true);
					return t;
				}
			}));
			server.start();
			System.out.println("[qsjy] server stand-in at " + base);
			return base;
		} catch (Exception e) {
			base = null;
			throw new RuntimeException(e);
		}
	}

	/** Crash reports received, each {filename, report}. */
	public static List<String[]> crashReports() {
		synchronized (QsjyServer.class) {
			return new ArrayList<String[]>(crashReports);
		}
	}

	/** The addresses (path and query, not the body) of the requests that carried a query since the last call. */
	public static List<String> takeAddresses() {
		synchronized (QsjyServer.class) {
			List<String> l = new ArrayList<String>(requested);
			requested.clear();
			return l;
		}
	}

	/** The last verification code (register or reset) made for a phone, or null. */
	public static String verifyCode(String phone) {
		synchronized (QsjyServer.class) {
			return lastCodes.get(phone);
		}
	}

	// ---------------------------------------------------------------- router

	static JSONObject route(Req q) throws Exception {
		switch (q.path) {
		case "qsjy/usercenter/userlogin.do": return UserCenter.userlogin(q);
		case "qsjy/usercenter/getregverifycode.do": return UserCenter.getregverifycode(q);
		case "qsjy/usercenter/userregister.do": return UserCenter.userregister(q);
		case "qsjy/usercenter/getfgtverifycode.do": return UserCenter.getfgtverifycode(q);
		case "qsjy/usercenter/resetpassword.do": return UserCenter.resetpassword(q);
		case "qsjy/usercenter/checkuserphone.do": return UserCenter.checkuserphone(q);
		case "qsjy/usercenter/getsyscode.do": return UserCenter.getsyscode(q);
		case "qsjy/usercenter/getorgdepart.do": return UserCenter.getorgdepart(q);
		case "qsjy/usercenter/getaddress.do": return UserCenter.getaddress(q);
		case "qsjy/usercenter/saveuserinfo.do": return UserCenter.saveuserinfo(q);
		case "qsjy/usercenter/getmymessage.do": return UserCenter.getmymessage(q);
		case "qsjy/usercenter/getmyorder.do": return UserCenter.getmyorder(q);
		case "qsjy/usercenter/getmycollect.do": return UserCenter.getmycollect(q);
		case "qsjy/usercenter/getmyintegralinfo.do": return UserCenter.getmyintegralinfo(q);
		case "qsjy/usercenter/transferintegral.do": return UserCenter.transferintegral(q);
		case "qsjy/coursecenter/getcoursesort.do": return CourseCenter.getcoursesort(q);
		case "qsjy/coursecenter/getcourselistbycate.do": return CourseCenter.getcourselistbycate(q);
		case "qsjy/coursecenter/getmycourse.do": return CourseCenter.getmycourse(q);
		case "qsjy/coursecenter/coursesearch.do": return CourseCenter.coursesearch(q);
		case "qsjy/coursecenter/courseinfo.do": return CourseCenter.courseinfo(q);
		case "qsjy/coursecenter/coursecollect.do": return CourseCenter.coursecollect(q);
		case "qsjy/coursecenter/coursecollectre.do": return CourseCenter.coursecollectre(q);
		case "qsjy/coursecenter/signupproject.do": return CourseCenter.signupproject(q);
		case "qsjy/coursecenter/paynotify.do": return CourseCenter.paynotify(q);
		case "qsjy/coursecenter/paycourseorder.do": return CourseCenter.paycourseorder(q);
		case "qsjy/coursecenter/courseclass.do": return CourseCenter.courseclass(q);
		case "qsjy/coursecenter/updscoprogress.do": return CourseCenter.progress(q);
		case "qsjy/coursecenter/coursecomment.do": return CourseCenter.coursecomment(q);
		case "qsjy/coursecenter/getorgcourse.do": return CourseCenter.getorgcourse(q);
		case "qsjy/review/getproreviewbytype.do": return Review.getproreviewbytype(q);
		case "qsjy/review/getproreviewshort.do": return Review.getproreviewshort(q);
		case "qsjy/review/getproreviewfocus.do": return Review.getproreviewfocus(q);
		case "qsjy/review/getproreviewlist.do": return Review.getproreviewlist(q);
		case "qsjy/review/getproreviewinfo.do": return Review.getproreviewinfo(q);
		case "qsjy/review/getproreviewbyid.do": return Review.getproreviewbyid(q);
		case "qsjy/review/getproreviewresult.do": return Review.getproreviewresult(q);
		case "qsjy/gift/getGiftList.do": return Gift.getGiftList(q);
		case "qsjy/gift/getGiftDetail.do": return Gift.getGiftDetail(q);
		case "qsjy/gift/getUserAddress.do": return Gift.getUserAddress(q);
		case "qsjy/gift/editUserAddress.do": return Gift.editUserAddress(q);
		case "qsjy/gift/setUserAddressDefault.do": return Gift.setUserAddressDefault(q);
		case "qsjy/gift/deleteUserAddress.do": return Gift.deleteUserAddress(q);
		case "qsjy/gift/exchangeGift.do": return Gift.exchangeGift(q);
		case "qsjy/gift/scanCode.do": return Gift.scanCode(q);
		case "qsjy/other/getappbanner.do": return getappbanner(q);
		case "qsjy/other/versionlist.do": return versionlist(q);
		case "qsjy/other/crashreport.do": return crashreport(q);
		default: return null;
		}
	}

	// ---------------------------------------------------------------- qsjy/other

	static JSONObject getappbanner(Req q) throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject b : list("banners")) {
			if (b.optString("page").equals(q.get("page"))) {
				list.put(pick(b, "id", "title", "starttime", "endtime", "picurl", "linkvalue"));
			}
		}
		return ok("", list);
	}

	static JSONObject versionlist(Req q) throws JSONException {
		List<JSONObject> versions = list("versions");
		JSONArray list = new JSONArray();
		while (!versions.isEmpty()) { // newest first
			JSONObject newest = versions.get(0);
			for (JSONObject v : versions) {
				if (v.getInt("verid") > newest.getInt("verid")) {
					newest = v;
				}
			}
			versions.remove(newest);
			list.put(pick(newest, "verid", "vername", "createtime", "verinfo"));
		}
		return ok("", list);
	}

	static JSONObject crashreport(Req q) throws JSONException {
		if (q.get("filename").isEmpty() || q.get("report").isEmpty()) {
			return fail("0", "报告内容为空");
		}
		crashReports.add(new String[] { q.get("filename"), q.params.get("report") });
		System.out.println("[qsjy] crash report " + q.get("filename"));
		return ok("已收到", new JSONArray());
	}

	// ---------------------------------------------------------------- seed

	static void load() throws Exception {
		InputStream in = QsjyServer.class.getResourceAsStream("/seed.json");
		String text = new String(readAll(in), "UTF-8").replace("\"img:", "\"" + base + "files/img/");
		seed = new JSONObject(text);
		users = list("users");
		integrals = new ArrayList<JSONObject>();
		departments = list("departments");
		regions = list("regions");
		courses = list("courses");
		questions = list("questions");
		exams = list("exams");
		gifts = list("gifts");
		messages = list("messages");
		addresses = new ArrayList<JSONObject>();
		for (JSONObject u : users) {
			u.put("integraltotal", "0");
		}
		for (JSONObject r : list("integrals")) {
			points(find(users, "id", r.getString("userid")), r.getInt("type"), r.getInt("value"), r.getString("info"), r.getString("createtime"));
		}
		for (JSONObject o : list("owned")) {
			owned.add(o.getString("userid") + "/" + o.getString("proid"));
		}
		for (JSONObject p : list("progress")) {
			progress.put(p.getString("userid") + "/" + p.getString("scoid"), pick(p, "laststudytime", "iscomplete"));
		}
		for (String key : owned) {
			String[] k = key.split("/");
			if (CourseCenter.completed(k[0], find(courses, "id", k[1]))) {
				awarded.add(key);
			}
		}
		for (JSONObject c : list("comments")) {
			comments.put(c.getString("userid") + "/" + c.getString("proid"), c.getInt("comstar"));
		}
		for (JSONObject c : list("collects")) {
			collects.add(c.getString("userid") + "/" + c.getString("coltype") + "/" + c.getString("recolid"));
		}
		for (JSONObject a : list("addresses")) {
			a.put("id", String.valueOf(++seq));
			addresses.add(a);
		}
	}

	// ---------------------------------------------------------------- helpers for the areas

	static JSONObject answer(String info, String msg, Object list) throws JSONException {
		JSONObject map = new JSONObject();
		map.put("info", info);
		map.put("infomsg", msg);
		JSONObject o = new JSONObject();
		o.put("infoMap", map);
		o.put("resultList", list);
		return o;
	}

	static JSONObject ok(String msg, JSONArray list) throws JSONException {
		return answer("1", msg, list);
	}

	static JSONObject ok(String msg, JSONObject one) throws JSONException {
		return answer("1", msg, new JSONArray().put(one));
	}

	static JSONObject fail(String info, String msg) throws JSONException {
		return answer(info, msg, new JSONArray());
	}

	static JSONObject denied() throws JSONException {
		return fail("-1", "用户验证失败，请重新登录");
	}

	/** The user named by userid (or userId) whose stored password matches, else null. */
	static JSONObject auth(Req q) {
		String id = q.get("userid").isEmpty() ? q.get("userId") : q.get("userid");
		JSONObject u = find(users, "id", id);
		return u != null && !q.get("password").isEmpty() && u.optString("password").equals(q.get("password")) ? u : null;
	}

	static String uid(JSONObject user) {
		return user.optString("id");
	}

	static List<JSONObject> list(String key) throws JSONException {
		List<JSONObject> l = new ArrayList<JSONObject>();
		JSONArray a = seed.optJSONArray(key);
		for (int i = 0; a != null && i < a.length(); i++) {
			l.add(a.getJSONObject(i));
		}
		return l;
	}

	static JSONObject find(List<JSONObject> l, String key, String value) {
		for (JSONObject o : l) {
			if (o.optString(key).equals(value)) {
				return o;
			}
		}
		return null;
	}

	/** A new object with the named keys of src (missing ones as ""). */
	static JSONObject pick(JSONObject src, String... keys) throws JSONException {
		JSONObject o = new JSONObject();
		for (String k : keys) {
			o.put(k, src.has(k) ? src.get(k) : "");
		}
		return o;
	}

	static <T> List<T> reversed(List<T> l) {
		List<T> r = new ArrayList<T>(l);
		Collections.reverse(r);
		return r;
	}

	/** One page of rows (pageNum counts from 0); all rows when the request names no pageSize. */
	static JSONArray page(List<JSONObject> rows, Req q) {
		JSONArray a = new JSONArray();
		int size = q.params.containsKey("pageSize") ? q.num("pageSize") : rows.size();
		for (int i = q.num("pageNum") * size; i >= 0 && i < rows.size() && a.length() < size; i++) {
			a.put(rows.get(i));
		}
		return a;
	}

	/** Adds a points record (type 1 spent, 2 earned) and updates the user's balance. */
	static void points(JSONObject user, int type, int value, String info, String time) throws JSONException {
		int total = Integer.parseInt(user.getString("integraltotal")) + (type == 1 ? -value : value);
		user.put("integraltotal", String.valueOf(total));
		JSONObject r = new JSONObject();
		r.put("id", String.valueOf(++seq));
		r.put("userid", uid(user));
		r.put("createtime", time);
		r.put("integralinfo", info);
		r.put("integraltotal", String.valueOf(total));
		r.put("integraltype", String.valueOf(type));
		r.put("integralvalue", String.valueOf(value));
		integrals.add(r);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String mask(String phone) {
		return phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone;
	}

	static String digits(int n) {
		StringBuilder sb = new StringBuilder();
		while (sb.length() < n) {
			sb.append(RANDOM.nextInt(10));
		}
		return sb.toString();
	}

	// ---------------------------------------------------------------- HTTP

	static class Req {
		final String method, path;
		final Map<String, String> params = new HashMap<String, String>();
		final Map<String, byte[]> files = new HashMap<String, byte[]>();

		Req(HttpExchange ex) throws IOException {
			method = ex.getRequestMethod();
			path = ex.getRequestURI().toString().replaceFirst("\\?.*", "").replaceFirst("^/+", "");
			form(ex.getRequestURI().getRawQuery());
			if ("POST".equals(method)) {
				byte[] body = readAll(ex.getRequestBody());
				String type = ex.getRequestHeaders().getFirst("Content-Type");
				if (type != null && type.startsWith("multipart/form-data")) {
					multipart(body, type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1"));
				} else {
					form(new String(body, "UTF-8"));
				}
			}
		}

		String get(String name) {
			String v = params.get(name);
			return v == null ? "" : v.trim();
		}

		int num(String name) {
			try {
				return Integer.parseInt(get(name));
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		private void form(String s) throws IOException {
			if (s == null || s.isEmpty()) {
				return;
			}
			for (String pair : s.split("&")) {
				int eq = pair.indexOf('=');
				params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
			}
		}

		private static String decode(String s) throws IOException {
			try {
				return URLDecoder.decode(s, "UTF-8");
			} catch (IllegalArgumentException e) {
				return s;
			}
		}

		private void multipart(byte[] body, String boundary) throws IOException {
			Pattern name = Pattern.compile("[; ]name=\"([^\"]*)\"");
			for (String part : new String(body, "ISO-8859-1").split(Pattern.quote("--" + boundary))) {
				int head = part.indexOf("\r\n\r\n");
				if (head < 0) {
					continue;
				}
				String headers = part.substring(0, head);
				String data = part.substring(head + 4);
				if (data.endsWith("\r\n")) {
					data = data.substring(0, data.length() - 2);
				}
				Matcher m = name.matcher(headers);
				if (m.find()) {
					byte[] bytes = data.getBytes("ISO-8859-1");
					if (headers.contains("filename=")) {
						files.put(m.group(1), bytes);
					} else {
						params.put(m.group(1), new String(bytes, "UTF-8"));
					}
				}
			}
		}
	}

	static void serve(HttpExchange ex) throws IOException {
		try {
			Req q = new Req(ex);
			if (ex.getRequestURI().getRawQuery() != null) {
				synchronized (QsjyServer.class) {
					requested.add(ex.getRequestURI().toString());
				}
			}
			if (q.path.startsWith("files/")) {
				serveFile(ex, q.path.substring(6));
			} else if (q.path.equals("qsjy/other/versionlist.do") && q.get("vername").endsWith(".apk")) {
				sendBytes(ex, updatePackage(), "application/vnd.android.package-archive");
			} else {
				JSONObject a;
				synchronized (QsjyServer.class) {
					a = route(q);
				}
				int status = 200;
				if (a == null) {
					System.out.println("[qsjy] no such path: " + q.path);
					status = 404;
					a = fail("0", "接口不存在");
				}
				byte[] body = a.toString().getBytes("UTF-8");
				ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
				ex.sendResponseHeaders(status, body.length);
				ex.getResponseBody().write(body);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	static void serveFile(HttpExchange ex, String name) throws IOException {
		if (name.matches("img/[0-9a-fA-F]{6}\\.png")) {
			sendBytes(ex, png(Integer.parseInt(name.substring(4, 10), 16)), "image/png");
		} else if (name.startsWith("video/") && CourseCenter.lessonById(name.substring(6).replace(".mp4", "")) != null) {
			sendBytes(ex, video(name), "video/mp4");
		} else if (uploads.containsKey(name)) {
			sendBytes(ex, uploads.get(name), "image/jpeg");
		} else {
			ex.sendResponseHeaders(404, -1);
		}
	}

	/** Sends the bytes, or the part named by a "Range: bytes=a-b" header (206). */
	static void sendBytes(HttpExchange ex, byte[] data, String type) throws IOException {
		int from = 0, to = data.length - 1, code = 200;
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.matches("bytes=\\d*-\\d*")) {
			String[] r = range.substring(6).split("-", -1);
			from = r[0].isEmpty() ? 0 : Integer.parseInt(r[0]);
			to = r[1].isEmpty() ? to : Math.min(to, Integer.parseInt(r[1]));
			if (from > to) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
				ex.sendResponseHeaders(416, -1);
				return;
			}
			code = 206;
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		ex.sendResponseHeaders(code, to - from + 1);
		OutputStream out = ex.getResponseBody();
		out.write(data, from, to - from + 1);
		out.close();
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	/**
	 * The update package: about 99 KB of generated bytes, the same on every call. The app fetches it
	 * in three ranges, read 1 KB at a time; each range is one byte longer than whole 1 KB reads.
	 */
	static byte[] updatePackage() {
		byte[] b = new byte[3 * (33 * 1024 + 1)];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) (i * 31 + (i >> 8));
		}
		return b;
	}

	/** A small generated lesson file (4 KB), the same for the same name. */
	static byte[] video(String name) {
		byte[] b = new byte[4096];
		new Random(name.hashCode()).nextBytes(b);
		System.arraycopy(new byte[] { 0, 0, 0, 0x18, 'f', 't', 'y', 'p', 'm', 'p', '4', '2' }, 0, b, 0, 12);
		return b;
	}

	/** A 64x64 PNG of one colour. */
	static byte[] png(int rgb) throws IOException {
		int w = 64, row = 1 + w * 3;
		byte[] raw = new byte[w * row];
		for (int i = 0; i < raw.length; i++) {
			int x = i % row;
			raw[i] = x == 0 ? 0 : (byte) (rgb >> (8 * (2 - (x - 1) % 3)));
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		DeflaterOutputStream d = new DeflaterOutputStream(z);
		d.write(raw);
		d.close();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(w).put((byte) 8).put((byte) 2).array());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes("ISO-8859-1"));
		crc.update(data);
		out.write(ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(type.getBytes("ISO-8859-1"));
		out.write(data);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
