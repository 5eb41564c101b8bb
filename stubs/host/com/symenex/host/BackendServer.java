/*
 * Stand-in for the app's backend server, which is not available: a small HTTP server on the
 * loopback interface that keeps users, friends, coordinates, zones, alarms, asks and devices in
 * memory and answers the app's requests from them. The password "SMS" of user/register is
 * printed to System.out instead of being sent.
 */
package com.symenex.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The backend stand-in. Handlers and the public methods are synchronized on the server, so the
 * host and the app's client threads see one consistent state.
 */
public class BackendServer {

	/** One request as received: path without the leading "/", authenticated phone or null. */
	public static class Request {
		public final String method;
		public final String path;
		public final String phone;
		public final String body;
		public final int status;

		Request(String method, String path, String phone, String body, int status) {
			this.method = method;
			this.path = path;
			this.phone = phone;
			this.body = body;
			this.status = status;
		}

		@Override
		public String toString() {
			return method + " " + path + " (" + phone + ") " + body + " -> " + status;
		}
	}

	/** A friend entry of one user; tracksMe means this friend may track the owner. */
	public static class Friend {
		public final String phone;
		public String alias;
		public boolean drawOnMap = true;
		public int trackBattery;
		public boolean tracksMe;
		public boolean invited;

		Friend(String phone, String alias) {
			this.phone = phone;
			this.alias = alias;
		}
	}

	/** A zone; its id is global and increasing. */
	public static class Zone {
		public final long id;
		public String name;
		public double lat, lon, radius;

		Zone(long id) {
			this.id = id;
		}
	}

	/** An alarm; zoneId is the text the app sent (may be empty or name no zone). */
	public static class Alarm {
		public final long id;
		public String zoneId;
		public String beginTime, endTime;
		public int type;
		public boolean state;
		public final List<String> friends = new ArrayList<>();

		Alarm(long id) {
			this.id = id;
		}
	}

	/** A registered user and everything kept for it. */
	public static class Account {
		public final long id;
		public final String phone;
		public String password;
		public String name = "";
		public String email = "";
		public final Map<String, Friend> friends = new LinkedHashMap<>();
		public final List<JSONObject> coords = new ArrayList<>();
		public final Map<String, Zone> zones = new LinkedHashMap<>();
		public final Map<Long, Alarm> alarms = new LinkedHashMap<>();
		public final Set<String> devices = new LinkedHashSet<>();
		/** The asks of other users that reached this one, as received. */
		public final List<Request> asks = new ArrayList<>();

		Account(long id, String phone) {
			this.id = id;
			this.phone = phone;
		}
	}

	/** An answer other than 200, thrown by the handlers. */
	private static class Failure extends RuntimeException {
		final int status;

		Failure(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	/** Coordinates by their UTC "time" text, which sorts as the times do. */
	private static final Comparator<JSONObject> BY_TIME = Comparator.comparing(c -> c.optString("time"));

	/** Path (or path prefix ending in "/") to its method. */
	private static final Map<String, String> ROUTES = new LinkedHashMap<>();

	static {
		String[] get = {"user/getinfo", "friend/gettracked", "friend/getcoords", "version/check/"};
		String[] post = {"user/register", "user/sendcredentials", "user/sendcoord", "friend/sendall",
				"friend/send", "friend/gettrack/", "friend/trackbattery", "friend/asklocationsharing",
				"friend/askcurrentlocation", "friend/invite", "zone/send", "zone/delete", "alarm/send",
				"alarm/changestate", "alarm/delete", "device/register", "device/unregister"};
		for (String path : get)
			ROUTES.put(path, "GET");
		for (String path : post)
			ROUTES.put(path, "POST");
	}

	private HttpServer server;
	private final Set<String> suspended;
	private final int currentVersion;
	private final int minVersion;
	private final Map<String, Account> accounts = new LinkedHashMap<>();
	private final List<Request> requests = new ArrayList<>();
	private final SecureRandom random = new SecureRandom();
	private long nextUserId = 1;
	private long nextZoneId = 1;
	private long nextAlarmId = 1;

	private BackendServer(Collection<String> suspended, int currentVersion, int minVersion) {
		this.suspended = new HashSet<>(suspended);
		this.currentVersion = currentVersion;
		this.minVersion = minVersion;
	}

	/** Starts the server on 127.0.0.1; port 0 takes any free port. */
	public static BackendServer start(int port, Collection<String> suspended, int currentVersion,
			int minVersion) throws IOException {
		BackendServer backend = new BackendServer(suspended, currentVersion, minVersion);
		backend.server = HttpServer.create(
				new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		backend.server.createContext("/", backend::serve);
		backend.server.start();
		System.out.println("[backend] listening on " + backend.baseUrl());
		return backend;
	}

	/** "http://127.0.0.1:PORT/", the value for the "symenex.base_url" property. */
	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	/** A copy of every request received so far, oldest first. */
	public synchronized List<Request> requests() {
		return new ArrayList<>(requests);
	}

	/** The latest request whose path starts with pathPrefix, or null. */
	public synchronized Request last(String pathPrefix) {
		for (int i = requests.size() - 1; i >= 0; i--) {
			if (requests.get(i).path.startsWith(pathPrefix))
				return requests.get(i);
		}
		return null;
	}

	/**
	 * Creates the user if new and gives it a new 6-digit password, "sent" to System.out; null for a
	 * suspended phone.
	 */
	public synchronized String register(String phone) {
		if (suspended.contains(phone))
			return null;
		Account account = accounts.get(phone);
		if (account == null) {
			account = new Account(nextUserId++, phone);
			accounts.put(phone, account);
		}
		account.password = String.format("%06d", random.nextInt(1000000));
		System.out.println("[backend] SMS to " + phone + ": your password is " + account.password);
		return account.password;
	}

	/** The registered user with this phone, or null. */
	public synchronized Account account(String phone) {
		return accounts.get(phone);
	}

	/** Appends a coordinate ({lat,lon,time,speed,course,accuracy,batteryLevel,state}) to a user. */
	public synchronized void addCoord(String phone, JSONObject coord) {
		if (!coord.has("lat") || !coord.has("lon") || !coord.has("time"))
			throw new IllegalArgumentException("a coordinate needs lat, lon and time");
		registered(phone).coords.add(coord);
	}

	/** The owner's entry for friendPhone, created with the defaults when missing. */
	public synchronized Friend friend(String ownerPhone, String friendPhone) {
		return entry(registered(ownerPhone), friendPhone, friendPhone);
	}

	private Account registered(String phone) {
		Account account = accounts.get(phone);
		if (account == null)
			throw new IllegalArgumentException("not registered: " + phone);
		return account;
	}

	private static Friend entry(Account owner, String phone, String alias) {
		Friend friend = owner.friends.get(phone);
		if (friend == null) {
			friend = new Friend(phone, alias);
			owner.friends.put(phone, friend);
		}
		return friend;
	}

	private void serve(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath();
		if (path.startsWith("/"))
			path = path.substring(1);
		int status = 200;
		String answer;
		String phone = null;
		synchronized (this) {
			try {
				String route = route(path);
				if (route == null)
					throw new Failure(404, "unknown path");
				if (!ROUTES.get(route).equals(method))
					throw new Failure(405, "method not allowed");
				Account me = null;
				if (!route.equals("user/register") && !route.equals("version/check/")) {
					me = authenticate(exchange.getRequestHeaders().getFirst("Authorization"));
					if (me == null)
						throw new Failure(401, "unauthorized");
					phone = me.phone;
				}
				answer = answer(route, path, me, body);
			} catch (Failure e) {
				status = e.status;
				answer = error(e.getMessage());
			} catch (JSONException e) {
				status = 400;
				answer = error(e.getMessage());
			} catch (RuntimeException e) {
				e.printStackTrace();
				status = 500;
				answer = error(String.valueOf(e));
			}
			requests.add(new Request(method, path, phone, body, status));
		}
		System.out.println("[backend] " + method + " /" + path + (phone != null ? " as " + phone : "")
				+ " -> " + status);
		if (status == 401)
			exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"symenex\"");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		}
		exchange.close();
	}

	private static String route(String path) {
		if (ROUTES.containsKey(path) && !path.endsWith("/"))
			return path;
		if (path.startsWith("version/check/") && path.length() > "version/check/".length())
			return "version/check/";
		if (path.startsWith("friend/gettrack/")
				&& path.substring("friend/gettrack/".length()).split("/", -1).length == 2)
			return "friend/gettrack/";
		return null;
	}

	private static String error(String message) {
		try {
			return new JSONObject().put("error", message).toString();
		} catch (JSONException e) {
			return "";
		}
	}

	private Account authenticate(String header) {
		if (header == null || !header.regionMatches(true, 0, "Basic ", 0, 6))
			return null;
		String pair;
		try {
			pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return null;
		}
		int colon = pair.indexOf(':');
		if (colon < 0)
			return null;
		Account account = accounts.get(pair.substring(0, colon));
		if (account == null || account.password == null || !account.password.equals(pair.substring(colon + 1)))
			return null;
		return account;
	}

	/** An id sent as a number or as text, as text ("" when missing). */
	private static String id(Object value) {
		if (value == null || value == JSONObject.NULL)
			return "";
		if (value instanceof Number)
			return String.valueOf(((Number) value).longValue());
		return value.toString().trim();
	}

	private static long alarmId(JSONObject body) throws JSONException {
		try {
			return Long.parseLong(id(body.get("id")));
		} catch (NumberFormatException e) {
			throw new Failure(404, "unknown alarm");
		}
	}

	/** The answer body of a request that passed the checks; failures are thrown. */
	private String answer(String route, String path, Account me, String body) throws JSONException {
		JSONObject in = route.equals("friend/sendall") || ROUTES.get(route).equals("GET")
				? null : new JSONObject(body);
		switch (route) {
			case "user/register":
				if (register(in.getString("phone")) == null)
					throw new Failure(500, "user suspended");
				return "";
			case "version/check/": {
				int version;
				try {
					version = Integer.parseInt(path.substring(route.length()));
				} catch (NumberFormatException e) {
					throw new Failure(400, "bad version");
				}
				int code = version >= currentVersion ? 0 : version >= minVersion ? 1 : 2;
				return new JSONObject().put("code", code).toString();
			}
			case "user/getinfo":
				return info(me).toString();
			case "user/sendcredentials":
				me.email = in.optString("email", me.email);
				me.name = in.optString("name", me.name);
				return "";
			case "user/sendcoord":
				in.getDouble("lat");
				in.getDouble("lon");
				in.getString("time");
				me.coords.add(in);
				return "";
			case "friend/sendall": {
				JSONArray list = new JSONArray(body);
				JSONArray out = new JSONArray();
				for (int i = 0; i < list.length(); i++) {
					JSONObject item = list.getJSONObject(i);
					String phone = item.getString("phone");
					Friend friend = entry(me, phone, phone);
					if (item.has("alias"))
						friend.alias = item.getString("alias");
					Account other = accounts.get(phone);
					out.put(new JSONObject().put("phone", phone).put("id", other == null ? 0 : other.id));
				}
				return out.toString();
			}
			case "friend/send": {
				String phone = in.getString("phone");
				Friend friend = entry(me, phone, phone);
				if (in.has("alias"))
					friend.alias = in.getString("alias");
				if (in.has("tracksMe") && !in.isNull("tracksMe"))
					friend.tracksMe = in.getBoolean("tracksMe");
				if (in.has("drawOnMap") && !in.isNull("drawOnMap"))
					friend.drawOnMap = in.getBoolean("drawOnMap");
				return new JSONObject().put("tracksMe", friend.tracksMe).put("drawOnMap", friend.drawOnMap).toString();
			}
			case "friend/gettracked": {
				JSONArray out = new JSONArray();
				for (Account other : tracked(me))
					out.put(new JSONObject().put("phone", other.phone));
				return out.toString();
			}
			case "friend/getcoords": {
				JSONArray out = new JSONArray();
				List<Account> seen = tracked(me);
				seen.add(me);
				for (Account other : seen) {
					if (other.coords.isEmpty())
						continue;
					JSONObject c = Collections.max(other.coords, BY_TIME);
					out.put(new JSONObject().put("phone", other.phone).put("time", c.getString("time"))
							.put("lat", c.getDouble("lat")).put("lon", c.getDouble("lon"))
							.put("speed", c.optDouble("speed", 0)).put("course", c.optDouble("course", 0))
							.put("accuracy", c.optInt("accuracy", 0))
							.put("batteryLevel", c.optInt("batteryLevel", 0)));
				}
				return out.toString();
			}
			case "friend/gettrack/": {
				String[] span = path.substring(route.length()).split("/", -1);
				Account other = accounts.get(in.getString("phone"));
				if (other == null || (other != me && !tracked(me).contains(other)))
					throw new Failure(403, "not allowed to track");
				List<JSONObject> coords = new ArrayList<>(other.coords);
				coords.sort(BY_TIME);
				JSONArray out = new JSONArray();
				for (JSONObject c : coords) {
					String time = c.getString("time");
					if (time.compareTo(span[0]) >= 0 && time.compareTo(span[1]) <= 0)
						out.put(new JSONObject().put("lat", c.getDouble("lat")).put("lon", c.getDouble("lon"))
								.put("time", time).put("speed", c.optDouble("speed", 0))
								.put("course", c.optDouble("course", 0)).put("accuracy", c.optInt("accuracy", 0)));
				}
				return out.toString();
			}
			case "friend/trackbattery": {
				Friend friend = me.friends.get(in.getString("phone"));
				if (friend == null)
					throw new Failure(404, "unknown friend");
				friend.trackBattery = in.getInt("trackBattery");
				return "";
			}
			case "friend/asklocationsharing":
			case "friend/askcurrentlocation": {
				String userId = id(in.get("id"));
				for (Account other : accounts.values()) {
					if (String.valueOf(other.id).equals(userId)) {
						other.asks.add(new Request("POST", route, me.phone, body, 200));
						return "";
					}
				}
				throw new Failure(404, "unknown user");
			}
			case "friend/invite": {
				// An invite goes to someone not yet registered, so it is kept on the own friend entry.
				Friend friend = me.friends.get(in.getString("phone"));
				if (friend == null)
					throw new Failure(404, "unknown friend");
				friend.invited = true;
				return "";
			}
			case "zone/send": {
				Zone zone = new Zone(nextZoneId++);
				zone.lat = in.getDouble("lat");
				zone.lon = in.getDouble("lon");
				zone.name = in.getString("name");
				zone.radius = in.getDouble("radius");
				me.zones.put(String.valueOf(zone.id), zone);
				return new JSONObject().put("id", zone.id).toString();
			}
			case "zone/delete": {
				String zoneId = id(in.get("id"));
				if (me.zones.remove(zoneId) == null)
					throw new Failure(404, "unknown zone");
				me.alarms.values().removeIf(alarm -> zoneId.equals(alarm.zoneId));
				JSONArray listed = in.optJSONArray("alarms");
				for (int i = 0; listed != null && i < listed.length(); i++) {
					String alarmId = id(listed.getJSONObject(i).opt("id"));
					me.alarms.values().removeIf(alarm -> String.valueOf(alarm.id).equals(alarmId));
				}
				return "";
			}
			case "alarm/send": {
				Alarm alarm = new Alarm(nextAlarmId++);
				alarm.beginTime = in.getString("beginTime");
				alarm.endTime = in.getString("endTime");
				alarm.type = in.getInt("type");
				alarm.state = in.optBoolean("state", true);
				JSONObject zone = in.optJSONObject("zone");
				alarm.zoneId = zone == null ? "" : id(zone.opt("id"));
				JSONArray friends = in.optJSONArray("friends");
				for (int i = 0; friends != null && i < friends.length(); i++)
					alarm.friends.add(friends.getJSONObject(i).getString("phone"));
				me.alarms.put(alarm.id, alarm);
				return new JSONObject().put("id", alarm.id).toString();
			}
			case "alarm/changestate": {
				Alarm alarm = me.alarms.get(alarmId(in));
				if (alarm == null)
					throw new Failure(404, "unknown alarm");
				alarm.state = in.getBoolean("state");
				return "";
			}
			case "alarm/delete":
				if (me.alarms.remove(alarmId(in)) == null)
					throw new Failure(404, "unknown alarm");
				return "";
			case "device/register":
				me.devices.add(in.getString("id"));
				return "";
			case "device/unregister":
				me.devices.remove(in.getString("id"));
				return "";
			default:
				throw new Failure(404, "unknown path");
		}
	}

	/** The registered users other than me whose own entry for me has tracksMe set. */
	private List<Account> tracked(Account me) {
		List<Account> result = new ArrayList<>();
		for (Account other : accounts.values()) {
			Friend entry = other.friends.get(me.phone);
			if (other != me && entry != null && entry.tracksMe)
				result.add(other);
		}
		return result;
	}

	private JSONObject info(Account me) throws JSONException {
		JSONArray zones = new JSONArray();
		for (Zone zone : me.zones.values()) {
			JSONArray alarms = new JSONArray();
			for (Alarm alarm : me.alarms.values()) {
				if (!String.valueOf(zone.id).equals(alarm.zoneId))
					continue;
				JSONArray friends = new JSONArray();
				for (String phone : alarm.friends)
					friends.put(new JSONObject().put("phone", phone));
				alarms.put(new JSONObject().put("id", alarm.id).put("beginTime", alarm.beginTime)
						.put("endTime", alarm.endTime).put("type", alarm.type).put("state", alarm.state)
						.put("friends", friends));
			}
			zones.put(new JSONObject().put("id", zone.id).put("name", zone.name).put("radius", zone.radius)
					.put("lat", zone.lat).put("lon", zone.lon).put("alarms", alarms));
		}
		JSONArray friends = new JSONArray();
		JSONArray contacts = new JSONArray();
		for (Friend friend : me.friends.values()) {
			Account other = accounts.get(friend.phone);
			friends.put(new JSONObject().put("id", other == null ? 0 : other.id).put("phone", friend.phone)
					.put("alias", friend.alias == null ? "" : friend.alias).put("drawOnMap", friend.drawOnMap)
					.put("trackBattery", friend.trackBattery).put("tracksMe", friend.tracksMe));
			if (other == null)
				contacts.put(new JSONObject().put("phone", friend.phone));
		}
		return new JSONObject().put("id", me.id).put("email", me.email == null ? "" : me.email)
				.put("name", me.name == null ? "" : me.name).put("zones", zones).put("friends", friends)
				.put("contacts", contacts);
	}
}
