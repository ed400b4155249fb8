/*
 * Stand-in for the 360pay pay SDK that the app bundles (its file helper), which can't be had:
 * chmod with an octal mode, as far as java.io.File can set it. See README "Stand-ins".
 */
package unnamed;

import java.io.File;

public class FilePermissions {

	public static void chmod(String mode, String path) {
		int m = Integer.parseInt(mode, 8);
		File file = new File(path);
		file.setReadable((m & 0444) != 0, (m & 0044) == 0);
		file.setWritable((m & 0222) != 0, (m & 0022) == 0);
		file.setExecutable((m & 0111) != 0, (m & 0011) == 0);
	}
}
