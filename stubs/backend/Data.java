// Replacement of the app's backend, for local runs and tests: the server's state, held in memory and
// seeded from stubs/backend-data.json (times in the seed are relative to the moment it is loaded).
package backend;

import com.google.gson.Gson;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class Data {

	static final long MINUTE = 60 * 1000L;
	static final long DAY = 24 * 60 * MINUTE;

	static class Member {
		int id;
		String phone;
		String password;
		String nickName;
		String headImg;
		double balance;
		String realname;
		String idCard;
		String idCardImg;
		String certification; // "0" none, "1" verified
	}

	static class Car {
		int id;
		int memberId;
		String carPlate;
		String payAuto; // "1" auto-pay, "2" manual
		String status; // "1" unlocked, "2" locked
	}

	static class Park {
		int id;
		String parkName;
		String address;
		double positionX; // longitude
		double positionY; // latitude
		int totalParkingSpace;
		Integer freeSpace; // null: not published
		String type; // "1" indoor, "2" outdoor
		double rate;
		int freeTime;
		double freeTimeCharge;
		int baseTime;
		double baseTimeCharge;
		int accountTime;
		double accountTimeCharge;
		int passTime;
		double maxCharge;
		double monthRule;
		String apikey;
		String appid;
		String partner;
	}

	static class Session {
		int id;
		String carPlate;
		int parkId;
		int minutesAgo; // seed only
		long inTime;
	}

	static class Record {
		int id;
		int memberId;
		String carPlate;
		int parkId;
		int daysAgo; // seed only
		int minutes; // seed only
		long inTime;
		long outTime;
		double actualPay;
		String chargeType; // "0" cash, "1" free, "2" electronic
		String orderId;
	}

	static class Coupon {
		int id;
		int memberId;
		double amount;
		int daysLeft; // seed only
		String endTime;
		int status; // 0 unused, 1 used
		String orderId;
	}

	static class MonthCard {
		int id;
		int memberId;
		String carPlate;
		int parkId;
		double monthFee;
		int daysLeft; // seed only
		String endDate;
	}

	static class Favourite {
		int memberId;
		int parkId;
	}

	static class Weather {
		String city;
		String date;
		String weather;
		String temp;
		String l_tmp;
		String h_tmp;
		String WD;
		String WS;
	}

	/** A fee quote of the gateway (PAY_MENT); settled by a payment. */
	static class Quote {
		String orderId;
		String carPlate;
		int sessionId;
		double amount;
		boolean paid;
	}

	/** An order of charge/save. payType "2" top-up, "1" month card, "4" parking fee. */
	static class Order {
		String orderId;
		int memberId;
		double amount;
		String payType;
		String type;
		String carPlate;
		String parkId;
		String couponId;
		String num;
		boolean paid;
	}

	// seeded
	List<Member> members = new ArrayList<Member>();
	List<Car> cars = new ArrayList<Car>();
	List<Park> parks = new ArrayList<Park>();
	List<Session> sessions = new ArrayList<Session>();
	List<Record> records = new ArrayList<Record>();
	List<Coupon> coupons = new ArrayList<Coupon>();
	List<MonthCard> monthCards = new ArrayList<MonthCard>();
	List<Favourite> favourites = new ArrayList<Favourite>();
	List<Weather> weather = new ArrayList<Weather>();
	// made at run time
	transient List<Quote> quotes = new ArrayList<Quote>();
	transient List<Order> orders = new ArrayList<Order>();
	transient List<String> paidNotices = new ArrayList<String>();
	transient List<Map<String, String>> reclaims = new ArrayList<Map<String, String>>();
	transient List<Map<String, String>> expectParks = new ArrayList<Map<String, String>>();
	transient List<Map<String, String>> feedbacks = new ArrayList<Map<String, String>>();
	transient Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	transient int nextId = 1000;
	transient int orderSeq = 0;

	static Data load(String path) throws IOException {
		String json = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
		Data d = new Gson().fromJson(json, Data.class);
		d.quotes = new ArrayList<Quote>();
		d.orders = new ArrayList<Order>();
		d.paidNotices = new ArrayList<String>();
		d.reclaims = new ArrayList<Map<String, String>>();
		d.expectParks = new ArrayList<Map<String, String>>();
		d.feedbacks = new ArrayList<Map<String, String>>();
		d.uploads = new HashMap<String, byte[]>();
		d.nextId = 1000;
		long now = System.currentTimeMillis();
		for (Session s : d.sessions) {
			s.inTime = now - s.minutesAgo * MINUTE;
		}
		for (Record r : d.records) {
			r.inTime = now - r.daysAgo * DAY;
			r.outTime = r.inTime + r.minutes * MINUTE;
		}
		for (Coupon c : d.coupons) {
			c.endTime = date(now + c.daysLeft * DAY);
		}
		for (MonthCard m : d.monthCards) {
			m.endDate = date(now + m.daysLeft * DAY);
		}
		return d;
	}

	int newId() {
		return nextId++;
	}

	String newOrderId() {
		orderSeq++;
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date()) + String.format("%04d", orderSeq);
	}

	// ---- look-ups

	Member member(int id) {
		for (Member m : members) {
			if (m.id == id) {
				return m;
			}
		}
		return null;
	}

	Member memberByPhone(String phone) {
		for (Member m : members) {
			if (m.phone.equals(phone)) {
				return m;
			}
		}
		return null;
	}

	Car car(int id) {
		for (Car c : cars) {
			if (c.id == id) {
				return c;
			}
		}
		return null;
	}

	Car carByPlate(String plate) {
		for (Car c : cars) {
			if (c.carPlate.equals(plate)) {
				return c;
			}
		}
		return null;
	}

	List<Car> carsOf(int memberId) {
		List<Car> list = new ArrayList<Car>();
		for (Car c : cars) {
			if (c.memberId == memberId) {
				list.add(c);
			}
		}
		return list;
	}

	Park park(int id) {
		for (Park p : parks) {
			if (p.id == id) {
				return p;
			}
		}
		return null;
	}

	Session sessionOf(String plate) {
		for (Session s : sessions) {
			if (s.carPlate.equals(plate)) {
				return s;
			}
		}
		return null;
	}

	Coupon coupon(int id) {
		for (Coupon c : coupons) {
			if (c.id == id) {
				return c;
			}
		}
		return null;
	}

	Order order(String orderId) {
		for (Order o : orders) {
			if (o.orderId.equals(orderId)) {
				return o;
			}
		}
		return null;
	}

	Quote quote(String orderId) {
		for (Quote q : quotes) {
			if (q.orderId.equals(orderId)) {
				return q;
			}
		}
		return null;
	}

	MonthCard validCard(String plate, int parkId) {
		String today = date(System.currentTimeMillis());
		for (MonthCard m : monthCards) {
			if (m.carPlate.equals(plate) && m.parkId == parkId && m.endDate.compareTo(today) >= 0) {
				return m;
			}
		}
		return null;
	}

	// ---- rules

	/** Fee of a stay by the park's rules: free time, then the base charge, then per started unit, capped. */
	static double fee(Park p, long inTime, long outTime) {
		long minutes = (outTime - inTime + MINUTE - 1) / MINUTE;
		double fee;
		if (minutes <= p.freeTime) {
			fee = p.freeTimeCharge;
		} else if (minutes <= p.baseTime || p.accountTime <= 0) {
			fee = p.baseTimeCharge;
		} else {
			long units = (minutes - p.baseTime + p.accountTime - 1) / p.accountTime;
			fee = p.baseTimeCharge + units * p.accountTimeCharge * p.accountTime / 60.0;
		}
		if (p.maxCharge > 0 && fee > p.maxCharge) {
			fee = p.maxCharge;
		}
		return Math.round(fee * 100) / 100.0;
	}

	/** Ends a parking session: it becomes a parking record of the car's owner (of the payer when no member holds the plate). */
	Record settle(Session s, double paid, String chargeType, String orderId, int payerId) {
		sessions.remove(s);
		Record r = new Record();
		r.id = newId();
		Car car = carByPlate(s.carPlate);
		r.memberId = car == null ? payerId : car.memberId;
		r.carPlate = s.carPlate;
		r.parkId = s.parkId;
		r.inTime = s.inTime;
		r.outTime = System.currentTimeMillis();
		r.actualPay = paid;
		r.chargeType = chargeType;
		r.orderId = orderId;
		records.add(0, r);
		return r;
	}

	/** Great-circle distance in km. */
	static double distance(double lng1, double lat1, double lng2, double lat2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	static String date(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
	}

	static String time(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
	}

	/** Money as the app reads it: String.valueOf of the amount rounded to cents ("94.0", "5.5"). */
	static String money(double v) {
		return String.valueOf(Math.round(v * 100) / 100.0);
	}

	/** Distance text in km, two decimals. */
	static String km(double v) {
		return String.format(Locale.US, "%.2f", v);
	}

	/** Upper-case MD5 hex, as the gateway signs. */
	static String sign(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, d)).toUpperCase(Locale.US);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
