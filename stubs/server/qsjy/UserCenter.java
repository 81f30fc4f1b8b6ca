// The stand-in for the app's server (http.Constant.URL): the qsjy/usercenter paths (accounts, codes,
// profile, codes and regions, messages, orders, collections, points).
package qsjy;

import static qsjy.QsjyServer.*;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class UserCenter {

	static final String[] PROFILE = { "realname", "nickname", "sex", "birthday", "cardtype", "cardno", "education", "orgid", "provinceid",
			"cityid", "areaid", "provincename", "cityname", "areaname", "address", "email" };

	static JSONObject userlogin(Req q) throws JSONException {
		JSONObject u = find(users, "userphone", q.get("userphone"));
		if (u == null || !u.getString("password").equals(q.get("password"))) {
			return fail("0", "手机号或密码错误");
		}
		return ok("登录成功", new JSONObject(u.toString()));
	}

	static JSONObject getregverifycode(Req q) throws JSONException {
		String phone = q.get("userphone");
		if (!phone.matches("1\\d{10}")) {
			return fail("0", "请输入正确的手机号码");
		}
		if (find(users, "userphone", phone) != null) {
			return fail("-2", "该手机号已注册，");
		}
		return ok("验证码已发送", new JSONObject().put("code", code("reg", phone)));
	}

	static JSONObject userregister(Req q) throws JSONException {
		String phone = q.get("userphone"), password = q.get("password");
		if (find(users, "userphone", phone) != null) {
			return fail("-2", "该手机号已注册");
		}
		if (q.get("verifycode").isEmpty() || !q.get("verifycode").equals(codes.get("reg/" + phone))) {
			return fail("0", "验证码错误");
		}
		if (password.length() < 6 || password.length() > 12) {
			return fail("0", "密码长度应为6-12位");
		}
		codes.remove("reg/" + phone);
		JSONObject u = new JSONObject();
		int id = 0;
		for (JSONObject o : users) {
			id = Math.max(id, o.getInt("id"));
		}
		u.put("id", id + 1);
		u.put("tbcuserid", "");
		u.put("userphone", phone);
		u.put("password", password);
		for (String k : PROFILE) {
			u.put(k, "");
		}
		u.put("nickname", mask(phone));
		u.put("headpic", "");
		u.put("integraltotal", "0");
		users.add(u);
		points(u, 2, 100, "新用户注册奖励", now());
		return ok("注册成功", new JSONObject(u.toString()));
	}

	static JSONObject getfgtverifycode(Req q) throws JSONException {
		String phone = q.get("userphone");
		if (find(users, "userphone", phone) == null) {
			return fail("0", "该手机号未注册");
		}
		return ok("验证码已发送", new JSONObject().put("code", code("fgt", phone)));
	}

	static JSONObject resetpassword(Req q) throws JSONException {
		String phone = q.get("userphone"), password = q.get("password");
		JSONObject u = find(users, "userphone", phone);
		if (u == null) {
			return fail("0", "该手机号未注册");
		}
		if (q.get("verifycode").isEmpty() || !q.get("verifycode").equals(codes.get("fgt/" + phone))) {
			return fail("0", "验证码错误");
		}
		if (password.length() < 6 || password.length() > 12) {
			return fail("0", "密码长度应为6-12位");
		}
		codes.remove("fgt/" + phone);
		u.put("password", password);
		return ok("密码重置成功", new JSONArray());
	}

	/** The code kept for a phone (made on the first request), printed to the log. */
	static String code(String kind, String phone) {
		String code = codes.get(kind + "/" + phone);
		if (code == null) {
			code = digits(6);
			codes.put(kind + "/" + phone, code);
		}
		lastCodes.put(phone, code);
		System.out.println("[qsjy] verification code (" + kind + ") for " + phone + ": " + code);
		return code;
	}

	static JSONObject checkuserphone(Req q) throws JSONException {
		JSONObject u = find(users, "userphone", q.get("userphone"));
		if (u == null) {
			return fail("0", "该手机号未注册");
		}
		JSONObject a = ok("该手机号已注册", new JSONArray());
		a.getJSONObject("infoMap").put("realname", u.getString("realname"));
		return a;
	}

	static JSONObject getsyscode(Req q) throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject c : list("syscodes")) {
			if (c.getString("codename").equals(q.get("codename"))) {
				list.put(c);
			}
		}
		return ok("", list);
	}

	/** The organisations named departname and all below them (the named ones only with showroot=1). */
	static JSONObject getorgdepart(Req q) throws JSONException {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject d : departments) {
			if (d.getString("departname").equals(q.get("departname"))) {
				found.add(d);
			}
		}
		for (int i = 0; i < found.size(); i++) {
			for (JSONObject d : departments) {
				if (d.getString("parentid").equals(found.get(i).getString("id"))) {
					found.add(d);
				}
			}
		}
		JSONArray list = new JSONArray();
		for (JSONObject d : found) {
			if (!d.getString("departname").equals(q.get("departname")) || "1".equals(q.get("showroot"))) {
				list.put(d);
			}
		}
		return ok("", list);
	}

	/** seltype 0 provinces, 1 cities of the province selid, 2 districts of the city selid. */
	static JSONObject getaddress(Req q) throws JSONException {
		List<JSONObject> level = regions;
		if (q.num("seltype") >= 1) {
			level = children(regions, "cities", q.num("seltype") == 1 ? q.get("selid") : null);
		}
		if (q.num("seltype") == 2) {
			level = children(level, "areas", q.get("selid"));
		}
		JSONArray list = new JSONArray();
		for (JSONObject r : level) {
			list.put(pick(r, "id", "name"));
		}
		return ok("", list);
	}

	/** The children (key) of the entry with the id, or of all entries when id is null. */
	private static List<JSONObject> children(List<JSONObject> parents, String key, String id) throws JSONException {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject p : parents) {
			JSONArray a = p.getJSONArray(key);
			for (int i = 0; (id == null || p.getString("id").equals(id)) && i < a.length(); i++) {
				l.add(a.getJSONObject(i));
			}
		}
		return l;
	}

	static JSONObject saveuserinfo(Req q) throws JSONException {
		JSONObject u = auth(q);
		if (u == null) {
			return denied();
		}
		for (String k : PROFILE) {
			if (q.params.containsKey(k)) {
				u.put(k, q.get(k));
			}
		}
		byte[] pic = q.files.get("txtUpLoad");
		if (pic != null && pic.length > 0) {
			String name = "head/u" + uid(u) + "-" + (++seq) + ".jpg";
			uploads.put(name, pic);
			u.put("headpic", base + "files/" + name);
		}
		return ok("保存成功", new JSONObject(u.toString()));
	}

	static JSONObject getmymessage(Req q) throws JSONException {
		JSONObject u = auth(q);
		if (u == null) {
			return denied();
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject m : reversed(messages)) {
			if (m.getString("userid").equals("0") || m.getString("userid").equals(uid(u))) {
				rows.add(pick(m, "id", "title", "content", "createdate"));
			}
		}
		return ok("", page(rows, q));
	}

	/** type 1 course orders (a row per course), 2 exchange orders (a row per gift). */
	static JSONObject getmyorder(Req q) throws JSONException {
		JSONObject u = auth(q);
		if (u == null) {
			return denied();
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		if ("1".equals(q.get("type"))) {
			for (JSONObject o : reversed(courseOrders)) {
				JSONArray proids = o.getJSONArray("proids");
				for (int i = 0; o.getString("userid").equals(uid(u)) && i < proids.length(); i++) {
					JSONObject c = find(courses, "id", proids.getString(i));
					JSONObject r = pick(o, "orderid", "ordertime");
					r.put("projectid", c.getString("id"));
					r.put("projectname", c.getString("projectname"));
					r.put("projectprice", c.getString("price"));
					r.put("logopic", c.getString("logopic"));
					rows.add(r);
				}
			}
		} else {
			for (JSONObject r : reversed(exchangeRows)) {
				if (r.getString("userid").equals(uid(u))) {
					rows.add(r);
				}
			}
		}
		return ok("", page(rows, q));
	}

	/** type 1 collected courses, 2 collected gifts; newest first. */
	static JSONObject getmycollect(Req q) throws JSONException {
		JSONObject u = auth(q);
		if (u == null) {
			return denied();
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (String c : reversed(collects)) {
			String[] k = c.split("/");
			if (k[0].equals(uid(u)) && k[1].equals(q.get("type"))) {
				rows.add(k[1].equals("1") ? CourseCenter.row(find(courses, "id", k[2]))
						: pick(find(gifts, "id", k[2]), "id", "awardname", "awardscore", "awardonlinetime", "awardofflinetime", "awardpic"));
			}
		}
		return ok("", page(rows, q));
	}

	/** type 1 points spent, 2 points earned; newest first. */
	static JSONObject getmyintegralinfo(Req q) throws JSONException {
		JSONObject u = auth(q);
		if (u == null) {
			return denied();
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject r : reversed(integrals)) {
			if (r.getString("userid").equals(uid(u)) && r.getString("integraltype").equals(q.get("type"))) {
				rows.add(pick(r, "id", "createtime", "integralinfo", "integraltotal", "integraltype", "integralvalue"));
			}
		}
		return ok("", page(rows, q));
	}

	static JSONObject transferintegral(Req q) throws JSONException {
		JSONObject u = auth(q);
		if (u == null) {
			return denied();
		}
		JSONObject to = find(users, "userphone", q.get("reuserphone"));
		int n = q.num("integral");
		if (to == null) {
			return fail("0", "该手机号未注册");
		}
		if (to == u) {
			return fail("0", "不能转赠给自己");
		}
		if (n <= 0) {
			return fail("0", "请输入正确的积分数");
		}
		if (n > Integer.parseInt(u.getString("integraltotal"))) {
			return fail("0", "积分余额不足");
		}
		String time = now();
		points(u, 1, n, "积分转赠给" + mask(to.getString("userphone")), time);
		points(to, 2, n, "收到" + mask(u.getString("userphone")) + "转赠的积分", time);
		return ok("转赠成功", new JSONArray());
	}
}
