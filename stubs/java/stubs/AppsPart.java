/*
 * Part of the replacement server for the app's own book server (see StubServer): recommended apps,
 * plug-ins, partner apps, the update check, the start images and the usage-time report. Its data
 * comes from the seed keys "recommends", "plugins", "cooperations", "latest_app", "start_display"
 * and "splash"; the download files are served by StubServer under /apk/.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.HashMap;
import java.util.Map;

final class AppsPart {

	private final JsonObject seed;
	/** Minutes of use reported so far, by ggid (a visitor by "mid:" + device id). */
	private final Map<String, Integer> usingTime = new HashMap<>();

	AppsPart(JsonObject seed) {
		this.seed = seed;
	}

	/** Recommends {list, top_item, explain}: every app, and in top_item those whose sort is "top". */
	Store.Reply recommends() {
		JsonObject o = new JsonObject();
		JsonArray list = new JsonArray(), top = new JsonArray();
		for (JsonElement e : seed.getAsJsonObject("recommends").getAsJsonArray("apps")) {
			list.add(e);
			if (e.getAsJsonObject().get("sort").getAsString().equals("top")) top.add(e);
		}
		o.add("list", list);
		o.add("top_item", top);
		o.add("explain", seed.getAsJsonObject("recommends").get("explain"));
		return Store.Reply.ok(o);
	}

	/** The plug-ins that are not hidden (isHide "1"). */
	Store.Reply plugins() {
		JsonArray out = new JsonArray();
		for (JsonElement e : seed.getAsJsonArray("plugins")) {
			if (!"1".equals(e.getAsJsonObject().get("isHide").getAsString())) out.add(e);
		}
		return Store.Reply.ok(out);
	}

	Store.Reply cooperations() {
		return Store.Reply.ok(seed.getAsJsonArray("cooperations"));
	}

	/** The latest version when the sent VersionCode is older; empty Content when it is not. */
	Store.Reply updateApp(Map<String, String> p) {
		JsonObject latest = seed.getAsJsonObject("latest_app");
		int sent;
		try {
			sent = Integer.parseInt(p.get("VersionCode"));
		} catch (RuntimeException e) {
			return Store.Reply.fail("no_version");
		}
		return sent < latest.get("versionCode").getAsInt() ? Store.Reply.ok(latest) : Store.Reply.ok("");
	}

	Store.Reply startDisplay() {
		return Store.Reply.ok(seed.getAsJsonObject("start_display"));
	}

	/** {"data":[{"hvalue":{pid, imgurl}}]}: the splash images of the sent platform id. */
	Store.Reply splash(Map<String, String> p) {
		JsonArray data = new JsonArray();
		for (JsonElement e : seed.getAsJsonArray("splash")) {
			if (e.getAsJsonObject().get("pid").getAsString().equals(p.get("pid"))) {
				JsonObject item = new JsonObject();
				item.add("hvalue", e);
				data.add(item);
			}
		}
		JsonObject o = new JsonObject();
		o.add("data", data);
		return Store.Reply.ok(o);
	}

	/** Adds the sent minutes to the user's (or device's) total and answers the total. */
	Store.Reply usingTime(Map<String, String> p) {
		String g = p.get("ggid");
		String key = g == null || g.isEmpty() ? "mid:" + p.get("mid") : g;
		int minutes;
		try {
			minutes = Integer.parseInt(p.get("time"));
		} catch (RuntimeException e) {
			return Store.Reply.fail("no_time");
		}
		int total = usingTime.getOrDefault(key, 0) + minutes;
		usingTime.put(key, total);
		return Store.Reply.ok(String.valueOf(total));
	}
}
