package com.stericson.RootTools;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * Stand-in for the RootTools library, which no registry serves: the three checks PhoneUtil calls,
 * done for real on the device this runs on.
 */
public class RootTools {

	/** True when an executable su is in a folder of PATH. */
	public static boolean isRootAvailable() {
		String path = System.getenv("PATH");
		if (path == null)
			return false;
		for (String dir : path.split(File.pathSeparator)) {
			File su = new File(dir, "su");
			if (su.isFile() && su.canExecute())
				return true;
		}
		return false;
	}

	/** True when external storage has at least updateSize bytes usable. */
	public static boolean hasEnoughSpaceOnSdCard(long updateSize) {
		return Environment.getExternalStorageDirectory().getUsableSpace() >= updateSize;
	}

	/** True when a line of ps's output contains processName. */
	public static boolean isProcessRunning(String processName) {
		try {
			Process p = Runtime.getRuntime().exec("ps");
			BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					if (line.contains(processName))
						return true;
				}
			} finally {
				reader.close();
				p.destroy();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
