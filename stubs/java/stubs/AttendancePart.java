/*
 * Part of the replacement server for the app's own book server (see Store): check-in and its
 * gifts. Each user's signed days and claimed gifts are kept in memory, starting from the seed's
 * "attendance" entry; the calendar, the dolls (earned by the count of signed days) and the gifts'
 * states are computed from them.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

final class AttendancePart {

	private final JsonObject seed; // banner, dolls [{name, img, days}], gifts [{id, title, days, receive_time}]
	private final Map<String, Set<LocalDate>> signs = new HashMap<>();
	private final Map<String, Set<String>> claimed = new HashMap<>();

	AttendancePart(JsonObject seed) {
		this.seed = seed;
		for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("signs").entrySet()) {
			for (JsonElement d : e.getValue().getAsJsonArray()) signs(e.getKey()).add(LocalDate.parse(d.getAsString()));
		}
	}

	Store.Reply call(String name, Store.User u, Map<String, String> p) {
		if (name.equals("signNotice")) return tip();
		if (u == null) return Store.Reply.fail("no_user");
		switch (name) {
		case "url_user_attendance_info": return calendar(u);
		case "url_user_attend": return sign(u, p.get("date"));
		case "url_user_attend_doll": return dolls(u);
		case "url_get_activity_list": return gifts(u);
		default: return claim(u, p.get("id"));
		}
	}

	private Set<LocalDate> signs(String ggid) {
		return signs.computeIfAbsent(ggid, k -> new TreeSet<>());
	}

	/** The doll earned when the count of signed days reaches total, or null. */
	private JsonObject dollAt(int total) {
		for (JsonElement d : seed.getAsJsonArray("dolls")) {
			if (d.getAsJsonObject().get("days").getAsInt() == total) return d.getAsJsonObject();
		}
		return null;
	}

	/** The rules, from the dolls and gifts of the seed. */
	private Store.Reply tip() {
		StringBuilder s = new StringBuilder("每天可以签到一次，本月漏签的日子可以补签。");
		for (JsonElement d : seed.getAsJsonArray("dolls")) {
			s.append("\n累计签到 ").append(d.getAsJsonObject().get("days").getAsInt()).append(" 天，得玩偶「")
					.append(d.getAsJsonObject().get("name").getAsString()).append("」。");
		}
		s.append("\n签到天数达到礼包的条件后，可在「礼包」里领取，每个礼包只能领一次。");
		return Store.Reply.ok(s.toString());
	}

	/**
	 * This month for the user: month is today's date, weekday 0 is Sunday; is_gift marks the day on
	 * which a doll was earned, or would be when signing every day from today.
	 */
	private Store.Reply calendar(Store.User u) {
		LocalDate today = LocalDate.now(), first = today.withDayOfMonth(1);
		Set<LocalDate> signed = signs(u.ggid);
		int total = (int) signed.stream().filter(d -> d.isBefore(first)).count();
		JsonArray days = new JsonArray();
		for (LocalDate d = first; d.getMonth() == first.getMonth(); d = d.plusDays(1)) {
			boolean sign = signed.contains(d), counts = sign || !d.isBefore(today);
			if (counts) total++;
			JsonObject o = new JsonObject();
			o.addProperty("date", d.toString());
			o.addProperty("weekday", String.valueOf(d.getDayOfWeek().getValue() % 7));
			o.addProperty("is_sign", sign ? "1" : "0");
			o.addProperty("is_gift", counts && dollAt(total) != null ? "1" : "0");
			days.add(o);
		}
		JsonObject o = new JsonObject();
		o.addProperty("month", today.toString());
		o.add("banner", seed.get("banner"));
		o.add("calendar", days);
		return Store.Reply.ok(o);
	}

	/** Signs date (yyyy-MM-dd): today or an earlier day of this month, once. */
	private Store.Reply sign(Store.User u, String date) {
		LocalDate d, today = LocalDate.now();
		try {
			d = LocalDate.parse(String.valueOf(date));
		} catch (DateTimeParseException e) {
			return Store.Reply.fail("日期不对");
		}
		if (d.isAfter(today) || d.isBefore(today.withDayOfMonth(1))) return Store.Reply.fail("这一天不能签到");
		if (!signs(u.ggid).add(d)) return Store.Reply.fail("这一天已经签到过了");
		int total = signs(u.ggid).size();
		JsonObject doll = dollAt(total);
		return Store.Reply.ok("签到成功，累计签到 " + total + " 天"
				+ (doll == null ? "" : "，得到玩偶「" + doll.get("name").getAsString() + "」"));
	}

	/** The dolls whose days the user's signed days have reached. */
	private Store.Reply dolls(Store.User u) {
		int total = signs(u.ggid).size();
		JsonArray a = new JsonArray();
		for (JsonElement d : seed.getAsJsonArray("dolls")) {
			if (d.getAsJsonObject().get("days").getAsInt() <= total) {
				JsonObject o = d.getAsJsonObject().deepCopy();
				o.remove("days");
				a.add(o);
			}
		}
		return Store.Reply.ok(a);
	}

	private JsonObject gift(String id) {
		for (JsonElement g : seed.getAsJsonArray("gifts")) {
			if (g.getAsJsonObject().get("id").getAsString().equals(id)) return g.getAsJsonObject();
		}
		return null;
	}

	private static boolean started(JsonObject gift) {
		return !LocalDate.parse(gift.get("receive_time").getAsString()).isAfter(LocalDate.now());
	}

	/** ActivityGift list: is_start "0" before receive_time, conditions "0" while too few days are signed. */
	private Store.Reply gifts(Store.User u) {
		JsonArray a = new JsonArray();
		for (JsonElement e : seed.getAsJsonArray("gifts")) {
			JsonObject g = e.getAsJsonObject();
			int days = g.get("days").getAsInt();
			JsonObject o = new JsonObject();
			o.addProperty("id", g.get("id").getAsString());
			o.addProperty("title", g.get("title").getAsString());
			o.addProperty("info", "累计签到满 " + days + " 天");
			o.addProperty("receive_time", g.get("receive_time").getAsString() + " 起");
			o.addProperty("is_start", started(g) ? "1" : "0");
			o.addProperty("conditions", signs(u.ggid).size() >= days ? "1" : "0");
			a.add(o);
		}
		return Store.Reply.ok(a);
	}

	/** Claims gift id once its condition holds (else ErrorMsg "0"), and only once (else "1"). */
	private Store.Reply claim(Store.User u, String id) {
		JsonObject g = gift(id);
		if (g == null) return Store.Reply.fail("no_gift");
		if (!started(g) || signs(u.ggid).size() < g.get("days").getAsInt()) return Store.Reply.fail("0");
		if (!claimed.computeIfAbsent(u.ggid, k -> new HashSet<>()).add(id)) return Store.Reply.fail("1");
		return Store.Reply.ok(g.get("title").getAsString());
	}
}
