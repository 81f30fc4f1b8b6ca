// The stand-in for the app's server (http.Constant.URL): the qsjy/review paths (practice questions, short
// answers, exam focus, exams with scoring and attempt limits).
package qsjy;

import static qsjy.QsjyServer.*;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Review {

	private static JSONObject question(JSONObject qu, boolean answers) throws JSONException {
		JSONObject r = pick(qu, "quid", "sortno", "questiontype", "questiontitle", "choicelist");
		if (answers) {
			r.put("correctresult", qu.getString("correctresult"));
			r.put("resultexplain", qu.getString("resultexplain"));
		}
		return r;
	}

	/** Practice questions of a course: ownertype 1 all, 2 those of the chapter ownername. */
	static JSONObject getproreviewbytype(Req q) throws JSONException {
		if (auth(q) == null) {
			return denied();
		}
		JSONArray list = new JSONArray();
		for (JSONObject qu : questions) {
			if (qu.getString("proid").equals(q.get("proid")) && (!"2".equals(q.get("ownertype")) || qu.getString("chapterid").equals(q.get("ownername")))) {
				list.put(question(qu, true));
			}
		}
		return ok("", list);
	}

	static JSONObject getproreviewshort(Req q) throws JSONException {
		return ofCourse(q, "shorts", "id", "questiontitle", "resultexplain");
	}

	static JSONObject getproreviewfocus(Req q) throws JSONException {
		if (auth(q) == null) {
			return denied();
		}
		JSONArray list = new JSONArray();
		JSONObject c = find(courses, "id", q.get("proid"));
		for (JSONObject f : list("focus")) {
			if (c != null && f.getString("proid").equals(q.get("proid"))) {
				list.put(pick(f, "examfocus").put("proid", f.getString("proid")).put("projectname", c.getString("projectname")));
			}
		}
		return ok("", list);
	}

	private static JSONObject ofCourse(Req q, String key, String... fields) throws JSONException {
		if (auth(q) == null) {
			return denied();
		}
		JSONArray list = new JSONArray();
		for (JSONObject o : list(key)) {
			if (o.getString("proid").equals(q.get("proid"))) {
				list.put(pick(o, fields));
			}
		}
		return ok("", list);
	}

	/** The exams (of the course proid when given) with the attempts the user has left. */
	static JSONObject getproreviewlist(Req q) throws JSONException {
		JSONObject u = auth(q);
		if (u == null) {
			return denied();
		}
		JSONArray list = new JSONArray();
		for (JSONObject e : exams) {
			if (q.num("proid") <= 0 || e.getString("proid").equals(q.get("proid"))) {
				list.put(pick(e, "id", "ownertype", "examtitle", "examstarttime", "proid").put("renum", left(u, e)));
			}
		}
		return ok("", list);
	}

	private static int left(JSONObject u, JSONObject exam) throws JSONException {
		Integer used = attempts.get(uid(u) + "/" + exam.getString("id"));
		return exam.getInt("attemptlimit") - (used == null ? 0 : used);
	}

	private static List<JSONObject> paper(JSONObject exam) throws JSONException {
		List<JSONObject> l = new ArrayList<JSONObject>();
		JSONArray ids = exam.getJSONArray("questions");
		for (int i = 0; i < ids.length(); i++) {
			l.add(find(questions, "quid", ids.getString(i)));
		}
		return l;
	}

	/** Time, scores, item counts and pass mark of the exam reviewid. */
	static JSONObject getproreviewinfo(Req q) throws JSONException {
		if (auth(q) == null) {
			return denied();
		}
		JSONObject e = find(exams, "id", q.get("reviewid"));
		if (e == null) {
			return fail("0", "考试不存在");
		}
		int singles = 0, multis = 0;
		for (JSONObject qu : paper(e)) {
			if (qu.getInt("questiontype") == 1) {
				singles++;
			} else {
				multis++;
			}
		}
		JSONObject r = pick(e, "ownertype", "examstandardtime", "examtitle");
		r.put("examsingularscore", e.getString("singlescore"));
		r.put("examsingularitem", String.valueOf(singles));
		r.put("exammultiplescore", e.getString("multiplescore"));
		r.put("exammultipleitem", String.valueOf(multis));
		r.put("examscore", String.valueOf(singles * e.getInt("singlescore") + multis * e.getInt("multiplescore")));
		r.put("exampassscore", e.getString("passscore"));
		return ok("", r);
	}

	/** The paper, once the user completed the course's lessons (else -10); answers only for mock exams (4). */
	static JSONObject getproreviewbyid(Req q) throws JSONException {
		JSONObject u = auth(q);
		if (u == null) {
			return denied();
		}
		JSONObject e = find(exams, "id", q.get("reviewid"));
		if (e == null) {
			return fail("0", "考试不存在");
		}
		if (!CourseCenter.completed(uid(u), find(courses, "id", e.getString("proid")))) {
			return fail("-10", "请先学习完课程对应的内容");
		}
		JSONArray list = new JSONArray();
		for (JSONObject qu : paper(e)) {
			list.put(question(qu, e.getInt("ownertype") == 4));
		}
		return ok("", pick(e, "id", "examtitle", "ownertype").put("questionlist", list));
	}

	/** Scores result (quid:answer;...) against the stored answers and records the attempt. */
	static JSONObject getproreviewresult(Req q) throws JSONException {
		JSONObject u = auth(q);
		if (u == null) {
			return denied();
		}
		JSONObject e = find(exams, "id", q.get("reviewid"));
		if (e == null) {
			return fail("0", "考试不存在");
		}
		if (left(u, e) <= 0) {
			return fail("0", "考试次数已经用完了！");
		}
		Map<String, String> given = new HashMap<String, String>();
		for (String pair : q.get("result").split(";")) {
			int colon = pair.indexOf(':');
			if (colon > 0) {
				given.put(pair.substring(0, colon).trim(), normal(pair.substring(colon + 1)));
			}
		}
		int score = 0;
		for (JSONObject qu : paper(e)) {
			if (normal(qu.getString("correctresult")).equals(given.get(qu.getString("quid")))) {
				score += qu.getInt("questiontype") == 1 ? e.getInt("singlescore") : e.getInt("multiplescore");
			}
		}
		attempts.put(uid(u) + "/" + e.getString("id"), e.getInt("attemptlimit") - left(u, e) + 1);
		JSONObject r = new JSONObject();
		r.put("result", score >= e.getInt("passscore") ? 1 : 0);
		r.put("answerscore", score);
		r.put("exampassscore", e.getInt("passscore"));
		r.put("answerminute", q.get("answerminute"));
		r.put("examtitle", e.getString("examtitle"));
		return ok("交卷成功", r);
	}

	/** "C, a" -> "A,C" */
	private static String normal(String answer) {
		String[] parts = answer.toUpperCase().replace(" ", "").split(",");
		Arrays.sort(parts);
		StringBuilder sb = new StringBuilder();
		for (String p : parts) {
			if (!p.isEmpty()) {
				sb.append(sb.length() > 0 ? "," : "").append(p);
			}
		}
		return sb.toString();
	}
}
