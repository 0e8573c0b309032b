package com.daldevio.caoegg.gather;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Posts a joke to the site as a UTF-8 form.
 */
public class QiushiFaBiao {

	private static final String POST_URL = "http://www.jokes.example/post";

	/**
	 * Returns the HTTP status of the post, or -1 when it fails on I/O.
	 */
	public static int fabiao(String content, String email, String tags) {
		try {
			String form = "content=" + URLEncoder.encode(content, "UTF-8") + "&email="
					+ URLEncoder.encode(email, "UTF-8") + "&tags=" + URLEncoder.encode(tags, "UTF-8");
			HttpURLConnection conn = (HttpURLConnection) new URL(POST_URL).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
			int code = conn.getResponseCode();
			conn.disconnect();
			return code;
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
	}
}
