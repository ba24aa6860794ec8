package com.dravizo.shouniuelectrombile.util;

public class Util {

	/**
	 * True when the server's dotted version (e.g. "1.2.10") is newer than the local one; parts are
	 * compared as numbers, a missing part counts as 0.
	 */
	public static boolean compareVersion(String localVersion, String serverVersion) {
		if (serverVersion == null) {
			return false;
		}
		String[] local = localVersion == null ? new String[0] : localVersion.trim().split("\\.");
		String[] server = serverVersion.trim().split("\\.");
		int length = Math.max(local.length, server.length);
		for (int i = 0; i < length; i++) {
			int l = i < local.length ? parsePart(local[i]) : 0;
			int s = i < server.length ? parsePart(server[i]) : 0;
			if (s != l) {
				return s > l;
			}
		}
		return false;
	}

	/**
	 * The leading digits of a part as a number, 0 when there are none.
	 */
	private static int parsePart(String part) {
		int value = 0;
		for (int i = 0; i < part.length() && Character.isDigit(part.charAt(i)); i++) {
			value = value * 10 + (part.charAt(i) - '0');
		}
		return value;
	}
}
