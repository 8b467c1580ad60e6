package com.dralerex.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the app's server (not part of the app): a small HTTP server on 127.0.0.1 with a free
 * port (JDK com.sun.net.httpserver) answering every endpoint the sync commands call, under
 * {@link #baseUrl()} ("http://127.0.0.1:PORT/v1/").
 * <ul>
 * <li>user/login (POST token): maps a sign-in token to a user uuid, the body of the answer.</li>
 * <li>content/all (GET): the catalogue it holds (exercises, workouts, workoutExercises,
 * relatedExercises, exerciseMedia), starting from catalogue.json beside this class.</li>
 * <li>content/media/PATH/SIZE (GET): a placeholder image (media.png) for a media path the catalogue holds.</li>
 * <li>upload paths: store rows per user and answer [{localId, id}] or the new id;
 * user/me (GET lastSync) answers that user's rows changed after lastSync; DELETE paths remove.</li>
 * <li>every user path answers 401 to a missing or unknown "uuid" header (content/all only to an
 * unknown one); {@link #setMaintenance(boolean)} makes every path answer 503.</li>
 * </ul>
 * Rows are kept in the download shapes the app parses: references to other rows are server ids.
 */
public final class StubServer {

	public static final String CATALOGUE_RESOURCE = "catalogue.json";
	/** Where the catalogue lies in the source tree, used when it is not on the class path. */
	public static final String CATALOGUE_FILE = "stubs/server/com/dralerex/stubserver/catalogue.json";

	private static final String[] USER_TABLES = {"exercises", "workouts", "workoutExercises", "schedules",
			"workoutInstances", "workoutInstanceExercises", "workoutInstanceExerciseSets", "stats"};

	private final HttpServer server;
	private JsonObject catalogue;
	private final Map<String, String> uuidByToken = new HashMap<String, String>();
	private final Map<String, UserData> users = new LinkedHashMap<String, UserData>();
	private final Map<String, byte[]> media = new HashMap<String, byte[]>();
	private final List<String> requests = new ArrayList<String>();
	private boolean maintenance;
	private int nextId = 10000;

	private static final class Row {
		final JsonObject data;
		long changed;

		Row(JsonObject data, long changed) {
			this.data = data;
			this.changed = changed;
		}
	}

	private static final class UserData {
		final Map<String, LinkedHashMap<Integer, Row>> tables = new HashMap<String, LinkedHashMap<Integer, Row>>();
		JsonObject profile;
		final List<String> devices = new ArrayList<String>();

		LinkedHashMap<Integer, Row> table(String name) {
			LinkedHashMap<Integer, Row> table = tables.get(name);
			if (table == null) {
				table = new LinkedHashMap<Integer, Row>();
				tables.put(name, table);
			}
			return table;
		}
	}

	private static final class Reply {
		final int status;
		final String contentType;
		final byte[] body;

		Reply(int status, String contentType, byte[] body) {
			this.status = status;
			this.contentType = contentType;
			this.body = body;
		}

		static Reply text(int status, String text) {
			return new Reply(status, "text/plain; charset=utf-8", utf8(text));
		}

		static Reply json(JsonElement json) {
			return new Reply(200, "application/json; charset=utf-8", utf8(json.toString()));
		}
	}

	private StubServer(JsonObject catalogue) throws IOException {
		this.catalogue = catalogue;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/v1/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
	}

	/** Starts a server on a free port with the catalogue from catalogue.json. */
	public static StubServer start() throws IOException {
		return start(readDefaultCatalogue());
	}

	/** Starts a server on a free port holding the given catalogue (content/all JSON). */
	public static StubServer start(String catalogueJson) throws IOException {
		StubServer stub = new StubServer(JsonParser.parseString(catalogueJson).getAsJsonObject());
		stub.server.start();
		return stub;
	}

	public static String readDefaultCatalogue() throws IOException {
		InputStream in = StubServer.class.getResourceAsStream(CATALOGUE_RESOURCE);
		if (in == null) {
			File file = new File(CATALOGUE_FILE);
			if (!file.exists()) {
				throw new IOException("No " + CATALOGUE_RESOURCE + " on the class path and no " + CATALOGUE_FILE);
			}
			in = new FileInputStream(file);
		}
		try {
			return new String(readAll(in), "UTF-8");
		} finally {
			in.close();
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** The base URL the app's "server_url" setting takes, ending with "/". */
	public String baseUrl() {
		return "http://127.0.0.1:" + port() + "/v1/";
	}

	public void stop() {
		server.stop(0);
	}

	/** While on, every request is answered 503 (maintenance). */
	public synchronized void setMaintenance(boolean on) {
		maintenance = on;
	}

	/** Replaces the catalogue content/all answers. */
	public synchronized void setCatalogue(String catalogueJson) {
		catalogue = JsonParser.parseString(catalogueJson).getAsJsonObject();
	}

	/** The uuid of the user signed in with this token, made on first use (as user/login does). */
	public synchronized String userFor(String token) {
		String uuid = uuidByToken.get(token);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			uuidByToken.put(token, uuid);
			users.put(uuid, new UserData());
		}
		return uuid;
	}

	/** Copies of the rows stored for a user in a table (download shape), oldest first. */
	public synchronized List<JsonObject> rows(String uuid, String table) {
		List<JsonObject> copy = new ArrayList<JsonObject>();
		UserData user = users.get(uuid);
		if (user != null) {
			for (Row row : user.table(table).values()) {
				copy.add(row.data.deepCopy());
			}
		}
		return copy;
	}

	/** The profile last posted to user/me by a user, or null. */
	public synchronized JsonObject profile(String uuid) {
		UserData user = users.get(uuid);
		return user == null || user.profile == null ? null : user.profile.deepCopy();
	}

	/** The push registration ids a user's devices posted to user/devices. */
	public synchronized List<String> devices(String uuid) {
		UserData user = users.get(uuid);
		return user == null ? new ArrayList<String>() : new ArrayList<String>(user.devices);
	}

	/** Requests received so far, as "METHOD path" (path below the base URL, without query). */
	public synchronized List<String> requests() {
		return new ArrayList<String>(requests);
	}

	private void serve(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			String method = exchange.getRequestMethod();
			String path = exchange.getRequestURI().getPath().substring("/v1/".length());
			byte[] body = readAll(exchange.getRequestBody());
			String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			Map<String, String> params = new HashMap<String, String>();
			parseForm(exchange.getRequestURI().getRawQuery(), params);
			if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
				parseForm(new String(body, "UTF-8"), params);
			}
			synchronized (this) {
				requests.add(method + " " + path);
				reply = route(method, path, params, exchange.getRequestHeaders().getFirst("uuid"),
						exchange, contentType, body);
			}
		} catch (RuntimeException e) {
			reply = Reply.text(400, "Bad request: " + e);
		}
		if (reply.contentType != null) {
			exchange.getResponseHeaders().set("Content-Type", reply.contentType);
		}
		byte[] out = reply.body == null ? new byte[0] : reply.body;
		exchange.sendResponseHeaders(reply.status, out.length == 0 ? -1 : out.length);
		OutputStream os = exchange.getResponseBody();
		if (out.length > 0) {
			os.write(out);
		}
		os.close();
	}

	private Reply route(String method, String path, Map<String, String> params, String uuid, HttpExchange exchange,
			String contentType, byte[] body) {
		if (maintenance) {
			return Reply.text(503, "Maintenance");
		}
		if ("POST".equals(method) && "user/login".equals(path)) {
			String token = params.get("token");
			if (token == null || token.isEmpty()) {
				return Reply.text(400, "No token");
			}
			return Reply.text(200, userFor(token));
		}
		if ("GET".equals(method) && path.startsWith("user/media/")) {
			byte[] photo = media.get(path.substring("user/media/".length()));
			return photo == null ? Reply.text(404, "No such media") : new Reply(200, "image/jpeg", photo);
		}
		if ("GET".equals(method) && path.startsWith("content/media/")) {
			return catalogueMedia(path.substring("content/media/".length()));
		}
		if ("GET".equals(method) && "content/all".equals(path)) {
			if (uuid != null && !uuid.isEmpty() && !users.containsKey(uuid)) {
				return Reply.text(401, "Unknown user");
			}
			return Reply.json(catalogue);
		}
		UserData user = uuid == null ? null : users.get(uuid);
		if (user == null) {
			return Reply.text(401, "Unknown user");
		}
		if ("GET".equals(method)) {
			if ("user/me".equals(path)) {
				return Reply.json(userData(user, parseLong(params.get("lastSync"), 0)));
			}
			if ("schedule/workout/exercise/sets".equals(path)) {
				JsonArray sets = new JsonArray();
				for (Row row : user.table("workoutInstanceExerciseSets").values()) {
					JsonObject set = new JsonObject();
					set.add("id", row.data.get("id"));
					set.add("weight", row.data.get("weight"));
					sets.add(set);
				}
				return Reply.json(sets);
			}
		} else if ("POST".equals(method)) {
			if ("user/me".equals(path)) {
				user.profile = JsonParser.parseString(params.get("user")).getAsJsonObject();
				return Reply.text(200, "");
			}
			if ("user/devices".equals(path)) {
				user.devices.add(params.get("registrationId"));
				return Reply.text(200, "");
			}
			if ("exercises".equals(path)) {
				return upload(user, "exercises", params.get("exercises"));
			}
			if ("workouts".equals(path)) {
				return upload(user, "workouts", params.get("workouts"));
			}
			if ("workout/exercises".equals(path)) {
				return upload(user, "workoutExercises", params.get("workoutExercises"));
			}
			if ("schedule/workouts".equals(path)) {
				return upload(user, "workoutInstances", params.get("workoutInstances"));
			}
			if ("schedule/workout/exercises".equals(path)) {
				return upload(user, "workoutInstanceExercises", params.get("workoutInstanceExercises"));
			}
			if ("schedule/workout/exercise/sets".equals(path)) {
				return upload(user, "workoutInstanceExerciseSets", params.get("workoutInstanceExerciseSets"));
			}
			if ("schedules".equals(path)) {
				JsonObject schedule = new JsonObject();
				putInt(schedule, "workout", params.get("workout"));
				putInt(schedule, "endDate", params.get("endDate"));
				schedule.addProperty("scheduleType", params.get("scheduleType"));
				putInt(schedule, "number", params.get("number"));
				putInt(schedule, "unit", params.get("unit"));
				putInt(schedule, "mask", params.get("mask"));
				return Reply.text(200, Integer.toString(store(user, "schedules", params.get("serverId"), schedule)));
			}
			if ("exercises/media".equals(path)) {
				JsonObject item = new JsonObject();
				item.addProperty("description", params.get("description"));
				putInt(item, "exercise", params.get("exercise"));
				putInt(item, "displayOrder", params.get("displayOrder"));
				item.addProperty("mediaType", "Image");
				return Reply.text(200, Integer.toString(store(user, "exerciseMedia", params.get("serverId"), item)));
			}
			if ("user/profile/body/weight".equals(path)) {
				if (params.containsKey("entry")) {
					return postEntry(user, JsonParser.parseString(params.get("entry")).getAsJsonObject());
				}
				return postPhoto(user, uuid, exchange, body);
			}
		} else if ("DELETE".equals(method)) {
			if ("exercises".equals(path)) {
				return delete(user, "exercises", params.get("serverId"));
			}
			if ("workouts".equals(path)) {
				return delete(user, "workouts", params.get("serverId"));
			}
			if ("workout/exercises".equals(path)) {
				return delete(user, "workoutExercises", params.get("workoutExerciseId"));
			}
			if ("schedules".equals(path)) {
				return delete(user, "schedules", params.get("serverId"));
			}
			if ("schedule/workouts".equals(path)) {
				return delete(user, "workoutInstances", params.get("serverId"));
			}
			if ("schedule/workout/exercises".equals(path)) {
				return delete(user, "workoutInstanceExercises", params.get("serverId"));
			}
			if ("schedule/workout/exercise/sets".equals(path)) {
				return delete(user, "workoutInstanceExerciseSets", params.get("serverId"));
			}
			if ("user/profile/body/weight".equals(path)) {
				Row row = statsRow(user, parseLong(params.get("date"), -1));
				if (row != null) {
					user.table("stats").remove(row.data.get("id").getAsInt());
				}
				return Reply.text(200, "");
			}
		}
		return Reply.text(404, "No such path: " + method + " " + path);
	}

	/**
	 * content/media/PATH/SIZE: the placeholder image (media.png beside this class) for a media path
	 * that the catalogue's exercise media or workouts hold; 404 for any other.
	 */
	private Reply catalogueMedia(String pathAndSize) {
		String mediaPath = pathAndSize.substring(0, Math.max(pathAndSize.lastIndexOf('/'), 0));
		for (String table : new String[] {"exerciseMedia", "workouts"}) {
			for (JsonElement row : catalogue.getAsJsonArray(table)) {
				JsonElement rowPath = row.getAsJsonObject().get("path");
				if (rowPath != null && rowPath.getAsString().equals(mediaPath)) {
					try {
						return new Reply(200, "image/png", readAll(StubServer.class.getResourceAsStream("media.png")));
					} catch (IOException e) {
						throw new RuntimeException(e);
					}
				}
			}
		}
		return Reply.text(404, "No such media");
	}

	private JsonObject userData(UserData user, long lastSync) {
		JsonObject json = new JsonObject();
		for (String table : USER_TABLES) {
			JsonArray rows = new JsonArray();
			for (Row row : user.table(table).values()) {
				if (row.changed > lastSync) {
					rows.add(row.data.deepCopy());
				}
			}
			json.add(table, rows);
		}
		return json;
	}

	/** Stores an uploaded array of entities; answers [{localId, id}]. */
	private Reply upload(UserData user, String table, String json) {
		JsonArray answer = new JsonArray();
		for (JsonElement element : JsonParser.parseString(json).getAsJsonArray()) {
			JsonObject item = element.getAsJsonObject();
			JsonObject row = new JsonObject();
			for (Map.Entry<String, JsonElement> field : item.entrySet()) {
				if ("localId".equals(field.getKey()) || "id".equals(field.getKey())) {
					continue;
				}
				JsonElement value = field.getValue();
				if (value.isJsonObject()) {
					// A nested entity is a reference: keep its server id.
					JsonElement id = value.getAsJsonObject().get("id");
					if (id != null) {
						row.add(field.getKey(), id);
					}
				} else {
					row.add(field.getKey(), value);
				}
			}
			fillRequired(table, row);
			String serverId = item.has("id") ? item.get("id").getAsString() : null;
			JsonObject pair = new JsonObject();
			pair.add("localId", item.get("localId"));
			pair.addProperty("id", store(user, table, serverId, row));
			answer.add(pair);
		}
		return Reply.json(answer);
	}

	/** Keys the app's parsers require, for rows uploaded without them. */
	private static void fillRequired(String table, JsonObject row) {
		if ("workouts".equals(table)) {
			defaultTo(row, "deleted", false);
		} else if ("workoutExercises".equals(table)) {
			defaultTo(row, "exercise", -1);
			defaultTo(row, "workout", -1);
		} else if ("workoutInstances".equals(table)) {
			defaultTo(row, "day", 0);
			defaultTo(row, "name", "");
			defaultTo(row, "started", 0);
			defaultTo(row, "completed", false);
			defaultTo(row, "displayOrder", 0);
			defaultTo(row, "finishedTime", 0);
		} else if ("workoutInstanceExercises".equals(table)) {
			defaultTo(row, "exercise", -1);
			defaultTo(row, "workoutInstance", -1);
		} else if ("workoutInstanceExerciseSets".equals(table)) {
			defaultTo(row, "workoutInstanceExercise", -1);
			defaultTo(row, "weight", 0);
			defaultTo(row, "reps", 0);
			defaultTo(row, "saveTime", 0);
		}
	}

	private static void defaultTo(JsonObject row, String key, Object value) {
		if (row.has(key) && !row.get(key).isJsonNull()) {
			return;
		}
		if (value instanceof Boolean) {
			row.addProperty(key, (Boolean) value);
		} else if (value instanceof Number) {
			row.addProperty(key, (Number) value);
		} else {
			row.addProperty(key, String.valueOf(value));
		}
	}

	/**
	 * Stores a row under the given server id when the user has that row, else under a new id; returns
	 * the id.
	 */
	private int store(UserData user, String table, String serverId, JsonObject row) {
		LinkedHashMap<Integer, Row> rows = user.table(table);
		int id = (int) parseLong(serverId, -1);
		if (!rows.containsKey(id)) {
			id = nextId++;
		}
		row.addProperty("id", id);
		rows.remove(id);
		rows.put(id, new Row(row, System.currentTimeMillis()));
		return id;
	}

	private Reply delete(UserData user, String table, String serverId) {
		user.table(table).remove((int) parseLong(serverId, -1));
		return Reply.text(200, "");
	}

	private Row statsRow(UserData user, long date) {
		for (Row row : user.table("stats").values()) {
			if (row.data.get("date").getAsLong() == date) {
				return row;
			}
		}
		return null;
	}

	/** PostBodyWeightCommand: entry {dateId, id, weight, photoPath, updatedAt}; answers the id. */
	private Reply postEntry(UserData user, JsonObject entry) {
		long date = entry.get("dateId").getAsLong();
		Row existing = statsRow(user, date);
		JsonObject row = existing != null ? existing.data : new JsonObject();
		row.addProperty("date", date);
		if (entry.has("weight")) {
			row.add("weight", entry.get("weight"));
		}
		if (entry.has("photoPath")) {
			row.add("photoPath", entry.get("photoPath"));
		}
		String serverId = existing != null ? row.get("id").getAsString() : null;
		return Reply.text(200, Integer.toString(store(user, "stats", serverId, row)));
	}

	/** AddEditStatCommand: fields in headers, photo bytes as the body; answers {id, photoPath}. */
	private Reply postPhoto(UserData user, String uuid, HttpExchange exchange, byte[] body) {
		String dateHeader = exchange.getRequestHeaders().getFirst("date");
		if (dateHeader == null) {
			return Reply.text(400, "No date");
		}
		long date = parseLong(dateHeader, -1);
		Row existing = statsRow(user, date);
		JsonObject row = existing != null ? existing.data : new JsonObject();
		row.addProperty("date", date);
		String weight = exchange.getRequestHeaders().getFirst("weight");
		if (weight != null) {
			row.addProperty("weight", (int) parseLong(weight, 0));
		}
		if ("true".equals(exchange.getRequestHeaders().getFirst("hasNewPhoto")) && body.length > 0) {
			String name = uuid + "_" + date + ".jpeg";
			media.put(name, body);
			row.addProperty("photoPath", baseUrl() + "user/media/" + name);
		} else if (exchange.getRequestHeaders().getFirst("photoPath") != null) {
			row.addProperty("photoPath", exchange.getRequestHeaders().getFirst("photoPath"));
		}
		String serverId = existing != null ? row.get("id").getAsString() : null;
		int id = store(user, "stats", serverId, row);
		JsonObject answer = new JsonObject();
		answer.addProperty("id", id);
		if (row.has("photoPath")) {
			answer.add("photoPath", row.get("photoPath"));
		}
		return Reply.json(answer);
	}

	private static void putInt(JsonObject json, String key, String value) {
		if (value != null && !value.isEmpty()) {
			json.addProperty(key, Long.parseLong(value));
		}
	}

	private static long parseLong(String value, long fallback) {
		if (value == null || value.isEmpty()) {
			return fallback;
		}
		try {
			return Long.parseLong(value);
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	private static void parseForm(String form, Map<String, String> into) throws UnsupportedEncodingException {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			String value = eq < 0 ? null : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			into.put(name, value);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static byte[] utf8(String text) {
		try {
			return text.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
