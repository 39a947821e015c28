/*
 * Serves the app's endpoints from in-memory tables built from a seed map. call() keeps the request
 * parameters, dispatches by name in run(), and wraps the result in an errorCode/errorMsg/data
 * reply; a thrown Fail becomes an error reply, and an unknown name gives null. Login stores one
 * token per user id, and me() checks it on later calls. Rows are maps found by linear scans, and a
 * new id is the table's highest id plus one. The entry points are synchronized because each
 * request overwrites the shared parameter map and the extra reply fields.
 */
package yishequ.backend;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Part of the backend stand-in (see {@link Backend}): the state (tables of rows loaded from seed.json)
 * and every /yishequ/api/ endpoint. One call at a time (synchronized); rows are plain maps.
 */
final class Api {
	/** A row / JSON object. */
	static final class M extends LinkedHashMap<String, Object> {
		M with(String k, Object v) {
			put(k, v);
			return this;
		}

		int i(String k) {
			return Api.i(get(k));
		}

		String s(String k) {
			return Api.s(get(k));
		}
	}

	/** A business failure: errorCode (1 session, 2 tourist, -1 other) and errorMsg. */
	static final class Fail extends RuntimeException {
		final String code;

		Fail(String code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	private static final String[] GROUPS = { "deputy", "tenant", "visitor", "invite" };
	private final Map<String, List<M>> t = new HashMap<>();
	private final Map<Integer, String> sessions = new HashMap<>();
	private final Map<String, String> codes = new HashMap<>(), sent = new HashMap<>();
	private final Random rnd = new Random();
	private Map<String, String> p;
	private M extra;

	@SuppressWarnings("unchecked")
	Api(M seed) {
		seed.forEach((k, v) -> t.put(k, (List<M>) v));
	}

	synchronized String lastCode(String mobile) {
		return sent.get(mobile);
	}

	static M error(String code, String msg) {
		return new M().with("errorCode", code).with("errorMsg", msg).with("data", null);
	}

	/** Runs endpoint {@code name}; null if there is no such endpoint. */
	synchronized M call(String name, Map<String, String> params) {
		p = params;
		extra = new M();
		Object data;
		try {
			data = run(name);
		} catch (Fail f) {
			return error(f.code, f.getMessage());
		}
		if (data == NONE)
			return null;
		M r = new M().with("errorCode", "0").with("errorMsg", "").with("data", data);
		r.putAll(extra);
		return r;
	}

	private static final Object NONE = new Object();

	private Object run(String name) {
		switch (name) {
		// user / login
		case "login": return login();
		case "exitMobile": if (userByMobile(q("mobile")) != null) throw fail("该手机号已注册"); return null;
		case "exitMobilebyAnd": if (userByMobile(q("mobile")) == null) throw fail("该手机号未注册"); return null;
		case "sendCode": return sendCode();
		case "register": return register();
		case "forgotPassword": return forgotPassword();
		case "updatePassword": return updatePassword();
		case "updateUser": return updateUser();
		case "exmaineUser": return exmaineUser();
		case "getMobileByRoomId": return getMobileByRoomId();
		case "verifyByMobile": return verifyByMobile();
		case "updateHouseByUser": return updateHouseByUser();
		case "getBuildingByVillage": return getBuildingByVillage();
		case "getRoomByBuilding": return getRoomByBuilding();
		// village / home
		case "getVillage": return list("villages", r -> true, r -> new M().with("id", r.i("id")).with("f_villagename", r.s("f_villagename")));
		case "getIsayType": return list("isaytypes", r -> true, r -> new M().with("id", r.i("id")).with("f_isaytypename", r.s("f_isaytypename")));
		case "getAdver": { int v = village(opt()); return list("adverts", r -> r.i("villageid") == v, r -> new M().with("id", r.i("id")).with("f_titile", r.s("f_titile")).with("f_picurl", r.s("f_picurl")).with("f_detailurl", r.s("f_detailurl"))); }
		case "hotLine": return byId("villages", village(opt())).s("hotline");
		case "tenementPhone": { M u = me(); return byId("villages", villageOf(u) > 0 ? villageOf(u) : village(u)).s("tenementphone"); }
		case "userepair": return permit("f_repair", "本小区暂未开通在线报修");
		case "usecomplain": return permit("f_complain", "本小区暂未开通在线投诉");
		case "usepay": return permit("f_pay", "本小区暂未开通在线缴费");
		case "telephoneList": { int v = village(opt()); return list("telephones", r -> r.i("villageid") == v, r -> new M().with("f_function", r.s("f_function")).with("f_phone", r.s("f_phone"))); }
		// bbs
		case "getIsay": return getIsay(false);
		case "getIsayByUser": return getIsay(true);
		case "getIsayInfo": return isayRow(need("isays", q("isayid"), "帖子不存在"), opt());
		case "getCommentIsay": return getCommentIsay();
		case "commentSay": return comment(need("isays", q("isayid"), "帖子不存在"), 0);
		case "commentOther": { M c = need("comments", q("commentid"), "评论不存在"); return comment(need("isays", c.get("isayid"), "帖子不存在"), qi("recordid") > 0 ? qi("recordid") : c.i("userid")); }
		case "supportSay": return supportSay();
		case "releaseIsay": return releaseIsay();
		case "cancelIsay": return cancelIsay();
		case "delOwnIsyContent": { M me = me(); M c = need("comments", q("contentid"), "评论不存在"); if (c.i("userid") != me.i("id")) throw fail("只能删除自己的评论"); T("comments").remove(c); return null; }
		case "report": return report();
		// activities
		case "getActivity": { M me = opt(); int v = village(me); return page(list("activities", a -> a.i("villageid") == v && Arrays.asList(1, 2, 3, 4, 5).contains(a.i("state")), a -> actRow(a, me), true)); }
		case "joinByUser": { M me = me(); return page(list("activities", a -> joinOf(a, me) != null, a -> actRow(a, me), true)); }
		case "launchByUser": { M me = me(); return page(list("activities", a -> a.i("userid") == me.i("id") && a.i("state") != 12, a -> actRow(a, me), true)); }
		case "activityDetail": return actRow(need("activities", q("activityid"), "活动不存在"), opt());
		case "getJoinInfo": return getJoinInfo();
		case "joinActivity": return joinActivity();
		case "launchActivity": return launchActivity();
		case "cancelActivity": return cancelActivity();
		// shop
		case "getSpecialPicurl": { int v = qi("villageid") > 0 ? qi("villageid") : village(opt()); return list("specialpics", r -> r.i("villageid") == v, r -> new M().with("f_picurl", r.s("f_picurl"))); }
		case "getAllMerchant": { int v = village(opt()); return page(list("merchants", r -> r.i("villageid") == v, r -> merchantRow(r))); }
		case "getMerchantInfo": return getMerchantInfo();
		case "getGoodsByMerchant": {
			M me = opt();
			M mer = need("merchants", q("merchantid"), "商家不存在");
			return new M().with("goods", page(goods(g -> g.i("merchantid") == mer.i("id")))).with("isstore", stored(me, 1, mer.i("id")))
					.with("telphone", mer.s("f_telphone"));
		}
		case "getAllGoodsType": { int m = qi("merchantid"); return list("goodstypes", r -> r.i("merchantid") == m, r -> new M().with("id", r.i("id")).with("f_typename", r.s("f_typename"))); }
		case "getGoodsByName": { List<Integer> ms = villageMerchants(village(opt())); return page(goods(g -> ms.contains(g.i("merchantid")))); }
		case "getAllSpecialGoodList": return getAllSpecialGoodList();
		case "getGoodsDetail": return getGoodsDetail();
		case "getGoodsComment": return getGoodsComment();
		case "store": return store();
		case "getStoreDeatil": return getStoreDeatil();
		case "delStore": { M me = me(); int type = qi("type"); List<Integer> ids = ids(q("storeid")); T("stores").removeIf(s -> s.i("userid") == me.i("id") && s.i("storetype") == type && ids.contains(s.i("storeid"))); return null; }
		// cart / orders
		case "addGoodsInShopcart": return addGoodsInShopcart();
		case "getShopcartList": return getShopcartList();
		case "getShopBuyNum": { M c = myCart(q("shopcartid")); int n = qi("buynum"); if (n < 1) throw fail("购买数量至少为1"); c.put("buynum", n); return null; }
		case "delShopcartByUser": { M me = me(); List<Integer> ids = ids(q("shopcartid")); if (!T("cart").removeIf(c -> c.i("userid") == me.i("id") && ids.contains(c.i("id")))) throw fail("购物车商品不存在"); return null; }
		case "banlanceShopcart": return banlanceShopcart();
		case "submitNewOrderByUser": return submitNewOrderByUser();
		case "submitOrderByUser": return submitOrderByUser();
		case "getAllMemberAddressByUser": { M me = me(); List<M> l = addresses(me); return l.isEmpty() ? "" : l.get(0); }
		case "getSendTypeByGoods": return sendTypes(need("goods", q("goodsid"), "商品不存在").i("merchantid"));
		case "getSendTimeByGoods": return sendTime(need("goods", q("goodsid"), "商品不存在").i("merchantid"));
		case "orderSign": return orderSign(false);
		case "orderSignByWX": return orderSign(true);
		case "getNewAllOrderByUser": { M me = me(); return page(list("orders", o -> myListed(o, me) && (qi("state") == 0 || o.i("state") == qi("state")), o -> orderRow(o), true)); }
		case "getAllOrderByUser": { M me = me(); return page(list("orders", o -> myListed(o, me) && (qi("state") == 0 || o.i("state") == qi("state")), o -> flatOrderRow(o), true)); }
		case "getNewOrderDetailByOrderId": { M o = myOrder(); return new M().with("main", orderMain(o)).with("good", items(o)); }
		case "getOrderDetailByOrderId": { M o = myOrder(); M d = orderMain(o); List<M> it = items(o); if (!it.isEmpty()) d.putAll(it.get(0)); return d; }
		case "cancelOrderByUser": return move(1, 99, "只有待付款的订单可以取消", null);
		case "delOrderByUser": { M o = myOrder(); if (!Arrays.asList(77, 88, 99, 100).contains(o.i("state"))) throw fail("该订单不能删除"); o.put("deleted", 1); return null; }
		case "warnOrderByUser": { M o = myOrder(); if (o.i("state") != 2) throw fail("只有待发货的订单可以提醒发货"); T("warnings").add(new M().with("orderid", o.i("id")).with("created", now())); return null; }
		case "confirmOrderByUser": return confirmOrder();
		case "refundOrderByUser": return move(2, 7, "只有待发货的订单可以申请退款", "f_refundreason");
		case "rejectOrderByUser": return move(3, 6, "只有待收货的订单可以申请退货", "f_returnreason");
		case "commentOrderByUser": return commentOrder();
		// my
		case "myMain": return myMain();
		case "getAllMemberAddress": return addresses(me());
		case "addMemberAddress": { M me = me(); M a = new M().with("id", nextId("addresses")).with("userid", me.i("id")).with("f_default", addresses(me).isEmpty() ? 1 : 0); T("addresses").add(fillAddress(a)); return a.i("id"); }
		case "updateMemberAddress": fillAddress(myAddress(q("addressid"))); return null;
		case "delMemberAddress": return delMemberAddress();
		case "setDefaultAddress": { M a = myAddress(q("addressid")); addresses(me()).forEach(x -> x.put("f_default", x == a ? 1 : 0)); return null; }
		case "getServiceTimeByUser": me(); return new M().with("date", days()).with("time", list("servicetimes", r -> true, r -> new M().with("f_starttime", r.s("f_starttime")).with("f_endtime", r.s("f_endtime"))));
		case "repairByUser": return newCase("repairs", "repairtypes", "f_status", "请填写报修的具体内容", "f_repair", "本小区暂未开通在线报修");
		case "repairList": return caseList("repairs", "f_status");
		case "repairDetail": return caseDetail(myCase("repairs", "repairid", "报修"), "f_status");
		case "repairComment": return caseComment(myCase("repairs", "repairid", "报修"), "f_status");
		case "delByRepairid": return caseDelete("repairs", "repairid", "报修", "f_status");
		case "complainByUser": return newCase("complaints", "complaintypes", "f_state", "请填写投诉的具体内容", "f_complain", "本小区暂未开通在线投诉");
		case "complainList": return caseList("complaints", "f_state");
		case "complainDetail": return caseDetail(myCase("complaints", "complainid", "投诉"), "f_state");
		case "complainComment": return caseComment(myCase("complaints", "complainid", "投诉"), "f_state");
		case "delByComplainid": return caseDelete("complaints", "complainid", "投诉", "f_state");
		case "getOpinionByUser": return getOpinionByUser();
		case "sendOpinionByUser": return sendOpinionByUser();
		case "healthListByUser": return healthListByUser();
		case "appiontMent": return appiontMent();
		case "healthAdviser": return healthAdviser();
		// messages
		case "getMessageNum": { M me = me(); return count("messages", m -> m.i("userid") == me.i("id") && m.i("f_type") == 4 && m.i("f_receive") == 0); }
		case "getHoleMessageNum": return getHoleMessageNum();
		case "getMessageTypeDetail": return getMessageTypeDetail();
		case "getMessageDetail": { int type = qi("messagetype"); return page(messages(me(), m -> m.i("f_type") == type)).stream().map(this::messageRow).collect(Collectors.toList()); }
		case "getMessageDetailByOne": { M m = myMessage(q("messageid")); m.put("f_receive", 1); return messageRow(m); }
		case "delMessageByUser": { M me = me(); List<Integer> ids = ids(q("message")); T("messages").removeIf(m -> m.i("userid") == me.i("id") && ids.contains(m.i("id"))); return null; }
		default: return NONE;
		}
	}

	// ---------------------------------------------------------------- user / login

	private Object login() {
		M u = userByMobile(q("mobile"));
		if (u == null)
			throw fail("该手机号未注册");
		if (!u.s("password").equals(q("password")))
			throw fail("密码错误");
		String token = UUID.randomUUID().toString().replace("-", "");
		sessions.put(u.i("id"), token);
		extra.put("token", token);
		M d = new M();
		if (u.i("usertype") == 1) {
			d.put("main", userView(u));
			for (String g : GROUPS)
				d.put(g, new ArrayList<M>());
			for (M o : household(u))
				list(d, group(o.i("usertype"))).add(userView(o));
		} else
			d.put(group(u.i("usertype")), userView(u));
		return d;
	}

	private static String group(int usertype) {
		return usertype == 2 ? "deputy" : usertype == 3 ? "tenant" : usertype == 4 ? "invite" : "visitor";
	}

	private List<M> household(M main) {
		return main.i("roomid") == 0 ? new ArrayList<>() : list("users", o -> o != main && o.i("roomid") == main.i("roomid"), o -> o);
	}

	private M userView(M u) {
		M room = byId("rooms", u.get("roomid"));
		M v = room == null ? null : byId("villages", room.get("villageid"));
		return new M().with("id", u.i("id")).with("nickname", u.s("nickname")).with("remark", u.s("remark"))
				.with("usertype", u.i("usertype")).with("member", u.i("member")).with("verify", u.i("verify"))
				.with("balance", or(u.s("balance"), "0.00")).with("point", u.i("point")).with("mobile", u.s("mobile"))
				.with("email", u.s("email")).with("package_balance", or(u.s("package_balance"), "0.00")).with("avatar", u.get("avatar"))
				.with("realname", u.s("realname")).with("identify", u.s("identify")).with("created", u.s("created"))
				.with("village", v == null ? 0 : v.i("id")).with("villagename", v == null ? "" : v.s("f_villagename"))
				.with("roomid", room == null ? 0 : room.i("id")).with("building", room == null ? "" : room.s("building"))
				.with("doorplate", room == null ? "" : room.s("doorplate"));
	}

	private Object sendCode() {
		String mobile = q("mobile");
		if (!mobile.matches("^(\\+\\d+)?1[3458]\\d{9}$"))
			throw fail("手机号格式不正确");
		String code = String.format("%06d", rnd.nextInt(1000000));
		codes.put(mobile, code);
		sent.put(mobile, code);
		System.out.println("[yishequ backend] SMS code for " + mobile + ": " + code);
		return null;
	}

	private void checkCode(String mobile) {
		if (q("code").isEmpty() || !q("code").equals(codes.get(mobile)))
			throw fail("验证码错误");
		codes.remove(mobile);
	}

	private static void checkPassword(String pw) {
		if (pw.length() < 6 || pw.length() > 16)
			throw fail("密码长度为6-16位");
	}

	private Object register() {
		String mobile = q("mobile");
		if (!mobile.matches("^(\\+\\d+)?1[3458]\\d{9}$"))
			throw fail("手机号格式不正确");
		if (userByMobile(mobile) != null)
			throw fail("该手机号已注册");
		checkPassword(q("password"));
		checkCode(mobile);
		M u = new M().with("id", nextId("users")).with("mobile", mobile).with("password", q("password")).with("nickname", "")
				.with("realname", "").with("identify", "").with("usertype", 0).with("verify", 0).with("member", 0).with("roomid", 0)
				.with("avatar", null).with("created", now());
		T("users").add(u);
		return u.i("id");
	}

	private Object forgotPassword() {
		M u = userByMobile(q("mobile"));
		if (u == null)
			throw fail("该手机号未注册");
		checkPassword(q("newpassword"));
		checkCode(q("mobile"));
		u.put("password", q("newpassword"));
		return null;
	}

	private Object updatePassword() {
		M u = me();
		if (!u.s("password").equals(q("formalpassword")))
			throw fail("原密码错误");
		checkPassword(q("newpassword"));
		u.put("password", q("newpassword"));
		return null;
	}

	private Object updateUser() {
		M u = me();
		String str = q("str");
		switch (q("type")) {
		case "1": u.put("avatar", str.isEmpty() ? null : str); break;
		case "2": if (str.isEmpty() || str.length() > 12) throw fail("昵称为1-12个字"); u.put("nickname", str); break;
		case "3": if (str.isEmpty()) throw fail("请填写真实姓名"); u.put("realname", str); break;
		case "4": if (!str.matches("\\d{17}[\\dXx]|\\d{15}")) throw fail("身份证号格式不正确"); u.put("identify", str); break;
		default: throw fail("修改类型错误");
		}
		return null;
	}

	private Object exmaineUser() {
		M me = mainOwner();
		int flag = qi("flag");
		if (!q("flag").equals("0") && !q("flag").equals("1"))
			throw fail("审核操作错误");
		List<M> users = new ArrayList<>();
		for (int id : ids(q("filedid"))) {
			M o = byId("users", id);
			if (o == null || o == me || o.i("roomid") != me.i("roomid"))
				throw fail("该用户不属于您的房屋");
			users.add(o);
		}
		if (users.isEmpty())
			throw fail("请选择用户");
		for (M o : users)
			if (flag == 0)
				o.put("verify", 1);
			else
				o.with("roomid", 0).with("usertype", 0).with("verify", 0);
		return null;
	}

	/** The room's phone: its verified main owner's mobile, or the phone the property registered. */
	private String roomPhone(M room) {
		M main = mainOf(room.i("id"));
		return main != null ? main.s("mobile") : room.s("f_mobile");
	}

	private M mainOf(int roomid) {
		return first("users", u -> u.i("roomid") == roomid && u.i("usertype") == 1 && u.i("verify") == 1);
	}

	private Object getMobileByRoomId() {
		me();
		String phone = roomPhone(need("rooms", q("roomid"), "房间不存在"));
		if (phone.length() < 11)
			throw fail("该房间未登记手机号");
		extra.put("mobile", phone.substring(0, phone.length() - 8) + "*****" + phone.substring(phone.length() - 3));
		return null;
	}

	private Object verifyByMobile() {
		M me = me();
		M room = need("rooms", q("roomid"), "房间不存在");
		int type = qi("usertype");
		if (type < 1 || type > 3)
			throw fail("请选择身份");
		if (!roomPhone(room).equals(q("mobile")))
			throw fail("手机号验证失败");
		M main = mainOf(room.i("id"));
		if (type == 1 && main != null && main != me)
			throw fail("该房屋已有业主认证");
		me.with("roomid", room.i("id")).with("usertype", type).with("verify", type == 1 || main == null || main == me ? 1 : 0);
		return null;
	}

	private Object updateHouseByUser() {
		M me = mainOwner();
		M room = need("rooms", q("roomid"), "房间不存在");
		M main = mainOf(room.i("id"));
		if (main != null && main != me)
			throw fail("该房屋已有业主认证");
		for (M o : household(me))
			o.put("roomid", room.i("id"));
		me.put("roomid", room.i("id"));
		return null;
	}

	private Object getBuildingByVillage() {
		int v = qi("villageid");
		return list("rooms", r -> r.i("villageid") == v, r -> r.s("building")).stream().distinct().sorted(Comparator.comparing(Api::natural))
				.map(b -> new M().with("f_building", b + "栋")).collect(Collectors.toList());
	}

	private Object getRoomByBuilding() {
		int v = qi("villageid");
		String b = q("building").replaceAll("栋$", "");
		List<M> l = list("rooms", r -> r.i("villageid") == v && r.s("building").equals(b), r -> new M().with("f_roomid", r.i("id")).with("f_doorplate", r.s("doorplate")));
		l.sort(Comparator.comparing(r -> natural(r.s("f_doorplate"))));
		return l;
	}

	private static String natural(String s) {
		return String.format("%10s", s);
	}

	// ---------------------------------------------------------------- home

	private Object permit(String flag, String msg) {
		M me = verified();
		if (byId("villages", villageOf(me)).i(flag) != 1)
			throw fail(msg);
		return null;
	}

	/** The TenementFee web page: this month's property-fee bill of the user's house with a type=pay link. */
	synchronized String tenementFee(Map<String, String> params) {
		p = params;
		M me = opt();
		StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>物业缴费</title></head><body><h3>物业缴费</h3>");
		if (me == null)
			b.append("<p id=\"msg\">登录已失效，请重新登录</p>");
		else if (me.i("verify") != 1 || me.i("roomid") == 0 || me.i("usertype") == 4)
			b.append("<p id=\"msg\">您还未通过房屋认证，无法缴纳物业费</p>");
		else {
			M room = byId("rooms", me.get("roomid")), v = byId("villages", room.get("villageid"));
			String month = new SimpleDateFormat("yyyyMM").format(new Date());
			M bill = first("feebills", f -> f.i("roomid") == room.i("id") && f.s("f_month").equals(month));
			if (bill == null) {
				bill = new M().with("id", nextId("feebills")).with("billno", "WY" + month + String.format("%04d", room.i("id")))
						.with("roomid", room.i("id")).with("userid", me.i("id")).with("f_month", month).with("amount", v.s("f_fee")).with("state", 1);
				T("feebills").add(bill);
			}
			b.append("<p>").append(esc(v.s("f_villagename"))).append(' ').append(esc(room.s("building"))).append("栋")
					.append(esc(room.s("doorplate"))).append("室</p><p>账单月份：").append(month).append("</p><p>应缴金额：￥<span id=\"amount\">")
					.append(esc(bill.s("amount"))).append("</span></p><p>账单号：").append(bill.s("billno")).append("</p>");
			if (bill.i("state") == 1)
				b.append("<a id=\"pay\" href=\"").append(Backend.base()).append("/yishequ/api/TenementFee.html?type=pay&paynumber=")
						.append(bill.s("billno")).append("\">立即缴费</a>");
			else
				b.append("<p id=\"msg\">本月物业费已缴清</p>");
		}
		return b.append("</body></html>").toString();
	}

	/** Static pages: the agreements under /upload/ and the goods detail pages /goods/ID.html; null if none. */
	synchronized String page(String path) {
		String title, body;
		if (path.equals("/upload/activity_agreement.html")) {
			title = "活动免责条款";
			body = "<p>活动由居民自发组织，参与者应注意人身和财产安全。</p><p>报名即表示您已阅读并同意本条款。</p>";
		} else if (path.equals("/upload/user_agreement.html")) {
			title = "用户协议";
			body = "<p>欢迎使用壹社区。注册即表示您同意遵守社区公约，文明发言，保护他人隐私。</p>";
		} else if (path.matches("/goods/\\d+\\.html")) {
			M g = byId("goods", path.replaceAll("\\D", ""));
			if (g == null)
				return null;
			title = g.s("f_name");
			body = "<img src=\"" + Backend.base() + g.s("f_picurl").split("[|]")[0] + "\" width=\"100%\"/><p>" + esc(g.s("f_desc"))
					+ "</p><p>价格：￥" + esc(g.s("f_nprice")) + "/" + esc(g.s("f_unit")) + "</p>";
		} else
			return null;
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>"
				+ body + "</body></html>";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---------------------------------------------------------------- bbs

	private Object getIsay(boolean mine) {
		M me = mine ? me() : opt();
		int v = village(me);
		String type = q("type");
		return page(list("isays", s -> mine ? s.i("userid") == me.i("id") : s.i("villageid") == v && (type.isEmpty() || s.s("type").equals(type)),
				s -> isayRow(s, me), true));
	}

	private M isayRow(M s, M me) {
		M u = user(s.get("userid"));
		int id = s.i("id"), my = me == null ? 0 : me.i("id");
		return new M().with("id", id).with("userid", s.i("userid")).with("nickname", u.s("nickname")).with("avatar", u.get("avatar"))
				.with("usertype", u.i("usertype")).with("created", s.s("created")).with("type", s.i("type")).with("content", s.s("content"))
				.with("picurl", s.s("picurl")).with("contentnum", count("comments", c -> c.i("isayid") == id))
				.with("support", count("supports", x -> x.i("isayid") == id))
				.with("issupport", first("supports", x -> x.i("isayid") == id && x.i("userid") == my) != null ? "1" : "0")
				.with("isstore", stored(me, 3, id));
	}

	private Object getCommentIsay() {
		M s = need("isays", q("isayid"), "帖子不存在");
		return list("comments", c -> c.i("isayid") == s.i("id"), c -> {
			M u = user(c.get("userid"));
			return new M().with("id", c.i("id")).with("userid", c.i("userid")).with("avatar", u.get("avatar")).with("nickname", u.s("nickname"))
					.with("recordid", c.i("recordid")).with("record_nickname", c.i("recordid") == 0 ? "" : user(c.get("recordid")).s("nickname"))
					.with("created", c.s("created")).with("content", c.s("content"));
		});
	}

	private Object comment(M post, int recordid) {
		M me = me();
		if (q("content").isEmpty())
			throw fail("请输入评论内容");
		M c = new M().with("id", nextId("comments")).with("isayid", post.i("id")).with("userid", me.i("id")).with("recordid", recordid)
				.with("content", q("content")).with("created", now());
		T("comments").add(c);
		return c.i("id");
	}

	private Object supportSay() {
		M me = me();
		M s = need("isays", q("isayid"), "帖子不存在");
		T("supports").removeIf(x -> x.i("isayid") == s.i("id") && x.i("userid") == me.i("id"));
		if (q("support").equals("1"))
			T("supports").add(new M().with("isayid", s.i("id")).with("userid", me.i("id")));
		return new M().with("support", count("supports", x -> x.i("isayid") == s.i("id")));
	}

	private Object releaseIsay() {
		M me = me();
		int type = qi("type");
		if (type != -1 && byId("isaytypes", type) == null)
			throw fail("请选择帖子类型");
		if (q("content").isEmpty() && q("picurl").isEmpty())
			throw fail("请填写内容");
		M s = new M().with("id", nextId("isays")).with("villageid", villageOf(me) > 0 ? villageOf(me) : village(me)).with("userid", me.i("id"))
				.with("type", type).with("content", q("content")).with("picurl", q("picurl")).with("created", now());
		T("isays").add(s);
		return s.i("id");
	}

	private Object cancelIsay() {
		M me = me();
		M s = need("isays", q("isayid"), "帖子不存在");
		if (s.i("userid") != me.i("id"))
			throw fail("只能删除自己的帖子");
		int id = s.i("id");
		T("isays").remove(s);
		T("comments").removeIf(c -> c.i("isayid") == id);
		T("supports").removeIf(c -> c.i("isayid") == id);
		T("stores").removeIf(c -> c.i("storetype") == 3 && c.i("storeid") == id);
		return null;
	}

	private Object report() {
		M me = me();
		if (q("portname").isEmpty())
			throw fail("请选择举报原因");
		if (q("tablename").equals("1"))
			need("isays", q("port"), "帖子不存在");
		T("reports").add(new M().with("id", nextId("reports")).with("userid", me.i("id")).with("portname", q("portname"))
				.with("tablename", q("tablename")).with("port", qi("port")).with("created", now()));
		return null;
	}

	// ---------------------------------------------------------------- activities

	private M joinOf(M a, M me) {
		return me == null ? null : first("joins", j -> j.i("activityid") == a.i("id") && j.i("userid") == me.i("id"));
	}

	private int applynum(M a) {
		return list("joins", j -> j.i("activityid") == a.i("id"), j -> j.i("f_joinnum")).stream().mapToInt(Integer::intValue).sum();
	}

	private M actRow(M a, M me) {
		return new M().with("id", a.i("id")).with("userid", a.i("userid")).with("nickname", user(a.get("userid")).s("nickname"))
				.with("picurl", a.s("picurl")).with("activityname", a.s("activityname")).with("state", a.i("state"))
				.with("starttime", a.s("starttime")).with("endtime", a.s("endtime")).with("applytime", a.s("applytime"))
				.with("applynum", applynum(a)).with("upperlimit", a.i("upperlimit")).with("address", a.s("address"))
				.with("desc", a.s("desc")).with("mobile", a.s("mobile")).with("isLaunch", joinOf(a, me) != null ? 1 : 0);
	}

	private Object getJoinInfo() {
		M a = need("activities", q("activityid"), "活动不存在");
		return list("joins", j -> j.i("activityid") == a.i("id"), j -> new M().with("id", j.i("id")).with("userid", j.i("userid"))
				.with("f_avatar", user(j.get("userid")).get("avatar")).with("f_name", j.s("f_name")).with("f_mobile", j.s("f_mobile"))
				.with("f_content", j.s("f_content")).with("f_joinnum", j.i("f_joinnum")));
	}

	private Object joinActivity() {
		M me = me();
		M a = need("activities", q("activityid"), "活动不存在");
		if (a.i("state") != 1)
			throw fail("该活动当前不可报名");
		if (a.i("userid") == me.i("id"))
			throw fail("不能报名自己发起的活动");
		if (joinOf(a, me) != null)
			throw fail("您已报名该活动");
		if (now().compareTo(a.s("applytime")) > 0)
			throw fail("报名已截止");
		if (q("name").isEmpty())
			throw fail("请填写姓名");
		int n = q("joinnum").isEmpty() ? 1 : qi("joinnum");
		if (n < 1)
			throw fail("报名人数不正确");
		int limit = a.i("upperlimit");
		if (limit > 0 && applynum(a) + n > limit)
			throw fail("报名人数超过活动限制");
		T("joins").add(new M().with("id", nextId("joins")).with("activityid", a.i("id")).with("userid", me.i("id")).with("f_name", q("name"))
				.with("f_mobile", q("mobile")).with("f_content", q("content")).with("f_joinnum", n).with("created", now()));
		if (limit > 0 && applynum(a) >= limit)
			a.put("state", 2);
		return null;
	}

	private Object launchActivity() {
		M me = me();
		for (String k : new String[] { "activityname", "desc", "address", "starttime", "endtime", "applytime" })
			if (q(k).isEmpty())
				throw fail("请填写完整的活动信息");
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		f.setLenient(false);
		try {
			Date apply = f.parse(q("applytime")), start = f.parse(q("starttime")), end = f.parse(q("endtime"));
			if (apply.after(start) || start.after(end))
				throw fail("活动时间设置不正确");
		} catch (ParseException e) {
			throw fail("时间格式不正确");
		}
		M a;
		if (q("activityid").isEmpty()) {
			a = new M().with("id", nextId("activities")).with("villageid", villageOf(me) > 0 ? villageOf(me) : village(me))
					.with("userid", me.i("id")).with("state", 0).with("created", now());
			T("activities").add(a);
		} else {
			a = need("activities", q("activityid"), "活动不存在");
			if (a.i("userid") != me.i("id") || a.i("state") != 0)
				throw fail("该活动不能修改");
		}
		for (String k : new String[] { "activityname", "picurl", "desc", "mobile", "address", "starttime", "endtime", "applytime" })
			if (!k.equals("picurl") || !q(k).isEmpty() || a.get(k) == null)
				a.put(k, q(k));
		a.put("upperlimit", Math.max(0, qi("upperlimit")));
		return a.i("id");
	}

	private Object cancelActivity() {
		M me = me();
		M a = need("activities", q("activityid"), "活动不存在");
		if (a.i("userid") != me.i("id"))
			throw fail("只能取消自己发起的活动");
		if (q("result").isEmpty())
			throw fail("请填写取消原因");
		if (a.i("state") == 0 || a.i("state") == 10) {
			T("activities").remove(a);
			T("joins").removeIf(j -> j.i("activityid") == a.i("id"));
		} else
			a.with("state", 12).with("f_cancelreason", q("result"));
		return null;
	}

	// ---------------------------------------------------------------- shop

	private M goodsRow(M g) {
		return new M().with("id", g.i("id")).with("merchantid", g.i("merchantid")).with("f_name", g.s("f_name")).with("f_picurl", g.s("f_picurl"))
				.with("f_nprice", g.s("f_nprice")).with("f_oprice", g.s("f_oprice")).with("f_unit", g.s("f_unit")).with("f_paynum", g.i("f_paynum"))
				.with("f_hot", g.s("f_hot")).with("f_isservice", g.i("f_isservice")).with("f_created", g.s("f_created"));
	}

	/** Goods matching base plus the request's name/type/lower/upper filters, in the requested order. */
	private List<M> goods(Predicate<M> base) {
		String name = q("name"), type = q("type");
		BigDecimal lower = dec(q("lower")), upper = dec(q("upper"));
		List<M> l = list("goods", g -> base.test(g) && (name.isEmpty() || g.s("f_name").contains(name)) && (type.isEmpty() || g.s("typeid").equals(type))
				&& (lower == null || num(g.s("f_nprice")).compareTo(lower) >= 0) && (upper == null || num(g.s("f_nprice")).compareTo(upper) <= 0), g -> g);
		Comparator<M> price = Comparator.comparing(g -> num(g.s("f_nprice")));
		switch (q("order")) {
		case "2": l.sort(Comparator.comparing((M g) -> g.i("f_paynum")).reversed()); break;
		case "3": l.sort(price); break;
		case "4": l.sort(price.reversed()); break;
		case "10": l.sort(Comparator.comparing((M g) -> g.s("f_created")).reversed()); break;
		default: break;
		}
		return l.stream().map(this::goodsRow).collect(Collectors.toList());
	}

	private List<Integer> villageMerchants(int v) {
		return list("merchants", m -> m.i("villageid") == v, m -> m.i("id"));
	}

	private M merchantRow(M mer) {
		List<M> g = list("goods", x -> x.i("merchantid") == mer.i("id"), this::goodsRow);
		return new M().with("id", mer.i("id")).with("merchantid", mer.i("id")).with("merchantname", mer.s("f_name")).with("f_picurl", mer.s("f_picurl"))
				.with("goods", new ArrayList<>(g.subList(0, Math.min(6, g.size()))));
	}

	private Object getMerchantInfo() {
		M mer = need("merchants", q("merchantid"), "商家不存在");
		return new M().with("id", mer.i("id")).with("f_picurl", mer.s("f_picurl")).with("f_name", mer.s("f_name")).with("f_introduce", mer.s("f_introduce"))
				.with("f_address", mer.s("f_address")).with("f_telphone", mer.s("f_telphone")).with("f_isstore", stored(opt(), 1, mer.i("id")));
	}

	private Object getAllSpecialGoodList() {
		int v = qi("villageid") > 0 ? qi("villageid") : village(opt());
		List<Integer> ms = villageMerchants(v);
		Predicate<M> special = g -> ms.contains(g.i("merchantid")) && g.i("f_special") == 1;
		List<Integer> types = list("goods", special, g -> g.i("typeid"));
		return new M().with("goods", page(goods(special))).with("isstore", "0")
				.with("goodstype", list("goodstypes", r -> types.contains(r.i("id")), r -> new M().with("id", r.i("id")).with("f_typename", r.s("f_typename"))));
	}

	private Object getGoodsDetail() {
		M g = need("goods", q("goodsid"), "商品不存在");
		M mer = byId("merchants", g.get("merchantid"));
		M dto = goodsRow(g).with("f_expressfee", g.s("f_expressfee")).with("f_monthsell", g.i("f_monthsell")).with("f_merchantid", mer.i("id"))
				.with("f_htmlurl", "/goods/" + g.i("id") + ".html");
		return new M().with("dto", dto).with("isstore", stored(opt(), 2, g.i("id"))).with("mer", new M().with("id", mer.i("id"))
				.with("merchantname", mer.s("f_name")).with("address", mer.s("f_address")).with("f_notice", mer.s("f_notice")).with("telphone", mer.s("f_telphone")));
	}

	private Object getGoodsComment() {
		int id = need("goods", q("goodsid"), "商品不存在").i("id");
		List<M> l = list("goodscomments", c -> c.i("goodsid") == id, c -> {
			M u = user(c.get("userid"));
			return new M().with("avatar", u.get("avatar")).with("nickname", u.s("nickname")).with("content", c.s("content")).with("created", c.s("created"));
		}, true);
		return new M().with("commentnum", l.size()).with("list", page(l));
	}

	private String stored(M me, int type, int id) {
		return me != null && first("stores", s -> s.i("userid") == me.i("id") && s.i("storetype") == type && s.i("storeid") == id) != null ? "1" : "0";
	}

	private Object store() {
		M me = me();
		int type = qi("storetype"), id = qi("storeid");
		String table = type == 1 ? "merchants" : type == 2 ? "goods" : type == 3 ? "isays" : null;
		if (table == null)
			throw fail("收藏类型错误");
		need(table, id, "收藏对象不存在");
		if (stored(me, type, id).equals("1")) {
			T("stores").removeIf(s -> s.i("userid") == me.i("id") && s.i("storetype") == type && s.i("storeid") == id);
			return "0";
		}
		T("stores").add(new M().with("userid", me.i("id")).with("storetype", type).with("storeid", id));
		return "1";
	}

	private Object getStoreDeatil() {
		M me = me();
		int type = qi("type");
		if (type != 1 && type != 2)
			throw fail("收藏类型错误");
		return page(list("stores", s -> s.i("userid") == me.i("id") && s.i("storetype") == type,
				s -> type == 1 ? merchantRow(byId("merchants", s.get("storeid"))) : goodsRow(byId("goods", s.get("storeid"))), true));
	}

	// ---------------------------------------------------------------- cart / orders

	private Object addGoodsInShopcart() {
		M me = me();
		M g = need("goods", q("goodsid"), "商品不存在");
		if (g.i("f_isservice") != 0)
			throw fail("服务类商品不能加入购物车");
		M c = first("cart", x -> x.i("userid") == me.i("id") && x.i("goodsid") == g.i("id"));
		if (c != null)
			c.put("buynum", c.i("buynum") + 1);
		else
			T("cart").add(new M().with("id", nextId("cart")).with("userid", me.i("id")).with("goodsid", g.i("id")).with("buynum", 1));
		return null;
	}

	private M myCart(String id) {
		M me = me();
		M c = byId("cart", id);
		if (c == null || c.i("userid") != me.i("id"))
			throw fail("购物车商品不存在");
		return c;
	}

	private Object getShopcartList() {
		M me = me();
		Map<Integer, M> byMer = new LinkedHashMap<>();
		for (M c : list("cart", x -> x.i("userid") == me.i("id"), x -> x)) {
			M g = byId("goods", c.get("goodsid"));
			M mer = byId("merchants", g.get("merchantid"));
			M grp = byMer.computeIfAbsent(mer.i("id"), k -> new M().with("merchantid", k).with("merchantname", mer.s("f_name")).with("shop", new ArrayList<M>()));
			list(grp, "shop").add(new M().with("id", c.i("id")).with("f_goodsid", g.i("id")).with("f_goodsname", g.s("f_name"))
					.with("f_picurl", firstPic(g.s("f_picurl"))).with("f_nprice", g.s("f_nprice")).with("f_oprice", g.s("f_oprice"))
					.with("f_buynum", c.i("buynum")).with("f_isservice", g.i("f_isservice")));
		}
		return new ArrayList<>(byMer.values());
	}

	private M newOrder(M me, int merchantid, int state) {
		int id = nextId("orders");
		M o = new M().with("id", id).with("f_orderno", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", id))
				.with("payno", "").with("userid", me.i("id")).with("merchantid", merchantid).with("state", state).with("f_isservice", 0)
				.with("f_expressfee", "0").with("f_created", now()).with("items", new ArrayList<M>());
		for (String k : new String[] { "f_consignee", "f_consigneephone", "f_address", "f_invoicetitle", "f_sendtype", "f_sendtime", "f_message",
				"f_sendman", "f_sendmanphone", "f_paytime", "f_pushtime", "f_finishtime", "f_msgid" })
			o.put(k, "");
		T("orders").add(o);
		return o;
	}

	private Object banlanceShopcart() {
		M me = me();
		String[] gids = split(q("goodsid")), nums = split(q("buynum"));
		if (q("goodsid").isEmpty() || gids.length != nums.length)
			throw fail("请选择要结算的商品");
		T("orders").removeIf(o -> o.i("userid") == me.i("id") && o.i("state") == 0);
		Map<Integer, M> byMer = new LinkedHashMap<>();
		for (int k = 0; k < gids.length; k++) {
			M g = need("goods", gids[k], "商品不存在");
			int n = i(nums[k]);
			if (n < 1)
				throw fail("购买数量至少为1");
			M o = byMer.computeIfAbsent(g.i("merchantid"), m -> newOrder(me, m, 0));
			if (g.i("f_isservice") != 0)
				o.put("f_isservice", g.i("f_isservice"));
			list(o, "items").add(new M().with("goodsid", g.i("id")).with("f_buynum", n).with("f_price", g.s("f_nprice")));
		}
		List<M> r = new ArrayList<>();
		for (M o : byMer.values()) {
			String name = byId("merchants", o.get("merchantid")).s("f_name");
			r.add(new M().with("orderid", o.i("id")).with("merchntname", name).with("merchantname", name).with("goods", items(o))
					.with("sendtype", sendTypes(o.i("merchantid"))).with("sendtime", sendTime(o.i("merchantid"))));
		}
		return r;
	}

	private List<M> sendTypes(int merchantid) {
		return list("sendtypes", s -> s.i("merchantid") == merchantid, s -> new M().with("id", s.i("id")).with("f_content", s.s("f_content")).with("f_expressfee", s.s("f_expressfee")));
	}

	private M sendTime(int merchantid) {
		return new M().with("date", days()).with("time", list("sendtimes", s -> s.i("merchantid") == merchantid, s -> new M().with("f_starttime", s.s("f_starttime")).with("f_endtime", s.s("f_endtime"))));
	}

	/** Address, invoice, delivery and message of a confirmed order. */
	private void confirmOrder(M o, M addr, String invoice, String title, String sendtype, String sendtime, String message) {
		M st = first("sendtypes", s -> s.s("id").equals(sendtype) && s.i("merchantid") == o.i("merchantid"));
		o.with("state", 1).with("f_consignee", addr.s("f_consignee")).with("f_consigneephone", addr.s("f_phone")).with("f_address", addr.s("f_detailaddress"))
				.with("f_invoicetitle", invoice.equals("1") && !title.isEmpty() ? title : "不开发票").with("f_sendtype", st == null ? "" : st.s("f_content"))
				.with("f_expressfee", st == null ? "0" : st.s("f_expressfee")).with("f_sendtime", sendtime).with("f_message", message.trim()).with("f_created", now());
	}

	private Object submitNewOrderByUser() {
		M me = me();
		M addr = myAddress(q("memberaddress"));
		String[] ids = split(q("orderid"));
		List<M> orders = new ArrayList<>();
		for (String id : ids) {
			M o = byId("orders", id);
			if (o == null || o.i("userid") != me.i("id") || o.i("state") != 0)
				throw fail("订单已失效，请重新结算");
			orders.add(o);
		}
		if (q("orderid").isEmpty())
			throw fail("订单已失效，请重新结算");
		String payno = "P" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", orders.get(0).i("id"));
		String[] inv = split(q("invoice")), titles = split(q("invoicetitle")), msgs = split(q("message")), times = split(q("sendtime")), types = split(q("sendtype"));
		for (int k = 0; k < orders.size(); k++) {
			M o = orders.get(k);
			confirmOrder(o, addr, at(inv, k), at(titles, k), at(types, k), at(times, k), at(msgs, k));
			o.put("payno", payno);
			List<Integer> bought = list(o, "items").stream().map(it -> it.i("goodsid")).collect(Collectors.toList());
			T("cart").removeIf(c -> c.i("userid") == me.i("id") && bought.contains(c.i("goodsid")));
		}
		return payno;
	}

	private Object submitOrderByUser() {
		M me = me();
		M g = need("goods", q("goodsid"), "商品不存在");
		int n = q("buynum").isEmpty() ? 1 : qi("buynum");
		if (n < 1)
			throw fail("购买数量至少为1");
		M addr = myAddress(q("memberaddress"));
		M o = newOrder(me, g.i("merchantid"), 0).with("f_isservice", g.i("f_isservice"));
		list(o, "items").add(new M().with("goodsid", g.i("id")).with("f_buynum", n).with("f_price", g.s("f_nprice")));
		confirmOrder(o, addr, q("invoice"), q("invoicetitle"), q("sendtype"), q("sendtime"), q("message"));
		extra.put("orderno", o.s("f_orderno"));
		return new M().with("orderid", o.i("id"));
	}

	private Object orderSign(boolean wx) {
		M me = me();
		String no = q("orderid");
		BigDecimal total;
		String subject;
		if (q("paytype").equals("1")) {
			M bill = first("feebills", b -> b.s("billno").equals(no) && b.i("roomid") == me.i("roomid"));
			if (bill == null || bill.i("state") != 1)
				throw fail("账单不存在或已缴清");
			total = num(bill.s("amount"));
			subject = "物业费" + bill.s("f_month");
		} else {
			List<M> os = list("orders", o -> o.i("userid") == me.i("id") && o.i("state") != 0 && o.i("deleted") == 0
					&& (o.s("f_orderno").equals(no) || o.s("payno").equals(no) || o.s("id").equals(no)), o -> o);
			if (os.isEmpty() || os.stream().anyMatch(o -> o.i("state") != 1))
				throw fail("订单不存在或不是待付款状态");
			total = os.stream().map(this::total).reduce(BigDecimal.ZERO, BigDecimal::add);
			subject = "壹社区订单" + no;
		}
		// Unlike the payment services these strings imitate, the merchant and app ids here are
		// fixed values. The sign field is only the random nonce, uppercased in the mobile-wallet
		// variant, rather than a signature computed over the other parameters.
		String amount = money(total), nonce = UUID.randomUUID().toString().replace("-", "");
		if (wx)
			return new M().with("appid", "wx0000000000000000").with("partnerid", "1000000000").with("prepayid", "wx" + nonce)
					.with("package", "Sign=WXPay").with("noncestr", nonce).with("timestamp", "" + System.currentTimeMillis() / 1000)
					.with("sign", nonce.toUpperCase()).with("total_fee", amount);
		return "partner=\"2088000000000000\"&seller_id=\"pay@community-app.example\"&out_trade_no=\"" + no + "\"&subject=\"" + subject
				+ "\"&body=\"" + subject + "\"&total_fee=\"" + amount + "\"&notify_url=\"" + Backend.base()
				+ "/yishequ/api/notify.html\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"&sign=\""
				+ nonce + "\"&sign_type=\"RSA\"";
	}

	/** The payment service's notice (notify_url) that trade {@code no} (orderno, payno or id) is paid: its unpaid orders go to 2. */
	synchronized void paid(String no) {
		list("orders", o -> o.i("state") == 1 && (o.s("f_orderno").equals(no) || o.s("payno").equals(no) || o.s("id").equals(no)), o -> o)
				.forEach(o -> o.with("state", 2).with("f_paytime", now()));
	}

	/** The merchant's back office ships paid order {@code id} (2 to 3) with its delivery person. */
	synchronized void ship(String id, String sendman, String phone) {
		M o = byId("orders", id);
		if (o != null && o.i("state") == 2)
			o.with("state", 3).with("f_sendman", sendman).with("f_sendmanphone", phone).with("f_pushtime", now());
	}

	private boolean myListed(M o, M me) {
		return o.i("userid") == me.i("id") && o.i("state") != 0 && o.i("deleted") == 0;
	}

	private M myOrder() {
		M me = me();
		String id = q("orderid");
		M o = first("orders", x -> myListed(x, me) && (x.s("id").equals(id) || x.s("f_orderno").equals(id)));
		if (o == null)
			throw fail("订单不存在");
		return o;
	}

	private List<M> items(M o) {
		return list(o, "items").stream().map(it -> {
			M g = byId("goods", it.get("goodsid"));
			return new M().with("f_goodsid", g.i("id")).with("f_goodsname", g.s("f_name")).with("f_picurl", firstPic(g.s("f_picurl")))
					.with("f_price", it.s("f_price")).with("f_buynum", it.i("f_buynum"));
		}).collect(Collectors.toList());
	}

	private BigDecimal total(M o) {
		BigDecimal sum = num(o.s("f_expressfee"));
		for (M it : list(o, "items"))
			sum = sum.add(num(it.s("f_price")).multiply(BigDecimal.valueOf(it.i("f_buynum"))));
		return sum;
	}

	private M orderRow(M o) {
		M mer = byId("merchants", o.get("merchantid"));
		List<M> items = items(o);
		return new M().with("id", o.i("id")).with("f_orderno", o.s("f_orderno")).with("merchantid", mer.i("id")).with("merchantname", mer.s("f_name"))
				.with("state", o.i("state")).with("list", items).with("exprefee", money(num(o.s("f_expressfee")))).with("totalprice", money(total(o)))
				.with("f_phone", mer.s("f_telphone")).with("f_isservice", o.i("f_isservice")).with("f_created", o.s("f_created"));
	}

	private M flatOrderRow(M o) {
		M mer = byId("merchants", o.get("merchantid"));
		M r = new M().with("id", o.i("id")).with("f_merchantname", mer.s("f_name")).with("f_state", o.i("state")).with("f_expressfee", money(num(o.s("f_expressfee"))))
				.with("f_totalprice", money(total(o))).with("f_phone", mer.s("f_telphone")).with("f_isservice", o.i("f_isservice"));
		List<M> items = items(o);
		if (!items.isEmpty())
			r.putAll(items.get(0));
		return r;
	}

	private M orderMain(M o) {
		M mer = byId("merchants", o.get("merchantid"));
		M r = new M().with("id", o.i("id")).with("f_phone", mer.s("f_telphone")).with("f_isservice", o.i("f_isservice"))
				.with("f_merchantname", mer.s("f_name")).with("merchantid", mer.i("id")).with("f_state", o.i("state")).with("state", o.i("state"))
				.with("f_totalprice", money(total(o))).with("f_expressfee", money(num(o.s("f_expressfee"))));
		for (String k : new String[] { "f_consignee", "f_consigneephone", "f_address", "f_invoicetitle", "f_sendtype", "f_sendtime", "f_message",
				"f_sendman", "f_sendmanphone", "f_orderno", "f_created", "f_paytime", "f_pushtime", "f_finishtime", "f_msgid" })
			r.put(k, o.s(k));
		return r;
	}

	private Object move(int from, int to, String msg, String reasonKey) {
		M o = myOrder();
		if (o.i("state") != from)
			throw fail(msg);
		o.put("state", to);
		if (reasonKey != null)
			o.put(reasonKey, q("result"));
		return null;
	}

	private Object confirmOrder() {
		M o = myOrder();
		if (o.i("state") != 3)
			throw fail("只有待收货的订单可以确认收货");
		o.with("state", o.i("f_isservice") == 2 ? 100 : 4).with("f_finishtime", now());
		for (M it : list(o, "items")) {
			M g = byId("goods", it.get("goodsid"));
			g.put("f_paynum", g.i("f_paynum") + it.i("f_buynum"));
		}
		return null;
	}

	private Object commentOrder() {
		M o = myOrder();
		if (o.i("state") != 4)
			throw fail("只有待评价的订单可以评价");
		String content = q("content").isEmpty() ? "此用户没有填写评价。" : q("content");
		for (M it : list(o, "items"))
			T("goodscomments").add(new M().with("id", nextId("goodscomments")).with("goodsid", it.i("goodsid")).with("userid", o.i("userid"))
					.with("content", content).with("created", now()));
		o.put("state", 100);
		return null;
	}

	// ---------------------------------------------------------------- my

	private Object myMain() {
		String uid = p.containsKey("userid") ? q("userid") : q("id");
		M me = uid.isEmpty() || uid.equals("-10") ? null : me();
		int id = me == null ? -1 : me.i("id");
		M r = new M().with("goodsnum", count("stores", s -> s.i("userid") == id && s.i("storetype") == 2))
				.with("merchantnum", count("stores", s -> s.i("userid") == id && s.i("storetype") == 1))
				.with("isaynum", count("isays", s -> s.i("userid") == id));
		String[] keys = { "topay", "tosendgood", "toreceive", "tocommon" };
		for (int k = 0; k < 4; k++) {
			int state = k + 1;
			r.put(keys[k], count("orders", o -> o.i("userid") == id && o.i("deleted") == 0 && o.i("state") == state));
		}
		return r;
	}

	private List<M> addresses(M me) {
		List<M> l = list("addresses", a -> a.i("userid") == me.i("id"), a -> a);
		l.sort(Comparator.comparing((M a) -> -a.i("f_default")));
		return l;
	}

	private M myAddress(String id) {
		M me = me();
		M a = byId("addresses", id);
		if (a == null || a.i("userid") != me.i("id"))
			throw fail("请选择收货地址");
		return a;
	}

	private M fillAddress(M a) {
		if (q("consignee").isEmpty() || q("phone").isEmpty() || q("address").isEmpty())
			throw fail("请填写完整的收货信息");
		return a.with("f_consignee", q("consignee")).with("f_phone", q("phone")).with("f_detailaddress", q("address"));
	}

	private Object delMemberAddress() {
		M a = myAddress(q("addressid"));
		T("addresses").remove(a);
		List<M> rest = addresses(me());
		if (a.i("f_default") == 1 && !rest.isEmpty())
			rest.get(0).put("f_default", 1);
		return null;
	}

	/** Creates a repair or complaint (status 1) for a verified user whose village has the service. */
	private Object newCase(String table, String types, String stateKey, String emptyMsg, String flag, String closedMsg) {
		M me = verified();
		if (byId(types, qi("type")) == null)
			throw fail("请选择类型");
		if (q("content").isEmpty())
			throw fail(emptyMsg);
		if (byId("villages", villageOf(me)).i(flag) != 1)
			throw fail(closedMsg);
		M c = new M().with("id", nextId(table)).with("userid", me.i("id")).with("villageid", villageOf(me)).with("f_type", qi("type"))
				.with("f_content", q("content")).with("f_picurl", q("picurl")).with(stateKey, 1).with("f_reply", "").with("f_evaluation", "")
				.with("f_created", now());
		if (table.equals("repairs")) {
			if (q("time").isEmpty())
				throw fail("请选择预约时间");
			c.with("f_time", q("time")).with("f_material", qi("state"));
		}
		T(table).add(c);
		return c.i("id");
	}

	private Object caseList(String table, String stateKey) {
		M me = me();
		int state = qi("state");
		return page(list(table, c -> c.i("userid") == me.i("id") && (state == 0 || c.i(stateKey) == state), c -> new M().with("id", c.i("id"))
				.with(stateKey, c.i(stateKey)).with("f_picurl", c.s("f_picurl")).with("f_created", c.s("f_created")).with("f_content", c.s("f_content"))
				.with("f_type", c.i("f_type")), true));
	}

	private M myCase(String table, String param, String what) {
		M me = me();
		M c = byId(table, q(param));
		if (c == null || c.i("userid") != me.i("id"))
			throw fail(what + "不存在");
		return c;
	}

	private Object caseDetail(M c, String stateKey) {
		List<M> replies = new ArrayList<>();
		if (!c.s("f_reply").isEmpty())
			replies.add(new M().with("f_content", c.s("f_reply")));
		extra.put("data2", replies);
		return new M().with("id", c.i("id")).with("f_type", c.i("f_type")).with("f_content", c.s("f_content")).with("f_picurl", c.s("f_picurl"))
				.with("f_message", c.get("f_time") != null ? "预约时间：" + c.s("f_time") : c.s("f_created")).with(stateKey, c.i(stateKey))
				.with("f_created", c.s("f_created")).with("f_evaluation", c.s("f_evaluation"));
	}

	private Object caseComment(M c, String stateKey) {
		if (c.i(stateKey) != 3)
			throw fail("当前状态不能评价");
		c.with(stateKey, 4).with("f_evaluation", q("content"));
		return null;
	}

	private Object caseDelete(String table, String param, String what, String stateKey) {
		M c = myCase(table, param, what);
		if (c.i(stateKey) != 4)
			throw fail("已评价的" + what + "才能删除");
		T(table).remove(c);
		return null;
	}

	private Object getOpinionByUser() {
		M me = me();
		List<M> l = page(list("opinions", o -> o.i("userid") == me.i("id"), o -> new M().with("id", o.i("id")).with("f_content", o.s("f_content"))
				.with("f_created", o.s("f_created")).with("f_type", o.i("f_type")).with("merchantid", o.get("merchantid")), true));
		Collections.reverse(l);
		return l;
	}

	private Object sendOpinionByUser() {
		M me = me();
		if (q("content").isEmpty())
			throw fail("请填写您的宝贵意见");
		M o = new M().with("id", nextId("opinions")).with("userid", me.i("id")).with("f_type", 0).with("f_content", q("content"))
				.with("merchantid", null).with("f_created", now());
		T("opinions").add(o);
		return o.i("id");
	}

	private Object healthAdviser() {
		M me = member();
		if (q("content").isEmpty() && q("picurl").isEmpty())
			throw fail("请填写健康资料或上传图片");
		T("healthadvice").add(new M().with("id", nextId("healthadvice")).with("userid", me.i("id")).with("f_content", q("content"))
				.with("f_picurl", q("picurl")).with("f_created", now()));
		return null;
	}

	private M member() {
		M me = me();
		if (me.i("member") == 2)
			throw fail("您的会员已被冻结");
		if (me.i("member") != 1)
			throw fail("您还不是健康会员");
		return me;
	}

	private Object healthListByUser() {
		M me = member();
		return new M().with("expiredtime", me.s("expiredtime")).with("userservices", list("userservices", s -> s.i("userid") == me.i("id"), s -> {
			M h = byId("healthservices", s.get("f_serviceid"));
			return new M().with("f_serviceid", h.i("id")).with("servicename", h.s("servicename")).with("unit", h.s("unit"))
					.with("f_remain", "" + s.i("f_remain")).with("delFlag", s.i("f_remain") == 0 ? "1" : "0");
		}));
	}

	private Object appiontMent() {
		M me = member();
		M s = first("userservices", x -> x.i("userid") == me.i("id") && x.s("f_serviceid").equals(q("f_target")));
		if (s == null)
			throw fail("您的套餐不包含该服务");
		if (s.i("f_remain") == 0)
			throw fail("该服务次数已用完");
		if (s.i("f_remain") > 0)
			s.put("f_remain", s.i("f_remain") - 1);
		T("appointments").add(new M().with("id", nextId("appointments")).with("userid", me.i("id")).with("f_serviceid", s.i("f_serviceid")).with("created", now()));
		return null;
	}

	// ---------------------------------------------------------------- messages

	private M messageRow(M m) {
		return new M().with("id", m.i("id")).with("f_type", m.i("f_type")).with("f_receive", m.i("f_receive")).with("f_title", m.s("f_title"))
				.with("f_created", m.s("f_created")).with("f_content", m.s("f_content")).with("f_source", m.s("f_source"))
				.with("f_dtype", m.i("f_dtype")).with("f_targetid", m.s("f_targetid"));
	}

	/** The user's messages passing filter, newest first. */
	private List<M> messages(M me, Predicate<M> filter) {
		List<M> l = list("messages", m -> m.i("userid") == me.i("id") && filter.test(m), m -> m, true);
		l.sort(Comparator.comparing((M m) -> m.s("f_created")).reversed());
		return l;
	}

	private M myMessage(String id) {
		M me = me();
		M m = byId("messages", id);
		if (m == null || m.i("userid") != me.i("id"))
			throw fail("消息不存在");
		return m;
	}

	private Object getHoleMessageNum() {
		M me = me();
		List<M> unread = messages(me, m -> m.i("f_receive") == 0);
		return new M().with("num", unread.size()).with("message", unread.isEmpty() ? "" : unread.get(0).s("f_title"));
	}

	private Object getMessageTypeDetail() {
		M me = me();
		return page(list("messagetypes", t -> true, t -> {
			List<M> l = messages(me, m -> m.i("f_type") == t.i("f_type"));
			return new M().with("f_type", t.i("f_type")).with("title", t.s("title")).with("f_picurl", t.s("f_picurl"))
					.with("f_content", l.isEmpty() ? "暂无消息" : l.get(0).s("f_content")).with("f_created", l.isEmpty() ? "" : l.get(0).s("f_created"))
					.with("num", (int) l.stream().filter(m -> m.i("f_receive") == 0).count());
		}));
	}

	// ---------------------------------------------------------------- helpers

	private List<M> T(String table) {
		return t.computeIfAbsent(table, k -> new ArrayList<>());
	}

	@SuppressWarnings("unchecked")
	private static List<M> list(M row, String key) {
		return (List<M>) row.get(key);
	}

	private <R> List<R> list(String table, Predicate<M> filter, java.util.function.Function<M, R> map) {
		return list(table, filter, map, false);
	}

	/** Rows of a table that pass filter, mapped; newest (highest id) first if desc. */
	private <R> List<R> list(String table, Predicate<M> filter, java.util.function.Function<M, R> map, boolean desc) {
		List<M> rows = new ArrayList<>(T(table));
		if (desc)
			Collections.reverse(rows);
		return rows.stream().filter(filter).map(map).collect(Collectors.toList());
	}

	private M first(String table, Predicate<M> filter) {
		return T(table).stream().filter(filter).findFirst().orElse(null);
	}

	private int count(String table, Predicate<M> filter) {
		return (int) T(table).stream().filter(filter).count();
	}

	private M byId(String table, Object id) {
		int n = i(id);
		return n == 0 ? null : first(table, r -> r.i("id") == n);
	}

	private M need(String table, Object id, String msg) {
		M r = byId(table, id);
		if (r == null)
			throw fail(msg);
		return r;
	}

	private int nextId(String table) {
		return T(table).stream().mapToInt(r -> r.i("id")).max().orElse(0) + 1;
	}

	/** A user row, or an empty one for a missing id. */
	private M user(Object id) {
		M u = byId("users", id);
		return u == null ? new M() : u;
	}

	private M userByMobile(String mobile) {
		return mobile.isEmpty() ? null : first("users", u -> u.s("mobile").equals(mobile));
	}

	private int villageOf(M u) {
		M room = u == null ? null : byId("rooms", u.get("roomid"));
		return room == null ? 0 : room.i("villageid");
	}

	/** The selected village (param village), else the user's own, else the first one. */
	private int village(M u) {
		if (byId("villages", qi("village")) != null)
			return qi("village");
		if (villageOf(u) > 0)
			return villageOf(u);
		return T("villages").isEmpty() ? 0 : T("villages").get(0).i("id");
	}

	/** The logged-in user of this request: errorCode 2 for the tourist (-10), 1 for a missing or stale session. */
	private M me() {
		String id = p.containsKey("userid") ? q("userid") : q("id");
		if (id.equals("-10"))
			throw new Fail("2", "游客不能使用该功能，请先登录");
		M u = byId("users", id);
		if (u == null || !q("token").equals(sessions.get(u.i("id"))))
			throw new Fail("1", "登录已失效，请重新登录");
		return u;
	}

	private M opt() {
		try {
			return me();
		} catch (Fail f) {
			return null;
		}
	}

	private M verified() {
		M me = me();
		if (me.i("verify") != 1 || me.i("usertype") == 4 || villageOf(me) == 0)
			throw fail("您还未通过房屋认证");
		return me;
	}

	private M mainOwner() {
		M me = me();
		if (me.i("usertype") != 1 || me.i("verify") != 1)
			throw fail("只有已认证的业主可以操作");
		return me;
	}

	private String q(String k) {
		String v = p.get(k);
		return v == null || v.equals("null") ? "" : v.trim();
	}

	private int qi(String k) {
		return i(q(k));
	}

	/** The requested page (params rows, page; 1-based) of a list; the whole list without rows. */
	private <R> List<R> page(List<R> l) {
		int rows = qi("rows"), page = Math.max(1, qi("page"));
		if (rows <= 0)
			return l;
		int from = Math.min(l.size(), (page - 1) * rows);
		return new ArrayList<>(l.subList(from, Math.min(l.size(), from + rows)));
	}

	private static List<Integer> ids(String csv) {
		return Arrays.stream(split(csv)).map(Api::i).filter(n -> n != 0).collect(Collectors.toList());
	}

	private static String[] split(String csv) {
		return csv.isEmpty() ? new String[0] : csv.split(",", -1);
	}

	private static String at(String[] a, int k) {
		return k < a.length && !a[k].equals("null") ? a[k] : "";
	}

	private static List<String> days() {
		List<String> l = new ArrayList<>();
		Calendar c = Calendar.getInstance();
		for (int k = 0; k < 3; k++, c.add(Calendar.DATE, 1))
			l.add(new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()));
		return l;
	}

	private static String firstPic(String s) {
		return s.split("[|]")[0];
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static Fail fail(String msg) {
		return new Fail("-1", msg);
	}

	static int i(Object o) {
		if (o instanceof Number)
			return ((Number) o).intValue();
		try {
			return o == null ? 0 : Integer.parseInt(o.toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String s(Object o) {
		return o == null ? "" : o.toString();
	}

	private static String or(String s, String def) {
		return s.isEmpty() ? def : s;
	}

	private static BigDecimal dec(String s) {
		try {
			return new BigDecimal(s.trim());
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static BigDecimal num(String s) {
		BigDecimal d = dec(s);
		return d == null ? BigDecimal.ZERO : d;
	}

	private static String money(BigDecimal d) {
		return (d == null ? BigDecimal.ZERO : d).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}
}
