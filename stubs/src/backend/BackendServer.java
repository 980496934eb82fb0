// A stand-in for the app's backend: the placeholder hosts the app calls (mapped to 127.0.0.1 by
// stubs/hosts) are served here on port 80 of the address they map to, state in memory: accounts, sessions (cookie "us"),
// profiles, schools, questions, answers, comments, follows, flowers, eggs, rankings, system
// messages, uploads, files PUT at any path (such as the recordings the code names) and the newest
// release of the app for the update check. An SMS code is printed on standard output, which stands in
// for the phone.
package backend;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class BackendServer {
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final long DAY = 86400000L;
	private static final List<String> LISTS = List.of("list", "myqlist", "myattention", "myanswer", "myaskto", "myclass", "myschool");
	private static HttpServer server;
	private static boolean held;
	private static int seq;
	private static final Map<String, User> users = new LinkedHashMap<String, User>();
	private static final Map<String, String> sessions = new HashMap<String, String>(), smsCodes = new HashMap<String, String>();
	private static final Map<String, String> gradeNames = new LinkedHashMap<String, String>(), courseNames = new LinkedHashMap<String, String>();
	private static final Set<String> gradeCourses = new HashSet<String>();
	private static final Map<String, List<String[]>> schools = new HashMap<String, List<String[]>>();
	private static final Map<String, Q> questions = new LinkedHashMap<String, Q>();
	private static final Map<String, A> answers = new HashMap<String, A>();
	private static final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** The newest release: by default the app's own (versionCode 1, "1.0" in its manifest). */
	private static int releaseCode = 1;
	private static String releaseName = "1.0";

	private static final class User {
		final String uid = String.valueOf(++seq);
		final long t = System.currentTimeMillis();
		String login, password, nickname, email, province = "", city = "", area = "", schoolId = "0", school = "", grade = "", clazz = "", entry = "";
		int msgRead;
		final List<String[]> msgs = new ArrayList<String[]>();
	}

	private static class Post {
		final int id = ++seq;
		final long t = System.currentTimeMillis();
		String uid, content, image, record, ip;
		boolean anon;
	}

	private static final class Q extends Post {
		String touid, grade, course, schoolId, school, ugrade, clazz, status = "1";
		boolean closed;
		long lastT = t;
		int hits;
		final List<A> answers = new ArrayList<A>();
		final Map<String, Long> follows = new HashMap<String, Long>();
		final Map<String, Integer> seen = new HashMap<String, Integer>();
	}

	/** An answer, or a comment when parent is set. */
	private static final class A extends Post {
		Q q;
		A parent;
		final List<A> comments = new ArrayList<A>();
		final Map<String, Long> flowers = new HashMap<String, Long>(), eggs = new HashMap<String, Long>();
	}

	private static final class Req {
		final HttpExchange x;
		final Map<String, String> q = new HashMap<String, String>();
		final String token;
		final User me;

		Req(HttpExchange x) throws IOException {
			this.x = x;
			String raw = x.getRequestURI().getRawQuery();
			if (String.valueOf(x.getRequestHeaders().getFirst("Content-Type")).startsWith("application/x-www-form-urlencoded"))
				raw = (raw == null ? "" : raw + "&") + new String(x.getRequestBody().readAllBytes(), ISO_8859_1);
			for (String kv : raw == null ? new String[0] : raw.split("&")) {
				int e = kv.indexOf('=');
				if (e > 0) q.put(URLDecoder.decode(kv.substring(0, e), UTF_8), URLDecoder.decode(kv.substring(e + 1), UTF_8));
			}
			Matcher m = Pattern.compile("(?:^|;\\s*)us=([^;]*)").matcher(String.valueOf(x.getRequestHeaders().getFirst("Cookie")));
			token = m.find() ? m.group(1) : "";
			me = users.get(sessions.get(token));
		}

		String p(String k) {
			return q.getOrDefault(k, "");
		}

		/** The user acting: the session's, else the one the uid parameter names. */
		User actor() {
			return me != null ? me : users.get(p("uid"));
		}
	}

	/** Starts the server once; a port already held (by a running instance) counts as started. */
	public static synchronized void ensureStarted() {
		if (server != null || held) return;
		try {
			HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("api.example"), 80), 0);
			for (Object o : (List<?>) Json.parse(read("src/main/assets/grade_subject.json"))) {
				Map<?, ?> g = (Map<?, ?>) o;
				gradeNames.put((String) g.get("id"), (String) g.get("name"));
				for (Object c : (List<?>) g.get("subjects")) {
					courseNames.put((String) ((Map<?, ?>) c).get("id"), (String) ((Map<?, ?>) c).get("name"));
					gradeCourses.add(g.get("id") + ":" + ((Map<?, ?>) c).get("id"));
				}
			}
			seedSchools((List<?>) Json.parse(read("src/main/assets/city.json")));
			s.createContext("/", BackendServer::handle);
			s.start();
			server = s;
		} catch (BindException e) {
			held = true;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Lets another stand-in serve a path on this server. */
	public static void addContext(String path, HttpHandler h) {
		ensureStarted();
		if (server != null) server.createContext(path, h);
	}

	/** What a moderator does (the app has no screen for it): closes a question or marks it deleted. */
	public static void moderate(String qid, boolean closed, boolean deleted) {
		questions.get(qid).closed = closed;
		questions.get(qid).status = deleted ? "0" : "1";
	}

	/** Publishes the newest release of the app, which the update check (UmengUpdateAgent) then offers. */
	public static void publish(int versionCode, String versionName) {
		releaseCode = versionCode;
		releaseName = versionName;
	}

	public static void main(String[] args) {
		ensureStarted();
		System.out.println(server != null ? "backend: listening on port 80" : "backend: port 80 is held already");
	}

	private static String read(String path) throws IOException {
		return new String(Files.readAllBytes(Path.of(path)), UTF_8);
	}

	private static void seedSchools(List<?> nodes) {
		for (Object o : nodes) {
			Map<?, ?> n = (Map<?, ?>) o;
			List<?> sub = (List<?>) n.get("O");
			if (sub != null && !sub.isEmpty()) seedSchools(sub);
			else for (String s : new String[] {"实验小学", "第一中学"}) addSchool((String) n.get("oNo"), n.get("N") + s);
		}
	}

	private static String[] addSchool(String area, String name) {
		List<String[]> l = schools.computeIfAbsent(area, k -> new ArrayList<String[]>());
		for (String[] s : l) if (s[1].equals(name)) return s;
		String[] s = {String.valueOf(++seq), name};
		l.add(s);
		return s;
	}

	private static void handle(HttpExchange x) throws IOException {
		try {
			String p = x.getRequestURI().getPath();
			if (x.getRequestMethod().equals("PUT")) files.put(p, x.getRequestBody().readAllBytes());
			byte[] f = files.containsKey(p) ? files.get(p) : p.startsWith("/avatar/") ? avatar(p) : null;
			Object reply = f != null || p.startsWith("/dfs/") ? null : route(new Req(x), p);
			if (f != null) send(x, 200, p.endsWith(".png") ? "image/png" : p.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream", f);
			else if (reply == null) send(x, 404, "text/plain", "not found".getBytes(UTF_8));
			else send(x, 200, "application/json; charset=utf-8", (reply instanceof String ? (String) reply : Json.write(reply)).getBytes(UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(x, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
		}
	}

	private static void send(HttpExchange x, int code, String type, byte[] b) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, b.length);
		x.getResponseBody().write(b);
		x.close();
	}

	private static Object route(Req r, String p) throws IOException {
		switch (p) {
		case "/login/zyMobileLogin": return r.p("action").equals("regForMobile") ? regForMobile(r) : login(r);
		case "/api/user/myinfo": return users.containsKey(r.p("uid")) ? info(users.get(r.p("uid"))) : fail("用户不存在");
		case "/smsCode/SendSmsCode": return sendSms(r);
		case "/register/zyMobileRegister": return registerPhone(r);
		case "/index.php": return r.p("action").equals("checkuser") ? "(" + Json.write(check(emailProblem(r.p("email")))) + ");" : null;
		case "/api/index.php": return r.p("action").equals("checknickname") ? check(nickProblem(r.p("nickname"))) : null;
		case "/api/user/modifygrade": return modifyGrade(r);
		case "/area/school": return areaSchools(r);
		case "/api/user/modifyareaschool": return modifyAreaSchool(r);
		case "/login/logout": return logout(r);
		case "/api/sysmessage/mylist": return messages(r);
		case "/api/question/qdetail": return questionDetail(r);
		case "/api/answer/adetail": return answerDetail(r);
		case "/question/create": return createQuestion(r);
		case "/answer/create": return createAnswer(r);
		case "/api/comment/create": return createComment(r);
		case "/question/attention/create": return follow(r, true);
		case "/question/attention/delete": return follow(r, false);
		case "/answer/flower/create": return give(r, true);
		case "/answer/egg/create": return give(r, false);
		case "/index.dfs.php": return upload(r);
		case "/update/check": return map("version_code", releaseCode, "version_name", releaseName);
		}
		if (p.startsWith("/api/question/")) return questionList(r, p.substring(14));
		Matcher m = Pattern.compile("/phonerank/([0-3])-([0-2])\\.json").matcher(p);
		return m.matches() ? rank(m.group(1).charAt(0) - '0', m.group(2).charAt(0) - '0') : null;
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static Map<String, Object> ok(String desc) {
		return map("result", "true", "desc", desc, "message", desc);
	}

	private static Map<String, Object> fail(String desc) {
		return map("result", "false", "desc", desc, "message", desc);
	}

	private static Map<String, Object> check(String problem) {
		return map("result", problem.isEmpty() ? "true" : "false", "message", problem);
	}

	private static String fmt(long t) {
		return LocalDateTime.ofInstant(Instant.ofEpochMilli(t), ZoneId.systemDefault()).format(TIME);
	}

	// ---- accounts

	private static User byLogin(String login) {
		for (User u : users.values()) if (u.login.equals(login)) return u;
		return null;
	}

	private static void newUser(String login, String password, String nickname, String email) {
		User u = new User();
		u.login = login;
		u.password = password;
		u.nickname = nickname;
		u.email = email;
		users.put(u.uid, u);
		message(u, "欢迎加入！");
	}

	private static void message(User u, String content) {
		u.msgs.add(new String[] {String.valueOf(++seq), content, fmt(System.currentTimeMillis())});
	}

	private static Object login(Req r) {
		User u = byLogin(r.p("email"));
		if (u == null || !u.password.equals(r.p("password"))) return map("result", "E_FAIL", "desc", "账号或密码错误", "message", "账号或密码错误");
		String token = UUID.randomUUID().toString();
		sessions.put(token, u.uid);
		r.x.getResponseHeaders().add("Set-Cookie", "us=" + token + "; Domain=.example; Path=/");
		return map("result", "E_SUCCESS", "desc", "登录成功", "message", "登录成功", "data", map("uid", u.uid));
	}

	private static Object sendSms(Req r) {
		String tel = r.p("tel");
		if (!tel.matches("1\\d{10}")) return fail("手机号码格式不正确");
		if (byLogin(tel) != null) return fail("该手机号已注册");
		String code = String.format("%06d", new Random().nextInt(1000000));
		smsCodes.put(tel, code);
		System.out.println("backend: SMS to " + tel + ": " + code);
		return ok("验证码已发送");
	}

	private static Object registerPhone(Req r) {
		String tel = r.p("userName");
		if (!r.p("telCode").equals(smsCodes.get(tel))) return fail("验证码错误");
		if (r.p("password").isEmpty()) return fail("密码不能为空");
		smsCodes.remove(tel);
		newUser(tel, r.p("password"), tel.substring(0, 3) + "****" + tel.substring(7), "");
		return ok("注册成功");
	}

	private static String emailProblem(String email) {
		return !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") ? "邮箱格式不正确" : byLogin(email) != null ? "该邮箱已被注册" : "";
	}

	private static String nickProblem(String nickname) {
		if (nickname.isBlank()) return "昵称不能为空";
		for (User u : users.values()) if (u.nickname.equals(nickname)) return "该昵称已被使用";
		return "";
	}

	private static Object regForMobile(Req r) {
		String why = emailProblem(r.p("email"));
		if (why.isEmpty()) why = nickProblem(r.p("nickname"));
		if (why.isEmpty() && r.p("password").isEmpty()) why = "密码不能为空";
		if (!why.isEmpty()) return fail(why);
		newUser(r.p("email"), r.p("password"), r.p("nickname"), r.p("email"));
		return ok("注册成功");
	}

	private static String avatarUrl(User u, boolean anon) {
		return "http://files.example/avatar/" + (anon ? "0" : u.uid) + ".png";
	}

	private static byte[] avatar(String path) throws IOException {
		BufferedImage im = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int rgb = path.equals("/avatar/0.png") ? 0x999999 : new Color(path.hashCode() | 0x404040).getRGB();
		for (int i = 0; i < 64 * 64; i++) im.setRGB(i % 64, i / 64, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(im, "png", out);
		return out.toByteArray();
	}

	private static Object info(User u) {
		int question = 0, answer = 0, attention = 0, flower = 0, newAnswer = 0, interest = 0, school = 0, newMsg = 0;
		Set<Q> helped = new HashSet<Q>();
		for (Q q : questions.values()) {
			boolean own = q.uid.equals(u.uid), follows = q.follows.containsKey(u.uid);
			if (own) question++;
			if (follows) attention++;
			if (unread(q, u) > 0 && own) newAnswer++;
			if (unread(q, u) > 0 && !own) interest++;
			if (!own && !u.schoolId.equals("0") && u.schoolId.equals(q.schoolId)) school++;
			for (A a : q.answers) {
				if (!a.uid.equals(u.uid)) continue;
				answer++;
				flower += a.flowers.size();
				if (!own) helped.add(q);
			}
		}
		for (String[] m : u.msgs) if (Integer.parseInt(m[0]) > u.msgRead) newMsg++;
		return map("result", "true", "desc", "", "data", map("gexinginfo", map("uid", u.uid, "avatar", avatarUrl(u, false), "avatar_200", avatarUrl(u, false)),
				"eduinfo", map("uid", u.uid, "email", u.email, "nickname", u.nickname, "realname", "", "gender", "", "birthday", "",
						"province", u.province, "city", u.city, "area", u.area, "school_id", u.schoolId, "school", u.school, "grade", u.grade,
						"class", u.clazz, "entry", u.entry, "question", question, "answer", answer, "attention", attention, "flower", flower,
						"new_answer", newAnswer, "interest_answer", interest, "new_msg", newMsg, "new_school_question", school, "status", "1",
						"create_time", fmt(u.t), "sum_help_counts", helped.size())));
	}

	private static Object modifyGrade(Req r) {
		User u = r.actor();
		if (u == null) return fail("请先登录");
		if (!gradeNames.containsKey(r.p("grade"))) return fail("年级不存在");
		u.grade = r.p("grade");
		u.entry = r.p("entry");
		return info(u);
	}

	private static Object areaSchools(Req r) {
		List<Object> l = new ArrayList<Object>();
		for (String[] s : schools.getOrDefault(r.p("area"), List.of())) l.add(map("id", s[0], "school", s[1]));
		return map("result", "true", "desc", "", "data", l);
	}

	private static Object modifyAreaSchool(Req r) {
		User u = r.actor();
		if (u == null) return fail("请先登录");
		String[] s = null;
		if (!r.p("inputSchoolName").isBlank()) s = addSchool(r.p("area_id"), r.p("inputSchoolName").trim());
		else for (String[] c : schools.getOrDefault(r.p("area_id"), List.of())) if (c[0].equals(r.p("school_id"))) s = c;
		if (s == null) return fail("学校不存在");
		u.province = r.p("provinceName");
		u.city = r.p("cityName");
		u.area = r.p("area");
		u.schoolId = s[0];
		u.school = s[1];
		u.clazz = r.p("class");
		return info(u);
	}

	private static Object logout(Req r) {
		if (r.me == null) return fail("未登录");
		sessions.remove(r.token);
		return map("result", "E_SUCCESS", "desc", "已退出登录");
	}

	private static Object messages(Req r) {
		User u = r.actor();
		if (u == null) return fail("请先登录");
		List<String[]> all = new ArrayList<String[]>(u.msgs);
		Collections.reverse(all);
		if (!all.isEmpty() && !r.p("isnew").equals("0")) u.msgRead = Math.max(u.msgRead, Integer.parseInt(all.get(0)[0]));
		List<Object> l = new ArrayList<Object>();
		for (String[] m : page(all, m -> m[0], r, "fromqid")) l.add(map("id", m[0], "content", m[1], "create_time", m[2]));
		return map("result", "true", "desc", "", "data", l);
	}

	/** isnew 1: the first num items; isnew 0: the num items after the one whose id the cursor names. */
	private static <T> List<T> page(List<T> l, Function<T, String> id, Req r, String cursor) {
		int from = 0, n = r.p("num").matches("\\d{1,4}") ? Integer.parseInt(r.p("num")) : 6;
		if (r.p("isnew").equals("0")) {
			from = l.size();
			for (int k = 0; k < l.size(); k++) if (id.apply(l.get(k)).equals(r.p(cursor))) from = k + 1;
		}
		return l.subList(from, Math.min(from + n, l.size()));
	}

	// ---- questions, answers, comments

	private static String nick(String uid, boolean anon) {
		return anon ? "匿名" : users.get(uid).nickname;
	}

	private static boolean blank(Req r) {
		return r.p("content").isBlank() && r.p("image").isEmpty() && r.p("record").isEmpty();
	}

	private static void fill(Post p, User u, Req r) {
		p.uid = u.uid;
		p.content = r.p("content");
		p.image = r.p("image");
		p.record = r.p("record");
		p.anon = r.p("is_anonymous").equals("2");
		p.ip = r.x.getRemoteAddress().getAddress().getHostAddress();
	}

	/** Answers the owner or a follower has not seen yet. */
	private static int unread(Q q, User v) {
		return v != null && (q.uid.equals(v.uid) || q.follows.containsKey(v.uid)) ? q.answers.size() - q.seen.getOrDefault(v.uid, 0) : 0;
	}

	private static Map<String, Object> question(Q q, User v, String owner) {
		User u = users.get(q.uid);
		return map("id", q.id, "subject_id", q.grade, "course_id", q.course, "course", courseNames.get(q.course), "uid", q.uid,
				"nickname", nick(q.uid, q.anon), "content", q.content, "record", q.record, "image", q.image, "hit_count", q.hits,
				"attention_count", q.follows.size(), "answer_count", q.answers.size(), "come_from", "2", "emerg", "0",
				"school_id", q.schoolId, "school", q.school, "grade", q.ugrade, "class", q.clazz, "status", q.status, "unread", unread(q, v),
				"last_answer_time", fmt(q.lastT), "create_time", fmt(q.t), "tctime", fmt(q.follows.getOrDefault(owner, q.t)),
				"acttime", fmt(q.lastT), "avatar", avatarUrl(u, q.anon), "attendStatus", v != null && q.follows.containsKey(v.uid), "is_closed", q.closed);
	}

	private static Map<String, Object> answer(A a) {
		return map("id", a.id, "question_id", a.q.id, "subject_id", a.q.grade, "course_id", a.q.course, "q_last_answer_time", fmt(a.q.lastT),
				"q_create_time", fmt(a.q.t), "uid", a.uid, "nickname", nick(a.uid, a.anon), "content", a.content, "record", a.record,
				"image", a.image, "comment_count", a.comments.size(), "flower_count", a.flowers.size(), "egg_count", a.eggs.size(),
				"come_from", "2", "status", "1", "ip", a.ip, "create_time", fmt(a.t), "avatar", avatarUrl(users.get(a.uid), a.anon));
	}

	private static Map<String, Object> comment(A c) {
		return map("id", c.id, "answer_id", c.parent.id, "question_id", c.q.id, "subject_id", c.q.grade, "uid", c.uid,
				"nickname", nick(c.uid, c.anon), "content", c.content, "record", c.record, "come_from", "2", "status", "1", "ip", c.ip,
				"create_time", fmt(c.t), "avatar", avatarUrl(users.get(c.uid), c.anon));
	}

	private static Object questionList(Req r, String action) {
		if (!LISTS.contains(action)) return null;
		User v = r.me, o = users.containsKey(r.p("uid")) ? users.get(r.p("uid")) : v;
		String ouid = o == null ? "" : o.uid, g = r.p("subject_id"), c = r.p("course_id"), s = r.p("showanswer");
		List<Q> l = new ArrayList<Q>();
		for (Q q : questions.values()) {
			boolean in;
			switch (action) {
			case "myqlist": in = q.uid.equals(ouid) && (!q.anon || o == v); break;
			case "myattention": in = q.follows.containsKey(ouid); break;
			case "myanswer": in = q.answers.stream().anyMatch(a -> a.uid.equals(ouid) && (!a.anon || o == v)); break;
			case "myaskto": in = ouid.equals(q.touid); break;
			case "myclass": in = o != null && !o.schoolId.equals("0") && o.schoolId.equals(q.schoolId) && o.grade.equals(q.ugrade) && o.clazz.equals(q.clazz); break;
			case "myschool": in = o != null && !o.schoolId.equals("0") && o.schoolId.equals(q.schoolId); break;
			default: in = true;
			}
			if (in && (!g.matches("[1-9]\\d*") || g.equals(q.grade)) && (c.isEmpty() || c.equals(q.course))
					&& !(s.equals("answer") && q.answers.isEmpty()) && !(s.equals("noanswer") && !q.answers.isEmpty())) l.add(q);
		}
		Comparator<Q> by = action.equals("myattention") ? Comparator.comparingLong(q -> q.follows.get(ouid))
				: action.equals("myanswer") ? Comparator.comparingLong(q -> q.lastT) : Comparator.comparingLong(q -> q.t);
		l.sort(by.thenComparingInt(q -> q.id).reversed());
		List<Object> out = new ArrayList<Object>();
		for (Q q : page(l, q -> String.valueOf(q.id), r, "fromqid")) out.add(question(q, v, ouid));
		return map("result", "true", "desc", "", "data", out);
	}

	private static Object questionDetail(Req r) {
		Q q = questions.get(r.p("qid"));
		if (q == null) return fail("问题不存在");
		if (!r.p("isnew").equals("0")) q.hits++;
		Map<String, Object> qinfo = question(q, r.me, r.me == null ? "" : r.me.uid);
		if (unread(q, r.me) > 0) q.seen.put(r.me.uid, q.answers.size());
		List<Object> l = new ArrayList<Object>();
		for (A a : page(q.answers, a -> String.valueOf(a.id), r, "fromaid")) l.add(answer(a));
		return map("result", "true", "desc", "", "data", map("qinfo", qinfo, "alist", l));
	}

	private static Object answerDetail(Req r) {
		A a = answers.get(r.p("answer_id"));
		if (a == null) return fail("回答不存在");
		List<Object> l = new ArrayList<Object>();
		for (A c : page(a.comments, c -> String.valueOf(c.id), r, "fromcid")) l.add(comment(c));
		return map("result", "true", "desc", "", "data", map("ainfo", answer(a), "clist", l));
	}

	private static Object createQuestion(Req r) {
		User u = r.actor(), to = users.get(r.p("touid"));
		String g = "", c = "";
		for (Map.Entry<String, String> e : gradeNames.entrySet()) if (e.getValue().equals(r.p("subject"))) g = e.getKey();
		for (Map.Entry<String, String> e : courseNames.entrySet()) if (e.getValue().equals(r.p("course")) && gradeCourses.contains(g + ":" + e.getKey())) c = e.getKey();
		if (u == null) return fail("请先登录");
		if (c.isEmpty()) return fail("年级或科目不存在");
		if (to == null && !r.p("touid").isEmpty()) return fail("用户不存在");
		if (blank(r)) return fail("内容不能为空");
		Q q = new Q();
		fill(q, u, r);
		q.touid = to == null ? "" : to.uid;
		q.grade = g;
		q.course = c;
		q.schoolId = u.schoolId;
		q.school = u.school;
		q.ugrade = u.grade;
		q.clazz = u.clazz;
		questions.put(String.valueOf(q.id), q);
		if (to != null) message(to, nick(u.uid, q.anon) + "向你提问：" + q.content);
		return map("result", "true", "desc", "发布成功", "data", map("id", q.id));
	}

	private static Object createAnswer(Req r) {
		User u = r.actor();
		Q q = questions.get(r.p("question_id"));
		if (u == null) return fail("请先登录");
		if (q == null) return fail("问题不存在");
		if (blank(r)) return fail("内容不能为空");
		A a = new A();
		fill(a, u, r);
		a.q = q;
		q.answers.add(a);
		answers.put(String.valueOf(a.id), a);
		q.lastT = a.t;
		q.seen.merge(u.uid, 1, Integer::sum);
		if (!q.uid.equals(u.uid)) message(users.get(q.uid), nick(u.uid, a.anon) + "回答了你的问题：" + q.content);
		return map("result", "true", "desc", "回答成功", "data", map("id", a.id));
	}

	private static Object createComment(Req r) {
		User u = r.actor();
		A a = answers.get(r.p("answer_id"));
		if (u == null) return fail("请先登录");
		if (a == null) return fail("回答不存在");
		if (blank(r)) return fail("内容不能为空");
		A c = new A();
		fill(c, u, r);
		c.q = a.q;
		c.parent = a;
		a.comments.add(c);
		if (!a.uid.equals(u.uid)) message(users.get(a.uid), nick(u.uid, c.anon) + "评论了你的回答：" + c.content);
		return map("result", "true", "desc", "评论成功");
	}

	private static Object follow(Req r, boolean on) {
		User u = r.actor();
		Q q = questions.get(r.p("question_id"));
		if (u == null) return fail("请先登录");
		if (q == null) return fail("问题不存在");
		if (q.follows.containsKey(u.uid) == on) return fail(on ? "你已经关注过这个问题" : "你没有关注这个问题");
		if (!on) q.follows.remove(u.uid);
		else q.follows.put(u.uid, System.currentTimeMillis());
		if (on && !q.uid.equals(u.uid)) q.seen.put(u.uid, q.answers.size());
		Map<String, Object> reply = ok(on ? "关注成功" : "已取消关注");
		if (on) reply.put("data", map());
		return reply;
	}

	private static Object give(Req r, boolean flower) {
		User u = r.actor();
		A a = answers.get(r.p("answer_id"));
		Map<String, Long> to = a == null ? null : flower ? a.flowers : a.eggs;
		if (u == null) return fail("请先登录");
		if (a == null) return fail("回答不存在");
		if (a.uid.equals(u.uid)) return fail("不能评价自己的回答");
		if (to.containsKey(u.uid)) return fail(flower ? "你已经送过花了" : "你已经扔过鸡蛋了");
		to.put(u.uid, System.currentTimeMillis());
		message(users.get(a.uid), u.nickname + (flower ? "给你的回答送了一朵花" : "给你的回答扔了一个鸡蛋"));
		return ok(flower ? "送花成功" : "扔鸡蛋成功");
	}

	/** time 0 all, 1 day, 2 week, 3 month; type 0 answers given, 1 questions asked, 2 flowers received. */
	private static Object rank(int time, int type) {
		long since = time == 0 ? 0 : System.currentTimeMillis() - new int[] {0, 1, 7, 30}[time] * DAY;
		Map<String, Integer> n = new HashMap<String, Integer>();
		for (Q q : questions.values()) {
			if (type == 1 && !q.anon && q.t >= since) n.merge(q.uid, 1, Integer::sum);
			for (A a : q.answers) {
				if (type == 0 && !a.anon && a.t >= since) n.merge(a.uid, 1, Integer::sum);
				if (type == 2 && !a.anon) for (long t : a.flowers.values()) if (t >= since) n.merge(a.uid, 1, Integer::sum);
			}
		}
		List<Map.Entry<String, Integer>> es = new ArrayList<Map.Entry<String, Integer>>(n.entrySet());
		es.sort(Map.Entry.<String, Integer>comparingByValue().reversed().thenComparing(Map.Entry.comparingByKey()));
		List<Object> l = new ArrayList<Object>();
		for (Map.Entry<String, Integer> e : es.subList(0, Math.min(50, es.size()))) {
			User u = users.get(e.getKey());
			l.add(map("uid", u.uid, "cnt", e.getValue(), "nickname", u.nickname, "school", u.school, "grade", gradeNames.getOrDefault(u.grade, ""),
					"class", u.clazz, "areas", u.province + u.city + u.area, "avatar", avatarUrl(u, false)));
		}
		return map("result", "true", "desc", "", "data", map("rank", l));
	}

	// ---- uploads: multipart part "upfile", stored and served back under /dfs/; a PUT stores a file at its own path

	private static Object upload(Req r) throws IOException {
		String action = r.p("action"), type = String.valueOf(r.x.getRequestHeaders().getFirst("Content-Type"));
		if (!action.equals("uploadFile") && !action.equals("uploadAudio")) return null;
		byte[] body = r.x.getRequestBody().readAllBytes();
		String b = new String(body, ISO_8859_1), boundary = type.replaceAll(".*boundary=\"?([^\";]+).*", "$1");
		int h = b.indexOf("name=\"upfile\""), s = b.indexOf("\r\n\r\n", h) + 4, e = b.indexOf("\r\n--" + boundary, s);
		if (h < 0 || s < 4 || e < 0) return map("code", "E0000001", "desc", "没有上传文件");
		Matcher fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(b.substring(h, s));
		String name = ++seq + "-" + (fn.find() ? fn.group(1).replaceAll("[^\\w.-]", "") : "file");
		files.put("/dfs/" + name, Arrays.copyOfRange(body, s, e));
		String url = "http://" + (action.equals("uploadAudio") ? "files" : "upload") + ".example/dfs/" + name;
		return map("code", "E0000000", "desc", "", "data", map("src", url, "url", url));
	}
}
