// Replacement of the app's backend, for local runs and tests: the payment/lock gateway (fee quote, pay result,
// auto-pay, cloud lock), orders of charge/save, balance top-up and payment, coupons and month cards.
package backend;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import backend.ParkingServer.Endpoint;
import backend.ParkingServer.Req;

import static backend.ParkingServer.SIGN_KEY;
import static backend.ParkingServer.data;
import static backend.ParkingServer.fail;
import static backend.ParkingServer.ok;
import static backend.ParkingServer.route;

class PayApi {

	static final String APP = "/ydtu/app/";
	static final String GATEWAY = "/ydtu/gateway/";

	static void register() {
		// ---- gateway: replies {"result":"SUCCESS",...,"sign":...} or {"result":"FAIL","msg":...}
		route(GATEWAY + "fee.htm", new Endpoint() {
			public Object handle(Req r) {
				String plate = r.str("carPlate");
				if (plate.isEmpty()) {
					return gatewayFail("无停车记录信息");
				}
				if (!signed(r, "carPlate=" + plate)) {
					return gatewayFail("签名错误");
				}
				Data.Session s = data.sessionOf(plate);
				if (s == null) {
					return gatewayFail("无停车记录信息");
				}
				Data.Park p = data.park(s.parkId);
				double amount = data.validCard(plate, p.id) != null ? 0 : Data.fee(p, s.inTime, System.currentTimeMillis());
				// one fee order per session, the same on every call until it is paid
				Data.Quote q = null;
				for (Data.Quote x : data.quotes) {
					if (x.sessionId == s.id && !x.paid) {
						q = x;
					}
				}
				if (q == null) {
					q = new Data.Quote();
					q.orderId = data.newOrderId();
					q.carPlate = plate;
					q.sessionId = s.id;
					data.quotes.add(q);
				}
				q.amount = amount;
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("result", "SUCCESS");
				m.put("amount", String.valueOf(amount));
				m.put("orderId", q.orderId);
				m.put("carPlate", plate);
				m.put("inTime", Data.time(s.inTime));
				m.put("sign", Data.sign("amount=" + m.get("amount") + "&orderId=" + q.orderId + "&result=SUCCESS&key=" + SIGN_KEY));
				return m;
			}
		});
		route(GATEWAY + "payResult.htm", new Endpoint() {
			public Object handle(Req r) {
				if (!signed(r, "code=" + r.str("code") + "&orderId=" + r.str("orderId") + "&payType=" + r.str("payType"))) {
					return gatewayFail("签名错误");
				}
				Data.Quote q = data.quote(r.str("orderId"));
				if (q == null) {
					return gatewayFail("订单不存在");
				}
				if ("SUCCESS".equals(r.str("code")) && !q.paid) {
					q.paid = true;
					Data.Session s = data.sessionOf(q.carPlate);
					if (s != null && s.id == q.sessionId) {
						double paid = q.amount;
						int payer = 0;
						Data.Order o = latestUnpaid(-1, "4", q.carPlate);
						if (o != null) {
							o.paid = true;
							paid = o.amount;
							payer = o.memberId;
						}
						data.settle(s, paid, paid > 0 ? "2" : "1", q.orderId, payer);
					}
				}
				return gatewayOk();
			}
		});
		route(GATEWAY + "payAuto.htm", new Endpoint() {
			public Object handle(Req r) {
				if (!signed(r, "id=" + r.str("id") + "&payAuto=" + r.str("payAuto"))) {
					return gatewayFail("签名错误");
				}
				Data.Car c = data.car(r.integer("id"));
				if (c == null) {
					return gatewayFail("车辆不存在");
				}
				if (!"1".equals(r.str("payAuto")) && !"2".equals(r.str("payAuto"))) {
					return gatewayFail("参数错误");
				}
				c.payAuto = r.str("payAuto");
				return gatewayOk();
			}
		});
		route(GATEWAY + "lock.htm", new Endpoint() {
			public Object handle(Req r) {
				Data.Car c = data.carByPlate(r.str("carPlate"));
				if (!r.params.containsKey("lockType")) {
					// lock state, asked through the app's API
					if (c == null || (r.params.containsKey("memberId") && c.memberId != r.integer("memberId"))) {
						return fail("未找到该车辆");
					}
					return ok(c.status, "status", c.status, "carPlate", c.carPlate);
				}
				if (!signed(r, "carPlate=" + r.str("carPlate") + "&lockType=" + r.str("lockType"))) {
					return gatewayFail("签名错误");
				}
				if (c == null) {
					return gatewayFail("未找到该车辆");
				}
				if (!"1".equals(r.str("lockType")) && !"2".equals(r.str("lockType"))) {
					return gatewayFail("参数错误");
				}
				c.status = r.str("lockType");
				return gatewayOk();
			}
		});

		// ---- orders (xUtils callers on several host names): {"result":"SUCCESS","data":{"orderId":...}}
		route(APP + "charge/save.htm", new Endpoint() {
			public Object handle(Req r) {
				Data.Member m = data.member(r.integer("memberId"));
				double amount = r.dbl("amount");
				if (m == null) {
					return orderFail("用户不存在");
				}
				// a coupon worth more than the fee leaves a negative amount: nothing is taken then
				if (Double.isNaN(amount) || amount < 0 && !"3".equals(r.str("type"))) {
					return orderFail("金额不正确");
				}
				Data.Order o = new Data.Order();
				o.orderId = data.newOrderId();
				o.memberId = m.id;
				o.amount = amount;
				o.payType = r.str("payType");
				o.type = r.str("type");
				o.carPlate = r.str("carPlate");
				o.parkId = r.str("parkId");
				o.couponId = r.str("couponId");
				o.num = r.str("num");
				if ("4".equals(o.payType) && ("10".equals(o.type) || "3".equals(o.type))) {
					// paid at once: by balance, or wholly by a coupon
					Data.Session s = data.sessionOf(o.carPlate);
					if (s == null) {
						return orderFail("该车辆当前没有停车记录");
					}
					Data.Coupon c = null;
					if (!o.couponId.isEmpty()) {
						c = data.coupon(r.integer("couponId"));
						if (c == null || c.memberId != m.id || c.status != 0) {
							return orderFail("优惠券不可用");
						}
					} else if ("3".equals(o.type)) {
						return orderFail("请选择优惠券");
					}
					if ("10".equals(o.type)) {
						if (m.balance < amount) {
							return orderFail("余额不足，请换其他方式支付");
						}
						m.balance = Math.round((m.balance - amount) * 100) / 100.0;
					}
					if (c != null) {
						c.status = 1;
						c.orderId = o.orderId;
					}
					for (Data.Quote q : data.quotes) {
						if (q.sessionId == s.id) {
							q.paid = true;
						}
					}
					o.paid = true;
					data.settle(s, "10".equals(o.type) ? amount : 0, "10".equals(o.type) && amount > 0 ? "2" : "1", o.orderId, m.id);
				}
				data.orders.add(o);
				Map<String, Object> d = new LinkedHashMap<String, Object>();
				d.put("orderId", o.orderId);
				d.put("amount", String.valueOf(amount));
				d.put("balance", Data.money(m.balance));
				Map<String, Object> reply = new LinkedHashMap<String, Object>();
				reply.put("result", "SUCCESS");
				reply.put("data", d);
				return reply;
			}
		});
		route(APP + "charge/recharge.htm", new Endpoint() {
			public Object handle(Req r) {
				Data.Member m = data.member(r.integer("tMemberId"));
				if (m == null) {
					return fail("用户不存在");
				}
				if (!"1".equals(r.str("result"))) {
					return fail("支付未成功");
				}
				String orderId = r.str("orderId");
				if (data.paidNotices.contains(orderId)) {
					return fail("该订单已处理");
				}
				double amount = r.dbl("amount");
				Data.Order o = data.order(orderId);
				if (o == null) {
					o = latestUnpaid(m.id, "2", null);
					if (o != null && Math.abs(o.amount - amount) > 0.001) {
						o = null;
					}
				}
				if (o != null) {
					if (o.paid) {
						return fail("该订单已处理");
					}
					o.paid = true;
					amount = o.amount;
				}
				if (Double.isNaN(amount) || amount <= 0) {
					return fail("充值金额不正确");
				}
				if (!orderId.isEmpty()) {
					data.paidNotices.add(orderId);
				}
				m.balance = Math.round((m.balance + amount) * 100) / 100.0;
				return ok("充值成功", "balance1", Data.money(m.balance));
			}
		});

		// ---- coupons
		route(APP + "coupon/count.htm", new Endpoint() {
			public Object handle(Req r) {
				return ok(String.valueOf(usable(r.integer("memberId")).size()));
			}
		});
		route(APP + "coupon/list.htm", new Endpoint() {
			public Object handle(Req r) {
				List<Object> rows = new ArrayList<Object>();
				for (Data.Coupon c : ParkApi.page(usable(r.integer("memberId")), r)) {
					Map<String, Object> m = new LinkedHashMap<String, Object>();
					m.put("id", c.id);
					m.put("memberId", c.memberId);
					m.put("amount", c.amount);
					m.put("endTime", c.endTime);
					m.put("status", c.status);
					rows.add(m);
				}
				return ok(rows);
			}
		});
		route(APP + "coupon/use.htm", new Endpoint() {
			public Object handle(Req r) {
				Data.Coupon c = data.coupon(r.integer("id"));
				if (c == null || c.memberId != r.integer("tMemberId")) {
					return fail("优惠券不存在");
				}
				if (c.status != 0) {
					return fail("优惠券已使用");
				}
				if (c.endTime.compareTo(Data.date(System.currentTimeMillis())) < 0) {
					return fail("优惠券已过期");
				}
				c.status = 1;
				c.orderId = r.str("orderId");
				return ok("优惠券已使用");
			}
		});

		// ---- month cards
		route(APP + "monthCard/list.htm", new Endpoint() {
			public Object handle(Req r) {
				List<Data.MonthCard> mine = new ArrayList<Data.MonthCard>();
				for (Data.MonthCard c : data.monthCards) {
					if (c.memberId == r.integer("memberId")) {
						mine.add(c);
					}
				}
				List<Object> rows = new ArrayList<Object>();
				for (Data.MonthCard c : ParkApi.page(mine, r)) {
					rows.add(card(c));
				}
				return ok(rows);
			}
		});
		route(APP + "monthCard/pay.htm", new Endpoint() {
			public Object handle(Req r) {
				Data.MonthCard card = null;
				for (Data.MonthCard c : data.monthCards) {
					if (String.valueOf(c.id).equals(r.str("id"))) {
						card = c;
					}
				}
				if (card == null || card.memberId != r.integer("tMemberId")) {
					return fail("月卡不存在");
				}
				if (!"1".equals(r.str("result"))) {
					return fail("支付未成功");
				}
				String orderId = r.str("orderId");
				if (data.paidNotices.contains(orderId)) {
					return fail("该订单已处理");
				}
				double amount = r.dbl("amount");
				long months = Double.isNaN(amount) ? 0 : Math.round(amount / card.monthFee);
				if (months < 1 || months > 12 || Math.abs(months * card.monthFee - amount) > 0.01) {
					return fail("缴费金额不正确");
				}
				Data.Order o = latestUnpaid(card.memberId, "1", card.carPlate);
				if (o != null && Math.abs(o.amount - amount) < 0.001) {
					o.paid = true;
				}
				if (!orderId.isEmpty()) {
					data.paidNotices.add(orderId);
				}
				// renewal runs from the card's end date, or from today when the card has lapsed
				String today = Data.date(System.currentTimeMillis());
				String from = card.endDate.compareTo(today) < 0 ? today : card.endDate;
				Calendar cal = Calendar.getInstance();
				try {
					cal.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(from));
				} catch (ParseException e) {
					return fail("月卡日期错误");
				}
				cal.add(Calendar.MONTH, (int) months);
				card.endDate = Data.date(cal.getTimeInMillis());
				return ok(card(card));
			}
		});
	}

	static Map<String, Object> card(Data.MonthCard c) {
		Data.Park p = data.park(c.parkId);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", String.valueOf(c.id));
		m.put("parkId", String.valueOf(c.parkId));
		m.put("parkName", p == null ? "" : p.parkName);
		m.put("carPlate", c.carPlate);
		m.put("endDate", c.endDate);
		m.put("monthFee", c.monthFee);
		return m;
	}

	static List<Data.Coupon> usable(int memberId) {
		String today = Data.date(System.currentTimeMillis());
		List<Data.Coupon> list = new ArrayList<Data.Coupon>();
		for (Data.Coupon c : data.coupons) {
			if (c.memberId == memberId && c.status == 0 && c.endTime.compareTo(today) >= 0) {
				list.add(c);
			}
		}
		return list;
	}

	/** The newest unpaid order of a kind (memberId -1: any member; plate null: any plate). */
	static Data.Order latestUnpaid(int memberId, String payType, String plate) {
		for (int i = data.orders.size() - 1; i >= 0; i--) {
			Data.Order o = data.orders.get(i);
			if (!o.paid && payType.equals(o.payType) && (memberId < 0 || o.memberId == memberId)
					&& (plate == null || plate.equals(o.carPlate))) {
				return o;
			}
		}
		return null;
	}

	static boolean signed(Req r, String text) {
		return Data.sign(text + "&key=" + SIGN_KEY).equals(r.str("sign"));
	}

	static Map<String, Object> gatewayOk() {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("result", "SUCCESS");
		m.put("sign", Data.sign("result=SUCCESS&key=" + SIGN_KEY));
		return m;
	}

	static Map<String, Object> gatewayFail(String text) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("result", "FAIL");
		m.put("msg", text);
		m.put("sign", Data.sign("result=FAIL&key=" + SIGN_KEY));
		return m;
	}

	static Map<String, Object> orderFail(String text) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("result", "FAIL");
		m.put("msg", text);
		return m;
	}
}
