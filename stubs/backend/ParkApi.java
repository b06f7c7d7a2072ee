// Replacement of the app's backend, for local runs and tests: parks (nearby, search, detail, favourites, requests
// for new parks, WeChat pay account), parking sessions by plate, parking records and the weather service.
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.ParkingServer.Endpoint;
import backend.ParkingServer.Req;

import static backend.ParkingServer.data;
import static backend.ParkingServer.fail;
import static backend.ParkingServer.ok;
import static backend.ParkingServer.route;

class ParkApi {

	static final String APP = "/ydtu/app/";
	/** Parks farther than this from the caller are not "nearby". */
	static final double NEARBY_KM = 50;

	static void register() {
		route(APP + "park/nearby.htm", new Endpoint() {
			public Object handle(Req r) {
				final double x = r.dbl("position_X"), y = r.dbl("position_Y");
				if (Double.isNaN(x) || Double.isNaN(y)) {
					return fail("缺少位置信息");
				}
				List<Data.Park> near = new ArrayList<Data.Park>();
				for (Data.Park p : data.parks) {
					if (Data.distance(x, y, p.positionX, p.positionY) <= NEARBY_KM) {
						near.add(p);
					}
				}
				List<Object> rows = new ArrayList<Object>();
				for (Data.Park p : page(byDistance(near, x, y), r)) {
					rows.add(park(p, x, y));
				}
				if (rows.isEmpty()) {
					// no "msg": the callers read a null message as "no data"
					Map<String, Object> none = new LinkedHashMap<String, Object>();
					none.put("success", false);
					return none;
				}
				Map<String, Object> reply = new LinkedHashMap<String, Object>();
				reply.put("success", true);
				reply.put("reslist", rows);
				return reply;
			}
		});
		route(APP + "park/search.htm", new Endpoint() {
			public Object handle(Req r) {
				String words = r.str("words");
				double x = r.dbl("lon"), y = r.dbl("lat");
				List<Data.Park> hits = new ArrayList<Data.Park>();
				if (!words.isEmpty()) {
					for (Data.Park p : data.parks) {
						if (p.parkName.contains(words) || p.address.contains(words)) {
							hits.add(p);
						}
					}
				}
				if (!Double.isNaN(x) && !Double.isNaN(y)) {
					hits = byDistance(hits, x, y);
				}
				List<Object> rows = new ArrayList<Object>();
				for (Data.Park p : page(hits, r)) {
					rows.add(park(p, x, y));
				}
				return ok(rows);
			}
		});
		route(APP + "park/detail.htm", new Endpoint() {
			public Object handle(Req r) {
				Data.Park p = data.park(r.integer("id"));
				if (p == null) {
					return fail("停车场不存在");
				}
				Map<String, Object> d = park(p, r.dbl("position_X"), r.dbl("position_Y"));
				d.put("msg1", d.get("distance"));
				d.put("type", p.type);
				Map<String, Object> reply = ok("");
				reply.put("data", d);
				return reply;
			}
		});
		route(APP + "park/collect.htm", new Endpoint() {
			public Object handle(Req r) {
				int memberId = r.integer("memberid");
				if (data.member(memberId) == null) {
					return fail("请先登录");
				}
				Data.Park p = data.park(r.integer("companyParkId"));
				if (p == null) {
					return fail("停车场不存在");
				}
				for (Data.Favourite f : data.favourites) {
					if (f.memberId == memberId && f.parkId == p.id) {
						return fail("已收藏");
					}
				}
				Data.Favourite f = new Data.Favourite();
				f.memberId = memberId;
				f.parkId = p.id;
				data.favourites.add(f);
				return ok("收藏成功");
			}
		});
		route(APP + "park/collectList.htm", new Endpoint() {
			public Object handle(Req r) {
				int memberId = r.integer("memberId");
				double x = r.dbl("position_X"), y = r.dbl("position_Y");
				List<Data.Park> mine = new ArrayList<Data.Park>();
				for (Data.Favourite f : data.favourites) {
					if (f.memberId == memberId && data.park(f.parkId) != null) {
						mine.add(data.park(f.parkId));
					}
				}
				List<Object> rows = new ArrayList<Object>();
				for (Data.Park p : page(mine, r)) {
					Map<String, Object> row = park(p, x, y);
					row.put("positionX", p.positionX);
					row.put("positionY", p.positionY);
					rows.add(row);
				}
				if (rows.isEmpty()) {
					return fail("无收藏记录");
				}
				Map<String, Object> reply = new LinkedHashMap<String, Object>();
				reply.put("success", true);
				reply.put("reslist", rows);
				return reply;
			}
		});
		route(APP + "park/wxPayInfo.htm", new Endpoint() {
			public Object handle(Req r) {
				// no envelope: the caller parses the body as the park company's WeChat pay account
				Data.Park p = data.park(r.integer("id"));
				Map<String, Object> reply = new LinkedHashMap<String, Object>();
				reply.put("apikey", p == null || p.apikey == null ? "" : p.apikey);
				reply.put("appid", p == null || p.appid == null ? "" : p.appid);
				reply.put("partner", p == null || p.partner == null ? "" : p.partner);
				return reply;
			}
		});
		route("/ydtu/expectPark/add.htm", new Endpoint() {
			public Object handle(Req r) {
				if (r.str("name").isEmpty() || r.str("address").isEmpty()) {
					return fail("请填写停车场名称和位置");
				}
				Map<String, String> e = new LinkedHashMap<String, String>();
				e.put("name", r.str("name"));
				e.put("address", r.str("address"));
				e.put("time", Data.time(System.currentTimeMillis()));
				data.expectParks.add(e);
				return ok("提交成功");
			}
		});

		route(APP + "parking/memberCars.htm", new Endpoint() {
			public Object handle(Req r) {
				if (data.member(r.integer("memberId")) == null) {
					return fail("用户不存在");
				}
				List<Object> rows = new ArrayList<Object>();
				for (Data.Car c : data.carsOf(r.integer("memberId"))) {
					rows.add(parking(c.carPlate, c, data.sessionOf(c.carPlate)));
				}
				if (rows.isEmpty()) {
					return fail("无停车记录信息");
				}
				return ok(rows);
			}
		});
		route(APP + "parking/searchCar.htm", new Endpoint() {
			public Object handle(Req r) {
				String plate = r.str("carPlate");
				Data.Session s = data.sessionOf(plate);
				if (s == null) {
					return fail("无停车记录信息");
				}
				List<Object> rows = new ArrayList<Object>();
				rows.add(parking(plate, data.carByPlate(plate), s));
				return ok(rows);
			}
		});

		route(APP + "record/list.htm", new Endpoint() {
			public Object handle(Req r) {
				int memberId = r.integer("memberId");
				double x = r.dbl("position_X"), y = r.dbl("position_Y");
				List<Data.Record> mine = new ArrayList<Data.Record>();
				for (Data.Record rec : data.records) {
					if (rec.memberId == memberId) {
						mine.add(rec);
					}
				}
				Collections.sort(mine, new Comparator<Data.Record>() {
					public int compare(Data.Record a, Data.Record b) {
						return Long.compare(b.inTime, a.inTime);
					}
				});
				List<Object> rows = new ArrayList<Object>();
				for (Data.Record rec : page(mine, r)) {
					Data.Park p = data.park(rec.parkId);
					Map<String, Object> row = new LinkedHashMap<String, Object>();
					row.put("id", String.valueOf(rec.id));
					row.put("carPlate", rec.carPlate);
					row.put("parkName", p.parkName);
					row.put("inTime", Data.time(rec.inTime));
					row.put("actualPay", Data.money(rec.actualPay));
					row.put("distance", km(x, y, p));
					row.put("positionX", String.valueOf(p.positionX));
					row.put("positionY", String.valueOf(p.positionY));
					rows.add(row);
				}
				if (rows.isEmpty()) {
					return fail("暂无停车记录");
				}
				return ok(rows);
			}
		});
		route(APP + "record/detail.htm", new Endpoint() {
			public Object handle(Req r) {
				Data.Record rec = null;
				for (Data.Record x : data.records) {
					if (x.id == r.integer("id")) {
						rec = x;
					}
				}
				if (rec == null) {
					return fail("停车记录不存在");
				}
				Data.Park p = data.park(rec.parkId);
				long minutes = (rec.outTime - rec.inTime) / Data.MINUTE;
				Map<String, Object> d = new LinkedHashMap<String, Object>();
				d.put("id", String.valueOf(rec.id));
				d.put("orderId", rec.orderId);
				d.put("carPlate", rec.carPlate);
				d.put("parkName", p.parkName);
				d.put("address", p.address);
				d.put("type", p.type);
				d.put("chargeType", rec.chargeType);
				d.put("actualPay", Data.money(rec.actualPay));
				d.put("inTime", Data.time(rec.inTime));
				d.put("outTime", Data.time(rec.outTime));
				d.put("stopTime", (minutes / 60) + "小时" + (minutes % 60) + "分钟");
				d.put("positionX", String.valueOf(p.positionX));
				d.put("positionY", String.valueOf(p.positionY));
				List<Object> rows = new ArrayList<Object>();
				rows.add(d);
				return ok(rows);
			}
		});

		route("/weather/cityname.htm", new Endpoint() {
			public Object handle(Req r) {
				String city = r.str("cityname");
				Map<String, Object> reply = new LinkedHashMap<String, Object>();
				for (Data.Weather w : data.weather) {
					if (w.city.equals(city) || (w.city.endsWith("市") && w.city.substring(0, w.city.length() - 1).equals(city))) {
						w.date = Data.date(System.currentTimeMillis());
						reply.put("errNum", 0);
						reply.put("errMsg", "success");
						reply.put("retData", w);
						return reply;
					}
				}
				reply.put("errNum", -1);
				reply.put("errMsg", city.isEmpty() ? "城市名不能为空" : "未找到该城市的天气");
				return reply;
			}
		});
	}

	/** One car's parking state: inTime "" and no park when it is not parked. */
	static Map<String, Object> parking(String plate, Data.Car c, Data.Session s) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		Data.Park p = s == null ? null : data.park(s.parkId);
		m.put("id", s == null ? "" : String.valueOf(s.id));
		m.put("carPlate", plate);
		m.put("parkId", p == null ? "" : String.valueOf(p.id));
		m.put("parkName", p == null ? "" : p.parkName);
		m.put("inTime", s == null ? "" : Data.time(s.inTime));
		m.put("status", c == null ? "1" : c.status);
		m.put("payAuto", c == null ? "2" : c.payAuto);
		return m;
	}

	/** A park row as the park lists read it (distance in km from x = longitude, y = latitude). */
	static Map<String, Object> park(Data.Park p, double x, double y) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", p.id);
		m.put("parkName", p.parkName);
		m.put("address", p.address);
		m.put("positionX", String.valueOf(p.positionX));
		m.put("positionY", String.valueOf(p.positionY));
		m.put("distance", km(x, y, p));
		m.put("parkCarNum", p.freeSpace == null ? "null" : String.valueOf(p.freeSpace));
		m.put("totalParkingSpace", p.totalParkingSpace);
		m.put("type", p.type);
		m.put("rate", num(p.rate));
		m.put("freeTime", String.valueOf(p.freeTime));
		m.put("freeTimeCharge", num(p.freeTimeCharge));
		m.put("baseTime", String.valueOf(p.baseTime));
		m.put("baseTimeCharge", num(p.baseTimeCharge));
		m.put("accountTime", String.valueOf(p.accountTime));
		m.put("accountTimeCharge", num(p.accountTimeCharge));
		m.put("passTime", String.valueOf(p.passTime));
		m.put("maxCharge", num(p.maxCharge));
		m.put("monthRule", num(p.monthRule));
		return m;
	}

	static String km(double x, double y, Data.Park p) {
		if (Double.isNaN(x) || Double.isNaN(y)) {
			return "0.00";
		}
		return Data.km(Data.distance(x, y, p.positionX, p.positionY));
	}

	/** 5.0 as "5", 2.5 as "2.5". */
	static String num(double v) {
		return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
	}

	static List<Data.Park> byDistance(List<Data.Park> parks, final double x, final double y) {
		List<Data.Park> sorted = new ArrayList<Data.Park>(parks);
		Collections.sort(sorted, new Comparator<Data.Park>() {
			public int compare(Data.Park a, Data.Park b) {
				return Double.compare(Data.distance(x, y, a.positionX, a.positionY),
						Data.distance(x, y, b.positionX, b.positionY));
			}
		});
		return sorted;
	}

	static <T> List<T> page(List<T> all, Req r) {
		int from = (r.page() - 1) * r.pageSize();
		if (from >= all.size()) {
			return new ArrayList<T>();
		}
		return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + r.pageSize())));
	}
}
