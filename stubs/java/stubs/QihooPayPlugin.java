/*
 * Stand-in for the 360pay pay plug-in, an app of its own that can't be had. A test installs it on
 * the device (Robolectric's package manager), then hands it the intent the app started: it pays
 * that token's order at the billing stand-in (QihooPay) and broadcasts the result as the plug-in
 * does: action token + "com.qihoopay.result", extra pay_state (100 paid, 200 not).
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public final class QihooPayPlugin {

	public static final String PACKAGE = "com.qihoo360pp.qihoopay";

	public static void install(Context context) {
		PackageInfo info = new PackageInfo();
		info.packageName = PACKAGE;
		shadowOf(context.getPackageManager()).installPackage(info);
	}

	/** Pays as the plug-in started with launch would, and reports it to the app. */
	public static void pay(Context context, Intent launch) throws IOException {
		String token = launch.getStringExtra("token");
		String answer;
		try (InputStream in = new URL(StubServer.baseSetting() + "securePay/pay?token=" + token).openStream()) {
			answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		int state = answer.contains("\"pay_state\":100") ? 100 : 200;
		context.sendBroadcast(new Intent(token + "com.qihoopay.result").putExtra("pay_state", state));
	}
}
