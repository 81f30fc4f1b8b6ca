// The stand-in for the app's server (http.Constant.URL): the qsjy/gift paths (gifts, delivery addresses,
// exchange against points, coupon codes).
package qsjy;

import static qsjy.QsjyServer.*;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class Gift {

	static final String[] ADDRESS = { "id", "receivename", "address", "receivephone", "provinceid", "cityid", "areaid", "isdefault", "zipcode",
			"provincename", "cityname", "areaname" };

	/** The gifts of a type (1-3) whose name holds searchWord. */
	static JSONObject getGiftList(Req q) throws JSONException {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject g : gifts) {
			if ((q.get("type").isEmpty() || g.getString("awardtype").equals(q.get("type"))) && g.getString("awardname").contains(q.get("searchWord"))) {
				rows.add(g);
			}
		}
		return ok("", page(rows, q));
	}

	static JSONObject getGiftDetail(Req q) throws JSONException {
		JSONObject g = find(gifts, "id", q.get("giftId"));
		if (g == null) {
			return fail("0", "礼品不存在");
		}
		JSONObject u = auth(q);
		JSONObject a = ok("", g);
		a.getJSONObject("infoMap").put("collectflag", u != null && collects.contains(uid(u) + "/2/" + g.getString("id")));
		return a;
	}

	private static List<JSONObject> addressesOf(JSONObject u) throws JSONException {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject a : addresses) {
			if (a.getString("userid").equals(uid(u))) {
				l.add(a);
			}
		}
		return l;
	}

	static JSONObject getUserAddress(Req q) throws JSONException {
		JSONObject u = auth(q);
		if (u == null) {
			return denied();
		}
		JSONArray list = new JSONArray();
		for (JSONObject a : addressesOf(u)) {
			list.put(pick(a, ADDRESS));
		}
		return ok("", list);
	}

	/** Adds an address (empty id) or changes the user's address id. */
	static JSONObject editUserAddress(Req q) throws JSONException {
		JSONObject u = auth(q);
		if (u == null) {
			return denied();
		}
		if (q.get("receiveName").isEmpty() || q.get("receivePhone").isEmpty() || q.get("address").isEmpty()) {
			return fail("0", "请填写完整的收货人、电话和地址");
		}
		boolean add = q.get("id").isEmpty();
		JSONObject a = add ? new JSONObject() : find(addressesOf(u), "id", q.get("id"));
		if (a == null) {
			return fail("0", "地址不存在");
		}
		if (add) {
			a.put("id", String.valueOf(++seq));
			a.put("userid", uid(u));
			a.put("isdefault", addressesOf(u).isEmpty() ? "1" : "0");
			addresses.add(a);
		}
		String[] from = { "receiveName", "address", "receivePhone", "provinceId", "cityId", "areaId", "zipCode", "provincename", "cityname", "areaname" };
		String[] to = { "receivename", "address", "receivephone", "provinceid", "cityid", "areaid", "zipcode", "provincename", "cityname", "areaname" };
		for (int i = 0; i < from.length; i++) {
			a.put(to[i], q.get(from[i]));
		}
		if ("1".equals(q.get("isDefault"))) {
			setDefault(u, a);
		}
		return ok(add ? "添加成功" : "修改成功", pick(a, ADDRESS));
	}

	private static void setDefault(JSONObject u, JSONObject def) throws JSONException {
		for (JSONObject a : addressesOf(u)) {
			a.put("isdefault", a == def ? "1" : "0");
		}
	}

	static JSONObject setUserAddressDefault(Req q) throws JSONException {
		JSONObject u = auth(q);
		if (u == null) {
			return denied();
		}
		JSONObject a = find(addressesOf(u), "id", q.get("id"));
		if (a == null) {
			return fail("0", "地址不存在");
		}
		setDefault(u, a);
		return ok("设置成功", new JSONArray());
	}

	static JSONObject deleteUserAddress(Req q) throws JSONException {
		JSONObject u = auth(q);
		if (u == null) {
			return denied();
		}
		JSONObject a = find(addressesOf(u), "id", q.get("id"));
		if (a == null) {
			return fail("0", "地址不存在");
		}
		addresses.remove(a);
		List<JSONObject> left = addressesOf(u);
		if ("1".equals(a.getString("isdefault")) && !left.isEmpty()) {
			setDefault(u, left.get(0));
		}
		return ok("删除成功", new JSONArray());
	}

	/** giftJson [{"giftId":int,"count":int}]: checks points, each user's limit, stock and address; records the order. */
	static JSONObject exchangeGift(Req q) throws JSONException {
		JSONObject u = auth(q);
		if (u == null) {
			return denied();
		}
		JSONArray items;
		try {
			items = new JSONArray(q.get("giftJson"));
		} catch (JSONException e) {
			return fail("0", "礼品参数错误");
		}
		if (items.length() == 0) {
			return fail("0", "请选择要兑换的礼品");
		}
		int total = 0;
		for (int i = 0; i < items.length(); i++) {
			JSONObject g = find(gifts, "id", items.getJSONObject(i).getString("giftId"));
			int count = items.getJSONObject(i).getInt("count");
			if (g == null || count <= 0) {
				return fail("0", "礼品不存在");
			}
			String name = "《" + g.getString("awardname") + "》";
			int had = 0;
			for (JSONObject r : exchangeRows) {
				if (r.getString("userid").equals(uid(u)) && r.getString("giftid").equals(g.getString("id"))) {
					had += r.getInt("quantity");
				}
			}
			if (g.getInt("awardlimit") > 0 && had + count > g.getInt("awardlimit")) {
				return fail("0", name + "每人限兑" + g.getString("awardlimit") + "件");
			}
			if (count > g.getInt("awardquantity")) {
				return fail("0", name + "库存不足");
			}
			if (!"1".equals(g.getString("isqoupon")) && (q.get("receiveName").isEmpty() || q.get("receivePhone").isEmpty() || q.get("address").isEmpty())) {
				return fail("0", "请填写收货地址");
			}
			total += count * g.getInt("awardscore");
		}
		if (total > Integer.parseInt(u.getString("integraltotal"))) {
			return fail("0", "积分不足");
		}
		JSONArray rows = new JSONArray();
		StringBuilder names = new StringBuilder();
		String time = now();
		for (int i = 0; i < items.length(); i++) {
			JSONObject g = find(gifts, "id", items.getJSONObject(i).getString("giftId"));
			int count = items.getJSONObject(i).getInt("count");
			boolean coupon = "1".equals(g.getString("isqoupon"));
			g.put("awardquantity", String.valueOf(g.getInt("awardquantity") - count));
			g.put("exchangecount", String.valueOf(g.getInt("exchangecount") + count));
			StringBuilder code = new StringBuilder();
			for (int n = 0; coupon && n < count; n++) {
				String c = "KS" + digits(8);
				couponOwner.put(c, uid(u));
				code.append(n > 0 ? "," : "").append(c);
			}
			JSONObject r = pick(g, "awardname", "awardscore", "awardpic");
			r.put("id", String.valueOf(++seq));
			r.put("userid", uid(u));
			r.put("giftid", g.getString("id"));
			r.put("createdate", time);
			r.put("username", q.get("receiveName"));
			r.put("phone", q.get("receivePhone"));
			r.put("address", coupon ? "" : q.get("provincename") + q.get("cityname") + q.get("areaname") + q.get("address"));
			r.put("zipcode", coupon ? "" : q.get("zipCode"));
			r.put("quantity", String.valueOf(count));
			r.put("code", code.toString());
			r.put("isqoupon", coupon ? 1 : 0);
			r.put("deliverytime", "");
			r.put("deliveryremark", "");
			r.put("isdelivery", 0);
			exchangeRows.add(r);
			rows.put(r);
			names.append(names.length() > 0 ? "、" : "").append(g.getString("awardname"));
		}
		points(u, 1, total, "兑换礼品：" + names, time);
		return ok("兑换成功", rows);
	}

	/** Redeems a coupon code issued to the user, once. */
	static JSONObject scanCode(Req q) throws JSONException {
		JSONObject u = auth(q);
		if (u == null) {
			return denied();
		}
		String code = q.get("codeContent");
		if (!uid(u).equals(couponOwner.get(code))) {
			return fail("0", "无效的兑换码");
		}
		if (!usedCoupons.add(code)) {
			return fail("0", "该兑换码已使用");
		}
		return ok("兑换码验证成功", new JSONArray());
	}
}
