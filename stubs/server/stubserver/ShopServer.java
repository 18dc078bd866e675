// Stand-in for the shop's server, for tests and the start command: the app's requests to any
// http://<host>/... reach it through the http.proxyHost/http.proxyPort that start() sets. It keeps
// its state in memory for the run, seeded with a small catalogue.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class ShopServer {

	public static final String SEED_PHONE = "13800138000";
	public static final String SEED_PASSWORD = "123456";
	public static final int PAGE_SIZE = 6;

	private static final String[] BRANDS = { "娃哈哈_767478", "景田_767477", "益力_767476", "怡宝_767479", "屈臣氏_767480" };
	private static final String[] DEVICES = { "立式饮水机", "台式饮水机", "压水器", "桶装水支架", "冷热饮水机", "温热饮水机", "电动抽水器", "净水器" };
	private static final int CATE_WATER = 117, CATE_TICKET = 160, CATE_DEVICE = 121, CATE_NOTICE = 123;

	private static final Object LOCK = new Object();
	private static final Random RANDOM = new Random();
	private static int serial = 1;
	private static byte[] png;

	private static final Map<Integer, User> users = new LinkedHashMap<>();
	private static final Map<Integer, City> cities = new LinkedHashMap<>();
	private static final Map<Integer, Good> goods = new LinkedHashMap<>();
	private static final Map<Integer, Region> regions = new LinkedHashMap<>();
	private static final Map<Integer, Notice> notices = new LinkedHashMap<>();
	private static final Map<Integer, CartLine> carts = new LinkedHashMap<>();
	private static final Map<Integer, Address> addresses = new LinkedHashMap<>();
	private static final Map<Integer, Ticket> tickets = new LinkedHashMap<>();
	private static final Map<Integer, Order> orders = new LinkedHashMap<>();
	private static final List<Feedback> feedbacks = new ArrayList<>();
	private static final List<Bucket> buckets = new ArrayList<>();
	private static final Map<String, Integer> texted = new HashMap<>();

	private record City(int id, String name, String phone) {
	}

	private record Good(int id, int city, int cate, int brand, String title, String img, double market, double price,
			int sales, String unit, int total, String packing, int flagC, int flagH, int waterNum, int waterGood) {
	}

	private record Region(int id, int parent, String name) {
	}

	private record Notice(int id, int city, String title, String img, String desc, long time) {
	}

	private record Line(int good, int number, double price, int useTickets) {
	}

	private record Feedback(int id, int uid, String text, long time) {
	}

	private record Bucket(int id, int uid, int address, long time) {
	}

	private static class User {
		int uid;
		String phone, password;
	}

	private static class CartLine {
		int id, uid, good, amount;
	}

	private static class Address {
		int id, uid, region;
		String contact, cell, address;
	}

	private static class Ticket {
		int id, uid, good, waterGood, waterNum, ticketNum, waterHave, freezing;
	}

	private static class Order {
		int id, uid, payType, state, send;
		long time;
		double money;
		String address, mobile;
		List<Line> lines = new ArrayList<>();
	}

	private static class Fail extends RuntimeException {
		final int code;

		Fail(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	public static synchronized int start() {
		String running = System.getProperty("stub.server.port");
		if (running != null) {
			return Integer.parseInt(running);
		}
		seed();
		HttpServer server;
		try {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		server.createContext("/", ShopServer::handle);
		server.setExecutor(Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "stub-shop-server");
			t.setDaemon(true);
			return t;
		}));
		// the dispatcher thread takes its daemon flag from the thread that starts the server
		Thread starter = new Thread(server::start);
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		String port = String.valueOf(server.getAddress().getPort());
		System.setProperty("stub.server.port", port);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);
		return Integer.parseInt(port);
	}

	/** The last code texted to that phone, as its owner reads it. */
	public static int sentCode(String phone) {
		synchronized (LOCK) {
			return texted.get(phone);
		}
	}

	private static void seed() {
		long now = System.currentTimeMillis() / 1000;
		User u = new User();
		u.uid = serial++;
		u.phone = SEED_PHONE;
		u.password = SEED_PASSWORD;
		users.put(u.uid, u);
		addCity(112083, "深圳", "0755-26668888", "南山区:南头街道,粤海街道;福田区:华富街道,莲花街道", 8, 8, 8, now);
		addCity(112084, "广州", "020-38886666", "天河区:石牌街道,五山街道;越秀区:北京街道,农林街道", 8, 3, 3, now);
	}

	private static void addCity(int id, String name, String phone, String tree, int waters, int ticketGoods, int devices,
			long now) {
		cities.put(id, new City(id, name, phone));
		for (String level1 : tree.split(";")) {
			String[] parts = level1.split(":");
			int a = addRegion(id, parts[0]);
			for (String level2 : parts[1].split(",")) {
				int b = addRegion(a, level2);
				addRegion(b, level2.replace("街道", "") + "一社区");
				addRegion(b, level2.replace("街道", "") + "二社区");
			}
		}
		List<Good> waterGoods = new ArrayList<>();
		for (int i = 0; i < waters; i++) {
			String[] brand = BRANDS[i % BRANDS.length].split("_");
			double price = 14 + 2 * i;
			waterGoods.add(addGood(id, CATE_WATER, Integer.parseInt(brand[1]),
					brand[0] + (i < BRANDS.length ? "桶装纯净水" : "桶装矿泉水") + " 18.9L", price + 4, price, "桶",
					"18.9L/桶", i % 4 == 3 ? 0 : 1, i % 3 + 1, 0, 0));
		}
		for (int i = 0; i < ticketGoods; i++) {
			Good w = waterGoods.get(i % waterGoods.size());
			int n = 10 * (i % 3 + 1);
			addGood(id, CATE_TICKET, w.brand(), w.title() + " 水票" + n + "桶", w.price() * n,
					Math.round(w.price() * n * 90) / 100.0, "套", n + "桶/套", 1, 2, n, w.id());
		}
		for (int i = 0; i < devices; i++) {
			addGood(id, CATE_DEVICE, 0, DEVICES[i % DEVICES.length], 60 + 50 * i, 50 + 45 * i, "台", "1台/件",
					i % 2, i % 3 + 1, 0, 0);
		}
		for (int i = 1; i <= 3; i++) {
			int n = serial++;
			notices.put(n, new Notice(n, id, name + "水站通知" + i, "/upload/2015/notice" + n + ".jpg",
					name + "水站第" + i + "条通知：送水时间为每天8点到20点。", now - 86400L * (4 - i)));
		}
	}

	private static int addRegion(int parent, String name) {
		int id = serial++;
		regions.put(id, new Region(id, parent, name));
		return id;
	}

	private static Good addGood(int city, int cate, int brand, String title, double market, double price, String unit,
			String packing, int flagC, int flagH, int waterNum, int waterGood) {
		int id = serial++;
		Good g = new Good(id, city, cate, brand, title, "/upload/2015/g" + id + ".jpg", market, price,
				20 + (id * 37) % 200, unit, 100 + (id * 13) % 400, packing, flagC, flagH, waterNum, waterGood);
		goods.put(id, g);
		return g;
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			URI uri = ex.getRequestURI();
			String path = uri.getPath() == null ? "/" : uri.getPath();
			String host = uri.getRawAuthority() != null ? uri.getRawAuthority() : ex.getRequestHeaders().getFirst("Host");
			if (path.equals("/sapp/customapi.php")) {
				Map<String, String> f = form(uri.getRawQuery());
				f.putAll(form(new String(body, StandardCharsets.UTF_8)));
				JsonObject answer;
				synchronized (LOCK) {
					try {
						answer = api(f.getOrDefault("m", ""), f, "http://" + host);
					} catch (Fail e) {
						answer = new JsonObject();
						answer.addProperty("code", e.code);
						answer.addProperty("msg", e.getMessage());
					}
				}
				send(ex, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/upload/") || path.equals("/sapp/download/downloadcode.png")) {
				send(ex, 200, "image/png", png());
			} else if (path.equals("/download/xylbs.apk")) {
				byte[] apk = new byte[4096];
				for (int i = 0; i < apk.length; i++) {
					apk[i] = (byte) i;
				}
				send(ex, 200, "application/vnd.android.package-archive", apk);
			} else if (path.equals("/about/") || path.equals("/about")) {
				StringBuilder sb = new StringBuilder();
				synchronized (LOCK) {
					for (City c : cities.values()) {
						sb.append("<p>").append(c.name()).append(" 服务热线：").append(c.phone()).append("</p>");
					}
				}
				send(ex, 200, "text/html", page("关于我们", sb.toString()));
			} else {
				String named = path.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
				send(ex, 200, "text/html", page(named, "<p>" + named + "</p>"));
			}
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length);
		ex.getResponseBody().write(bytes);
	}

	private static byte[] page(String title, String body) {
		return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
				+ title + "</h1>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
	}

	private static synchronized byte[] png() throws IOException {
		if (png == null) {
			BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
			for (int y = 0; y < 64; y++) {
				for (int x = 0; x < 64; x++) {
					image.setRGB(x, y, 0x3399CC);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "png", out);
			png = out.toByteArray();
		}
		return png;
	}

	private static Map<String, String> form(String raw) {
		Map<String, String> f = new HashMap<>();
		if (raw == null || raw.isEmpty()) {
			return f;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			f.putIfAbsent(key, value);
		}
		return f;
	}

	private static JsonObject api(String m, Map<String, String> f, String base) {
		switch (m) {
		case "login1":
			return login(f, base);
		case "downLoad": {
			JsonObject data = new JsonObject();
			data.addProperty("and_version", Integer.parseInt(System.getProperty("stub.and_version", "10000")));
			JsonObject answer = ok(data);
			answer.addProperty("and", base + "/download/xylbs.apk");
			return answer;
		}
		case "getCode":
			return getCode(f);
		case "register": {
			String phone = text(f, "uphone");
			String password = text(f, "passwd");
			if (byPhone(phone) != null) {
				throw new Fail(3, "account exists");
			}
			User u = new User();
			u.uid = serial++;
			u.phone = phone;
			u.password = password;
			users.put(u.uid, u);
			JsonObject data = new JsonObject();
			data.addProperty("uid", u.uid);
			return ok(data);
		}
		case "setPwd": {
			User u = user(f);
			String password = text(f, "passwd");
			if (!password.equals(f.get("rpasswd"))) {
				throw new Fail(1, "passwords differ");
			}
			u.password = password;
			return ok(new JsonObject());
		}
		case "goodsList":
			return goodsList(f);
		case "goodsDetial":
			return ok(goodJson(good(num(f, "info_id")), true));
		case "getCart":
			return ok(cartJson(user(f)));
		case "doCart":
			return doCart(f);
		case "delCart": {
			User u = user(f);
			CartLine line = carts.get(num(f, "cart_id"));
			if (line == null || line.uid != u.uid) {
				throw new Fail(6, "no such cart line");
			}
			carts.remove(line.id);
			return ok(cartJson(u));
		}
		case "getAddress": {
			User u = user(f);
			JsonArray data = new JsonArray();
			String id = f.getOrDefault("recv_address_id", "");
			if (!id.isEmpty()) {
				data.add(addressJson(address(u, id)));
			} else {
				for (Address a : addresses.values()) {
					if (a.uid == u.uid) {
						data.add(addressJson(a));
					}
				}
			}
			return ok(data);
		}
		case "addAddress":
			return addAddress(f);
		case "delAddress": {
			Address a = address(user(f), f.get("recv_address_id"));
			addresses.remove(a.id);
			return ok(idJson("recv_address_id", a.id));
		}
		case "getRegionId": {
			int id = num(f, "linkage_id");
			if (!cities.containsKey(id) && !regions.containsKey(id)) {
				throw new Fail(6, "no such region");
			}
			JsonArray data = new JsonArray();
			for (Region r : regions.values()) {
				if (r.parent() == id) {
					JsonObject o = new JsonObject();
					o.addProperty("linkage_id", r.id());
					o.addProperty("parent_id", r.parent());
					o.addProperty("linkage_name", r.name());
					data.add(o);
				}
			}
			return ok(data);
		}
		case "userTicket": {
			User u = user(f);
			int type = num(f, "type");
			if (type != 0 && type != 1) {
				throw new Fail(1, "bad type");
			}
			JsonArray data = new JsonArray();
			for (Ticket t : tickets.values()) {
				if (t.uid == u.uid && (left(t) > 0) == (type == 0)) {
					data.add(ticketJson(t));
				}
			}
			return ok(data);
		}
		case "ordersList": {
			User u = user(f);
			List<Order> mine = new ArrayList<>();
			for (Order o : orders.values()) {
				if (o.uid == u.uid) {
					mine.add(o);
				}
			}
			Collections.reverse(mine);
			JsonArray data = new JsonArray();
			for (Order o : page(mine, f)) {
				data.add(orderJson(o, false));
			}
			return ok(data);
		}
		case "doOrder":
			return doOrder(f);
		case "orderDetail": {
			User u = user(f);
			Order o = orders.get(num(f, "user_order_id"));
			if (o == null || o.uid != u.uid) {
				throw new Fail(6, "no such order");
			}
			return ok(orderJson(o, true));
		}
		case "useTicket":
			return useTicket(f);
		case "retBucket": {
			User u = user(f);
			Address a = address(u, f.get("recv_address_id"));
			Bucket b = new Bucket(serial++, u.uid, a.id, System.currentTimeMillis() / 1000);
			buckets.add(b);
			return ok(idJson("ret_bucket_id", b.id()));
		}
		case "getNoticList": {
			City c = city(f);
			if (num(f, "cate_id") != CATE_NOTICE) {
				throw new Fail(6, "no such category");
			}
			List<Notice> list = new ArrayList<>();
			for (Notice n : notices.values()) {
				if (n.city() == c.id()) {
					list.add(n);
				}
			}
			Collections.reverse(list);
			JsonArray data = new JsonArray();
			for (Notice n : page(list, f)) {
				JsonObject o = new JsonObject();
				o.addProperty("info_id", n.id());
				o.addProperty("info_title", n.title());
				o.addProperty("info_img", n.img());
				o.addProperty("info_jump_url", base + "/notice/" + n.id() + ".html");
				data.add(o);
			}
			return ok(data);
		}
		case "noticDetail": {
			Notice n = notices.get(num(f, "info_id"));
			if (n == null) {
				throw new Fail(6, "no such notice");
			}
			return ok(infoJson(n.title(), n.desc(), n.time(), base + "/notice/" + n.id() + ".html"));
		}
		case "userFeedback": {
			User u = user(f);
			Feedback fb = new Feedback(serial++, u.uid, text(f, "feed_contents"), System.currentTimeMillis() / 1000);
			feedbacks.add(fb);
			return ok(infoJson("意见反馈", fb.text(), fb.time(), base + "/feedback/" + fb.id() + ".html"));
		}
		default:
			throw new Fail(9, "unknown method " + m);
		}
	}

	private static JsonObject login(Map<String, String> f, String base) {
		User u = byPhone(f.getOrDefault("uname", ""));
		if (u == null) {
			throw new Fail(2, "no such account");
		}
		if (!u.password.equals(f.get("upass"))) {
			throw new Fail(1, "wrong password");
		}
		JsonArray list = new JsonArray();
		for (City c : cities.values()) {
			JsonObject o = new JsonObject();
			o.addProperty("city_name", c.name());
			o.addProperty("city_id", String.valueOf(c.id()));
			o.addProperty("phone", c.phone());
			JsonObject brands = new JsonObject();
			for (int i = 0; i < BRANDS.length; i++) {
				brands.addProperty("brand_nameid" + i, BRANDS[i]);
			}
			o.add("brand_list", brands);
			JsonArray focus = new JsonArray();
			for (int i = 1; i <= 2; i++) {
				JsonObject item = new JsonObject();
				item.addProperty("img", "/upload/2015/focus" + c.id() + "_" + i + ".jpg");
				item.addProperty("jump_url", base + "/focus/" + c.id() + "_" + i + ".html");
				item.addProperty("title", c.name() + "送水到家" + i);
				focus.add(item);
			}
			o.add("index_focus", focus);
			list.add(o);
		}
		JsonObject data = new JsonObject();
		data.addProperty("uid", u.uid);
		data.addProperty("uname", u.phone);
		data.addProperty("uphone", u.phone);
		data.add("cities_id", list);
		return ok(data);
	}

	private static JsonObject getCode(Map<String, String> f) {
		User u = byPhone(text(f, "uphone"));
		int code = 100000 + RANDOM.nextInt(900000);
		if ("1".equals(f.get("forget_pwd"))) {
			if (u == null) {
				throw new Fail(2, "no such account");
			}
			u.password = String.valueOf(code);
		} else if (u != null) {
			throw new Fail(3, "account exists");
		}
		texted.put(text(f, "uphone"), code);
		return ok(new JsonPrimitive(code));
	}

	private static JsonObject goodsList(Map<String, String> f) {
		City c = city(f);
		int cate = num(f, "cate_id");
		if (cate != CATE_WATER && cate != CATE_TICKET && cate != CATE_DEVICE) {
			throw new Fail(6, "no such category");
		}
		String brandText = f.getOrDefault("brand_id", "");
		int brand = brandText.isEmpty() ? 0 : num(f, "brand_id");
		boolean known = brand == 0;
		for (String b : BRANDS) {
			known |= b.endsWith("_" + brand);
		}
		if (!known) {
			throw new Fail(6, "no such brand");
		}
		List<Good> list = new ArrayList<>();
		for (Good g : goods.values()) {
			if (g.city() == c.id() && g.cate() == cate && (brand == 0 || g.brand() == brand)) {
				list.add(g);
			}
		}
		JsonArray data = new JsonArray();
		for (Good g : page(list, f)) {
			data.add(goodJson(g, false));
		}
		return ok(data);
	}

	private static JsonObject doCart(Map<String, String> f) {
		User u = user(f);
		Map<Integer, Integer> next = new LinkedHashMap<>();
		for (int[] item : items(f)) {
			good(item[0]);
			CartLine line = line(u, item[0]);
			int now = next.containsKey(item[0]) ? next.get(item[0]) : line == null ? 0 : line.amount;
			if (item[1] == 0 || now + item[1] < 0) {
				throw new Fail(1, "bad count");
			}
			next.put(item[0], now + item[1]);
		}
		for (Map.Entry<Integer, Integer> e : next.entrySet()) {
			CartLine line = line(u, e.getKey());
			if (line == null && e.getValue() > 0) {
				line = new CartLine();
				line.id = serial++;
				line.uid = u.uid;
				line.good = e.getKey();
				carts.put(line.id, line);
			}
			if (line != null && e.getValue() == 0) {
				carts.remove(line.id);
			} else if (line != null) {
				line.amount = e.getValue();
			}
		}
		return ok(cartJson(u));
	}

	private static JsonObject addAddress(Map<String, String> f) {
		User u = user(f);
		String contact = text(f, "recv_contact");
		String cell = text(f, "recv_cell");
		String where = text(f, "recv_address");
		int region = num(f, "region_id");
		if (!regions.containsKey(region) || regionNames(region).split("-").length != 3) {
			throw new Fail(6, "no such region");
		}
		String id = f.getOrDefault("recv_address_id", "");
		Address a;
		if (id.isEmpty()) {
			a = new Address();
			a.id = serial++;
			a.uid = u.uid;
			addresses.put(a.id, a);
		} else {
			a = address(u, id);
		}
		a.contact = contact;
		a.cell = cell;
		a.address = where;
		a.region = region;
		return ok(idJson("recv_address_id", a.id));
	}

	private static JsonObject doOrder(Map<String, String> f) {
		User u = user(f);
		Address a = address(u, f.get("recv_address_id"));
		int payType = num(f, "pay_type");
		String type = f.getOrDefault("type", "");
		if (!type.equals("cart") && !type.equals("immediately_buy")) {
			throw new Fail(1, "bad type");
		}
		List<int[]> items = items(f);
		for (int[] item : items) {
			good(item[0]);
			if (item[1] <= 0) {
				throw new Fail(1, "bad count");
			}
		}
		List<Ticket> use = new ArrayList<>();
		for (String id : f.getOrDefault("ticket_ids", "").split(",")) {
			if (!id.isBlank()) {
				Ticket t = ticket(u, id.trim());
				if (!use.contains(t)) {
					use.add(t);
				}
			}
		}
		Order o = newOrder(u, a, payType, 0);
		double money = 0;
		for (int[] item : items) {
			Good g = goods.get(item[0]);
			int covered = 0;
			for (Ticket t : use) {
				if (t.waterGood == g.id()) {
					int take = Math.max(0, Math.min(left(t), item[1] - covered));
					t.waterHave -= take;
					covered += take;
				}
			}
			o.lines.add(new Line(g.id(), item[1], g.price(), covered));
			money += g.price() * (item[1] - covered);
			if (g.cate() == CATE_TICKET) {
				Ticket t = new Ticket();
				t.id = serial++;
				t.uid = u.uid;
				t.good = g.id();
				t.waterGood = g.waterGood();
				t.waterNum = g.waterNum();
				t.ticketNum = item[1];
				t.waterHave = g.waterNum() * item[1];
				tickets.put(t.id, t);
			}
		}
		o.money = Math.round(money * 100) / 100.0;
		if (type.equals("cart")) {
			carts.values().removeIf(line -> line.uid == u.uid);
		}
		JsonObject data = idJson("user_order_id", o.id);
		data.addProperty("trade_no", tradeNo(o));
		data.addProperty("order_money_count", o.money);
		return ok(data);
	}

	private static JsonObject useTicket(Map<String, String> f) {
		User u = user(f);
		Ticket t = ticket(u, f.get("ticket_id"));
		Address a = address(u, f.get("recv_address_id"));
		int n = num(f, "num");
		if (n <= 0 || n > left(t)) {
			throw new Fail(1, "bad num");
		}
		t.waterHave -= n;
		Order o = newOrder(u, a, 3, 1);
		o.lines.add(new Line(t.waterGood, n, goods.get(t.waterGood).price(), n));
		return ok(idJson("user_order_id", o.id));
	}

	private static Order newOrder(User u, Address a, int payType, int state) {
		Order o = new Order();
		o.id = serial++;
		o.uid = u.uid;
		o.payType = payType;
		o.state = state;
		o.time = System.currentTimeMillis() / 1000;
		o.address = regionNames(a.region) + " " + a.address;
		o.mobile = a.cell;
		orders.put(o.id, o);
		return o;
	}

	private static JsonObject ok(JsonElement data) {
		JsonObject o = new JsonObject();
		o.addProperty("code", 0);
		o.add("data", data);
		return o;
	}

	private static JsonObject idJson(String name, int id) {
		JsonObject o = new JsonObject();
		o.addProperty(name, id);
		return o;
	}

	private static JsonObject infoJson(String title, String desc, long time, String url) {
		JsonObject o = new JsonObject();
		o.addProperty("info_title", title);
		o.addProperty("info_desc", desc);
		o.addProperty("create_time", time);
		o.addProperty("info_jump_url", url);
		return o;
	}

	private static JsonObject goodJson(Good g, boolean detail) {
		JsonObject o = new JsonObject();
		o.addProperty("info_id", g.id());
		o.addProperty("info_title", g.title());
		o.addProperty("info_img", g.img());
		o.addProperty("market_price", g.market());
		o.addProperty("now_price", g.price());
		o.addProperty("sales", g.sales());
		o.addProperty("unit", g.unit());
		o.addProperty("goods_total", g.total());
		o.addProperty("packing", g.packing());
		o.addProperty("flag_c", g.flagC());
		o.addProperty("flag_h", g.flagH());
		if (g.cate() == CATE_TICKET) {
			o.addProperty("water_num", g.waterNum());
			o.addProperty("ticket_info_id", g.waterGood());
		}
		if (detail) {
			o.addProperty("info_body", "<p>" + g.title() + "</p><p><img src=\"/upload/2015/body" + g.id() + ".jpg\"></p>");
		}
		return o;
	}

	private static JsonArray cartJson(User u) {
		JsonArray data = new JsonArray();
		for (CartLine line : carts.values()) {
			if (line.uid == u.uid) {
				Good g = goods.get(line.good);
				JsonObject o = new JsonObject();
				o.addProperty("cart_id", line.id);
				o.addProperty("info_id", g.id());
				o.addProperty("info_title", g.title());
				o.addProperty("info_img", g.img());
				o.addProperty("now_price", g.price());
				o.addProperty("goods_total", line.amount);
				data.add(o);
			}
		}
		return data;
	}

	private static JsonObject addressJson(Address a) {
		JsonObject o = new JsonObject();
		o.addProperty("recv_address_id", a.id);
		o.addProperty("recv_contact", a.contact);
		o.addProperty("recv_cellphone", a.cell);
		o.addProperty("recv_address", a.address);
		o.addProperty("region_id", a.region);
		o.addProperty("regions", regionNames(a.region));
		return o;
	}

	private static JsonObject ticketJson(Ticket t) {
		Good g = goods.get(t.good);
		JsonObject o = new JsonObject();
		o.addProperty("ticket_id", t.id);
		o.addProperty("ticket_info_id", t.waterGood);
		o.addProperty("ticket_title", g.title());
		o.addProperty("water_num", t.waterNum);
		o.addProperty("ticket_num", t.ticketNum);
		o.addProperty("ticket_price", g.price());
		o.addProperty("true_title", goods.get(t.waterGood).title());
		o.addProperty("ticket_img", g.img());
		o.addProperty("water_have", t.waterHave);
		o.addProperty("ticket_freezing", t.freezing);
		return o;
	}

	private static JsonObject orderJson(Order o, boolean detail) {
		JsonObject j = new JsonObject();
		j.addProperty("user_order_id", o.id);
		j.addProperty("trade_no", tradeNo(o));
		j.addProperty("pay_type", o.payType);
		j.addProperty("create_time", o.time);
		j.addProperty("order_state", o.state);
		j.addProperty("send_goods", o.send);
		j.addProperty("order_money_count", o.money);
		if (detail) {
			j.addProperty("address", o.address);
			j.addProperty("mobile", o.mobile);
		}
		JsonArray lines = new JsonArray();
		for (Line l : o.lines) {
			Good g = goods.get(l.good());
			JsonObject line = new JsonObject();
			line.addProperty("goods_id", g.id());
			line.addProperty("goods_name", g.title());
			line.addProperty("goods_img", g.img());
			line.addProperty("goods_number", l.number());
			line.addProperty("goods_price", l.price());
			line.addProperty("use_tickets", l.useTickets());
			lines.add(line);
		}
		j.add("order_goods", lines);
		return j;
	}

	private static String tradeNo(Order o) {
		return o.time + String.format("%04d", o.id);
	}

	private static String regionNames(int id) {
		List<String> names = new ArrayList<>();
		for (Region r = regions.get(id); r != null; r = regions.get(r.parent())) {
			names.add(0, r.name());
		}
		return String.join("-", names);
	}

	private static int left(Ticket t) {
		return t.waterHave - t.freezing;
	}

	private static <T> List<T> page(List<T> list, Map<String, String> f) {
		int p = f.getOrDefault("p", "").isEmpty() ? 1 : num(f, "p");
		if (p < 1) {
			throw new Fail(1, "bad p");
		}
		int from = Math.min(list.size(), (p - 1) * PAGE_SIZE);
		return list.subList(from, Math.min(list.size(), from + PAGE_SIZE));
	}

	private static List<int[]> items(Map<String, String> f) {
		List<int[]> items = new ArrayList<>();
		try {
			JsonElement e = JsonParser.parseString(text(f, "goods_info"));
			JsonArray array = e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
			if (!e.isJsonArray()) {
				array.add(e);
			}
			for (JsonElement item : array) {
				JsonObject o = item.getAsJsonObject();
				items.add(new int[] { o.get("info_id").getAsInt(), o.get("count").getAsInt() });
			}
		} catch (Fail e) {
			throw e;
		} catch (RuntimeException e) {
			throw new Fail(1, "bad goods_info");
		}
		if (items.isEmpty()) {
			throw new Fail(1, "no goods");
		}
		return items;
	}

	private static String text(Map<String, String> f, String key) {
		String value = f.get(key);
		if (value == null || value.isEmpty()) {
			throw new Fail(1, "missing " + key);
		}
		return value;
	}

	private static int num(Map<String, String> f, String key) {
		try {
			return Integer.parseInt(text(f, key).trim());
		} catch (NumberFormatException e) {
			throw new Fail(1, "bad " + key);
		}
	}

	private static User byPhone(String phone) {
		for (User u : users.values()) {
			if (u.phone.equals(phone)) {
				return u;
			}
		}
		return null;
	}

	private static User user(Map<String, String> f) {
		User u = users.get(num(f, "uid"));
		if (u == null) {
			throw new Fail(2, "no such user");
		}
		return u;
	}

	private static City city(Map<String, String> f) {
		City c = cities.get(num(f, "city_id"));
		if (c == null) {
			throw new Fail(6, "no such city");
		}
		return c;
	}

	private static Good good(int id) {
		Good g = goods.get(id);
		if (g == null) {
			throw new Fail(6, "no such goods " + id);
		}
		return g;
	}

	private static CartLine line(User u, int good) {
		for (CartLine line : carts.values()) {
			if (line.uid == u.uid && line.good == good) {
				return line;
			}
		}
		return null;
	}

	private static Address address(User u, String id) {
		Address a = null;
		try {
			a = addresses.get(Integer.parseInt(id == null ? "" : id.trim()));
		} catch (NumberFormatException e) {
		}
		if (a == null || a.uid != u.uid) {
			throw new Fail(6, "no such address");
		}
		return a;
	}

	private static Ticket ticket(User u, String id) {
		Ticket t = null;
		try {
			t = tickets.get(Integer.parseInt(id == null ? "" : id.trim()));
		} catch (NumberFormatException e) {
		}
		if (t == null || t.uid != u.uid) {
			throw new Fail(6, "no such ticket");
		}
		return t;
	}
}
