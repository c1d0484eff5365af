/*
 * Stand-in for the app's backend, the worker API (POST forms to /api/aunt/<endpoint>, JSON
 * replies), which can't be had here. A small working replacement written from the app's callers:
 * its state lives in memory, loaded from a JSON data file (see stubs/sample.json), and every reply
 * is computed from that data and from what earlier requests changed. "key" is not checked;
 * "token" is the worker's id. Order service times are given in the data as a day offset from
 * today ("day") and a time of day ("hour"), so that the today lists are never empty.
 *
 * Run: mvn -q test-compile exec:java -Dexec.args="stubs/sample.json 18931"
 */
package auntstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class AuntServer {

	static final int OPEN = 1, ACCEPTED = 2, FINISHED = 3;
	static final int PAGE_SIZE = 10;

	private final JsonArray workers, orders, cashLog, withdrawals;
	private final long today;

	AuntServer(JsonObject data) {
		workers = data.getAsJsonArray("workers");
		orders = data.getAsJsonArray("orders");
		cashLog = data.getAsJsonArray("cash_log");
		withdrawals = data.getAsJsonArray("withdrawals");
		today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
		for (JsonElement e : orders) {
			JsonObject o = e.getAsJsonObject();
			long time = today + o.get("day").getAsLong() * 86400
					+ LocalTime.parse(o.get("hour").getAsString()).toSecondOfDay();
			o.addProperty("service_time", String.valueOf(time));
		}
	}

	public static HttpServer start(Reader data, int port) throws IOException {
		AuntServer server = new AuntServer(JsonParser.parseReader(data).getAsJsonObject());
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/api/aunt/", server::handle);
		http.start();
		return http;
	}

	public static void main(String[] args) throws IOException {
		try (Reader data = new FileReader(args[0], StandardCharsets.UTF_8)) {
			start(data, Integer.parseInt(args[1]));
		}
		System.out.println("backend stand-in on http://127.0.0.1:" + args[1] + "/api/aunt/");
	}

	private void handle(HttpExchange exchange) throws IOException {
		String endpoint = exchange.getRequestURI().getPath().substring("/api/aunt/".length());
		Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		JsonObject reply;
		synchronized (this) {
			reply = answer(endpoint, form);
		}
		byte[] body = (reply == null ? "{}" : reply.toString()).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	static Map<String, String> parseForm(String body) {
		Map<String, String> form = new HashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8).trim());
			}
		}
		return form;
	}

	private JsonObject answer(String endpoint, Map<String, String> form) {
		JsonObject me = worker(form.get("token"));
		String id = me == null ? null : me.get("id").getAsString();
		int page = page(form.get("limit"));
		switch (endpoint) {
		case "login":
			return login(form.get("u"), form.get("p"));
		case "index":
			return index(me);
		case "list_news":
			return orderPage(o -> status(o) == OPEN, page);
		case "list_wait2":
			return orderPage(o -> mine(o, id) && status(o) == ACCEPTED, page);
		case "list_wait":
			return orderPage(o -> mine(o, id) && status(o) != OPEN && isToday(o), page);
		case "list_tc":
			return orderPage(o -> mine(o, id) && status(o) == FINISHED && isToday(o), page);
		case "list_complete":
			return orderPage(o -> mine(o, id) && status(o) == ACCEPTED && isToday(o), page);
		case "list_waits":
			return orderPage(o -> mine(o, id) && status(o) == FINISHED, page);
		case "detail":
			return detail(order(form.get("order_id")));
		case "qiang":
			return grab(form.get("order_id"), me);
		case "end":
			return settle(form.get("order_id"), me, form.get("price"));
		case "money":
			JsonObject reply = capitalPage(withdrawals, id, page);
			if (me != null) {
				reply.addProperty("money", me.get("money").getAsString());
			}
			return reply;
		case "cash_log":
			return capitalPage(cashLog, id, page);
		case "reg_cash":
			return withdraw(form.get("token"), me, form.get("money"));
		case "update_password":
			return changePassword(me, form.get("password"), form.get("password_new"));
		default:
			return null;
		}
	}

	private JsonObject login(String user, String password) {
		for (JsonElement e : workers) {
			JsonObject w = e.getAsJsonObject();
			if (w.get("user").getAsString().equals(user) && w.get("password").getAsString().equals(password)) {
				JsonObject result = new JsonObject();
				result.addProperty("name", w.get("name").getAsString());
				result.addProperty("money", w.get("money").getAsString());
				JsonObject reply = reply(1, result);
				reply.addProperty("token", w.get("id").getAsString());
				return reply;
			}
		}
		return reply(2, "用户名或密码错误");
	}

	private JsonObject index(JsonObject me) {
		if (me == null) {
			return reply(4, "");
		}
		String id = me.get("id").getAsString();
		int newOrder = 0, todayTask = 0, todayFinish = 0, allFinish = 0;
		for (JsonElement e : orders) {
			JsonObject o = e.getAsJsonObject();
			newOrder += status(o) == OPEN ? 1 : 0;
			if (mine(o, id)) {
				boolean finished = status(o) == FINISHED;
				allFinish += finished ? 1 : 0;
				if (isToday(o)) {
					todayTask++;
					todayFinish += finished ? 1 : 0;
				}
			}
		}
		JsonObject result = new JsonObject();
		result.addProperty("new_order", newOrder);
		result.addProperty("today_tast", todayTask);
		result.addProperty("today_finish", todayFinish);
		result.addProperty("today_not_finish", todayTask - todayFinish);
		result.addProperty("all_finish", allFinish);
		result.addProperty("service_ok", me.get("service_ok").getAsString());
		result.addProperty("money", me.get("money").getAsString());
		return reply(1, result);
	}

	private JsonObject orderPage(Predicate<JsonObject> wanted, int page) {
		List<JsonElement> rows = new ArrayList<>();
		for (JsonElement e : orders) {
			JsonObject o = e.getAsJsonObject();
			if (wanted.test(o)) {
				JsonObject row = new JsonObject();
				for (String key : new String[] { "order_id", "type", "service_addr", "service_time", "lat", "lng" }) {
					row.addProperty(key, o.get(key).getAsString());
				}
				rows.add(row);
			}
		}
		return page(rows, page);
	}

	private JsonObject capitalPage(JsonArray records, String id, int page) {
		List<JsonElement> rows = new ArrayList<>();
		for (JsonElement e : records) {
			JsonObject r = e.getAsJsonObject();
			if (r.get("worker").getAsString().equals(id)) {
				JsonObject row = new JsonObject();
				row.addProperty("dateline", r.get("dateline").getAsString());
				row.addProperty("money", r.get("money").getAsInt());
				row.addProperty("intro", r.get("intro").getAsString());
				rows.add(0, row);
			}
		}
		return page(rows, page);
	}

	private JsonObject page(List<JsonElement> rows, int page) {
		JsonArray result = new JsonArray();
		for (int i = (page - 1) * PAGE_SIZE; i < Math.min(rows.size(), page * PAGE_SIZE); i++) {
			result.add(rows.get(i));
		}
		JsonObject reply = reply(result.size() == 0 ? 2 : 1, result);
		reply.addProperty("limit", String.valueOf(page));
		return reply;
	}

	private JsonObject detail(JsonObject o) {
		if (o == null) {
			return reply(5, "");
		}
		JsonObject result = new JsonObject();
		for (String key : new String[] { "order_id", "all_price", "dateline", "service_addr", "service_demand",
				"service_time", "type" }) {
			result.addProperty(key, o.get(key).getAsString());
		}
		result.addProperty("order_status", status(o));
		result.add("js_price", o.get("js_price"));
		result.add("goods", o.get("goods"));
		result.add("logs", o.get("logs"));
		return reply(1, result);
	}

	private JsonObject grab(String orderId, JsonObject me) {
		if (empty(orderId)) {
			return reply(3, "");
		}
		if (me == null) {
			return reply(4, "");
		}
		JsonObject o = order(orderId);
		if (o == null) {
			return reply(5, "");
		}
		if (status(o) != OPEN) {
			return reply(mine(o, me.get("id").getAsString()) ? 7 : 6, "");
		}
		o.addProperty("status", ACCEPTED);
		o.addProperty("worker", me.get("id").getAsString());
		log(o, me.get("name").getAsString() + "接单");
		return reply(1, "抢单成功");
	}

	private JsonObject settle(String orderId, JsonObject me, String price) {
		if (empty(orderId)) {
			return reply(3, "");
		}
		if (me == null) {
			return reply(4, "");
		}
		if (empty(price)) {
			return reply(5, "");
		}
		JsonObject o = order(orderId);
		BigDecimal amount;
		try {
			amount = new BigDecimal(price);
		} catch (NumberFormatException e) {
			return reply(2, "");
		}
		if (o == null || amount.signum() <= 0) {
			return reply(2, "");
		}
		if (!mine(o, me.get("id").getAsString())) {
			return reply(6, "");
		}
		if (status(o) != ACCEPTED || o.get("js_price").getAsDouble() > 0) {
			return reply(7, "");
		}
		o.addProperty("js_price", amount.stripTrailingZeros());
		log(o, me.get("name").getAsString() + "结算，价格" + amount.toPlainString());
		return reply(1, "结算成功");
	}

	private JsonObject withdraw(String token, JsonObject me, String money) {
		if (empty(token)) {
			return reply(3, "");
		}
		if (me == null) {
			return reply(5, "");
		}
		if (empty(money)) {
			return reply(4, "");
		}
		int amount;
		try {
			amount = Integer.parseInt(money);
		} catch (NumberFormatException e) {
			return reply(8, "");
		}
		if (amount <= 0) {
			return reply(8, "");
		}
		int balance = me.get("money").getAsInt();
		if (amount > balance) {
			return reply(7, "");
		}
		String id = me.get("id").getAsString();
		for (JsonElement e : withdrawals) {
			JsonObject w = e.getAsJsonObject();
			if (w.get("worker").getAsString().equals(id) && w.get("dateline").getAsLong() >= today) {
				return reply(6, "");
			}
		}
		me.addProperty("money", balance - amount);
		JsonObject record = new JsonObject();
		record.addProperty("worker", id);
		record.addProperty("dateline", String.valueOf(now()));
		record.addProperty("money", -amount);
		record.addProperty("intro", "提现");
		withdrawals.add(record);
		cashLog.add(record.deepCopy());
		return reply(1, "提现申请已提交");
	}

	private JsonObject changePassword(JsonObject me, String password, String passwordNew) {
		if (me == null) {
			return reply(2, "");
		}
		if (empty(password) || empty(passwordNew)) {
			return reply(3, "");
		}
		if (passwordNew.length() < 6 || passwordNew.length() > 32) {
			return reply(4, "");
		}
		if (passwordNew.equals(password)) {
			return reply(5, "");
		}
		if (!me.get("password").getAsString().equals(password)) {
			return reply(6, "");
		}
		me.addProperty("password", passwordNew);
		return reply(1, "");
	}

	private JsonObject worker(String token) {
		return find(workers, "id", token);
	}

	private JsonObject order(String orderId) {
		return find(orders, "order_id", orderId);
	}

	private static JsonObject find(JsonArray records, String key, String value) {
		for (JsonElement e : records) {
			if (e.getAsJsonObject().get(key).getAsString().equals(value)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private void log(JsonObject order, String tips) {
		JsonObject line = new JsonObject();
		line.addProperty("dateline", String.valueOf(now()));
		line.addProperty("tips", tips);
		order.getAsJsonArray("logs").add(line);
	}

	private static int status(JsonObject o) {
		return o.get("status").getAsInt();
	}

	private static boolean mine(JsonObject o, String id) {
		return id != null && id.equals(o.get("worker").getAsString());
	}

	private boolean isToday(JsonObject o) {
		long time = Long.parseLong(o.get("service_time").getAsString());
		return time >= today && time < today + 86400;
	}

	private static int page(String limit) {
		try {
			return Math.max(1, Integer.parseInt(limit));
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	private static boolean empty(String value) {
		return value == null || value.isEmpty();
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static JsonObject reply(int status, Object result) {
		JsonObject reply = new JsonObject();
		reply.addProperty("status", status);
		if (result instanceof JsonElement) {
			reply.add("result", (JsonElement) result);
		} else {
			reply.addProperty("result", (String) result);
		}
		return reply;
	}
}
