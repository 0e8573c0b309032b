package com.daldevio.caoegg.util;

import java.security.MessageDigest;

public class Md5Encrypt {

	/**
	 * Lower-case hex MD5 of the UTF-8 bytes of s; null gives null.
	 */
	public static String md5(String s) {
		if (s == null) {
			return null;
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
