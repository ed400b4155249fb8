/*
 * Stand-in for the 360pay pay SDK that the app bundles (its plug-in settings), which can't be had:
 * only the member the recharge screen uses. See README "Stand-ins".
 */
package unnamed;

public class PayPluginConfig {
	/** Where the pay plug-in's APK is kept before it is installed. */
	public static String apkPath;
}
