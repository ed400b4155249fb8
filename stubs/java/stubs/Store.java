/*
 * Part of the replacement server for the app's own book server, which can't be had: the seed
 * catalogue held in memory and the endpoints' answers, each computed from the request's
 * parameters and this state (shelves, balances, likes, bought chapters and reading records change
 * as requests come in; nothing is written to disk). Callers hold the lock (StubServer).
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class Store {

	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/** One reply: Success, Content (always a string) and ErrorMsg. */
	static final class Reply {
		final boolean ok;
		final String content, error;

		Reply(boolean ok, String content, String error) {
			this.ok = ok;
			this.content = content;
			this.error = error;
		}

		static Reply ok(String content) { return new Reply(true, content, ""); }
		static Reply ok(JsonElement json) { return new Reply(true, GSON.toJson(json), ""); }
		static Reply fail(String error) { return new Reply(false, "", error); }
	}

	static final class User {
		String ggid, name, pwd, nick, face, tel, grade, nextGrade;
		int balance, doudou, level, bindMobile, votes;
		List<Shelf> shelf = new ArrayList<>();
		Map<Integer, Map<Integer, String>> bought = new HashMap<>(); // book id -> bought chapter id -> when bought
		Map<Integer, Read> reads = new HashMap<>(); // book id -> last reading position
	}

	static final class Shelf { int id; String time; }
	static final class Read { int menuid; String time; }
	static final class Chapter { int id; String name; boolean vip; int price; List<String> text; }
	static final class Topic {
		String topicId, bookId, ggid, topicContent, topicTime;
		int topicType, commentCount;
		Set<String> likedBy = new LinkedHashSet<>();
	}
	static final class Voice { int UserAudioId, BookAudioId, BookId, MenuId; String ggid, AudioTitle; }
	static final class Reward { int bookId, guli; String ggid, time; }
	static final class Page { String title, text; }

	static final class Book {
		int id;
		JsonObject info; // the BookInfo fields of the seed entry
		List<Chapter> chapters;
		String channel;
		int sales;
		boolean encrypted;

		Chapter chapter(int menuid) {
			for (Chapter c : chapters) if (c.id == menuid) return c;
			return null;
		}
	}

	private static final class Seed {
		List<User> users;
		List<JsonObject> books;
		List<JsonObject> banners;
		JsonObject adverts;
		List<Integer> limited;
		List<Topic> topics;
		List<Voice> voices;
		List<Reward> rewards;
		Map<String, Page> pages;
		Recharge recharge;
		List<Notice> notices;
		// search and guess
		List<Integer> hotKeys;
		List<String> searchKeys;
		Map<String, List<JsonObject>> labels;
		JsonObject topicPart; // topic heads and replies (TopicPart)
		// check-in and gifts
		JsonObject attendance;
	}

	private final String base;
	private final JsonObject seedJson; // the whole seed, for the parts that read their own keys
	private final Seed seed;
	private final Map<Integer, Book> books = new LinkedHashMap<>();
	private final Map<String, String> sids = new HashMap<>(); // sid -> ggid

	Store(String seedText, String base) {
		this.base = base;
		seedJson = GSON.fromJson(seedText.replace("{base}", base), JsonObject.class);
		seed = GSON.fromJson(seedJson, Seed.class);
		for (JsonObject o : seed.books) {
			Book b = new Book();
			b.id = o.get("BookId").getAsInt();
			b.chapters = GSON.fromJson(o.remove("chapters"), new TypeToken<List<Chapter>>() {}.getType());
			b.channel = o.remove("channel").getAsString();
			b.sales = o.remove("sales").getAsInt();
			JsonElement enc = o.remove("encrypted");
			b.encrypted = enc != null && enc.getAsBoolean();
			b.info = o;
			books.put(b.id, b);
		}
	}

	Reply call(String name, Map<String, String> p) {
		switch (name) {
		// account
		case "url_new_user_login": return login(p);
		case "url_user_info": return userInfo(p);
		case "url_wap_sid": return wapSid(p);
		case "getUserCard": return userCard(p);
		// book detail
		case "url_book_related": return related(p);
		case "url_bookinfo_reward": return rewardInfo(p);
		case "url_get_reward_fans": return rewardFans(p);
		case "url_reward": return reward(p);
		case "url_intro_recommend": return vote(p);
		case "url_add_collection": return addCollection(p);
		case "url_delete_collection": return deleteCollection(p);
		case "url_get_new_topic_list": return topics(p);
		case "url_zan": return zan(p);
		case "getBookAudioList": return voices(p);
		case "url_get_order_menu_info": return orderInfo(p, "1".equals(p.get("isDown")));
		case "url_get_order_down_info": return orderInfo(p, true);
		case "url_get_order_menu_pay":
		case "url_book_orderpay": return pay(p);
		case "url_get_menu_down": return chapterText(p, false);
		// store front
		case "url_boutipue_head": return banners();
		case "url_boutipue_adRecom": return Reply.ok(seed.adverts);
		case "url_boutipue_limited": return bookList(seed.limited, null);
		case "url_boutipue_female": return Reply.ok(page(sorted(b -> b.channel.equals("female"), 1), 1, 0));
		case "url_rank_list": return rank(p);
		// bookshelf and reading
		case "url_collect_bookrack": return shelf(p);
		case "url_recomment_bookrack": return shelfRecommend(p);
		case "url_books_update_tips": return updateTips(p);
		case "url_getmenulist": return menuList(p);
		case "url_getmenucon": return chapterText(p, true);
		case "url_readrecord": return readRecord(p);
		// recharge and records
		case "url_360pay_qifuReq": return rechargeOrder(p);
		case "url_360pay_notify": return rechargeNotify(p);
		case "url_360pay_order_status": return rechargeStatus(p);
		case "url_user_3_month_recharge": return rechargeCount(p);
		case "url_user_recharge_record": return rechargeRecords(p);
		case "url_user_consumer_record": return spendingRecords(p);
		// user centre, signing in, messages
		case "url_get_verification_vode": return smsCode(p);
		case "url_new_user_regist": return regist(p);
		case "url_QQ_user_login": return qqLogin(p);
		case "url_qq_openid": return StandIns.qqOpenId(p);
		case "sms_outbox": return Reply.ok(StandIns.lastSms(p.get("mobile")));
		case "updateNickName": return nickName(p);
		case "updateUserImg": return avatar(p);
		case "url_update_password": return password(p);
		case "url_bind_phone": return bindPhone(p);
		case "getUnReadNotice": return unread(p);
		case "getNoticeList": return notices(p);
		case "deleteNotice": return deleteNotice(p);
		case "url_user_feedback": return feedback(p);
		// search and guess
		case "url_hot_key_search": return hotKeys();
		case "url_get_search_key_list": return searchKeys();
		case "url_get_search": return search(p);
		case "url_get_user_label_list": return Reply.ok(GSON.toJsonTree(seed.labels.get("1".equals(p.get("attr")) ? "boy" : "girl")));
		case "url_guess_label_style": return labelBooks(p);
		// topics ring, topic replies and comments, new book topics, private messages
		case "url_topic_get_head":
		case "url_topic_get_history":
		case "url_topic_get_hot":
		case "url_topic_get_guess":
		case "url_topic_get_belong_me":
		case "url_topic_get_topic_review":
		case "url_topic_send_topic_review":
		case "url_send_comment":
		case "url_send_topic":
		case "sendPrivateMessage": return topicPart().call(name, p);
		// check-in and gifts
		case "url_user_attendance_info":
		case "url_user_attend":
		case "url_user_attend_doll":
		case "signNotice":
		case "url_get_activity_list":
		case "url_get_activity_gift": return attendance(name, p);
		case "url_get_advice_list": return Reply.ok(seed.adverts.get("list"));
		// recommended apps, plug-ins, partner apps, start-up and leaving
		case "url_recommend": return apps().recommends();
		case "url_plugin_index": return apps().plugins();
		case "url_cooperation_list": return apps().cooperations();
		case "url_updateapp": return apps().updateApp(p);
		case "url_start_display": return apps().startDisplay();
		case "url_luanch_splush": return apps().splash(p);
		case "url_user_using_time": return apps().usingTime(p);
		default: return null;
		}
	}

	// ---------------------------------------------------------------- helpers

	/** The signed-in user from the ggid parameter; some callers URL-encode it (once or twice). */
	private User user(Map<String, String> p) {
		String g = p.get("ggid");
		for (int i = 0; g != null && g.contains("%") && i < 3; i++) g = StubServer.decode(g);
		for (User u : seed.users) if (u.ggid.equals(g)) return u;
		return null;
	}

	private User userByGgid(String ggid) {
		for (User u : seed.users) if (u.ggid.equals(ggid)) return u;
		return null;
	}

	private static int num(Map<String, String> p, String key, int def) {
		try {
			return Integer.parseInt(p.get(key).trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	private Book book(Map<String, String> p) {
		int id = num(p, "bookid", num(p, "book_id", -1));
		return books.get(id);
	}

	private static String now() { return TIME.format(new Date()); }

	private static long millis(String time) {
		try {
			return TIME.parse(time).getTime();
		} catch (ParseException | RuntimeException e) {
			return 0;
		}
	}

	/** Page pn (1-based) of size ps; ps <= 0 means everything. */
	private static JsonArray page(List<? extends JsonElement> all, int pn, int ps) {
		JsonArray out = new JsonArray();
		int from = ps <= 0 ? 0 : (Math.max(pn, 1) - 1) * ps;
		int to = ps <= 0 ? all.size() : Math.min(all.size(), from + ps);
		for (int i = from; i < to; i++) out.add(all.get(i));
		return out;
	}

	private static int hits(Book b) { return Integer.parseInt(b.info.get("Wapallhit").getAsString()); }

	private boolean bought(User u, Book b, Chapter c) {
		return u != null && u.bought.getOrDefault(b.id, Map.of()).containsKey(c.id);
	}

	/** The BookInfo JSON of a book, with the fields computed from its chapters. */
	private JsonObject bookJson(Book b, User u) {
		JsonObject o = b.info.deepCopy();
		Chapter last = b.chapters.get(b.chapters.size() - 1);
		int words = 0, lastFree = 0;
		for (Chapter c : b.chapters) {
			for (String s : c.text) words += s.length();
			if (!c.vip) lastFree = c.id;
		}
		o.addProperty("MaxMenuId", last.id);
		o.addProperty("NewMenu", last.name);
		o.addProperty("Wordsum", String.valueOf(words));
		o.addProperty("free_web_max_menu_id", lastFree);
		o.addProperty("IsNewMenuVip", last.vip ? last.price : 0);
		o.addProperty("IsNewMenuHasOrder", last.vip && bought(u, b, last));
		return o;
	}

	private Reply bookList(List<Integer> ids, User u) {
		JsonArray a = new JsonArray();
		for (int id : ids) if (books.containsKey(id)) a.add(bookJson(books.get(id), u));
		return Reply.ok(a);
	}

	/** Books passing the filter, ordered by: 1 hits, 2 collections, 3 newest, 4 sales (all descending). */
	private List<JsonObject> sorted(Predicate<Book> filter, int sort) {
		Comparator<Book> by;
		switch (sort) {
		case 2: by = Comparator.comparingInt(b -> Integer.parseInt(b.info.get("Wapallcollect").getAsString())); break;
		case 3: by = Comparator.comparingLong(b -> millis(b.info.get("SubmitTime").getAsString())); break;
		case 4: by = Comparator.comparingInt(b -> b.sales); break;
		default: by = Comparator.comparingInt(Store::hits);
		}
		List<JsonObject> out = new ArrayList<>();
		books.values().stream().filter(filter).sorted(by.reversed()).forEach(b -> out.add(bookJson(b, null)));
		return out;
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** /page/<name>: a small HTML page; with a known sid it says who is signed in. */
	String page(String name, String sid) {
		Page pg = seed.pages.get(name);
		if (pg == null) return null;
		User u;
		synchronized (this) {
			u = sid == null ? null : userByGgid(sids.get(sid));
		}
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(pg.title) + "</title></head><body><h1>"
				+ esc(pg.title) + "</h1><p>" + esc(pg.text) + "</p>"
				+ (u == null ? "" : "<p>当前用户：" + esc(u.nick) + "</p>") + "</body></html>";
	}

	// ---------------------------------------------------------------- account

	private Reply login(Map<String, String> p) {
		String name = p.get("login_name"), pwd = p.get("login_pwd");
		for (User u : seed.users) {
			if (u.name.equals(name) || (u.tel != null && !u.tel.isEmpty() && u.tel.equals(name))) {
				return u.pwd.equals(pwd) ? Reply.ok(u.ggid) : Reply.fail("密码错误");
			}
		}
		return Reply.fail("用户不存在");
	}

	private Reply userInfo(Map<String, String> p) {
		User u = user(p);
		if (u == null) return Reply.fail("no_user");
		JsonObject o = new JsonObject();
		o.addProperty("userName", u.name);
		o.addProperty("tel", u.tel);
		o.addProperty("password", "");
		o.addProperty("ggid", u.ggid);
		o.addProperty("site_nick_name", u.nick);
		o.addProperty("face_pic", u.face);
		o.addProperty("all_grade", u.grade);
		o.addProperty("balance", u.balance);
		o.addProperty("has_user_info", "1");
		o.addProperty("doudou", u.doudou);
		o.addProperty("next_grade", u.nextGrade);
		o.addProperty("level", u.level);
		o.addProperty("isBindMobile", u.bindMobile);
		o.addProperty("userRecommendNum", u.votes);
		o.addProperty("ggid_code", u.ggid);
		return Reply.ok(o);
	}

	private Reply wapSid(Map<String, String> p) {
		User u = user(p);
		if (u == null) return Reply.fail("no_user");
		String sid = "sid" + Integer.toHexString((u.ggid + "/" + base).hashCode());
		sids.put(sid, u.ggid);
		JsonObject o = new JsonObject();
		o.addProperty("sid", sid);
		return Reply.ok(o);
	}

	/**
	 * The card of user usercardggid: counts (books on the shelf, voice notes, rewards), fans (who
	 * liked their topics), voice notes and the book read last; an empty list or none is "no_data".
	 */
	private Reply userCard(Map<String, String> p) {
		User u = userByGgid(p.get("usercardggid"));
		if (u == null) return Reply.fail("no_user");
		JsonObject o = new JsonObject();
		o.addProperty("userImage", u.face);
		o.addProperty("userName", u.nick);
		o.addProperty("level", u.level);
		o.addProperty("CollectCount", u.shelf.size());
		o.addProperty("OrderCount", seed.rewards.stream().filter(r -> r.ggid.equals(u.ggid)).count());
		JsonArray audio = new JsonArray();
		for (Voice v : seed.voices) if (v.ggid.equals(u.ggid)) audio.add(voiceJson(v));
		o.addProperty("AudioCount", audio.size());
		if (audio.size() > 0) o.add("AudioList", audio);
		else o.addProperty("AudioList", "no_data");
		Set<String> fans = new LinkedHashSet<>();
		for (Topic t : seed.topics) if (t.ggid.equals(u.ggid)) for (String g : t.likedBy) fans.add(userByGgid(g).nick);
		o.addProperty("Fans", String.join(",", fans));
		Map.Entry<Integer, Read> last = u.reads.entrySet().stream().max(Comparator.comparingLong(e -> millis(e.getValue().time))).orElse(null);
		if (last != null) o.add("readHistory", bookJson(books.get(last.getKey()), u));
		else o.addProperty("readHistory", "no_data");
		return Reply.ok(o);
	}

	// ---------------------------------------------------------------- book detail

	/** Books of the same category or channel, most shared tags first, then by hits; at most 6. */
	private Reply related(Map<String, String> p) {
		Book b = book(p);
		if (b == null) return Reply.fail("no_book");
		Set<String> tags = new java.util.HashSet<>(java.util.Arrays.asList(b.info.get("Tags").getAsString().split(",")));
		List<Book> list = new ArrayList<>();
		for (Book o : books.values()) {
			if (o != b && (o.channel.equals(b.channel) || o.info.get("FtypeName").equals(b.info.get("FtypeName")))) list.add(o);
		}
		Comparator<Book> shared = Comparator.comparingLong(o -> java.util.Arrays.stream(
				o.info.get("Tags").getAsString().split(",")).filter(tags::contains).count());
		list.sort(shared.thenComparingInt(Store::hits).reversed());
		JsonArray a = new JsonArray();
		for (Book o : list.subList(0, Math.min(6, list.size()))) a.add(bookJson(o, null));
		return Reply.ok(a);
	}

	private List<Reward> rewardsOf(Book b) {
		List<Reward> list = new ArrayList<>();
		for (Reward r : seed.rewards) if (r.bookId == b.id) list.add(r);
		list.sort(Comparator.comparingLong((Reward r) -> millis(r.time)).reversed());
		return list;
	}

	/** Fans of a book: each user's total reward, largest first. */
	private List<Map.Entry<String, Integer>> fans(Book b) {
		Map<String, Integer> total = new LinkedHashMap<>();
		for (Reward r : rewardsOf(b)) total.merge(r.ggid, r.guli, Integer::sum);
		List<Map.Entry<String, Integer>> list = new ArrayList<>(total.entrySet());
		list.sort(Map.Entry.<String, Integer>comparingByValue().reversed());
		return list;
	}

	/** RewardInfo: the last three rewards as text, and a line on the top fan. */
	private Reply rewardInfo(Map<String, String> p) {
		Book b = book(p);
		if (b == null) return Reply.fail("no_book");
		JsonObject o = new JsonObject();
		JsonArray last = new JsonArray();
		for (Reward r : rewardsOf(b)) {
			if (last.size() == 3) break;
			last.add(userByGgid(r.ggid).nick + " 打赏了 " + r.guli + " 咕力");
		}
		o.add("last", last);
		List<Map.Entry<String, Integer>> fans = fans(b);
		o.addProperty("top", fans.isEmpty() ? "还没有人打赏，快来做第一个粉丝吧"
				: "共 " + fans.size() + " 位粉丝打赏，" + userByGgid(fans.get(0).getKey()).nick + " 以 "
						+ fans.get(0).getValue() + " 咕力居首");
		return Reply.ok(o);
	}

	private Reply rewardFans(Map<String, String> p) {
		Book b = book(p);
		if (b == null) return Reply.fail("no_book");
		JsonArray a = new JsonArray();
		for (Map.Entry<String, Integer> e : fans(b)) {
			User u = userByGgid(e.getKey());
			JsonObject o = new JsonObject();
			o.addProperty("total", String.valueOf(e.getValue()));
			o.addProperty("ggid", u.ggid);
			o.addProperty("userImage", u.face);
			o.addProperty("userLevel", u.level);
			o.addProperty("username", u.nick);
			o.addProperty("sick", fanTitle(e.getValue()));
			a.add(o);
		}
		return Reply.ok(a);
	}

	/** A fan's title by their total reward: 盟主 from 100 guli, then 掌门, 长老, 堂主, 舵主, else 粉丝. */
	private static String fanTitle(int total) {
		int[] from = { 100, 50, 20, 10, 5 };
		String[] titles = { "盟主", "掌门", "长老", "堂主", "舵主" };
		for (int i = 0; i < from.length; i++) if (total >= from[i]) return titles[i];
		return "粉丝";
	}

	/** Rewards the book with guli from the user's balance; a short balance answers "no_money". */
	private Reply reward(Map<String, String> p) {
		User u = user(p);
		Book b = book(p);
		int guli = num(p, "guli", 0);
		if (u == null) return Reply.fail("no_user");
		if (b == null) return Reply.fail("no_book");
		if (guli <= 0) return Reply.fail("bad_guli");
		if (u.balance < guli) return new Reply(false, "no_money", "no_money");
		u.balance -= guli;
		Reward r = new Reward();
		r.bookId = b.id;
		r.ggid = u.ggid;
		r.guli = guli;
		r.time = now();
		seed.rewards.add(r);
		return Reply.ok(String.valueOf(u.balance));
	}

	/** Casts num of the user's recommendation votes for the book (its Commend count). */
	private Reply vote(Map<String, String> p) {
		User u = user(p);
		Book b = book(p);
		int n = num(p, "num", 1);
		if (u == null) return Reply.fail("no_user");
		if (b == null) return Reply.fail("no_book");
		if (n <= 0) return Reply.fail("bad_num");
		if (u.votes < n) return new Reply(false, String.valueOf(u.votes), "推荐票不足");
		u.votes -= n;
		int commend = b.info.get("Commend").getAsInt() + n;
		b.info.addProperty("Commend", commend);
		return Reply.ok(String.valueOf(commend));
	}

	/** book_id: one id or several joined by commas ("12,34,"); adds those not yet on the shelf. */
	private Reply addCollection(Map<String, String> p) {
		User u = user(p);
		if (u == null) return Reply.fail("no_user");
		int added = 0;
		for (String s : String.valueOf(p.get("book_id")).split(",")) {
			int id;
			try {
				id = Integer.parseInt(s.trim());
			} catch (NumberFormatException e) {
				continue;
			}
			if (!books.containsKey(id) || u.shelf.stream().anyMatch(e -> e.id == id)) continue;
			Shelf e = new Shelf();
			e.id = id;
			e.time = now();
			u.shelf.add(e);
			added++;
		}
		return Reply.ok(String.valueOf(added));
	}

	private Reply deleteCollection(Map<String, String> p) {
		User u = user(p);
		if (u == null) return Reply.fail("no_user");
		int id = num(p, "book_id", -1);
		return u.shelf.removeIf(e -> e.id == id) ? Reply.ok("true") : Reply.fail("not_on_shelf");
	}

	private JsonObject topicJson(Topic t, User viewer) {
		User a = userByGgid(t.ggid);
		Book b = books.get(Integer.parseInt(t.bookId));
		JsonObject o = new JsonObject();
		o.addProperty("topicId", t.topicId);
		o.addProperty("bookId", t.bookId);
		o.addProperty("ggid", t.ggid);
		o.addProperty("userName", a.nick);
		o.addProperty("userImage", a.face);
		o.addProperty("userLevel", a.level);
		o.addProperty("topicContent", t.topicContent);
		o.addProperty("topicTime", t.topicTime);
		o.addProperty("topicType", t.topicType);
		o.addProperty("commentCount", t.commentCount);
		o.addProperty("zanCount", t.likedBy.size());
		boolean liked = viewer != null && t.likedBy.contains(viewer.ggid);
		o.addProperty("isZan", liked);
		o.addProperty("enableZan", viewer != null && !liked);
		o.addProperty("bookName", b.info.get("BookName").getAsString());
		o.addProperty("BookName", b.info.get("BookName").getAsString());
		o.addProperty("Webface", b.info.get("Webface").getAsString());
		return o;
	}

	/** A book's discussions, newest first, paged by pn/ps. */
	private Reply topics(Map<String, String> p) {
		Book b = book(p);
		if (b == null) return Reply.fail("no_book");
		User viewer = user(p);
		List<Topic> list = new ArrayList<>();
		for (Topic t : seed.topics) if (t.bookId.equals(String.valueOf(b.id))) list.add(t);
		list.sort(Comparator.comparingLong((Topic t) -> millis(t.topicTime)).reversed());
		List<JsonObject> out = new ArrayList<>();
		for (Topic t : list) out.add(topicJson(t, viewer));
		return Reply.ok(page(out, num(p, "pn", 1), num(p, "ps", 10)));
	}

	/** Likes topic uid once per user; a second like answers ErrorMsg "is_hit". */
	private Reply zan(Map<String, String> p) {
		User u = user(p);
		if (u == null) return Reply.fail("no_user");
		for (Topic t : seed.topics) {
			if (t.topicId.equals(p.get("uid"))) {
				return t.likedBy.add(u.ggid) ? Reply.ok(String.valueOf(t.likedBy.size())) : Reply.fail("is_hit");
			}
		}
		return Reply.fail("no_topic");
	}

	/** A book's voice notes, newest (highest id) first, paged by pn/ps. */
	private Reply voices(Map<String, String> p) {
		Book b = book(p);
		if (b == null) return Reply.fail("no_book");
		List<JsonObject> out = new ArrayList<>();
		for (Voice v : seed.voices) if (v.BookId == b.id) out.add(voiceJson(v));
		out.sort(Comparator.comparingInt((JsonObject o) -> o.get("UserAudioId").getAsInt()).reversed());
		return Reply.ok(page(out, num(p, "pn", 1), num(p, "ps", 10)));
	}

	/** VoiceData JSON of a voice note, with its user and book. */
	private JsonObject voiceJson(Voice v) {
		User u = userByGgid(v.ggid);
		Book b = books.get(v.BookId);
		JsonObject o = GSON.toJsonTree(v).getAsJsonObject();
		o.remove("ggid");
		o.addProperty("GGId", u.ggid);
		o.addProperty("userName", u.nick);
		o.addProperty("userImage", u.face);
		o.addProperty("BookName", b.info.get("BookName").getAsString());
		o.addProperty("Webface", b.info.get("Webface").getAsString());
		o.addProperty("AudioUrl", base + "/audio/voice" + v.UserAudioId + ".wav");
		return o;
	}

	// ---------------------------------------------------------------- VIP chapters

	/**
	 * The chapters an order covers, from menu_id: type "1" or toEnd = to the last chapter,
	 * type N > 1 = N chapters, anything else = that chapter only.
	 */
	private List<Chapter> range(Book b, int menuid, String type, boolean toEnd) {
		int count = 1;
		try {
			count = toEnd || "1".equals(type) ? Integer.MAX_VALUE : Math.max(1, Integer.parseInt(type.trim()));
		} catch (RuntimeException e) {
			// absent or not a number: that chapter only
		}
		List<Chapter> list = new ArrayList<>();
		for (Chapter c : b.chapters) if (c.id >= menuid && list.size() < count) list.add(c);
		return list;
	}

	private List<Chapter> unpaid(User u, Book b, List<Chapter> chapters) {
		List<Chapter> list = new ArrayList<>();
		for (Chapter c : chapters) if (c.vip && !bought(u, b, c)) list.add(c);
		return list;
	}

	/** BooOrderInfo list (one entry) for the chapter menu_id, or menu_id to the end. */
	private JsonArray orderJson(User u, Book b, int menuid, boolean toEnd) {
		JsonObject o = new JsonObject();
		Chapter c = b == null ? null : b.chapter(menuid);
		if (u == null || c == null) {
			o.addProperty("hasPay", 0);
			o.addProperty("guli", "0");
			o.addProperty("no_money", "0");
			o.addProperty("data", u == null ? "请先登录" : "没有这个章节");
			o.addProperty("type", "1");
		} else {
			List<Chapter> due = unpaid(u, b, range(b, menuid, null, toEnd));
			int cost = due.stream().mapToInt(x -> x.price).sum();
			o.addProperty("hasPay", due.isEmpty() ? 1 : 0);
			o.addProperty("guli", String.valueOf(cost));
			o.addProperty("no_money", u.balance < cost ? "1" : "0");
			o.addProperty("data", due.isEmpty() ? "已购买，可直接阅读"
					: "共 " + due.size() + " 章需购买，需 " + cost + " 咕力，余额 " + u.balance + " 咕力");
			o.addProperty("type", "0");
		}
		JsonArray a = new JsonArray();
		a.add(o);
		return a;
	}

	private Reply orderInfo(Map<String, String> p, boolean toEnd) {
		return Reply.ok(orderJson(user(p), book(p), num(p, "menu_id", -1), toEnd));
	}

	/** Buys the unpaid VIP chapters of the order (see range); deducts the balance. */
	private Reply pay(Map<String, String> p) {
		User u = user(p);
		Book b = book(p);
		if (u == null) return Reply.fail("no_login");
		Chapter c = b == null ? null : b.chapter(num(p, "menu_id", -1));
		if (c == null) return Reply.fail("no_data");
		List<Chapter> due = unpaid(u, b, range(b, c.id, p.get("type"), false));
		int cost = due.stream().mapToInt(x -> x.price).sum();
		if (u.balance < cost) return new Reply(false, "no_money", "no_money");
		u.balance -= cost;
		Map<Integer, String> boughtChapters = u.bought.computeIfAbsent(b.id, k -> new LinkedHashMap<>());
		JsonArray ids = new JsonArray();
		for (Chapter x : due) {
			boughtChapters.put(x.id, now());
			ids.add(x.id);
		}
		JsonObject o = new JsonObject();
		o.addProperty("guli", cost);
		o.addProperty("balance", u.balance);
		o.add("menus", ids);
		return Reply.ok(o);
	}

	/**
	 * Chapter text. A VIP chapter the user has not bought is refused (Success false, ErrorMsg
	 * "no_login" without a user, else "no_order", or "no_money" when isautobuy=1 could not pay;
	 * Content = its BooOrderInfo list); isautobuy=1 buys it when the balance allows.
	 * For url_getmenucon (reader) a bought VIP chapter, or any chapter of a book marked encrypted,
	 * comes DES-encrypted with ErrorMsg "pass"; url_get_menu_down always gives plain text.
	 */
	private Reply chapterText(Map<String, String> p, boolean reader) {
		Book b = book(p);
		Chapter c = b == null ? null : b.chapter(num(p, "menuid", -1));
		if (c == null) return Reply.fail("no_data");
		User u = user(p);
		if (c.vip && !bought(u, b, c)) {
			if (u == null) return new Reply(false, GSON.toJson(orderJson(null, b, c.id, false)), "no_login");
			String err = "no_order";
			if (reader && "1".equals(p.get("isautobuy"))) {
				if (u.balance >= c.price) {
					u.balance -= c.price;
					u.bought.computeIfAbsent(b.id, k -> new LinkedHashMap<>()).put(c.id, now());
				} else {
					err = "no_money";
				}
			}
			if (!bought(u, b, c)) return new Reply(false, GSON.toJson(orderJson(u, b, c.id, false)), err);
		}
		String text = c.name + "\n" + String.join("\n", c.text);
		return reader && (c.vip || b.encrypted) ? new Reply(true, des(text), "pass") : Reply.ok(text);
	}

	/** Base64 of DES/ECB/PKCS5Padding with the key of system property bookv4.conkey. */
	static String des(String text) {
		try {
			byte[] key = new byte[8];
			byte[] k = System.getProperty("bookv4.conkey", "bookv4ck").getBytes(StandardCharsets.UTF_8);
			System.arraycopy(k, 0, key, 0, Math.min(8, k.length));
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"));
			return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---------------------------------------------------------------- store front

	/** Banners: typeSort "0" opens a book (its BookInfo), "1" a web page (url, title, scsid). */
	private Reply banners() {
		JsonArray a = new JsonArray();
		for (JsonObject e : seed.banners) {
			JsonObject o = e.has("BookId") && books.containsKey(e.get("BookId").getAsInt())
					? bookJson(books.get(e.get("BookId").getAsInt()), null) : new JsonObject();
			for (Map.Entry<String, JsonElement> f : e.entrySet()) o.add(f.getKey(), f.getValue());
			a.add(o);
		}
		return Reply.ok(a);
	}

	/**
	 * Rank lists. type: 0 all, 1 male channel, 2 female channel, 3 best sellers, 4 published,
	 * 5 hot new books. sort: 1 hits, 2 collections, 3 newest, 4 sales; 0 or absent = the type's
	 * own order (sales for 3, newest for 5, hits otherwise). Paged by pn/ps.
	 */
	private Reply rank(Map<String, String> p) {
		int type = num(p, "type", 0), sort = num(p, "sort", 0);
		Predicate<Book> filter;
		switch (type) {
		case 0: case 3: case 5: filter = b -> true; break;
		case 1: filter = b -> b.channel.equals("male"); break;
		case 2: filter = b -> b.channel.equals("female"); break;
		case 4: filter = b -> !b.info.get("PublishName").getAsString().isEmpty(); break;
		default: return Reply.fail("no_type");
		}
		if (sort < 1 || sort > 4) sort = type == 3 ? 4 : type == 5 ? 3 : 1;
		return Reply.ok(page(sorted(filter, sort), num(p, "pn", 1), num(p, "ps", 10)));
	}

	// ---------------------------------------------------------------- bookshelf and reading

	/** The user's shelf, last added first; IsNewUpdate = newest chapter later than the user's last visit. */
	private Reply shelf(Map<String, String> p) {
		User u = user(p);
		if (u == null) return Reply.fail("no_user");
		List<Shelf> entries = new ArrayList<>(u.shelf);
		entries.sort(Comparator.comparingLong((Shelf e) -> millis(e.time)).reversed());
		List<JsonObject> out = new ArrayList<>();
		for (Shelf e : entries) {
			Book b = books.get(e.id);
			JsonObject o = bookJson(b, u);
			Read r = u.reads.get(b.id);
			long seen = Math.max(millis(e.time), r == null ? 0 : millis(r.time));
			o.addProperty("CollectTime", e.time);
			o.addProperty("IsNewUpdate", millis(b.info.get("MaxMenuTime").getAsString()) > seen ? 1 : 0);
			if (r != null && b.chapter(r.menuid) != null) o.addProperty("currentMenu", b.chapter(r.menuid).name);
			out.add(o);
		}
		return Reply.ok(page(out, num(p, "pn", 1), num(p, "ps", 0)));
	}

	/** Up to five books not on the user's shelf (any user or none), most read first. */
	private Reply shelfRecommend(Map<String, String> p) {
		User u = user(p);
		List<JsonObject> list = sorted(b -> u == null || u.shelf.stream().noneMatch(e -> e.id == b.id), 1);
		return Reply.ok(page(list, 1, 5));
	}

	/** "true" when a book on the shelf got a chapter after lasttime (unix seconds). */
	private Reply updateTips(Map<String, String> p) {
		User u = user(p);
		if (u == null) return Reply.fail("no_user");
		long last = 1000L * num(p, "lasttime", 0);
		boolean any = u.shelf.stream().anyMatch(e -> millis(books.get(e.id).info.get("MaxMenuTime").getAsString()) > last);
		return Reply.ok(String.valueOf(any));
	}

	/** BookMenu list: MenuId, MenuName, IsVip, HasOrder (VIP chapter bought by the user). */
	private Reply menuList(Map<String, String> p) {
		Book b = book(p);
		if (b == null) return Reply.fail("no_book");
		User u = user(p);
		List<JsonObject> out = new ArrayList<>();
		for (Chapter c : b.chapters) {
			JsonObject o = new JsonObject();
			o.addProperty("MenuId", c.id);
			o.addProperty("MenuName", c.name);
			o.addProperty("IsVip", c.vip);
			o.addProperty("HasOrder", c.vip && bought(u, b, c));
			out.add(o);
		}
		return Reply.ok(page(out, num(p, "pn", 1), num(p, "ps", 0)));
	}

	/** Stores the user's reading position in a book; read back by the shelf (currentMenu, IsNewUpdate). */
	private Reply readRecord(Map<String, String> p) {
		User u = user(p);
		Book b = book(p);
		if (u == null) return Reply.fail("no_user");
		if (b == null || b.chapter(num(p, "menuid", -1)) == null) return Reply.fail("no_data");
		Read r = new Read();
		r.menuid = num(p, "menuid", -1);
		r.time = now();
		u.reads.put(b.id, r);
		return Reply.ok("true");
	}

	// ---------------------------------------------------------------- recharge and records

	/** The merchant's account at 360pay (code and signing key), the tiers offered and the orders. */
	static final class Recharge {
		String merchant, key;
		int guliPerYuan;
		List<Integer> tiers;
		List<Order> orders;
	}

	/** A recharge order: unpaid (paid == null) until 360pay reports it paid, then the time it was. */
	static final class Order { String code, ggid, time, paid; int money; }

	/** The MD5 (lower-case hex) of "k=v&k=v..." over the sorted keys but sign, followed by key. */
	static String signOf(Map<String, String> fields, String key) {
		StringBuilder sb = new StringBuilder();
		new java.util.TreeMap<>(fields).forEach((k, v) -> {
			if (!k.equals("sign")) sb.append(sb.length() == 0 ? "" : "&").append(k).append('=').append(v);
		});
		try {
			byte[] d = java.security.MessageDigest.getInstance("MD5").digest((sb + key).getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : d) hex.append(String.format("%02x", b & 0xff));
			return hex.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private Order order(String code) {
		for (Order o : seed.recharge.orders) if (o.code.equals(code)) return o;
		return null;
	}

	/** url_360pay_recharge: the pay page; its buttons order a tier through the page's "pay" interface. */
	String rechargePage(Map<String, String> p) {
		User u = user(p);
		StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>充值</title></head><body><h1>充值</h1>");
		if (u == null) return sb.append("<p>请先登录</p></body></html>").toString();
		sb.append("<p>").append(esc(u.nick)).append("，余额 ").append(u.balance).append(" 咕力</p><p>1 元 = ")
				.append(seed.recharge.guliPerYuan).append(" 咕力</p>");
		for (int money : seed.recharge.tiers) {
			sb.append("<p><button onclick=\"window.pay.clickToOrder(").append(money).append(")\">").append(money)
					.append(" 元（").append(money * seed.recharge.guliPerYuan).append(" 咕力）</button></p>");
		}
		return sb.append("</body></html>").toString();
	}

	/** A new unpaid order of money yuan for the user: the QifuParams that 360pay takes, signed. */
	private Reply rechargeOrder(Map<String, String> p) {
		User u = user(p);
		int money = num(p, "money", 0);
		if (u == null) return Reply.fail("no_user");
		if (!seed.recharge.tiers.contains(money)) return Reply.fail("bad_money");
		Order o = new Order();
		o.code = String.format("R%06d", seed.recharge.orders.size() + 1);
		o.ggid = u.ggid;
		o.money = money;
		o.time = now();
		seed.recharge.orders.add(o);
		Map<String, String> f = new LinkedHashMap<>();
		f.put("mer_code", seed.recharge.merchant);
		f.put("mer_trade_code", o.code);
		f.put("rec_amount", String.valueOf(money));
		f.put("product_name", money * seed.recharge.guliPerYuan + " 咕力");
		f.put("notify_url", base + "/url_360pay_notify");
		f.put("sign_type", "MD5");
		f.put("ret_params", u.ggid);
		f.put("sign", signOf(f, seed.recharge.key));
		f.put("sec_key", seed.recharge.key);
		return Reply.ok(GSON.toJson(f));
	}

	/** 360pay reports an order paid (signed with the merchant's key): it is paid and the guli added. */
	private Reply rechargeNotify(Map<String, String> p) {
		Order o = order(String.valueOf(p.get("mer_trade_code")));
		if (!signOf(p, seed.recharge.key).equals(p.get("sign"))) return Reply.fail("bad_sign");
		if (o == null || !String.valueOf(o.money).equals(p.get("rec_amount"))) return Reply.fail("no_order");
		if (o.paid == null) {
			o.paid = now();
			userByGgid(o.ggid).balance += o.money * seed.recharge.guliPerYuan;
		}
		return Reply.ok("success");
	}

	/** QifuQueryResult of the user's order out_order_id. */
	private Reply rechargeStatus(Map<String, String> p) {
		User u = user(p);
		Order o = order(String.valueOf(p.get("out_order_id")));
		if (u == null || o == null || !o.ggid.equals(u.ggid)) return Reply.fail("no_order");
		JsonObject r = new JsonObject();
		r.addProperty("mer_trade_code", o.code);
		r.addProperty("rec_amount", String.valueOf(o.money));
		r.addProperty("pay_status", o.paid == null ? 0 : 1);
		r.addProperty("pay_time", o.paid);
		return Reply.ok(r);
	}

	private List<Order> paidOrders(User u) {
		List<Order> list = new ArrayList<>();
		for (Order o : seed.recharge.orders) if (o.paid != null && o.ggid.equals(u.ggid)) list.add(o);
		list.sort(Comparator.comparingLong((Order o) -> millis(o.paid)).reversed());
		return list;
	}

	/** Yuan paid in the last three months. */
	private Reply rechargeCount(Map<String, String> p) {
		User u = user(p);
		if (u == null) return Reply.fail("no_user");
		java.util.Calendar from = java.util.Calendar.getInstance();
		from.add(java.util.Calendar.MONTH, -3);
		int sum = 0;
		for (Order o : paidOrders(u)) if (millis(o.paid) >= from.getTimeInMillis()) sum += o.money;
		return Reply.ok(String.valueOf(sum));
	}

	/** RechargeRecords of the paid orders, last first, paged by pn/ps; ErrorMsg: guli spent in all. */
	private Reply rechargeRecords(Map<String, String> p) {
		User u = user(p);
		if (u == null) return Reply.fail("no_user");
		List<JsonObject> out = new ArrayList<>();
		for (Order o : paidOrders(u)) {
			JsonObject r = new JsonObject();
			r.addProperty("reach_time", o.paid);
			r.addProperty("info", "充值 " + o.money + " 元，得 " + o.money * seed.recharge.guliPerYuan + " 咕力");
			out.add(r);
		}
		int spent = 0;
		for (JsonObject r : spending(u)) spent += r.remove("guli").getAsInt();
		return new Reply(true, GSON.toJson(page(out, num(p, "pn", 1), num(p, "ps", 10))), String.valueOf(spent));
	}

	/** The user's spending: rewards and bought VIP chapters, last first. */
	private List<JsonObject> spending(User u) {
		List<JsonObject> out = new ArrayList<>();
		for (Reward r : seed.rewards) {
			if (!r.ggid.equals(u.ggid)) continue;
			JsonObject o = new JsonObject();
			o.addProperty("add_time", r.time);
			o.addProperty("info", "打赏《" + books.get(r.bookId).info.get("BookName").getAsString() + "》" + r.guli + " 咕力");
			o.addProperty("guli", r.guli);
			out.add(o);
		}
		for (Map.Entry<Integer, Map<Integer, String>> e : u.bought.entrySet()) {
			Book b = books.get(e.getKey());
			for (int id : e.getValue().keySet()) {
				JsonObject o = new JsonObject();
				o.addProperty("add_time", e.getValue().get(id));
				o.addProperty("info", "订阅《" + b.info.get("BookName").getAsString() + "》" + b.chapter(id).name + " " + b.chapter(id).price + " 咕力");
				o.addProperty("guli", b.chapter(id).price);
				out.add(o);
			}
		}
		out.sort(Comparator.comparingLong((JsonObject o) -> millis(o.get("add_time").getAsString())).reversed());
		return out;
	}

	/** ConsumerRecords of the user's spending, paged by pn/ps. */
	private Reply spendingRecords(Map<String, String> p) {
		User u = user(p);
		if (u == null) return Reply.fail("no_user");
		List<JsonObject> out = spending(u);
		for (JsonObject o : out) o.remove("guli");
		return Reply.ok(page(out, num(p, "pn", 1), num(p, "ps", 10)));
	}

	// ---------------------------------------------------------------- user centre, signing in, messages

	/** A notice in a user's message box: from another user (from = their ggid) or the system (sys 1). */
	static final class Notice {
		String id, to, from, content, time;
		int sys;
		boolean read;
	}

	private final Map<String, String[]> smsSent = new HashMap<>(); // mobile -> {check code, SMS code}
	private final Map<String, String> qqUsers = new HashMap<>(); // QQ open id -> ggid
	private final List<String[]> feedbacks = new ArrayList<>(); // {ggid, text, time}
	private final Set<TopicPart.PrivateMessage> delivered = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
	private int noticeIds;
	private final List<byte[]> uploadedFaces = new ArrayList<>();

	private boolean taken(String name, User except) {
		for (User u : seed.users) {
			if (u != except && (u.name.equals(name) || name.equals(u.tel))) return true;
		}
		return false;
	}

	/**
	 * Sends a six-digit code by SMS (the stand-in outbox) to mobile; Content is the check code that
	 * the app sends back with it (checkCode) when it registers or binds that number.
	 */
	private Reply smsCode(Map<String, String> p) {
		String mobile = String.valueOf(p.get("mobile"));
		if (!mobile.matches("1\\d{10}")) return Reply.fail("手机号码格式不正确");
		String code = String.format("%06d", new java.util.Random().nextInt(1000000));
		String check = Integer.toHexString((mobile + code + System.nanoTime()).hashCode());
		smsSent.put(mobile, new String[] { check, code });
		StandIns.sendSms(mobile, "您的验证码是 " + code + "，请勿告诉他人。");
		return Reply.ok(check);
	}

	/** True (and the code used up) when checkCode and mobileCode are those last sent to mobile. */
	private boolean codeOk(String mobile, Map<String, String> p) {
		String[] sent = smsSent.get(mobile);
		if (sent == null || !sent[0].equals(p.get("checkCode")) || !sent[1].equals(p.get("mobileCode"))) return false;
		smsSent.remove(mobile);
		return true;
	}

	private Notice addNotice(String to, String from, String content, int sys) {
		Notice n = new Notice();
		n.id = "n" + (++noticeIds);
		n.to = to;
		n.from = from;
		n.content = content;
		n.time = now();
		n.sys = sys;
		seed.notices.add(n);
		return n;
	}

	/** A new user named login_name (a mobile number when isMobile=1, checked with the SMS code). */
	private Reply regist(Map<String, String> p) {
		String name = String.valueOf(p.get("login_name")), pwd = p.get("login_pwd");
		if (name.isEmpty() || pwd == null || pwd.isEmpty()) return Reply.fail("用户名和密码不能为空");
		if (taken(name, null)) return Reply.fail("该用户名已被注册");
		boolean mobile = "1".equals(p.get("isMobile"));
		if (mobile && !codeOk(name, p)) return Reply.fail("验证码错误");
		User u = newUser(name, pwd);
		if (mobile) {
			u.tel = name;
			u.bindMobile = 1;
		}
		JsonObject o = new JsonObject();
		o.addProperty("ggid_code", u.ggid);
		return Reply.ok(o);
	}

	private User newUser(String name, String pwd) {
		User u = new User();
		u.ggid = "g" + (1001 + seed.users.size()) + name;
		u.name = name;
		u.pwd = pwd;
		u.nick = name;
		u.face = base + "/img/user_" + name + ".png";
		u.tel = "";
		u.grade = "0";
		u.nextGrade = "100";
		u.level = 1;
		seed.users.add(u);
		addNotice(u.ggid, "", "欢迎来到书城！有问题或建议，请点这条消息给我们<b>反馈</b>。", 1);
		return u;
	}

	/** Signs in the user of a QQ open id, making one at the first sign-in; Content is the ggid. */
	private Reply qqLogin(Map<String, String> p) {
		String openId = p.get("open_id");
		if (openId == null || openId.isEmpty()) return Reply.fail("no_open_id");
		String ggid = qqUsers.get(openId);
		if (ggid == null) {
			User u = newUser("qq_" + openId, Long.toHexString(new java.util.Random().nextLong()));
			u.nick = "QQ用户" + openId.substring(Math.max(0, openId.length() - 4));
			ggid = u.ggid;
			qqUsers.put(openId, ggid);
		}
		return Reply.ok(ggid);
	}

	private Reply nickName(Map<String, String> p) {
		User u = user(p);
		String nick = p.get("newNickName");
		for (int i = 0; nick != null && nick.contains("%") && i < 3; i++) nick = StubServer.decode(nick);
		if (u == null) return Reply.fail("no_user");
		if (nick == null || nick.trim().isEmpty()) return Reply.fail("昵称不能为空");
		u.nick = nick.trim();
		return Reply.ok(u.nick);
	}

	/** A new avatar (file part uploadImg): the user's face becomes the uploaded picture, served at /face/<n>. */
	private Reply avatar(Map<String, String> p) {
		User u = user(p);
		if (u == null) return Reply.fail("no_user");
		String bytes = p.get("uploadImg@bytes");
		if (bytes == null || bytes.isEmpty()) return Reply.fail("no_image");
		uploadedFaces.add(bytes.getBytes(StandardCharsets.ISO_8859_1));
		u.face = base + "/face/" + uploadedFaces.size();
		return Reply.ok(u.face);
	}

	/** The n-th uploaded avatar (from 1), or null. */
	byte[] face(String n) {
		try {
			return uploadedFaces.get(Integer.parseInt(n) - 1);
		} catch (RuntimeException e) {
			return null;
		}
	}

	private Reply password(Map<String, String> p) {
		User u = user(p);
		String pwd = p.get("newpwd");
		if (u == null) return Reply.fail("no_user");
		if (!u.pwd.equals(p.get("oldpwd"))) return Reply.fail("原密码错误");
		if (pwd == null || pwd.isEmpty() || !pwd.equals(p.get("newpwdtwo"))) return Reply.fail("两次输入的新密码不一致");
		u.pwd = pwd;
		return Reply.ok("true");
	}

	private Reply bindPhone(Map<String, String> p) {
		User u = user(p);
		String mobile = String.valueOf(p.get("mobile"));
		if (u == null) return Reply.fail("no_user");
		if (taken(mobile, u)) return Reply.fail("该手机号已被绑定");
		if (!codeOk(mobile, p)) return Reply.fail("验证码错误");
		u.tel = mobile;
		u.bindMobile = 1;
		return Reply.ok("true");
	}

	/** The user's notices; private messages sent to them (sendPrivateMessage) join them unread. */
	private List<Notice> noticesOf(User u) {
		for (TopicPart.PrivateMessage m : messagesTo(u.ggid)) {
			if (delivered.add(m)) addNotice(m.receiver, m.sender, m.content, 0).time = m.time;
		}
		List<Notice> list = new ArrayList<>();
		for (Notice n : seed.notices) if (n.to.equals(u.ggid)) list.add(0, n); // the later of the same time first
		list.sort(Comparator.comparingLong((Notice n) -> millis(n.time)).reversed());
		return list;
	}

	private Reply unread(Map<String, String> p) {
		User u = user(p);
		if (u == null) return Reply.fail("no_user");
		return Reply.ok(String.valueOf(noticesOf(u).stream().filter(n -> !n.read).count()));
	}

	/** The user's notices, newest first, paged by pn/ps; the page sent counts as read. */
	private Reply notices(Map<String, String> p) {
		User u = user(p);
		if (u == null) return Reply.fail("no_user");
		List<JsonObject> out = new ArrayList<>();
		for (Notice n : noticesOf(u)) {
			User from = userByGgid(n.from);
			JsonObject o = new JsonObject();
			o.addProperty("id", n.id);
			o.addProperty("userName", from == null ? "系统消息" : from.nick);
			o.addProperty("userImage", from == null ? "" : from.face);
			o.addProperty("Content", n.content);
			o.addProperty("desggid", n.from);
			o.addProperty("AddTime", n.time);
			o.addProperty("IsSys", n.sys);
			out.add(o);
		}
		JsonArray page = page(out, num(p, "pn", 1), num(p, "ps", 10));
		for (JsonElement e : page) for (Notice n : seed.notices) if (n.id.equals(e.getAsJsonObject().get("id").getAsString())) n.read = true;
		return Reply.ok(page);
	}

	private Reply deleteNotice(Map<String, String> p) {
		User u = user(p);
		if (u == null) return Reply.fail("no_user");
		String id = p.get("id");
		return seed.notices.removeIf(n -> n.to.equals(u.ggid) && n.id.equals(id)) ? Reply.ok("true") : Reply.fail("no_notice");
	}

	/** Stores a user's feedback (content); Content is how many the server holds. */
	private Reply feedback(Map<String, String> p) {
		User u = user(p);
		String text = p.get("content");
		for (int i = 0; text != null && text.contains("%") && i < 3; i++) text = StubServer.decode(text);
		if (u == null) return Reply.fail("no_user");
		if (text == null || text.trim().isEmpty()) return Reply.fail("反馈内容不能为空");
		feedbacks.add(new String[] { u.ggid, text.trim(), now() });
		return Reply.ok(String.valueOf(feedbacks.size()));
	}

	// ---------------------------------------------------------------- search and guess

	/** Hot words: the names of the seed's hot books, as {"data":[{"hvalue":{"BookName":..}}]}. */
	private Reply hotKeys() {
		JsonArray data = new JsonArray();
		for (int id : seed.hotKeys) {
			JsonObject hvalue = new JsonObject();
			hvalue.addProperty("BookName", books.get(id).info.get("BookName").getAsString());
			JsonObject o = new JsonObject();
			o.add("hvalue", hvalue);
			data.add(o);
		}
		JsonObject o = new JsonObject();
		o.add("data", data);
		return Reply.ok(o);
	}

	/** Suggestions (SearchKey): the seed's words in rank order, dated now (unix seconds). */
	private Reply searchKeys() {
		long now = System.currentTimeMillis() / 1000;
		JsonArray a = new JsonArray();
		for (int i = 0; i < seed.searchKeys.size(); i++) {
			JsonObject o = new JsonObject();
			o.addProperty("keyId", String.valueOf(i + 1));
			o.addProperty("keyStr", seed.searchKeys.get(i));
			o.addProperty("keyDate", now);
			o.addProperty("rankId", i + 1);
			a.add(o);
		}
		return Reply.ok(a);
	}

	/** Books whose name or author holds the key (a blank key finds none), by id, paged by pn/ps. */
	private Reply search(Map<String, String> p) {
		String key = String.valueOf(p.get("key")).trim().toLowerCase();
		List<JsonObject> out = new ArrayList<>();
		for (Book b : books.values()) {
			String name = b.info.get("BookName").getAsString(), author = b.info.get("Author").getAsString();
			if (!key.isEmpty() && (name.toLowerCase().contains(key) || author.toLowerCase().contains(key))) {
				JsonObject o = bookJson(b, null);
				o.addProperty("UpTime", o.get("MaxMenuTime").getAsString());
				out.add(o);
			}
		}
		return Reply.ok(page(out, num(p, "pn", 1), num(p, "ps", 10)));
	}

	/** Books carrying any of the labels stype_id ("11,15,") names as a tag, most read first, paged by pn/ps. */
	private Reply labelBooks(Map<String, String> p) {
		Set<String> ids = new java.util.HashSet<>(java.util.Arrays.asList(String.valueOf(p.get("stype_id")).split(",")));
		Set<String> names = new java.util.HashSet<>();
		for (List<JsonObject> groups : seed.labels.values()) {
			for (JsonObject g : groups) {
				for (JsonElement l : g.getAsJsonArray("Stype")) {
					if (ids.contains(l.getAsJsonObject().get("StypeId").getAsString())) names.add(l.getAsJsonObject().get("StypeName").getAsString());
				}
			}
		}
		List<JsonObject> list = sorted(b -> java.util.Arrays.stream(b.info.get("Tags").getAsString().split(",")).anyMatch(names::contains), 1);
		return Reply.ok(page(list, num(p, "pn", 1), num(p, "ps", 10)));
	}

	// topics ring, topic replies and comments, new book topics, private messages
	private TopicPart topicPart;

	TopicPart topicPart() {
		if (topicPart == null) topicPart = new TopicPart(this, seed.topicPart);
		return topicPart;
	}

	java.util.Optional<User> userOf(Map<String, String> p) { return java.util.Optional.ofNullable(user(p)); }

	User userOf(String ggid) { return userByGgid(ggid); }

	List<Topic> bookTopics() { return seed.topics; }

	JsonObject bookInfo(int id) { return books.containsKey(id) ? bookJson(books.get(id), null) : null; }

	JsonObject topicOf(Topic t, User viewer) { return topicJson(t, viewer); }

	/** Private messages received by ggid (TopicPart.PrivateMessage: sender, receiver, content, time), oldest first. */
	List<TopicPart.PrivateMessage> messagesTo(String ggid) {
		List<TopicPart.PrivateMessage> list = new ArrayList<>();
		for (TopicPart.PrivateMessage m : topicPart().messages) if (m.receiver.equals(ggid)) list.add(m);
		return list;
	}

	// check-in and gifts
	private AttendancePart attendancePart;

	private Reply attendance(String name, Map<String, String> p) {
		if (attendancePart == null) attendancePart = new AttendancePart(seed.attendance);
		return attendancePart.call(name, user(p), p);
	}

	// recommended apps, plug-ins, partner apps, start-up and leaving
	private AppsPart apps;

	private AppsPart apps() {
		if (apps == null) apps = new AppsPart(seedJson);
		return apps;
	}
}
