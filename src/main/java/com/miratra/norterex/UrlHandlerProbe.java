package com.miratra.norterex;

import norterex.OsUtil;

/**
 * Finds out whether the operating system can hand URLs to NorteRex (macOS only, through the native extension).
 */
final class UrlHandlerProbe {

	boolean isAvailable() {
		if (!OsUtil.isMac()) {
			return false;
		}
		try {
			Class.forName("com.miratra.q.swt.QOsxSwtExt", false, UrlHandlerProbe.class.getClassLoader());
			return true;
		} catch (final ClassNotFoundException | LinkageError e) {
			return false;
		}
	}
}
