/*
 * Stand-in for the Calrezo backend, which can't be had: a small working replacement built on the
 * JDK's com.sun.net.httpserver, keeping its state in memory. It serves the /calrezo/...do calls the
 * app makes, with the parameters the app sends, and answers {"state", "msg", "data"} as the app's
 * models read it; it serves uploaded files and flag images back, and stands in for the translation
 * service at /translate. Codes it makes are printed on System.out (it sends no mail or SMS).
 * Tests and the start run it in-process (start/stop/reset and a few read methods); main runs it alone.
 */
package com.calrezo.server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import com.calrezo.server.Wire.Part;
import com.calrezo.server.Wire.Req;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class CalrezoServer {

	private static final String CALREZO = "/calrezo";
	private static final String FLAGS = CALREZO + "/files/flags/";
	private static final String JSON = "application/json;charset=UTF-8";
	private static final String[] USER_KEYS = { "userid", "username", "password", "openid", "token", "phone",
			"phone_1", "phone_2", "email", "areacode", "gender", "nationality", "location", "moment", "college",
			"interests", "occupation", "smphoto", "profilephoto", "longitude", "latitude" };
	private static final String[] PROFILE_KEYS = { "gender", "nationality", "location", "moment", "college",
			"occupation", "interests", "email" };
	private static final String[] TAGS = { "Culture", "Language", "Shopping", "Education", "Health&Medical",
			"Transportation", "Entertainment", "Food&Drink", "Other" };

	private static final Set<String> USER_CALLS = new HashSet<String>(Arrays.asList("/user/logout.do",
			"/user/cmppswd.do", "/user/resetPwdOnly.do", "/user/prlSetting.do", "/user/setPhoto.do", "/user/bindPhone.do",
			"/user/changePhone.do", "/user/changeEmail.do", "/user/sendEmailLink.do", "/quest/add.do", "/quest/delete.do",
			"/quest/favor.do", "/quest/unfavor.do", "/quest/listFavor.do", "/reply/reply.do", "/reply/upvote.do",
			"/reply/accept.do", "/msg/unReadMsg.do", "/msg/chgMsgStatus.do", "/msg/clearPgMsg.do", "/msg/unReadMsgNum.do",
			"/user/addFriend.do", "/user/applyFriends.do", "/user/acceptFriend.do", "/user/rmFridApply.do",
			"/user/delFriend.do", "/user/isFriend.do", "/user/listFriends.do", "/sys/report.do"));
	private static final List<String[]> COUNTRIES = new ArrayList<String[]>();
	private static final List<Object> LOCATIONS = new ArrayList<Object>();
	private static final String POLICY = text("policy.txt");
	private static final String TERMS = text("terms.txt");

	static {
		for (String line : text("countries.txt").split("\n")) {
			String[] nc = line.split(",");
			if (nc.length == 2) {
				COUNTRIES.add(new String[] { nc[0].trim(), nc[1].trim() });
			}
		}
		for (String line : text("locations.txt").split("\n")) {
			int i = line.indexOf(':');
			if (i > 0) {
				List<String> cities = new ArrayList<String>();
				for (String c : line.substring(i + 1).split(",")) {
					cities.add(c.trim());
				}
				LOCATIONS.add(Wire.obj("province", line.substring(0, i).trim(), "cities", cities));
			}
		}
	}

	private final HttpServer server;
	private final SecureRandom random = new SecureRandom();
	private long seq;
	private final Map<String, Map<String, String>> users = new LinkedHashMap<String, Map<String, String>>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final List<Map<String, String>> quests = new ArrayList<Map<String, String>>();
	private final List<Map<String, String>> replies = new ArrayList<Map<String, String>>();
	private final List<Map<String, String>> msgs = new ArrayList<Map<String, String>>();
	private final List<Map<String, String>> requests = new ArrayList<Map<String, String>>();
	private final List<Map<String, String>> reports = new ArrayList<Map<String, String>>();
	private final List<String> favors = new ArrayList<String>(); // "userid/questid", oldest first
	private final Set<String> upvotes = new HashSet<String>(); // "userid/replyid"
	private final Set<String> friends = new HashSet<String>(); // "a/b", both ways
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();

	/** A call that fails: answered with state false and this message. */
	static class Fail extends Exception {
		private static final long serialVersionUID = 1L;

		Fail(String msg) {
			super(msg);
		}
	}

	private CalrezoServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		});
		server.start();
	}

	public static CalrezoServer start(int port) {
		try {
			return new CalrezoServer(port);
		} catch (IOException e) {
			throw new IllegalStateException("Cannot start the server on port " + port, e);
		}
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized void reset() {
		users.clear();
		codes.clear();
		quests.clear();
		replies.clear();
		msgs.clear();
		requests.clear();
		reports.clear();
		favors.clear();
		upvotes.clear();
		friends.clear();
		files.clear();
	}

	public static void main(String[] args) {
		CalrezoServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		String head = "http://127.0.0.1:" + s.getPort();
		System.out.println("Calrezo server stand-in at " + head + CALREZO + " (-Dcalrezo.server=" + head
				+ ", -Dcalrezo.translate=" + head + "/translate?client_id=local)");
	}

	// ---- read methods for tests ----

	public synchronized String codeFor(String emailOrPhone) {
		return codes.get(emailOrPhone);
	}

	/** The stored fields of the user with this phone, email, name or userid (password as sent), or null. */
	public synchronized Map<String, String> user(String phoneEmailOrName) {
		Map<String, String> u = byPhone(phoneEmailOrName);
		if (u == null) {
			u = byLogin(phoneEmailOrName);
		}
		if (u == null) {
			u = users.get(phoneEmailOrName);
		}
		return u == null ? null : new LinkedHashMap<String, String>(u);
	}

	/** Questions, newest first (pics: the stored paths separated by spaces). */
	public synchronized List<Map<String, String>> questions() {
		return copies(quests, null, null);
	}

	/** Answers (replytype "0") and replies (replytype "1") to a question, oldest first. */
	public synchronized List<Map<String, String>> replies(String questid) {
		List<Map<String, String>> out = copies(replies, "questid", questid);
		Collections.reverse(out);
		return out;
	}

	public synchronized List<Map<String, String>> reports() {
		return copies(reports, null, null);
	}

	/** Messages for a user, read (status "1") and unread ("0"), newest first. */
	public synchronized List<Map<String, String>> messages(String userid) {
		return copies(msgs, "userid", userid);
	}

	/** Friend requests from or to a user, newest first (userid: from, friendid: to, state "0"/"1" accepted). */
	public synchronized List<Map<String, String>> friendRequests(String userid) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Map<String, String> m : copies(requests, null, null)) {
			if (userid.equals(m.get("userid")) || userid.equals(m.get("friendid"))) {
				out.add(m);
			}
		}
		return out;
	}

	public synchronized List<String> friendIds(String userid) {
		List<String> out = new ArrayList<String>();
		for (String f : friends) {
			if (f.startsWith(userid + "/")) {
				out.add(f.substring(userid.length() + 1));
			}
		}
		Collections.sort(out);
		return out;
	}

	public synchronized boolean isFavorite(String userid, String questid) {
		return favors.contains(userid + "/" + questid);
	}

	private static List<Map<String, String>> copies(List<Map<String, String>> list, String key, String value) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (int i = list.size() - 1; i >= 0; i--) {
			if (key == null || value.equals(list.get(i).get(key))) {
				out.add(new LinkedHashMap<String, String>(list.get(i)));
			}
		}
		return out;
	}

	// ---- HTTP ----

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Req r = Wire.read(ex);
			if ("/translate".equals(path)) {
				List<Object> result = new ArrayList<Object>();
				result.add(Wire.obj("src", r.s("q"), "dst", r.s("to") + ": " + r.s("q")));
				Object answer = Wire.obj("from", r.s("from"), "to", r.s("to"), "trans_result", result);
				Wire.send(ex, 200, JSON, Wire.json(answer).getBytes(StandardCharsets.UTF_8));
				return;
			}
			byte[] file = file(path);
			if (file != null) {
				Wire.send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", file);
				return;
			}
			Object answer = null;
			if (path.startsWith(CALREZO + "/") && path.endsWith(".do")) {
				try {
					answer = call(path.substring(CALREZO.length()), r);
				} catch (Fail f) {
					answer = Wire.obj("state", Boolean.FALSE, "msg", f.getMessage(), "data", "");
				}
			}
			if (answer == null) {
				Wire.send(ex, 404, "text/plain", ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
			} else {
				Wire.send(ex, 200, JSON, Wire.json(answer).getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			Wire.send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private synchronized byte[] file(String path) {
		if (files.containsKey(path)) {
			return files.get(path);
		}
		for (String[] c : COUNTRIES) {
			if (path.equals(FLAGS + c[1] + ".png")) {
				return flag(c[1]);
			}
		}
		return null;
	}

	/** A small solid-colour PNG whose colour comes from the dialling code. */
	private static byte[] flag(String code) {
		BufferedImage img = new BufferedImage(24, 16, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB(Math.floorMod(code.hashCode() * 37, 360) / 360f, 0.7f, 0.9f);
		for (int y = 0; y < img.getHeight(); y++) {
			for (int x = 0; x < img.getWidth(); x++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	private static Map<String, Object> ok(String msg, Object data) {
		return Wire.obj("state", Boolean.TRUE, "msg", msg, "data", data);
	}

	// ---- the calls ----

	private synchronized Object call(String op, Req r) throws Fail {
		Map<String, String> me;
		Map<String, String> u;
		switch (op) {
		case "/user/sendRegtCode.do":
			if (r.s("email").isEmpty() ? byPhone(r.s("phone")) != null : byLogin(r.s("email")) != null) {
				throw new Fail(r.s("email").isEmpty() ? "The phone number has been registered" : "The email has been registered");
			}
			return code(codeKey(r));
		case "/user/sendPswdCode.do":
			return code(codeKey(r));
		case "/user/resetPwdBefore.do":
			if (byPhone(r.s("phone")) == null) {
				throw new Fail("User does not exist");
			}
			return code(r.s("phone"));
		case "/user/checkRegtCode.do":
		case "/user/checkPswdCode.do":
			checkCode(codeKey(r), r.s("code"));
			return ok("Verification succeeded", "");
		case "/user/regist.do":
			if (r.s("phone").isEmpty() || r.s("password").isEmpty()) {
				throw new Fail("Please enter the phone number and password");
			}
			if (byPhone(r.s("phone")) != null) {
				throw new Fail("The phone number has been registered");
			}
			u = newUser(r.s("username"), r.s("password"));
			u.put("phone", r.s("phone"));
			u.put("areacode", r.s("areacode"));
			u.put("nationality", r.s("nationality"));
			return ok("Registration succeeded", "");
		case "/user/regtByEml.do":
			if (r.s("email").isEmpty() || r.s("password").isEmpty()) {
				throw new Fail("Please enter the email and password");
			}
			if (byLogin(r.s("email")) != null) {
				throw new Fail("The email has been registered");
			}
			if (!r.s("code").isEmpty()) {
				checkCode(r.s("email"), r.s("code"));
			}
			u = newUser(r.s("username"), r.s("password"));
			u.put("email", r.s("email"));
			return ok("Registration succeeded", "");
		case "/user/login.do":
			return login(byPhone(r.s("phone")), r);
		case "/user/loginEmlOrName.do":
			return login(byLogin(r.s("loginname")), r);
		case "/user/resetPwd.do":
			u = byPhone(r.s("phone"));
			if (u == null) {
				throw new Fail("User does not exist");
			}
			checkCode(r.s("phone"), r.s("phoneVoucher"));
			u.put("password", r.s("password"));
			return ok("The password has been reset", "");
		case "/loct/location.do":
			return ok("Success", Wire.obj("locations", LOCATIONS));
		case "/loct/country.do":
			List<Object> countries = new ArrayList<Object>();
			for (String[] c : COUNTRIES) {
				countries.add(Wire.obj("name", c[0], "code", c[1], "flag", FLAGS + c[1] + ".png"));
			}
			return ok("Success", Wire.obj("countries", countries));
		case "/sys/priPolicy.do":
			return ok("Success", Wire.obj("content", POLICY));
		case "/sys/termsService.do":
			return ok("Success", Wire.obj("content", TERMS));
		case "/quest/list.do":
			return questList(r);
		case "/reply/list.do":
			if (!r.s("questid").isEmpty()) {
				return ok("Success", details(quest(r.s("questid")), viewer(r)));
			}
			return answeredList(auth(r, "userid"), r);
		case "/user/info.do":
			me = auth(r, r.s("friendid").isEmpty() ? "userid" : "friendid");
			return ok("Success", userJson(other(r.s("userid")), me.get("userid")));
		case "/user/userList.do":
			return userList(auth(r, "userid"), r);
		default:
			return USER_CALLS.contains(op) ? userCall(op, auth(r, "userid"), r) : null;
		}
	}

	/** The calls made by a logged-in user (userid and openid checked). */
	private Object userCall(String op, Map<String, String> me, Req r) throws Fail {
		String myid = me.get("userid");
		Map<String, String> u;
		Map<String, String> q;
		Map<String, String> a;
		List<Object> out = new ArrayList<Object>();
		switch (op) {
		case "/user/logout.do":
			me.put("openid", "");
			return ok("Logged out", "");
		case "/user/cmppswd.do":
			if (!me.get("password").equals(r.s("password"))) {
				throw new Fail("Wrong password");
			}
			return ok("The password is correct", "");
		case "/user/resetPwdOnly.do":
			if (r.s("password").isEmpty()) {
				throw new Fail("Please enter the password");
			}
			me.put("password", r.s("password"));
			return ok("The password has been changed", "");
		case "/user/prlSetting.do":
			for (String k : new String[] { "nickname", "username" }) {
				if (!r.s(k).isEmpty()) {
					me.put("username", r.s(k));
				}
			}
			for (String k : PROFILE_KEYS) {
				if (r.has(k)) {
					me.put(k, r.s(k));
				}
			}
			return ok("Saved", "");
		case "/user/setPhoto.do":
			List<Part> photo = r.files("profilephoto");
			if (photo.isEmpty()) {
				throw new Fail("No photo was received");
			}
			String path = store("photo", photo.get(0));
			me.put("smphoto", path);
			me.put("profilephoto", path);
			return ok("The photo has been uploaded", Wire.obj("smphoto", path, "profilephoto", path));
		case "/user/bindPhone.do":
		case "/user/changePhone.do":
			u = byPhone(r.s("phone"));
			if (r.s("phone").isEmpty() || (u != null && u != me)) {
				throw new Fail(r.s("phone").isEmpty() ? "Please enter the phone number" : "The phone number has been registered");
			}
			me.put(op.contains("change") ? "phone" : me.get("phone_1").isEmpty() ? "phone_1" : "phone_2", r.s("phone"));
			return ok(op.contains("change") ? "The phone number has been changed" : "The phone number has been bound", "");
		case "/user/changeEmail.do":
		case "/user/sendEmailLink.do":
			u = byLogin(r.s("email"));
			if (r.s("email").isEmpty() || (u != null && u != me)) {
				throw new Fail(r.s("email").isEmpty() ? "Please enter the email" : "The email has been registered");
			}
			me.put("email", r.s("email"));
			return ok(op.contains("change") ? "The email has been changed" : "The email has been set", "");
		case "/quest/add.do":
			if (r.s("content").isEmpty()) {
				throw new Fail("Please enter the question");
			}
			List<Part> pics = r.files("questpics");
			if (pics.size() > 9) {
				throw new Fail("One can only release nine pictures");
			}
			StringBuilder paths = new StringBuilder();
			for (Part p : pics) {
				paths.append(paths.length() == 0 ? "" : " ").append(store("quest", p));
			}
			q = row("questid", id(), "userid", myid, "tagid", r.s("tagid").isEmpty() ? "8" : r.s("tagid"), "content",
					r.s("content"), "location", r.s("location"), "status", "0", "sharenum", "0", "bestreplyid", "",
					"pics", paths.toString());
			quests.add(q);
			return ok("The question has been released", Wire.obj("questid", q.get("questid")));
		case "/quest/delete.do":
			q = quest(r.s("questid"));
			if (!myid.equals(q.get("userid"))) {
				throw new Fail("Only the asker can delete the question");
			}
			quests.remove(q);
			removeAll(replies, "questid", q.get("questid"));
			removeAll(msgs, "questid", q.get("questid"));
			for (Iterator<String> it = favors.iterator(); it.hasNext();) {
				if (it.next().endsWith("/" + q.get("questid"))) {
					it.remove();
				}
			}
			return ok("The question has been deleted", "");
		case "/quest/favor.do":
			q = quest(r.s("questid"));
			if (!favors.contains(myid + "/" + q.get("questid"))) {
				favors.add(myid + "/" + q.get("questid"));
			}
			return ok("Added to favorites", "");
		case "/quest/unfavor.do":
			favors.remove(myid + "/" + r.s("questid"));
			return ok("Removed from favorites", "");
		case "/quest/listFavor.do":
			for (int i = favors.size() - 1; i >= 0; i--) {
				if (favors.get(i).startsWith(myid + "/")) {
					out.add(questJson(quest(favors.get(i).substring(myid.length() + 1)), myid));
				}
			}
			return ok("Success", Wire.obj("questions", page(out, r)));
		case "/reply/reply.do":
			q = quest(r.s("questid"));
			if (r.s("content").isEmpty()) {
				throw new Fail("Please enter the content");
			}
			String toid = r.s("toid");
			String answerid = "";
			String type = "0";
			if ("1".equals(r.s("replytype"))) {
				a = answer(q, r.s("answerid"));
				answerid = a.get("replyid");
				toid = toid.isEmpty() ? a.get("userid") : toid;
				type = "1";
			} else if (toid.isEmpty()) {
				toid = q.get("userid");
			}
			a = row("replyid", id(), "questid", q.get("questid"), "userid", myid, "toid", toid, "answerid", answerid,
					"replytype", type, "content", r.s("content"));
			replies.add(a);
			message(toid, type, q, myid, a.get("content"), "0".equals(type) ? "answered you" : "replied you");
			return ok("Sent", Wire.obj("replyid", a.get("replyid")));
		case "/reply/upvote.do":
			a = reply(r.s("replyid"));
			if (!upvotes.add(myid + "/" + a.get("replyid"))) {
				throw new Fail("You have already liked it");
			}
			message(a.get("userid"), "4", quest(a.get("questid")), myid, a.get("content"), "likes your answer");
			return ok("Liked", "");
		case "/reply/accept.do":
			q = quest(r.s("questid"));
			a = answer(q, r.s("replyid"));
			if (!myid.equals(q.get("userid"))) {
				throw new Fail("Only the asker can accept an answer");
			}
			if ("1".equals(q.get("status"))) {
				throw new Fail("The question already has a best answer");
			}
			q.put("status", "1");
			q.put("bestreplyid", a.get("replyid"));
			message(a.get("userid"), "3", q, myid, a.get("content"), "accepted you");
			return ok("The answer has been accepted", "");
		case "/msg/unReadMsg.do":
			for (int i = msgs.size() - 1; i >= 0; i--) {
				Map<String, String> m = msgs.get(i);
				if (myid.equals(m.get("userid")) && "0".equals(m.get("status"))) {
					out.add(Wire.obj("msgid", m.get("msgid"), "type", m.get("type"), "questid", m.get("questid"),
							"senderEntry", userJson(users.get(m.get("senderid")), myid), "content", m.get("content"),
							"qustrionContent", m.get("qustrionContent"), "msg", m.get("msg"), "createtime",
							m.get("createtime")));
				}
			}
			return ok("Success", out);
		case "/msg/chgMsgStatus.do":
			for (Map<String, String> m : msgs) {
				if (myid.equals(m.get("userid")) && m.get("msgid").equals(r.s("msgid"))) {
					m.put("status", "1");
					return ok("Read", "");
				}
			}
			throw new Fail("The message does not exist");
		case "/msg/clearPgMsg.do":
			removeAll(msgs, "userid", myid);
			return ok("The messages have been cleared", "");
		case "/msg/unReadMsgNum.do":
			int num = 0;
			for (Map<String, String> m : msgs) {
				num += myid.equals(m.get("userid")) && "0".equals(m.get("status")) ? 1 : 0;
			}
			return ok("Success", Wire.obj("num", String.valueOf(num)));
		case "/user/addFriend.do":
			u = other(r.s("friendid"));
			if (u == me) {
				throw new Fail("You cannot add yourself");
			}
			if (friends.contains(myid + "/" + u.get("userid"))) {
				throw new Fail("You are already friends");
			}
			for (Iterator<Map<String, String>> it = requests.iterator(); it.hasNext();) {
				Map<String, String> m = it.next();
				if (myid.equals(m.get("userid")) && u.get("userid").equals(m.get("friendid"))) {
					it.remove();
				}
			}
			requests.add(row("requestid", id(), "userid", myid, "friendid", u.get("userid"), "message", r.s("message"),
					"state", "0"));
			return ok("The friend request has been sent", "");
		case "/user/applyFriends.do":
			for (int i = requests.size() - 1; i >= 0; i--) {
				Map<String, String> m = requests.get(i);
				boolean toMe = myid.equals(m.get("friendid"));
				if (toMe || myid.equals(m.get("userid"))) {
					u = users.get(m.get(toMe ? "userid" : "friendid"));
					out.add(Wire.obj("userid", u.get("userid"), "username", u.get("username"), "smphoto", u.get("smphoto"),
							"gender", u.get("gender"), "location", u.get("location"), "relativeDist",
							distText(km(r.s("longitude"), r.s("latitude"), u)), "message", m.get("message"), "applytype",
							"1".equals(m.get("state")) ? "added" : toMe ? "accept" : "add"));
				}
			}
			return ok("Success", out);
		case "/user/acceptFriend.do":
			u = other(r.s("friendid"));
			boolean found = false;
			for (Map<String, String> m : requests) {
				found |= myid.equals(m.get("friendid")) && u.get("userid").equals(m.get("userid")) && "0".equals(m.get("state"));
			}
			if (!found) {
				throw new Fail("The friend request does not exist");
			}
			for (Map<String, String> m : requests) {
				if (between(m, myid, u.get("userid"))) {
					m.put("state", "1");
				}
			}
			friends.add(myid + "/" + u.get("userid"));
			friends.add(u.get("userid") + "/" + myid);
			return ok("You are now friends", "");
		case "/user/rmFridApply.do":
			int before = requests.size();
			for (Iterator<Map<String, String>> it = requests.iterator(); it.hasNext();) {
				if (between(it.next(), myid, r.s("friendid"))) {
					it.remove();
				}
			}
			if (before == requests.size()) {
				throw new Fail("The friend request does not exist");
			}
			return ok("The friend request has been deleted", "");
		case "/user/delFriend.do":
			if (!friends.remove(myid + "/" + r.s("friendid"))) {
				throw new Fail("You are not friends");
			}
			friends.remove(r.s("friendid") + "/" + myid);
			return ok("The friend has been deleted", "");
		case "/user/isFriend.do":
			return ok("Success", Wire.obj("isFriend", Boolean.valueOf(friends.contains(myid + "/" + r.s("friendid")))));
		case "/user/listFriends.do":
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			for (String f : friendIds(myid)) {
				list.add(users.get(f));
			}
			Collections.sort(list, new Comparator<Map<String, String>>() {
				public int compare(Map<String, String> x, Map<String, String> y) {
					return x.get("username").compareToIgnoreCase(y.get("username"));
				}
			});
			for (Map<String, String> f : list) {
				out.add(userJson(f, myid));
			}
			return ok("Success", out);
		case "/sys/report.do":
			reports.add(row("reportid", id(), "userid", myid, "reported", r.s("reported"), "type", r.s("type"),
					"msgcontext", r.s("msgcontext")));
			return ok("The report has been received", "");
		default:
			return null;
		}
	}

	// ---- users ----

	private Map<String, String> newUser(String username, String password) throws Fail {
		if (!username.isEmpty() && byLogin(username) != null) {
			throw new Fail("The username has been used");
		}
		Map<String, String> u = new LinkedHashMap<String, String>();
		for (String k : USER_KEYS) {
			u.put(k, "");
		}
		String id = id();
		u.put("userid", id);
		u.put("username", username);
		u.put("password", password);
		u.put("token", "token-" + id + "-" + Long.toHexString(random.nextLong()));
		users.put(id, u);
		return u;
	}

	private Map<String, Object> login(Map<String, String> u, Req r) throws Fail {
		if (u == null) {
			throw new Fail("User does not exist");
		}
		if (!u.get("password").equals(r.s("password"))) {
			throw new Fail("Wrong password");
		}
		if (u.get("openid").isEmpty()) {
			u.put("openid", Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong()));
		}
		for (String k : new String[] { "longitude", "latitude" }) {
			if (!r.s(k).isEmpty()) {
				u.put(k, r.s(k));
			}
		}
		return ok("Login succeeded", Wire.obj("userinfo", userJson(u, u.get("userid")), "openid", u.get("openid")));
	}

	/** The user named by idKey, whose openid must be the one sent. */
	private Map<String, String> auth(Req r, String idKey) throws Fail {
		Map<String, String> u = users.get(r.s(idKey));
		if (u == null) {
			throw new Fail("User does not exist");
		}
		if (u.get("openid").isEmpty() || !u.get("openid").equals(r.s("openid"))) {
			throw new Fail("Your login has expired, please log in again");
		}
		return u;
	}

	/** The caller where an openid is sent (checked), else null: the question details also work logged out. */
	private Map<String, String> viewer(Req r) throws Fail {
		return r.s("openid").isEmpty() ? null : auth(r, "userid");
	}

	private Map<String, String> other(String userid) throws Fail {
		Map<String, String> u = users.get(userid);
		if (u == null) {
			throw new Fail("User does not exist");
		}
		return u;
	}

	private Map<String, String> byPhone(String phone) {
		for (Map<String, String> u : users.values()) {
			if (!phone.isEmpty() && (phone.equals(u.get("phone")) || phone.equals(u.get("phone_1"))
					|| phone.equals(u.get("phone_2")))) {
				return u;
			}
		}
		return null;
	}

	/** The user with this email or name. */
	private Map<String, String> byLogin(String name) {
		for (Map<String, String> u : users.values()) {
			if (!name.isEmpty() && (name.equalsIgnoreCase(u.get("email")) || name.equals(u.get("username")))) {
				return u;
			}
		}
		return null;
	}

	private Object userJson(Map<String, String> u, String viewerId) {
		if (u == null) {
			return Wire.obj();
		}
		Map<String, Object> o = new LinkedHashMap<String, Object>(u);
		o.remove("password");
		o.remove("openid");
		String id = u.get("userid");
		String flag = "";
		for (String[] c : COUNTRIES) {
			flag = c[0].equalsIgnoreCase(u.get("nationality")) ? FLAGS + c[1] + ".png" : flag;
		}
		int questnum = 0;
		int answernum = 0;
		int accepted = 0;
		for (Map<String, String> q : quests) {
			questnum += id.equals(q.get("userid")) ? 1 : 0;
		}
		for (Map<String, String> a : replies) {
			if (id.equals(a.get("userid")) && "0".equals(a.get("replytype"))) {
				answernum++;
				accepted += isBest(a) ? 1 : 0;
			}
		}
		o.put("nationalFlag", flag);
		o.put("questnum", String.valueOf(questnum));
		o.put("answernum", String.valueOf(answernum));
		// one level to start, one more for every five answers and for every accepted answer
		o.put("level", String.valueOf(1 + answernum / 5 + accepted));
		o.put("isFriend", friends.contains(viewerId + "/" + id) ? "Y" : "N");
		return o;
	}

	private Object userList(Map<String, String> me, Req r) {
		final Map<Map<String, String>, Double> dist = new HashMap<Map<String, String>, Double>();
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> u : users.values()) {
			boolean fits = u != me && u.get("username").toLowerCase().contains(r.s("username").toLowerCase())
					&& u.get("interests").toLowerCase().contains(r.s("interests").toLowerCase());
			for (String k : new String[] { "nationality", "gender", "location", "occupation", "college" }) {
				fits &= r.s(k).isEmpty() || r.s(k).equalsIgnoreCase(u.get(k));
			}
			if (fits) {
				found.add(u);
				dist.put(u, km(r.s("longitude"), r.s("latitude"), u));
			}
		}
		Collections.sort(found, new Comparator<Map<String, String>>() {
			public int compare(Map<String, String> x, Map<String, String> y) {
				return Double.compare(dist.get(x), dist.get(y));
			}
		});
		List<Object> out = new ArrayList<Object>();
		for (Map<String, String> u : page(found, r)) {
			out.add(Wire.obj("userid", u.get("userid"), "username", u.get("username"), "smphoto", u.get("smphoto"),
					"gender", u.get("gender"), "nationality", u.get("nationality"), "location", u.get("location"),
					"distance", distText(dist.get(u))));
		}
		return ok("Success", out);
	}

	/** Kilometres from the sent position to where the user last logged in; infinite when one is unknown. */
	private static double km(String lon, String lat, Map<String, String> u) {
		try {
			double la1 = Math.toRadians(Double.parseDouble(lat));
			double la2 = Math.toRadians(Double.parseDouble(u.get("latitude")));
			double dLo = Math.toRadians(Double.parseDouble(u.get("longitude")) - Double.parseDouble(lon));
			double h = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLo / 2), 2);
			return 2 * 6371 * Math.asin(Math.min(1, Math.sqrt(h)));
		} catch (NumberFormatException e) {
			return Double.POSITIVE_INFINITY;
		}
	}

	private static String distText(double km) {
		return Double.isInfinite(km) ? "" : String.format(Locale.US, "%.1fkm", km);
	}

	// ---- questions and replies ----

	private Map<String, String> quest(String questid) throws Fail {
		Map<String, String> q = find(quests, "questid", questid);
		if (q == null) {
			throw new Fail("The question does not exist");
		}
		return q;
	}

	private Map<String, String> reply(String replyid) throws Fail {
		Map<String, String> a = find(replies, "replyid", replyid);
		if (a == null) {
			throw new Fail("The answer does not exist");
		}
		return a;
	}

	/** The answers (replytype "0") to the question, oldest first. */
	private List<Map<String, String>> answersTo(Map<String, String> q) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Map<String, String> a : replies) {
			if (a.get("questid").equals(q.get("questid")) && "0".equals(a.get("replytype"))) {
				out.add(a);
			}
		}
		return out;
	}

	/** The answer with this replyid to the question. */
	private Map<String, String> answer(Map<String, String> q, String replyid) throws Fail {
		for (Map<String, String> a : answersTo(q)) {
			if (a.get("replyid").equals(replyid)) {
				return a;
			}
		}
		throw new Fail("The answer does not exist");
	}

	private Object questList(Req r) {
		long current = num(r.s("currentid"), 0);
		long step = num(r.s("step"), 10);
		String tag = r.s("tagid");
		List<Object> out = new ArrayList<Object>();
		for (int i = quests.size() - 1; i >= 0 && out.size() < step; i--) {
			Map<String, String> q = quests.get(i);
			if ((current <= 0 || Long.parseLong(q.get("questid")) < current)
					&& (tag.isEmpty() || "-1".equals(tag) || tag.equals(q.get("tagid")))
					&& (r.s("userid").isEmpty() || r.s("userid").equals(q.get("userid")))) {
				out.add(questJson(q, null));
			}
		}
		return ok("Success", Wire.obj("questions", out));
	}

	/** The questions the user answered, newest first, paged. */
	private Object answeredList(Map<String, String> me, Req r) {
		List<Object> out = new ArrayList<Object>();
		for (int i = quests.size() - 1; i >= 0; i--) {
			for (Map<String, String> a : answersTo(quests.get(i))) {
				if (me.get("userid").equals(a.get("userid"))) {
					out.add(questJson(quests.get(i), me.get("userid")));
					break;
				}
			}
		}
		return ok("Success", Wire.obj("questions", page(out, r)));
	}

	private Map<String, Object> questJson(Map<String, String> q, String viewerId) {
		Map<String, Object> o = new LinkedHashMap<String, Object>();
		o.put("user", userJson(users.get(q.get("userid")), viewerId));
		long tag = num(q.get("tagid"), 8);
		o.put("tag", Wire.obj("tagid", q.get("tagid"), "tagname", TAGS[tag < 0 || tag > 8 ? 8 : (int) tag]));
		for (String k : new String[] { "questid", "userid", "tagid", "content", "location", "status", "sharenum",
				"createtime", "bestreplyid" }) {
			o.put(k, q.get(k));
		}
		List<String> pics = new ArrayList<String>();
		for (String p : q.get("pics").split(" ")) {
			if (!p.isEmpty()) {
				pics.add(p);
			}
		}
		o.put("pics", pics);
		o.put("smpics", pics);
		List<String> answers = new ArrayList<String>();
		Object best = "";
		for (Map<String, String> a : answersTo(q)) {
			answers.add(a.get("replyid"));
			best = isBest(a) ? answerJson(a, viewerId) : best;
		}
		o.put("answers", answers);
		o.put("answernum", String.valueOf(answers.size()));
		int favornum = 0;
		for (String f : favors) {
			favornum += f.endsWith("/" + q.get("questid")) ? 1 : 0;
		}
		o.put("favornum", String.valueOf(favornum));
		o.put("bestreply", best);
		return o;
	}

	/** The question with its answers (each with its replies) as objects, for the details screen. */
	private Object details(Map<String, String> q, Map<String, String> me) {
		String viewerId = me == null ? null : me.get("userid");
		Map<String, Object> o = questJson(q, viewerId);
		List<Object> answers = new ArrayList<Object>();
		for (Map<String, String> a : answersTo(q)) {
			answers.add(answerJson(a, viewerId));
		}
		o.put("answers", answers);
		return o;
	}

	private Map<String, Object> answerJson(Map<String, String> a, String viewerId) {
		Map<String, Object> o = replyJson(a, viewerId);
		Map<String, String> to = users.get(a.get("toid"));
		o.put("toUser", to == null ? "" : to.get("username"));
		o.put("hasupvote", upvotes.contains(viewerId + "/" + a.get("replyid")) ? "Y" : "N");
		List<Object> list = new ArrayList<Object>();
		for (Map<String, String> r : replies) {
			if (a.get("replyid").equals(r.get("answerid"))) {
				Map<String, Object> ro = replyJson(r, viewerId);
				Map<String, String> toUser = users.get(r.get("toid"));
				ro.put("toUser", userJson(toUser == null ? users.get(a.get("userid")) : toUser, viewerId));
				ro.put("quest", find(quests, "questid", r.get("questid")).get("content"));
				list.add(ro);
			}
		}
		o.put("replies", list);
		return o;
	}

	private Map<String, Object> replyJson(Map<String, String> a, String viewerId) {
		Map<String, Object> o = new LinkedHashMap<String, Object>();
		for (String k : new String[] { "replyid", "questid", "userid", "toid", "answerid", "replytype", "content",
				"createtime" }) {
			o.put(k, a.get(k));
		}
		o.put("status", isBest(a) ? "1" : "0");
		o.put("upvotenum", String.valueOf(upvoteNum(a)));
		o.put("user", userJson(users.get(a.get("userid")), viewerId));
		return o;
	}

	private boolean isBest(Map<String, String> a) {
		for (Map<String, String> q : quests) {
			if (a.get("replyid").equals(q.get("bestreplyid"))) {
				return true;
			}
		}
		return false;
	}

	private int upvoteNum(Map<String, String> a) {
		int n = 0;
		for (String v : upvotes) {
			n += v.endsWith("/" + a.get("replyid")) ? 1 : 0;
		}
		return n;
	}

	/** A message for a user about a question, unless the user is the sender. */
	private void message(String to, String type, Map<String, String> q, String from, String content, String text) {
		if (!to.equals(from) && users.containsKey(to)) {
			msgs.add(row("msgid", id(), "userid", to, "type", type, "questid", q.get("questid"), "senderid", from,
					"content", content, "qustrionContent", q.get("content"), "msg", text, "status", "0"));
		}
	}

	// ---- little helpers ----

	private String id() {
		return String.valueOf(++seq);
	}

	private static Map<String, String> row(String... kv) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		m.put("createtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		return m;
	}

	private static Map<String, String> find(List<Map<String, String>> list, String key, String value) {
		for (Map<String, String> m : list) {
			if (m.get(key).equals(value)) {
				return m;
			}
		}
		return null;
	}

	private static void removeAll(List<Map<String, String>> list, String key, String value) {
		for (Iterator<Map<String, String>> it = list.iterator(); it.hasNext();) {
			if (value.equals(it.next().get(key))) {
				it.remove();
			}
		}
	}

	private static boolean between(Map<String, String> request, String a, String b) {
		return (a.equals(request.get("userid")) && b.equals(request.get("friendid")))
				|| (b.equals(request.get("userid")) && a.equals(request.get("friendid")));
	}

	private static <T> List<T> page(List<T> all, Req r) {
		long size = Math.max(1, num(r.s("pagesize"), 10));
		long from = (Math.max(1, num(r.s("currentpage"), 1)) - 1) * size;
		return from >= all.size() ? new ArrayList<T>()
				: new ArrayList<T>(all.subList((int) from, (int) Math.min(all.size(), from + size)));
	}

	private static long num(String s, long dflt) {
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	private static String codeKey(Req r) {
		return r.s("email").isEmpty() ? r.s("phone") : r.s("email");
	}

	/** Makes, keeps and prints a four-digit code for an email or phone. */
	private Object code(String key) throws Fail {
		if (key.isEmpty()) {
			throw new Fail("Please enter the email or phone number");
		}
		String code = String.format("%04d", random.nextInt(10000));
		codes.put(key, code);
		System.out.println("Calrezo server: verification code for " + key + ": " + code);
		return ok("The verification code has been sent", "");
	}

	private void checkCode(String key, String code) throws Fail {
		if (code.isEmpty() || !code.equals(codes.get(key))) {
			throw new Fail("Verification code error");
		}
	}

	private String store(String dir, Part p) {
		String ext = p.filename.contains(".") ? p.filename.substring(p.filename.lastIndexOf('.') + 1).toLowerCase() : "";
		String path = CALREZO + "/files/" + dir + "/" + id() + "." + (ext.matches("[a-z]{3,4}") ? ext : "jpg");
		files.put(path, p.data);
		return path;
	}

	private static String text(String name) {
		InputStream in = CalrezoServer.class.getResourceAsStream("/calrezo-server/" + name);
		if (in == null) {
			throw new IllegalStateException("Missing resource calrezo-server/" + name);
		}
		StringBuilder b = new StringBuilder();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			for (String line; (line = reader.readLine()) != null;) {
				b.append(b.length() == 0 ? "" : "\n").append(line);
			}
			reader.close();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return b.toString();
	}
}
