// Replacement of the app's backend, for local runs and tests: members (register, log in, passwords, profile,
// avatar, real-name check, feedback) and their cars (list, add, delete, reclaim of a plate another account holds).
package backend;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import backend.ParkingServer.Endpoint;
import backend.ParkingServer.Req;

import static backend.ParkingServer.data;
import static backend.ParkingServer.fail;
import static backend.ParkingServer.ok;
import static backend.ParkingServer.route;

class MemberApi {

	static final String APP = "/ydtu/app/";
	static final Pattern PLATE = Pattern.compile("^[\u4e00-\u9fa5][A-Z][A-Z_0-9]{5}$");
	static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
	static final Pattern ID_CARD = Pattern.compile("^(\\d{15}|\\d{17}[\\dXx])$");
	static final int MAX_CARS = 3;

	static void register() {
		route(APP + "member/checkPhone.htm", new Endpoint() {
			public Object handle(Req r) {
				String phone = r.str("phone");
				if (!PHONE.matcher(phone).matches()) {
					return fail("手机号格式不正确");
				}
				if (data.memberByPhone(phone) != null) {
					return fail("该手机号已注册");
				}
				return ok("该手机号可以注册");
			}
		});
		route(APP + "member/register.htm", new Endpoint() {
			public Object handle(Req r) {
				String phone = r.str("phone");
				String pwd = r.str("password");
				if (!PHONE.matcher(phone).matches()) {
					return fail("手机号格式不正确");
				}
				if (data.memberByPhone(phone) != null) {
					return fail("该手机号已注册");
				}
				if (pwd.isEmpty()) {
					return fail("密码不能为空");
				}
				Data.Member m = new Data.Member();
				m.id = data.newId();
				m.phone = phone;
				m.password = pwd;
				m.headImg = "";
				m.certification = "0";
				data.members.add(m);
				return ok("注册成功");
			}
		});
		route(APP + "member/login.htm", new Endpoint() {
			public Object handle(Req r) {
				Data.Member m = data.memberByPhone(r.str("phone"));
				if (m == null || !m.password.equalsIgnoreCase(r.str("password"))) {
					return fail("帐号或密码错误");
				}
				Map<String, Object> u = new LinkedHashMap<String, Object>();
				u.put("id", m.id);
				u.put("phone", m.phone);
				u.put("nickName", m.nickName == null ? "null" : m.nickName);
				u.put("headImg", m.headImg);
				u.put("balance", Data.money(m.balance));
				return ok(u);
			}
		});
		route(APP + "member/findPassword.htm", new Endpoint() {
			public Object handle(Req r) {
				Data.Member m = data.memberByPhone(r.str("phone"));
				if (m == null) {
					return fail("该手机号未注册");
				}
				if (r.str("password").isEmpty()) {
					return fail("密码不能为空");
				}
				m.password = r.str("password");
				return ok("密码已重置");
			}
		});
		route(APP + "member/editPassword.htm", new Endpoint() {
			public Object handle(Req r) {
				Data.Member m = data.member(r.integer("id"));
				if (m == null) {
					return fail("用户不存在");
				}
				if (!m.password.equalsIgnoreCase(r.str("oldPassword"))) {
					return fail("原密码错误");
				}
				if (r.str("newPassword").isEmpty()) {
					return fail("新密码不能为空");
				}
				if (!r.str("newPassword").equals(r.str("rnewPassword"))) {
					return fail("两次密码不一致");
				}
				m.password = r.str("newPassword");
				return ok("密码修改成功");
			}
		});
		route(APP + "member/editName.htm", new Endpoint() {
			public Object handle(Req r) {
				Data.Member m = data.member(r.integer("memberId"));
				if (m == null) {
					return fail("用户不存在");
				}
				if (r.str("nickName").isEmpty()) {
					return fail("昵称不能为空");
				}
				m.nickName = r.str("nickName");
				return ok("修改成功");
			}
		});
		route(APP + "member/headImg.htm", new Endpoint() {
			public Object handle(Req r) {
				Data.Member m = data.member(r.integer("id"));
				if (m == null) {
					return fail("用户不存在");
				}
				byte[] img = image(r, "pic");
				if (img == null) {
					return fail("请选择头像图片");
				}
				m.headImg = ParkingServer.saveUpload("head", img);
				return ok("上传成功", "headImg", m.headImg);
			}
		});
		route(APP + "member/certification.htm", new Endpoint() {
			public Object handle(Req r) {
				Data.Member m = data.member(r.integer("id"));
				if (m == null) {
					return fail("用户不存在");
				}
				boolean valid = "1".equals(m.certification);
				return ok(valid ? "已实名认证" : "未实名认证", "isValidate", valid ? "true" : "false",
						"certification", m.certification, "realname", m.realname);
			}
		});
		route(APP + "member/authentication.htm", new Endpoint() {
			public Object handle(Req r) {
				Data.Member m = data.member(r.integer("id"));
				if (m == null) {
					return fail("用户不存在");
				}
				if (r.str("realname").isEmpty()) {
					return fail("请填写真实姓名");
				}
				if (!ID_CARD.matcher(r.str("idCard")).matches()) {
					return fail("身份证号码格式不正确");
				}
				byte[] img = image(r, "idCardImg");
				if (img == null) {
					return fail("请上传身份证照片");
				}
				m.realname = r.str("realname");
				m.idCard = r.str("idCard");
				m.idCardImg = ParkingServer.saveUpload("idcard", img);
				m.certification = "1";
				return ok("认证成功");
			}
		});
		route(APP + "member/status.htm", new Endpoint() {
			public Object handle(Req r) {
				Data.Member m = data.member(r.integer("id"));
				if (m == null) {
					return fail("用户不存在");
				}
				// the plates of the member's cars parked now, so the text changes with the parking state
				StringBuilder plates = new StringBuilder();
				for (Data.Car c : data.carsOf(m.id)) {
					if (data.sessionOf(c.carPlate) != null) {
						plates.append(plates.length() == 0 ? "" : ",").append(c.carPlate);
					}
				}
				return ok("", "carPlate", plates.toString(), "balance", Data.money(m.balance));
			}
		});
		route(APP + "member/feedback.htm", new Endpoint() {
			public Object handle(Req r) {
				if (r.str("content").isEmpty()) {
					return fail("请选择反馈信息");
				}
				Map<String, String> f = new LinkedHashMap<String, String>();
				f.put("memberId", r.str("memberId"));
				f.put("content", r.str("content"));
				f.put("time", Data.time(System.currentTimeMillis()));
				data.feedbacks.add(f);
				return ok("提交成功");
			}
		});

		route(APP + "car/list.htm", new Endpoint() {
			public Object handle(Req r) {
				if (data.member(r.integer("id")) == null) {
					return fail("用户不存在");
				}
				List<Object> list = new ArrayList<Object>();
				for (Data.Car c : data.carsOf(r.integer("id"))) {
					list.add(car(c));
				}
				return ok(list);
			}
		});
		route(APP + "car/add.htm", new Endpoint() {
			public Object handle(Req r) {
				Data.Member m = data.member(r.integer("id"));
				if (m == null) {
					return fail("用户不存在");
				}
				String plate = r.str("addr") + r.str("plateNo");
				if (!PLATE.matcher(plate).matches()) {
					return fail("车牌号格式不对！");
				}
				Data.Car held = data.carByPlate(plate);
				if (held != null && held.memberId == m.id) {
					return fail("该车辆已添加");
				}
				if (data.carsOf(m.id).size() >= MAX_CARS) {
					return fail("同个用户最多添加3部车");
				}
				if (held != null) {
					return fail("该车牌已被其他用户绑定");
				}
				Data.Car c = new Data.Car();
				c.id = data.newId();
				c.memberId = m.id;
				c.carPlate = plate;
				c.payAuto = "2";
				c.status = "1";
				data.cars.add(c);
				return ok(car(c));
			}
		});
		route(APP + "car/delete.htm", new Endpoint() {
			public Object handle(Req r) {
				Data.Car c = data.car(r.integer("id"));
				if (c == null) {
					return fail("车辆不存在");
				}
				data.cars.remove(c);
				return ok("删除成功");
			}
		});
		route(APP + "car/reclaim.htm", new Endpoint() {
			public Object handle(Req r) {
				Data.Member m = data.member(r.integer("memberId"));
				if (m == null) {
					return fail("用户不存在");
				}
				String plate = r.str("carPlate");
				if (!PLATE.matcher(plate).matches()) {
					return fail("车牌号格式不对！");
				}
				Data.Car held = data.carByPlate(plate);
				if (held != null && held.memberId == m.id) {
					return fail("该车辆已在您的账号下");
				}
				if (data.carsOf(m.id).size() >= MAX_CARS) {
					return fail("同个用户最多添加3部车");
				}
				byte[] driver = image(r, "driverPic");
				byte[] car = image(r, "carPic");
				if (driver == null || car == null) {
					return fail("请上传行驶证和车辆照片");
				}
				// the photos prove the claim: the plate moves to this member (or is added when nobody held it)
				Map<String, String> req = new LinkedHashMap<String, String>();
				req.put("memberId", String.valueOf(m.id));
				req.put("carPlate", plate);
				req.put("holderId", held == null ? "" : String.valueOf(held.memberId));
				req.put("driverPic", ParkingServer.saveUpload("driver", driver));
				req.put("carPic", ParkingServer.saveUpload("car", car));
				req.put("time", Data.time(System.currentTimeMillis()));
				data.reclaims.add(req);
				if (held == null) {
					held = new Data.Car();
					held.id = data.newId();
					held.carPlate = plate;
					held.payAuto = "2";
					held.status = "1";
					data.cars.add(held);
				}
				held.memberId = m.id;
				return ok("车牌已找回");
			}
		});
		route(APP + "car/payAuto.htm", new Endpoint() {
			public Object handle(Req r) {
				Data.Car c = data.carByPlate(r.str("carPlate"));
				if (c == null || c.memberId != r.integer("memberId")) {
					return fail("该车辆不在您的账号下");
				}
				return ok("", "payAuto", c.payAuto);
			}
		});
	}

	static Map<String, Object> car(Data.Car c) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", String.valueOf(c.id));
		m.put("carPlate", c.carPlate);
		m.put("payAuto", c.payAuto);
		m.put("status", c.status);
		return m;
	}

	/** An image sent as a file part, or as Base64 text in a form field; null when there is none. */
	static byte[] image(Req r, String name) {
		if (r.files.containsKey(name) && r.files.get(name).length > 0) {
			return r.files.get(name);
		}
		String text = r.str(name).replaceAll("\\s", "");
		if (text.isEmpty()) {
			return null;
		}
		try {
			return Base64.getDecoder().decode(text);
		} catch (IllegalArgumentException e) {
			try {
				return Base64.getUrlDecoder().decode(text);
			} catch (IllegalArgumentException e2) {
				return null;
			}
		}
	}
}
