/*
 * Plain stand-ins for two outside services that can't be had, used by the replacement server:
 * - QQ sign-in: instead of the QQ client and its sign-in service, url_qq_openid hands back the open
 *   id of the QQ account signed in on the asking device (one per device id, imei); the app then
 *   signs in with it at url_QQ_user_login.
 * - SMS delivery: a code the server "sends" to a mobile number lands in an outbox instead of a
 *   phone; sms_outbox?mobile=N answers the last message sent to N (what that phone would show).
 */
package stubs;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

final class StandIns {

	private static final Map<String, String> outbox = new HashMap<>();

	private StandIns() {
	}

	static Store.Reply qqOpenId(Map<String, String> p) {
		String device = String.valueOf(p.get("imei"));
		return Store.Reply.ok(UUID.nameUUIDFromBytes(("qq:" + device).getBytes(StandardCharsets.UTF_8)).toString()
				.replace("-", "").substring(0, 16).toUpperCase());
	}

	static synchronized void sendSms(String mobile, String text) {
		outbox.put(mobile, text);
	}

	static synchronized String lastSms(String mobile) {
		return outbox.getOrDefault(mobile, "");
	}
}
