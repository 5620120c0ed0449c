/*
 * 温江客户端后台的替身 (stand-in for the app's backend, wjnews-api/v1).
 * 讲 HttpHelper 的线路格式: POST 表单或 multipart (boundary *****, 文本值再经 URL 编码),
 * token 在请求头或表单中, 违章查询为 GET. 应答均为 HTTP 200 + {code, data, totalCount},
 * 2000 为成功, 其他 code 的 data 为中文提示.
 * 数据取自 stubs/server/data/db.json (启动时读入, 之后只在内存中修改, 从不写回);
 * 数据中的 {base} 在应答时换成 http://127.0.0.1:<port>. /files/<name> 提供文件下载.
 */
package wjserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {
	private static final String API = "/wjnews-api/v1";
	private static final int OK = 2000, FAIL = 4000, NO_LOGIN = 1705;
	private static final Pattern PART_NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
	private static final String[] USER_FIELDS = {"nickname", "email", "sex", "waterIdentification",
			"gasIdentification", "electricityIdentification", "licensePlate", "engineNumber"};
	private static final String[] RESUME_FIELDS = {"name", "sex", "birthday", "career", "education",
			"telephone", "email", "intention", "summary", "workExperience"};

	private HttpServer server;
	private ExecutorService pool;
	private String base;
	private File filesDir;
	private JSONObject db;
	private final long started = System.currentTimeMillis() / 1000 * 1000;
	/** 内容条目 (由分组展开) 及其正文 */
	private final List<JSONObject> contents = new ArrayList<>();
	private final Map<Integer, JSONArray> details = new HashMap<>();
	private final List<JSONObject> products = new ArrayList<>();
	private final Map<String, JSONObject> tokens = new HashMap<>();
	private final Map<String, String> devices = new HashMap<>();
	private final Map<String, byte[]> uploads = new HashMap<>();
	private int seq = 1000;
	/** Milliseconds that a next page (startIndex above 0) waits before it is answered; tests set it. */
	public volatile long nextPageDelay;

	public static BackendServer start(int port) throws IOException {
		BackendServer s = new BackendServer();
		s.load(new File(System.getProperty("wjserver.data", "stubs/server/data")));
		s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.base = "http://127.0.0.1:" + s.server.getAddress().getPort();
		s.pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "wjserver");
			t.setDaemon(true);
			return t;
		});
		s.server.setExecutor(s.pool);
		s.server.createContext("/", s::handle);
		s.server.start();
		return s;
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws Exception {
		BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18180);
		System.out.println("wjserver: " + s.base + API);
		Thread.currentThread().join();
	}

	private void load(File dir) throws IOException {
		filesDir = new File(dir, "files");
		db = JSON.parseObject(new String(Files.readAllBytes(new File(dir, "db.json").toPath()), StandardCharsets.UTF_8));
		// 内容分组展开: contentId 缺省为 subcategory*100+序号, 日期自 2015-06-30 起逐条前推一天
		for (JSONObject g : list("contents")) {
			JSONArray items = g.getJSONArray("items");
			for (int i = 0; i < items.size(); i++) {
				JSONObject c = (JSONObject) items.getJSONObject(i).clone();
				c.put("category", g.getString("category"));
				c.put("subcategory", g.getString("subcategory"));
				if (!c.containsKey("contentId"))
					c.put("contentId", g.getIntValue("subcategory") * 100 + i + 1);
				c.putIfAbsent("summary", c.getString("title"));
				c.putIfAbsent("previewImage", g.getString("previewImage"));
				c.putIfAbsent("issueTime", LocalDate.of(2015, 6, 30).minusDays(i) + " 09:00:00");
				Object d = c.get("detail");
				JSONArray body;
				if (d instanceof JSONArray) {
					body = (JSONArray) d;
					c.remove("detail");
				} else {
					// 缺省正文: 摘要段落 + 分组的媒体 (缺省为预览图)
					body = new JSONArray();
					body.add(block("TXT", c.getString("summary")));
					if (d != null)
						body.add(block("TXT", d.toString()));
					if (g.containsKey("detail"))
						body.addAll(g.getJSONArray("detail"));
					else
						body.add(block("IMG", c.getString("previewImage")));
				}
				details.put(c.getInteger("contentId"), body);
				contents.add(c);
			}
		}
		for (JSONObject g : list("products")) {
			for (Object o : g.getJSONArray("items")) {
				JSONObject p = (JSONObject) o;
				p.put("category", g.getString("category"));
				p.put("subcategory", g.getString("subcategory"));
				p.putIfAbsent("summary", p.getString("productName"));
				p.putIfAbsent("previewImage", g.getString("previewImage"));
				p.putIfAbsent("discountStartTime", "2015-06-01 00:00:00");
				p.putIfAbsent("discountEndTime", "2015-12-31 23:59:59");
				products.add(p);
			}
		}
	}

	// ------------------------------------------------------------------ 请求

	static class Req {
		final Map<String, String> p = new HashMap<>();
		final Map<String, byte[]> files = new HashMap<>();
		final Map<String, String> fileNames = new HashMap<>();
		String token;

		String get(String k) {
			return p.get(k);
		}

		boolean has(String k) {
			return p.containsKey(k);
		}

		int num(String k, int def) {
			try {
				return Integer.parseInt(p.get(k).trim());
			} catch (Exception e) {
				return def;
			}
		}
	}

	private static Req parse(HttpExchange ex) throws IOException {
		Req r = new Req();
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		InputStream in = ex.getRequestBody();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0; )
			bo.write(buf, 0, n);
		String q = ex.getRequestURI().getRawQuery();
		if (q != null)
			form(q, r);
		String body = new String(bo.toByteArray(), StandardCharsets.ISO_8859_1);
		String ct = ex.getRequestHeaders().getFirst("Content-type");
		if (ct != null && ct.contains("multipart")) {
			String boundary = ct.substring(ct.indexOf("boundary=") + 9).trim();
			for (String part : body.split(Pattern.quote("--" + boundary))) {
				int i = part.indexOf("\r\n\r\n");
				if (i < 0)
					continue;
				String head = part.substring(0, i), val = part.substring(i + 4);
				if (val.endsWith("\r\n"))
					val = val.substring(0, val.length() - 2);
				Matcher m = PART_NAME.matcher(head);
				if (!m.find())
					continue;
				byte[] bytes = val.getBytes(StandardCharsets.ISO_8859_1);
				int f = head.indexOf("filename=\"");
				if (f >= 0) {
					r.files.put(m.group(1), bytes);
					r.fileNames.put(m.group(1), head.substring(f + 10, head.indexOf('"', f + 10)));
				} else {
					r.p.put(m.group(1), dec(new String(bytes, StandardCharsets.UTF_8)));
				}
			}
		} else {
			form(new String(bo.toByteArray(), StandardCharsets.UTF_8), r);
		}
		r.token = ex.getRequestHeaders().getFirst("token");
		if (empty(r.token))
			r.token = r.get("token");
		return r;
	}

	private static void form(String s, Req r) {
		for (String kv : s.split("&")) {
			if (kv.isEmpty())
				continue;
			int i = kv.indexOf('=');
			if (i < 0)
				r.p.put(dec(kv), "");
			else
				r.p.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
		}
	}

	private static String dec(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	// ------------------------------------------------------------------ 分发

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/files/")) {
				serveFile(ex, path.substring(7));
				return;
			}
			if (!path.startsWith(API + "/")) {
				send(ex, 404, "text/plain", "not found".getBytes());
				return;
			}
			Req r = parse(ex);
			if (r.num("startIndex", 0) > 0)
				Thread.sleep(nextPageDelay);
			JSONObject out;
			synchronized (this) {
				out = dispatch(path.substring(API.length()), r);
			}
			if (out == null) {
				send(ex, 404, "text/plain", "not found".getBytes());
			} else if (out.containsKey("html")) {
				send(ex, 200, "text/html;charset=UTF-8", out.getString("html").replace("{base}", base).getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, "application/json;charset=UTF-8", JSON.toJSONString(out).replace("{base}", base).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private JSONObject dispatch(String ep, Req r) {
		JSONObject u;
		switch (ep) {
		// ---------------- 基础
		case "/config/list":
			return ok(db.get("config"));
		case "/weather/wenjiang":
			return ok(db.get("weather"));
		case "/category/list": {
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject c : list("categories"))
				if (c.getString("category").equals(r.get("category")))
					l.add(c);
			return page(l, r);
		}
		case "/content/list":
			return contentList(r);
		case "/content/detail": {
			JSONObject c = find(contents, "contentId", r.get("contentId"));
			if (c == null)
				return err("内容不存在");
			c = (JSONObject) c.clone();
			c.put("detail", details.get(c.getInteger("contentId")));
			return ok(c);
		}
		case "/weibo/list":
			return page(list("weibo"), r);
		// ---------------- 账户
		case "/device/add": {
			String serial = r.get("deviceSerial");
			if (empty(serial))
				return err("设备序列号不能为空");
			String id = devices.computeIfAbsent(serial, k -> String.valueOf(++seq));
			return ok(obj("deviceId", id));
		}
		case "/auth/login": {
			u = find(list("users"), "username", r.get("username"));
			if (u == null || !u.getString("password").equals(r.get("password")))
				return err("用户名或密码错误");
			JSONObject t = new JSONObject();
			t.put("tokenId", String.valueOf(++seq));
			t.put("token", UUID.randomUUID().toString().replace("-", ""));
			t.put("expiryTime", time(System.currentTimeMillis() + 30L * 86400000));
			t.put("userId", u.getString("userId"));
			t.put("deviceId", empty(r.get("deviceId")) ? "" : r.get("deviceId"));
			tokens.put(t.getString("token"), t);
			return ok(t);
		}
		case "/auth/forget":
			u = find(list("users"), "username", r.get("username"));
			if (u == null)
				return err("该手机号尚未注册");
			return ok("密码已经发送到您的邮箱" + u.getString("email"));
		case "/user/add": {
			String name = r.get("username");
			if (empty(name))
				return err("用户名不能为空");
			if (empty(r.get("password")))
				return err("密码不能为空");
			if (find(list("users"), "username", name) != null)
				return err("用户名已存在");
			u = new JSONObject();
			u.put("userId", nextId("users", "userId"));
			u.put("username", name);
			u.put("password", r.get("password"));
			u.put("score", 0);
			u.put("signinCount", 0);
			u.put("isVip", 0);
			u.put("isResume", 0);
			u.put("isAcceptPush", 1);
			u.put("registerTime", time(System.currentTimeMillis()));
			u.put("avatar", "{base}/files/avatar.png");
			copy(r, u, USER_FIELDS);
			avatar(r, u);
			list("users").add(u);
			return ok(userView(u));
		}
		case "/user/detail":
			return (u = auth(r)) == null ? noLogin() : ok(userView(u));
		case "/user/update":
			if ((u = auth(r)) == null)
				return noLogin();
			copy(r, u, USER_FIELDS);
			for (String k : new String[]{"isVip", "isAcceptPush"})
				if (r.has(k))
					u.put(k, r.num(k, 0) == 1 ? 1 : 0);
			avatar(r, u);
			return ok(userView(u));
		case "/user/signin": {
			if ((u = auth(r)) == null)
				return noLogin();
			String today = LocalDate.now().toString();
			if (today.equals(u.getString("lastSignin")))
				return err("今天已经签到过了");
			u.put("lastSignin", today);
			u.put("signinCount", u.getIntValue("signinCount") + 1);
			u.put("score", u.getIntValue("score") + 5);
			return ok(u.getIntValue("signinCount"));
		}
		case "/auth/password":
			if ((u = auth(r)) == null)
				return noLogin();
			if (!u.getString("password").equals(r.get("originalPassword")))
				return err("原密码错误");
			if (empty(r.get("newPassword")))
				return err("新密码不能为空");
			u.put("password", r.get("newPassword"));
			return ok("密码修改成功");
		// ---------------- 留言与站内信
		case "/messageBoard/add": {
			String text = r.get("content");
			if (text == null || text.trim().isEmpty())
				return err("留言内容不能为空");
			if (text.trim().length() > 500)
				return err("留言内容不能超过500字");
			String uid = r.get("userId");
			if (!empty(uid) && find(list("users"), "userId", uid) == null)
				return err("用户不存在");
			JSONObject m = new JSONObject();
			m.put("messageBoardId", ++seq);
			m.put("id", empty(r.get("id")) ? String.valueOf(seq) : r.get("id"));
			m.put("userId", empty(uid) ? null : uid);
			m.put("telephone", r.get("telephone"));
			m.put("content", text.trim());
			m.put("isFeedback", r.num("isFeedback", 0));
			m.put("createTime", time(System.currentTimeMillis()));
			m.put("status", 0);
			list("board").add(m);
			return ok(m);
		}
		case "/messageBoard/list":
			return (u = auth(r)) == null ? noLogin() : page(newestFirst(mine(list("board"), u)), r);
		case "/message/list": {
			if ((u = auth(r)) == null)
				return noLogin();
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject m : newestFirst(mine(list("messages"), u))) {
				m = (JSONObject) m.clone();
				m.remove("detail");
				m.remove("product");
				l.add(m);
			}
			return page(l, r);
		}
		case "/message/detail": {
			if ((u = auth(r)) == null)
				return noLogin();
			JSONObject m = find(mine(list("messages"), u), "messageId", r.get("messageId"));
			if (m == null)
				return err("消息不存在");
			m.put("viewCount", m.getIntValue("viewCount") + 1);
			m = (JSONObject) m.clone();
			if (!m.containsKey("detail"))
				m.put("detail", new JSONArray(Collections.singletonList(block("TXT", m.getString("summary")))));
			return ok(m);
		}
		// ---------------- 订单与支付
		case "/order/list":
			return (u = auth(r)) == null ? noLogin() : page(newestFirst(mine(list("orders"), u)), r);
		case "/order/detail": {
			if ((u = auth(r)) == null)
				return noLogin();
			JSONObject o = find(mine(list("orders"), u), "orderId", r.get("orderId"));
			return o == null ? err("订单不存在") : ok(o);
		}
		case "/order/coupon": {
			if ((u = auth(r)) == null)
				return noLogin();
			if (u.getIntValue("isVip") != 1)
				return err("仅VIP会员可以申请优惠码");
			JSONObject p = find(products, "productId", r.get("productId"));
			if (p == null)
				return err("商品不存在");
			for (JSONObject o : mine(list("orders"), u))
				if (p.getString("productId").equals(o.getString("productId")) && o.getIntValue("orderStatus") >= 8)
					return err("您已申请过该商品的优惠码");
			String code = String.valueOf(20150000 + (++seq));
			JSONObject o = order(u, p.getString("productName"), num(p.getString("salePrice")), 8);
			o.put("productId", p.getIntValue("productId"));
			o.put("note", code);
			JSONObject m = new JSONObject();
			m.put("messageId", ++seq);
			m.put("userId", u.getIntValue("userId"));
			m.put("title", "优惠码：" + code);
			m.put("summary", "您申请的「" + p.getString("productName") + "」优惠码为" + code + "，请到店出示使用。");
			m.put("issueTime", time(System.currentTimeMillis()));
			m.put("viewCount", 0);
			m.put("product", obj("productId", p.getIntValue("productId")));
			list("messages").add(m);
			return ok(o);
		}
		case "/pay/link": {
			// 游客（不带token）也可缴费，订单记在其设备标识下
			if ((u = auth(r)) == null && !empty(r.token))
				return noLogin();
			String kind = r.get("productName");
			if (!"水费".equals(kind) && !"电费".equals(kind) && !"气费".equals(kind))
				return err("缴费类型有误");
			if (empty(r.get("identification")))
				return err("缴费编号不能为空");
			double amount = num(r.get("amount"));
			if (!(amount > 0))
				return err("缴费金额有误");
			JSONObject o = order(u, kind, amount, 1);
			if (u == null)
				o.put("deviceId", r.get("deviceId"));
			o.put("identification", r.get("identification"));
			String url = "{base}" + API + "/pay/page?orderId=" + o.getString("orderId");
			return ok("<html><head><meta charset=\"utf-8\"><meta http-equiv=\"refresh\" content=\"0;url=" + url
					+ "\"></head><body><a href=\"" + url + "\">前往支付</a></body></html>");
		}
		case "/pay/page":
		case "/pay/done": {
			JSONObject o = find(list("orders"), "orderId", r.get("orderId"));
			if (o == null)
				return obj("html", "<html><body>订单不存在</body></html>");
			if (ep.equals("/pay/done"))
				o.put("orderStatus", 2);
			String head = "<html><head><meta charset=\"utf-8\"></head><body><h3>" + o.getString("productName") + "缴费</h3><p>订单号："
					+ o.getString("orderId") + "</p><p>缴费编号：" + o.getString("identification") + "</p><p>金额：¥" + o.getString("amount") + "</p>";
			return obj("html", head + (o.getIntValue("orderStatus") == 2
					? "<p>支付成功</p><a href=\"wjnews://call_back_url?orderId=" + o.getString("orderId") + "\">返回</a>"
					: "<a href=\"{base}" + API + "/pay/done?orderId=" + o.getString("orderId") + "\">确认支付</a>") + "</body></html>");
		}
		case "/penalty/query": {
			JSONObject car = find(list("cars"), "licensePlate", r.get("licensePlate"));
			JSONObject d = new JSONObject();
			if (car == null || !car.getString("frameNumber").equals(r.get("engineNumber"))) {
				d.put("resultCode", 201);
			} else if (car.containsKey("resultCode")) {
				d.put("resultCode", car.get("resultCode"));
			} else {
				d.put("resultCode", 200);
				JSONObject info = (JSONObject) car.clone();
				info.put("number", "川A" + car.getString("licensePlate"));
				info.remove("licensePlate");
				JSONArray v = car.getJSONArray("violationItems");
				info.put("status", v == null || v.isEmpty() ? "无违章" : "有违章");
				d.put("carInfo", info);
			}
			return ok(d);
		}
		// ---------------- 商品
		case "/product/list":
			return productList(r);
		case "/product/detail": {
			JSONObject p = find(products, "productId", r.get("productId"));
			if (p == null)
				return err("商品不存在");
			p = productView(p, r);
			if (!p.containsKey("detail"))
				p.put("detail", new JSONArray(Arrays.asList(block("TXT", p.getString("summary")), block("IMG", p.getString("previewImage")))));
			return ok(p);
		}
		case "/merchant/all": {
			JSONArray names = new JSONArray();
			for (JSONObject m : list("merchants"))
				names.add(m.getString("merchantName"));
			return ok(names);
		}
		// ---------------- 招聘与简历
		case "/job/list": {
			String cn = r.get("companyName"), pos = r.get("position");
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject c : list("companies")) {
				if (!empty(cn) && !c.getString("companyName").contains(cn))
					continue;
				JSONArray jobs = new JSONArray();
				boolean hit = empty(pos);
				for (Object o : c.getJSONArray("jobs")) {
					JSONObject j = (JSONObject) o;
					hit |= j.getString("position").contains(pos == null ? "" : pos);
					JSONObject s = new JSONObject();
					for (String k : new String[]{"jobId", "position", "jobAccount", "sex"})
						s.put(k, j.get(k));
					jobs.add(s);
				}
				if (hit)
					l.add(obj("companyId", c.get("companyId"), "companyName", c.get("companyName"), "jobs", jobs));
			}
			return page(l, r);
		}
		case "/job/detail": {
			JSONObject c = find(list("companies"), "companyId", r.get("companyId"));
			if (c == null)
				return err("企业不存在");
			c.put("viewCount", c.getIntValue("viewCount") + 1);
			return ok(c);
		}
		case "/resume/detail": {
			if ((u = auth(r)) == null)
				return noLogin();
			JSONObject rs = find(list("resumes"), "userId", u.getString("userId"));
			return rs == null ? err("您还没有填写简历") : ok(rs);
		}
		case "/resume/add": {
			if ((u = auth(r)) == null)
				return noLogin();
			if (find(list("resumes"), "userId", u.getString("userId")) != null)
				return err("简历已存在");
			if (empty(r.get("name")))
				return err("姓名不能为空");
			JSONObject rs = new JSONObject();
			rs.put("resumeId", nextId("resumes", "resumeId"));
			rs.put("userId", u.getIntValue("userId"));
			rs.put("avatar", "{base}/files/avatar.png");
			resume(r, rs);
			list("resumes").add(rs);
			u.put("isResume", 1);
			return ok(obj("resumeId", rs.getIntValue("resumeId")));
		}
		case "/resume/update": {
			if ((u = auth(r)) == null)
				return noLogin();
			JSONObject rs = find(list("resumes"), "userId", u.getString("userId"));
			if (rs == null)
				return err("简历不存在");
			if (r.has("name") && empty(r.get("name")))
				return err("姓名不能为空");
			resume(r, rs);
			return ok(rs);
		}
		case "/resume/send": {
			if ((u = auth(r)) == null)
				return noLogin();
			if (find(list("resumes"), "userId", u.getString("userId")) == null)
				return err("请先填写简历");
			if (empty(r.get("email")))
				return err("企业邮箱不能为空");
			return ok("简历已发送到" + r.get("email"));
		}
		default:
			return null;
		}
	}

	// ------------------------------------------------------------------ 列表

	private JSONObject contentList(Req r) {
		String title = r.get("title");
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject c : contents) {
			if (!match(c, r) || (!empty(title) && !title.equals(c.getString("merchantName")) && !c.getString("title").contains(title)))
				continue;
			l.add(c);
		}
		return page(sort(l, r, "issueTime"), r);
	}

	private JSONObject productList(Req r) {
		String merchant = r.get("merchantName");
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject p : products) {
			JSONObject v = productView(p, r);
			if (match(p, r) && (empty(merchant) || merchant.equals(v.getString("merchantName"))))
				l.add(v);
		}
		return page(sort(l, r, "productId"), r);
	}

	/** 分类匹配: category 相等, subcategory 为空或相等, isBanner=1 时只要轮播条目 */
	private static boolean match(JSONObject c, Req r) {
		String sub = r.get("subcategory");
		return c.getString("category").equals(r.get("category"))
				&& (empty(sub) || sub.equals(c.getString("subcategory")))
				&& (r.num("isBanner", 0) != 1 || c.getIntValue("isBanner") == 1);
	}

	/** sortBy: issue_time 或 discount (按优惠力度, 折数低者优惠大); sortOrder DESC (缺省, 新者或折数最低者在前) 或 ASC */
	private static List<JSONObject> sort(List<JSONObject> l, Req r, String timeKey) {
		String by = r.get("sortBy");
		if (empty(by))
			return l;
		Comparator<JSONObject> cmp = "discount".equals(by)
				? Comparator.comparingDouble(o -> -num(o.getString("discount")))
				: Comparator.comparing(o -> String.format("%20s", o.getString(timeKey)));
		if (!"ASC".equalsIgnoreCase(r.get("sortOrder")))
			cmp = cmp.reversed();
		l.sort(cmp);
		return l;
	}

	private JSONObject productView(JSONObject p, Req r) {
		JSONObject v = (JSONObject) p.clone();
		JSONObject m = find(list("merchants"), "merchantId", p.getString("merchantId"));
		v.remove("merchantId");
		if (m != null) {
			v.put("merchant", m);
			v.put("merchantName", m.getString("merchantName"));
			v.put("latitude", m.get("latitude"));
			v.put("longitude", m.get("longitude"));
			double lat = num(r.get("latitude")), lon = num(r.get("longitude"));
			if (!Double.isNaN(lat) && !Double.isNaN(lon)) {
				// 球面距离, 单位米
				double a = Math.toRadians(lat), b = Math.toRadians(m.getDoubleValue("latitude"));
				double d = Math.acos(Math.min(1, Math.sin(a) * Math.sin(b) + Math.cos(a) * Math.cos(b)
						* Math.cos(Math.toRadians(lon - m.getDoubleValue("longitude"))))) * 6371000;
				v.put("distance", String.valueOf(Math.round(d)));
			}
		}
		return v;
	}

	/** 分页: 取 startIndex 起 count 条, totalCount 为全部条数; 未给 count 时返回全部 */
	private static JSONObject page(List<JSONObject> l, Req r) {
		int start = Math.max(0, r.num("startIndex", 0)), count = r.num("count", Integer.MAX_VALUE);
		int end = (int) Math.min(l.size(), (long) start + Math.max(0, count));
		JSONObject o = ok(new JSONArray(new ArrayList<Object>(start < end ? l.subList(start, end) : Collections.emptyList())));
		o.put("startIndex", start);
		o.put("count", Math.max(0, end - start));
		o.put("totalCount", l.size());
		return o;
	}

	// ------------------------------------------------------------------ 帮助

	/** token 取自请求头或表单, 须已登录; 表单中的 userId 若给出须与 token 的用户一致 */
	private JSONObject auth(Req r) {
		JSONObject t = empty(r.token) ? null : tokens.get(r.token);
		if (t == null)
			return null;
		String uid = r.get("userId");
		if (!empty(uid) && !uid.equals(t.getString("userId")))
			return null;
		return find(list("users"), "userId", t.getString("userId"));
	}

	private int nextId(String name, String key) {
		int id = 0;
		for (JSONObject o : list(name))
			id = Math.max(id, o.getIntValue(key));
		return id + 1;
	}

	private static List<JSONObject> mine(List<JSONObject> l, JSONObject u) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject o : l)
			if (u.getString("userId").equals(o.getString("userId")))
				out.add(o);
		return out;
	}

	/** 数据按时间先后保存, 应答时新的在前 */
	private static List<JSONObject> newestFirst(List<JSONObject> l) {
		Collections.reverse(l);
		return l;
	}

	private JSONObject order(JSONObject u, String name, double amount, int status) {
		JSONObject o = new JSONObject();
		o.put("orderId", "WJ" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (++seq));
		if (u != null)
			o.put("userId", u.getIntValue("userId"));
		o.put("productName", name);
		o.put("amount", Double.isNaN(amount) ? 0 : amount == Math.rint(amount) ? (Object) (long) amount : amount);
		o.put("orderStatus", status);
		o.put("quantity", 1);
		o.put("createTime", time(System.currentTimeMillis()));
		list("orders").add(o);
		return o;
	}

	private void resume(Req r, JSONObject rs) {
		copy(r, rs, RESUME_FIELDS);
		// 生日须为 yyyy-MM-dd 开头, 否则不保存 (客户端按 Date 解析)
		if (rs.containsKey("birthday") && !rs.getString("birthday").matches("\\d{4}-\\d{2}-\\d{2}.*"))
			rs.remove("birthday");
		avatar(r, rs);
	}

	private void avatar(Req r, JSONObject o) {
		byte[] b = r.files.get("avatarFile");
		if (b == null || b.length == 0)
			return;
		String n = r.fileNames.get("avatarFile");
		String name = "upload_" + (++seq) + (n.contains(".") ? n.substring(n.lastIndexOf('.')) : ".jpg");
		uploads.put(name, b);
		o.put("avatar", "{base}/files/" + name);
	}

	private static void copy(Req r, JSONObject o, String[] keys) {
		for (String k : keys)
			if (r.has(k))
				o.put(k, r.get(k));
	}

	private static JSONObject userView(JSONObject u) {
		JSONObject v = (JSONObject) u.clone();
		v.remove("password");
		v.remove("lastSignin");
		return v;
	}

	@SuppressWarnings("unchecked")
	private List<JSONObject> list(String key) {
		return (List<JSONObject>) (List<?>) db.getJSONArray(key);
	}

	private static JSONObject find(List<JSONObject> l, String key, String value) {
		if (value == null)
			return null;
		for (JSONObject o : l)
			if (value.trim().equals(o.getString(key)))
				return o;
		return null;
	}

	private static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2)
			o.put((String) kv[i], kv[i + 1]);
		return o;
	}

	private static JSONObject block(String type, String value) {
		return obj("type", type, "value", value);
	}

	private static JSONObject ok(Object data) {
		return obj("code", OK, "data", data);
	}

	private static JSONObject err(String msg) {
		return obj("code", FAIL, "data", msg);
	}

	private static JSONObject noLogin() {
		return obj("code", NO_LOGIN, "data", "登录已失效，请重新登录");
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty() || "null".equals(s);
	}

	/** 文本中开头的数字, 如 "8.5" 或 "会员8.5折"; 无数字时为 NaN */
	private static double num(String s) {
		Matcher m = Pattern.compile("-?\\d+(\\.\\d+)?").matcher(s == null ? "" : s);
		return m.find() ? Double.parseDouble(m.group()) : Double.NaN;
	}

	private static String time(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
	}

	// ------------------------------------------------------------------ 文件

	/**
	 * /files/<name>: Content-Length, Last-Modified, Accept-Ranges, 支持 Range: bytes=N-;
	 * ?chunked 不给长度分块发送, ?short 只发一半即断开, ?loop 重定向到自身
	 */
	private void serveFile(HttpExchange ex, String name) throws IOException {
		byte[] b;
		long mod = started;
		synchronized (this) {
			b = uploads.get(name);
		}
		File f = new File(filesDir, name);
		if (b == null) {
			if (name.contains("/") || name.contains("..") || !f.isFile()) {
				send(ex, 404, "text/plain", "not found".getBytes());
				return;
			}
			b = Files.readAllBytes(f.toPath());
			mod = f.lastModified();
		}
		Headers h = ex.getResponseHeaders();
		h.set("Accept-Ranges", "bytes");
		h.set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.ofEpochMilli(mod).atOffset(ZoneOffset.UTC)));
		int from = 0, to = b.length - 1, code = 200;
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=")) {
			from = Integer.parseInt(range.substring(6, range.indexOf('-')).trim());
			if (from > to) {
				h.set("Content-Range", "bytes */" + b.length);
				send(ex, 416, "text/plain", new byte[0]);
				return;
			}
			code = 206;
			h.set("Content-Range", "bytes " + from + "-" + to + "/" + b.length);
		}
		byte[] part = Arrays.copyOfRange(b, from, to + 1);
		String q = String.valueOf(ex.getRequestURI().getQuery());
		if (q.equals("loop")) {
			h.set("Location", base + "/files/" + name + "?loop");
			send(ex, 302, "text/plain", new byte[0]);
		} else if (q.equals("chunked") || q.equals("short")) {
			h.set("Content-Type", type(name));
			ex.sendResponseHeaders(code, q.equals("chunked") ? 0 : part.length);
			ex.getResponseBody().write(part, 0, q.equals("chunked") ? part.length : part.length / 2);
			ex.getResponseBody().flush();
		} else {
			send(ex, code, type(name), part);
		}
	}

	private static String type(String name) {
		String n = name.toLowerCase();
		if (n.endsWith(".png"))
			return "image/png";
		if (n.endsWith(".jpg") || n.endsWith(".jpeg"))
			return "image/jpeg";
		if (n.endsWith(".html"))
			return "text/html;charset=UTF-8";
		if (n.endsWith(".mp4"))
			return "video/mp4";
		if (n.endsWith(".m3u8"))
			return "application/vnd.apple.mpegurl";
		if (n.endsWith(".apk"))
			return "application/vnd.android.package-archive";
		return "application/octet-stream";
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream os = ex.getResponseBody();
			os.write(body);
			os.close();
		}
	}
}
