/*
 * Stand-in for the 360pay billing service (its order service, securePay/createOrder, and the
 * payment its pay plug-in makes, securePay/pay), which can't be had. It answers unpaid: no order is
 * taken, until a test's own call (open) gives it the merchant's key. Then an order gets a token and
 * a seckey, in an answer signed with that key as 360pay signs it; paying a token tells the
 * merchant's notify_url, signed the same way. Its state is per server; its setting is a system
 * property, so that a test's call reaches the server whatever class loader runs it.
 */
package stubs;

import com.google.gson.JsonObject;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public final class QihooPay {

	private static final String KEY = "stubs.qihoopay.key";

	/** token -> the order's fields and the key it was taken with. */
	private final Map<String, Map<String, String>> orders = new HashMap<>();

	/** From now on orders are taken and answered signed with key (as 360pay holds the merchant's key). */
	public static void open(String key) {
		System.setProperty(KEY, key);
	}

	/** Back to answering unpaid. */
	public static void close() {
		System.clearProperty(KEY);
	}

	/** path: what follows securePay/; p: the form. The answer is 360pay's JSON. */
	synchronized String serve(String path, Map<String, String> p) {
		JsonObject answer = new JsonObject();
		String key = System.getProperty(KEY);
		if (path.equals("createOrder")) {
			if (key == null) {
				answer.addProperty("result_code", "1001");
				answer.addProperty("result_msg", "订单未支付");
				return answer.toString();
			}
			Map<String, String> record = new TreeMap<>();
			record.put("token", UUID.randomUUID().toString().replace("-", ""));
			record.put("seckey", UUID.randomUUID().toString().replace("-", ""));
			record.put("mer_code", String.valueOf(p.get("mer_code")));
			record.put("mer_trade_code", String.valueOf(p.get("mer_trade_code")));
			record.put("rec_amount", String.valueOf(p.get("rec_amount")));
			record.put("sign", Store.signOf(record, key));
			Map<String, String> order = new HashMap<>(p);
			order.put("key", key);
			orders.put(record.get("token"), order);
			answer.addProperty("result_code", "0000");
			answer.addProperty("result_msg", "下单成功");
			answer.add("record", Store.GSON.toJsonTree(record));
		} else if (path.equals("pay")) {
			Map<String, String> order = orders.remove(String.valueOf(p.get("token")));
			answer.addProperty("pay_state", order != null && notifyPaid(order) ? 100 : 200);
		} else {
			answer.addProperty("result_code", "1002");
			answer.addProperty("result_msg", "unknown: " + path);
		}
		return answer.toString();
	}

	/** Calls the order's notify_url as 360pay does; true when the merchant answers success. */
	private static boolean notifyPaid(Map<String, String> order) {
		Map<String, String> f = new TreeMap<>();
		f.put("mer_trade_code", order.get("mer_trade_code"));
		f.put("rec_amount", order.get("rec_amount"));
		f.put("pay_status", "1");
		f.put("sign", Store.signOf(f, order.get("key")));
		StringBuilder url = new StringBuilder(order.get("notify_url"));
		for (Map.Entry<String, String> e : f.entrySet()) {
			url.append(url.indexOf("?") < 0 ? '?' : '&').append(e.getKey()).append('=')
					.append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
		}
		try (InputStream in = new URL(url.toString()).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("\"Success\":true");
		} catch (IOException e) {
			return false;
		}
	}
}
