// The stand-in for the app's server (http.Constant.URL): the qsjy/coursecenter paths (catalogue, course
// detail, collections, sign-up and orders, study progress, comments, organisation courses).
package qsjy;

import static qsjy.QsjyServer.*;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class CourseCenter {

	/** A course as the lists show it. */
	static JSONObject row(JSONObject c) throws JSONException {
		JSONObject r = pick(c, "id", "orgid", "projectname", "orgname", "trainingtimestart", "trainingtimeend", "trainingaddress", "price",
				"openlearn", "tbcprojectid", "logopic", "awardpoints", "peoplelimit");
		r.put("joinnumber", c.getString("joinnumber"));
		int sum = 0, stars = 0;
		for (String k : comments.keySet()) {
			if (k.endsWith("/" + c.getString("id"))) {
				sum++;
				stars += comments.get(k);
			}
		}
		r.put("comstar", sum == 0 ? "0" : String.valueOf(Math.round(stars * 10f / sum) / 10f));
		r.put("comsum", String.valueOf(sum));
		return r;
	}

	private static JSONObject rows(List<JSONObject> list, Req q) throws JSONException {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject c : list) {
			rows.add(row(c));
		}
		return ok("", page(rows, q));
	}

	static JSONObject getcoursesort(Req q) throws JSONException {
		return ok("", seed.getJSONArray("categories"));
	}

	/** The courses of a sub-category, or of all sub-categories of a category. */
	static JSONObject getcourselistbycate(Req q) throws JSONException {
		String cat = q.get("categoryid");
		List<String> cats = new ArrayList<String>();
		cats.add(cat);
		for (JSONObject c : list("categories")) {
			JSONArray child = c.getJSONArray("childsort");
			for (int i = 0; c.getString("categoryid").equals(cat) && i < child.length(); i++) {
				cats.add(child.getJSONObject(i).getString("categoryid"));
			}
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject c : courses) {
			if (cats.contains(c.getString("categoryid"))) {
				list.add(c);
			}
		}
		return rows(list, q);
	}

	static JSONObject getmycourse(Req q) throws JSONException {
		JSONObject u = auth(q);
		if (u == null) {
			return denied();
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject c : courses) {
			if (owned.contains(uid(u) + "/" + c.getString("id"))) {
				list.add(c);
			}
		}
		return rows(list, q);
	}

	static JSONObject coursesearch(Req q) throws JSONException {
		String name = q.get("coursename").toLowerCase();
		if (name.isEmpty()) {
			return fail("0", "请输入课程名称");
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject c : courses) {
			if (c.getString("projectname").toLowerCase().contains(name) && (q.num("showcount") <= 0 || rows.size() < q.num("showcount"))) {
				rows.add(row(c));
			}
		}
		return ok("", new JSONArray(rows));
	}

	/** The course with the user's flags and lesson progress; a guest (unknown userid) sees it unflagged. */
	static JSONObject courseinfo(Req q) throws JSONException {
		JSONObject c = find(courses, "id", q.get("proid"));
		JSONObject u = auth(q);
		if (u == null && find(users, "id", q.get("userid")) != null) {
			return denied();
		}
		if (c == null) {
			return fail("0", "课程不存在");
		}
		String uid = u == null ? "" : uid(u), id = c.getString("id");
		JSONObject r = row(c);
		r.put("price", c.get("price"));
		r.put("projectdesc", c.getString("projectdesc"));
		r.put("powerflag", owned.contains(uid + "/" + id));
		r.put("collectflag", collects.contains(uid + "/1/" + id));
		r.put("commentflag", comments.containsKey(uid + "/" + id));
		r.put("examflag", find(questions, "proid", id) != null);
		JSONArray courselist = new JSONArray();
		JSONArray chapters = c.getJSONArray("chapters");
		for (int i = 0; i < chapters.length(); i++) {
			JSONObject ch = chapters.getJSONObject(i);
			JSONObject chapter = pick(ch, "chapterid", "chaptername", "coursename");
			if (ch.has("tbchapterid")) {
				chapter.put("tbchapterid", ch.getString("tbchapterid"));
			}
			JSONArray scolist = new JSONArray();
			JSONArray scos = ch.getJSONArray("scos");
			for (int j = 0; j < scos.length(); j++) {
				JSONObject s = scos.getJSONObject(j);
				JSONObject p = progress.get(uid + "/" + s.getString("scoid"));
				JSONObject sco = pick(s, "scoid", "sconame", "minstudytime");
				if (s.has("tbscoid")) {
					sco.put("tbscoid", s.getString("tbscoid"));
				}
				sco.put("videourl", base + "files/video/" + s.getString("scoid") + ".mp4");
				sco.put("laststudytime", p == null ? 0 : p.getLong("laststudytime"));
				sco.put("iscomplete", p != null && p.getBoolean("iscomplete"));
				scolist.put(sco);
			}
			chapter.put("scolist", scolist);
			courselist.put(chapter);
		}
		r.put("courselist", courselist);
		JSONArray comlist = new JSONArray();
		for (int star = 5; star >= 1; star--) {
			int count = 0;
			for (String k : comments.keySet()) {
				if (k.endsWith("/" + id) && comments.get(k) == star) {
					count++;
				}
			}
			if (count > 0) { // only the ratings given
				comlist.put(new JSONObject().put("comstar", star).put("comcount", count));
			}
		}
		r.put("comlist", comlist);
		return ok("", r);
	}

	/** coltype 1 collects a course, 2 a gift. */
	static JSONObject coursecollect(Req q) throws JSONException {
		JSONObject u = auth(q);
		if (u == null) {
			return denied();
		}
		String type = q.get("coltype"), key = uid(u) + "/" + type + "/" + q.get("recolid");
		if (find("1".equals(type) ? courses : "2".equals(type) ? gifts : new ArrayList<JSONObject>(), "id", q.get("recolid")) == null) {
			return fail("0", "收藏的内容不存在");
		}
		if (collects.contains(key)) {
			return fail("0", "您已经收藏过了");
		}
		collects.add(key);
		return ok("收藏成功", new JSONArray());
	}

	static JSONObject coursecollectre(Req q) throws JSONException {
		JSONObject u = auth(q);
		if (u == null) {
			return denied();
		}
		if (!collects.remove(uid(u) + "/" + q.get("coltype") + "/" + q.get("recolid"))) {
			return fail("0", "您还没有收藏");
		}
		return ok("取消收藏成功", new JSONArray());
	}

	/** Makes an order for the courses proids (comma list). */
	static JSONObject signupproject(Req q) throws JSONException {
		JSONObject u = auth(q);
		if (u == null) {
			return denied();
		}
		JSONArray proids = new JSONArray();
		double price = 0;
		StringBuilder name = new StringBuilder();
		for (String id : q.get("proids").split(",")) {
			JSONObject c = find(courses, "id", id.trim());
			if (c == null) {
				return fail("0", "课程不存在");
			}
			if (owned.contains(uid(u) + "/" + c.getString("id"))) {
				return fail("0", "您已报名课程《" + c.getString("projectname") + "》");
			}
			if (c.getInt("joinnumber") >= c.getInt("peoplelimit")) {
				return fail("0", "课程《" + c.getString("projectname") + "》报名人数已满");
			}
			proids.put(c.getString("id"));
			price += c.getDouble("price");
			name.append(name.length() > 0 ? "、" : "").append(c.getString("projectname"));
		}
		JSONObject o = new JSONObject();
		o.put("orderid", "KS" + (++seq));
		o.put("userid", uid(u));
		o.put("proids", proids);
		o.put("orderprice", price);
		o.put("ordername", name.toString());
		o.put("ordertime", now());
		o.put("paid", false);
		o.put("done", false);
		courseOrders.add(o);
		JSONObject r = pick(o, "orderid", "orderprice", "ordername");
		r.put("callbackrul", base + "qsjy/coursecenter/paynotify.do?orderid=");
		return ok("下单成功", r);
	}

	/** The payment provider's notify: marks the order orderid paid. */
	static JSONObject paynotify(Req q) throws JSONException {
		JSONObject o = find(courseOrders, "orderid", q.get("orderid"));
		if (o == null) {
			return fail("0", "订单不存在");
		}
		o.put("paid", true);
		return ok("支付成功", new JSONArray());
	}

	/** Gives the user the order's courses when the order costs nothing or was paid. */
	static JSONObject paycourseorder(Req q) throws JSONException {
		JSONObject u = auth(q);
		if (u == null) {
			return denied();
		}
		JSONObject o = find(courseOrders, "orderid", q.get("orderid"));
		if (o == null || !o.getString("userid").equals(uid(u))) {
			return fail("0", "订单不存在");
		}
		if (o.getDouble("orderprice") > 0 && !o.getBoolean("paid")) {
			return fail("0", "订单尚未支付");
		}
		JSONArray proids = o.getJSONArray("proids");
		for (int i = 0; !o.getBoolean("done") && i < proids.length(); i++) {
			JSONObject c = find(courses, "id", proids.getString(i));
			if (owned.add(uid(u) + "/" + c.getString("id"))) {
				c.put("joinnumber", c.getInt("joinnumber") + 1);
			}
		}
		o.put("done", true);
		return ok("报名成功", new JSONArray());
	}

	/** GET logs a lesson opened (chapterid carries the scoid); POST keeps progress. */
	static JSONObject courseclass(Req q) throws JSONException {
		if ("POST".equals(q.method)) {
			return progress(q);
		}
		JSONObject u = auth(q);
		if (u == null) {
			return denied();
		}
		JSONObject s = lesson(find(courses, "id", q.get("proid")), q.get("chapterid"));
		if (s == null) {
			return fail("0", "课件不存在");
		}
		String key = uid(u) + "/" + s.getString("scoid");
		if (!progress.containsKey(key)) {
			progress.put(key, new JSONObject().put("laststudytime", 0).put("iscomplete", false));
		}
		return ok("", new JSONArray());
	}

	/** Keeps a lesson's progress: studytime (ms) or iscomplete=1; awards the course points when all is done. */
	static JSONObject progress(Req q) throws JSONException {
		JSONObject u = auth(q);
		if (u == null) {
			return denied();
		}
		JSONObject c = find(courses, "id", q.get("proid"));
		JSONObject s = lesson(c, q.get("scoid"));
		if (s == null) {
			return fail("0", "课件不存在");
		}
		String uid = uid(u), id = c.getString("id");
		if (!owned.contains(uid + "/" + id)) {
			return fail("0", "您尚未报名该课程");
		}
		String key = uid + "/" + s.getString("scoid");
		JSONObject p = progress.containsKey(key) ? progress.get(key) : new JSONObject().put("laststudytime", 0).put("iscomplete", false);
		progress.put(key, p);
		if (q.params.containsKey("studytime")) {
			p.put("laststudytime", Math.max(0, q.num("studytime")));
		}
		if ("1".equals(q.get("iscomplete")) || p.getLong("laststudytime") >= s.getLong("minstudytime")) {
			p.put("iscomplete", true);
		}
		String award = c.getString("awardpoints");
		if (completed(uid, c) && awarded.add(uid + "/" + id) && !award.isEmpty() && Integer.parseInt(award) > 0) {
			points(u, 2, Integer.parseInt(award), "完成课程《" + c.getString("projectname") + "》", now());
		}
		return ok("", new JSONArray());
	}

	/** Whether the user completed every lesson of the course. */
	static boolean completed(String uid, JSONObject c) throws JSONException {
		JSONArray chapters = c.getJSONArray("chapters");
		for (int i = 0; i < chapters.length(); i++) {
			JSONArray scos = chapters.getJSONObject(i).getJSONArray("scos");
			for (int j = 0; j < scos.length(); j++) {
				JSONObject p = progress.get(uid + "/" + scos.getJSONObject(j).getString("scoid"));
				if (p == null || !p.getBoolean("iscomplete")) {
					return false;
				}
			}
		}
		return true;
	}

	/** The lesson of the course whose scoid or tbscoid is id. */
	static JSONObject lesson(JSONObject c, String id) throws JSONException {
		JSONArray chapters = c == null ? new JSONArray() : c.getJSONArray("chapters");
		for (int i = 0; i < chapters.length(); i++) {
			JSONArray scos = chapters.getJSONObject(i).getJSONArray("scos");
			for (int j = 0; j < scos.length(); j++) {
				JSONObject s = scos.getJSONObject(j);
				if (s.getString("scoid").equals(id) || id.equals(s.optString("tbscoid", null))) {
					return s;
				}
			}
		}
		return null;
	}

	static JSONObject lessonById(String scoid) {
		try {
			for (JSONObject c : courses) {
				JSONObject s = lesson(c, scoid);
				if (s != null) {
					return s;
				}
			}
		} catch (JSONException e) {
		}
		return null;
	}

	/** One rating (comstar 1-5) per user and course, for a course the user joined. */
	static JSONObject coursecomment(Req q) throws JSONException {
		JSONObject u = auth(q);
		if (u == null) {
			return denied();
		}
		String key = uid(u) + "/" + q.get("proid");
		if (find(courses, "id", q.get("proid")) == null) {
			return fail("0", "课程不存在");
		}
		if (!owned.contains(key)) {
			return fail("0", "报名课程后才能评价");
		}
		if (comments.containsKey(key)) {
			return fail("0", "您已经评价过该课程");
		}
		if (q.num("comstar") < 1 || q.num("comstar") > 5) {
			return fail("0", "请选择评分");
		}
		comments.put(key, q.num("comstar"));
		return ok("评价成功", new JSONArray());
	}

	/** The courses of the organisation orgid and of the organisations above it. */
	static JSONObject getorgcourse(Req q) throws JSONException {
		List<String> orgs = new ArrayList<String>();
		for (JSONObject d = find(departments, "id", q.get("orgid")); d != null; d = find(departments, "id", d.getString("parentid"))) {
			orgs.add(d.getString("id"));
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject c : courses) {
			if (orgs.contains(c.getString("orgid"))) {
				list.add(c);
			}
		}
		return rows(list, q);
	}
}
