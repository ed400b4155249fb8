/*
 * Part of the replacement server (see Store): the topics ring and private messages. Editor topics
 * ("heads", one per period) and the book discussions of Store are both topics; each topic has
 * replies (url_topic_send_topic_review), each reply has comments (url_send_comment). New book
 * topics (url_send_topic) join Store's discussions. Private messages are kept per receiver.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class TopicPart {

	/** An editor topic of one period; the newest is the head, the others are the history. */
	static final class Head { String topicId, period, content, img, time; }

	/** A reply to a topic (a head or a book topic); upid is the reply it answers, if any. */
	static final class TopicReply { String id, topicId, upid, ggid, content, time; }

	/** A comment on a reply (uid = the reply's id). */
	static final class TopicComment { String commentId, uid, ggid, content, time; }

	/** A private message: sender and receiver ggid, text, time ("yyyy-MM-dd HH:mm:ss"). */
	static final class PrivateMessage { String sender, receiver, content, time; }

	private final Store store;
	final List<Head> heads;
	final List<TopicReply> replies;
	final List<TopicComment> comments = new ArrayList<>();
	final List<PrivateMessage> messages = new ArrayList<>();
	private final Map<String, Integer> guessTurn = new HashMap<>(); // ggid -> next guess offset
	private int nextId = 9000;

	TopicPart(Store store, JsonObject seed) {
		this.store = store;
		heads = Store.GSON.fromJson(seed.get("heads"), new TypeToken<List<Head>>() {}.getType());
		replies = Store.GSON.fromJson(seed.get("replies"), new TypeToken<List<TopicReply>>() {}.getType());
	}

	Store.Reply call(String name, Map<String, String> p) {
		switch (name) {
		case "url_topic_get_head": return heads.isEmpty() ? Store.Reply.fail("no_data") : Store.Reply.ok(headJson(heads.get(heads.size() - 1)));
		case "url_topic_get_history": return history();
		case "url_topic_get_hot": return hot(p);
		case "url_topic_get_guess": return guess(p);
		case "url_topic_get_belong_me": return mine(p);
		case "url_topic_get_topic_review": return replies(p);
		case "url_topic_send_topic_review": return sendReply(p);
		case "url_send_comment": return sendComment(p);
		case "url_send_topic": return sendTopic(p);
		case "sendPrivateMessage": return sendMessage(p);
		default: return null;
		}
	}

	private int replyCount(String topicId) {
		return (int) replies.stream().filter(r -> r.topicId.equals(topicId)).count();
	}

	private JsonObject headJson(Head h) {
		JsonObject o = new JsonObject();
		o.addProperty("topic_id", h.topicId);
		o.addProperty("id", h.topicId);
		o.addProperty("period", h.period);
		o.addProperty("content", h.content);
		o.addProperty("img", h.img);
		o.addProperty("add_time", h.time);
		o.addProperty("count", replyCount(h.topicId));
		return o;
	}

	/** A book topic as a TopicBean: the author, the book (cover, BookInfo) and its reply count. */
	private JsonObject topicBean(Store.Topic t) {
		Store.User u = store.userOf(t.ggid);
		JsonObject book = store.bookInfo(Integer.parseInt(t.bookId));
		JsonObject o = new JsonObject();
		o.addProperty("topic_id", t.topicId);
		o.addProperty("id", t.topicId);
		o.addProperty("content", t.topicContent);
		o.addProperty("user_name", u.nick);
		o.addProperty("people", u.nick);
		o.addProperty("user_level", u.level);
		o.addProperty("userImage", u.face);
		o.addProperty("add_time", t.topicTime);
		o.addProperty("count", t.commentCount);
		o.addProperty("book_id", Integer.parseInt(t.bookId));
		o.addProperty("book_name", book.get("BookName").getAsString());
		o.addProperty("author", book.get("Author").getAsString());
		o.addProperty("image_url", book.get("Webface").getAsString());
		o.add("bookInfo", book);
		return o;
	}

	private Store.Topic bookTopic(String id) {
		for (Store.Topic t : store.bookTopics()) if (t.topicId.equals(id)) return t;
		return null;
	}

	private Head head(String id) {
		for (Head h : heads) if (h.topicId.equals(id)) return h;
		return null;
	}

	private static Store.Reply list(List<JsonObject> all, Map<String, String> p, int ps) {
		JsonArray a = new JsonArray();
		int from = (Math.max(1, num(p, "pn", 1)) - 1) * ps;
		for (int i = from; i < Math.min(all.size(), from + ps); i++) a.add(all.get(i));
		return Store.Reply.ok(a);
	}

	private static String now() {
		return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
	}

	private static int num(Map<String, String> p, String key, int def) {
		try {
			return Integer.parseInt(p.get(key).trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	/** Past periods, newest first. */
	private Store.Reply history() {
		JsonArray a = new JsonArray();
		for (int i = heads.size() - 2; i >= 0; i--) a.add(headJson(heads.get(i)));
		return Store.Reply.ok(a);
	}

	/** Book topics by replies plus likes, most first; at most 6. */
	private Store.Reply hot(Map<String, String> p) {
		List<Store.Topic> all = new ArrayList<>(store.bookTopics());
		all.sort(Comparator.comparingInt((Store.Topic t) -> t.commentCount + t.likedBy.size()).reversed());
		List<JsonObject> out = new ArrayList<>();
		for (Store.Topic t : all) out.add(topicBean(t));
		return list(out, p, 6);
	}

	/** Two book topics of other users; each call gives the next two ("换一换"). */
	private Store.Reply guess(Map<String, String> p) {
		String g = store.userOf(p).map(u -> u.ggid).orElse("");
		List<Store.Topic> others = new ArrayList<>();
		for (Store.Topic t : store.bookTopics()) if (!t.ggid.equals(g)) others.add(t);
		if (others.isEmpty()) return Store.Reply.fail("no_data");
		int turn = guessTurn.getOrDefault(g, 0) % others.size();
		guessTurn.put(g, turn + 2);
		JsonArray a = new JsonArray();
		for (int i = 0; i < Math.min(2, others.size()); i++) a.add(topicBean(others.get((turn + i) % others.size())));
		return Store.Reply.ok(a);
	}

	/** The user's own book topics, newest first. */
	private Store.Reply mine(Map<String, String> p) {
		Store.User u = store.userOf(p).orElse(null);
		if (u == null) return Store.Reply.fail("no_user");
		List<Store.Topic> own = new ArrayList<>();
		for (Store.Topic t : store.bookTopics()) if (t.ggid.equals(u.ggid)) own.add(t);
		own.sort(Comparator.comparing((Store.Topic t) -> t.topicTime).reversed());
		JsonArray a = new JsonArray();
		for (Store.Topic t : own) a.add(topicBean(t));
		return Store.Reply.ok(a);
	}

	private JsonObject replyJson(TopicReply r) {
		Store.User u = store.userOf(r.ggid);
		JsonObject o = new JsonObject();
		o.addProperty("id", r.id);
		o.addProperty("topic_id", r.topicId);
		o.addProperty("content", r.content);
		o.addProperty("user_name", u.nick);
		o.addProperty("user_level", u.level);
		o.addProperty("userImage", u.face);
		o.addProperty("add_time", r.time);
		o.addProperty("count", (int) comments.stream().filter(c -> c.uid.equals(r.id)).count());
		o.addProperty("ggid", u.ggid);
		return o;
	}

	/** The replies of topic_id, oldest first, paged by pn/ps. */
	private Store.Reply replies(Map<String, String> p) {
		String id = p.get("topic_id");
		if (head(id) == null && bookTopic(id) == null) return Store.Reply.fail("no_topic");
		List<JsonObject> out = new ArrayList<>();
		for (TopicReply r : replies) if (r.topicId.equals(id)) out.add(replyJson(r));
		return list(out, p, Math.max(1, num(p, "ps", 10)));
	}

	private static String text(Map<String, String> p) {
		String s = p.get("content");
		return s == null ? "" : s.trim();
	}

	private Store.Reply sendReply(Map<String, String> p) {
		Store.User u = store.userOf(p).orElse(null);
		String id = p.get("topic_id");
		Store.Topic book = bookTopic(id);
		if (u == null) return Store.Reply.fail("no_user");
		if (head(id) == null && book == null) return Store.Reply.fail("no_topic");
		String voice = p.get("voice"); // a voice reply's uploaded file (its name)
		if (text(p).isEmpty() && (voice == null || voice.isEmpty())) return Store.Reply.fail("no_content");
		TopicReply r = new TopicReply();
		r.id = String.valueOf(nextId++);
		r.topicId = id;
		r.upid = p.get("upid");
		r.ggid = u.ggid;
		r.content = text(p);
		r.time = now();
		replies.add(r);
		if (book != null) book.commentCount++;
		return Store.Reply.ok(replyJson(r));
	}

	/** A comment on reply uid; answers the Comment (commentId = the reply's id). */
	private Store.Reply sendComment(Map<String, String> p) {
		Store.User u = store.userOf(p).orElse(null);
		String uid = p.get("uid");
		if (u == null) return Store.Reply.fail("no_user");
		if (replies.stream().noneMatch(r -> r.id.equals(uid))) return Store.Reply.fail("no_reply");
		if (text(p).isEmpty()) return Store.Reply.fail("no_content");
		TopicComment c = new TopicComment();
		c.commentId = uid;
		c.uid = uid;
		c.ggid = u.ggid;
		c.content = text(p);
		c.time = now();
		comments.add(c);
		JsonObject o = new JsonObject();
		o.addProperty("commentId", uid);
		o.addProperty("ggid", u.ggid);
		o.addProperty("userName", u.nick);
		o.addProperty("userImage", u.face);
		o.addProperty("userLevel", u.level);
		o.addProperty("commentContent", c.content);
		o.addProperty("commentDate", c.time);
		return Store.Reply.ok(o);
	}

	/**
	 * A new topic on book bookid, text (content) or voice (a "voice" file part); it joins the
	 * book's discussions and its author's topics.
	 */
	private Store.Reply sendTopic(Map<String, String> p) {
		Store.User u = store.userOf(p).orElse(null);
		if (u == null) return Store.Reply.fail("no_user");
		int bookId = num(p, "bookid", -1);
		if (store.bookInfo(bookId) == null) return Store.Reply.fail("no_book");
		String voice = p.get("voice"); // a voice topic's uploaded file (its name)
		boolean isVoice = voice != null && !voice.isEmpty();
		if (text(p).isEmpty() && !isVoice) return Store.Reply.fail("no_content");
		Store.Topic t = new Store.Topic();
		t.topicId = String.valueOf(nextId++);
		t.bookId = String.valueOf(bookId);
		t.ggid = u.ggid;
		t.topicContent = text(p);
		t.topicTime = now();
		t.topicType = isVoice ? 2 : 1; // 2 shows the voice button in the book's discussions
		store.bookTopics().add(t);
		return Store.Reply.ok(store.topicOf(t, u));
	}

	/** Keeps content from ggid for desggid; answers the stored message. */
	private Store.Reply sendMessage(Map<String, String> p) {
		Store.User from = store.userOf(p).orElse(null);
		Store.User to = store.userOf(p.get("desggid"));
		if (from == null || to == null) return Store.Reply.fail("no_user");
		if (text(p).isEmpty()) return Store.Reply.fail("no_content");
		PrivateMessage m = new PrivateMessage();
		m.sender = from.ggid;
		m.receiver = to.ggid;
		m.content = text(p);
		m.time = now();
		messages.add(m);
		return Store.Reply.ok(Store.GSON.toJsonTree(m));
	}
}
