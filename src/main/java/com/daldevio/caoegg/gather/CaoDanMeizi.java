/*
 * Scrapes image pages of a humor site into MeiZi items, each holding a picture URL, a date and an
 * MD5 key of the URL. getFromQiuShiBaiKe, also reached through execute, calls getOneHtml. That
 * downloads the page with getHtml and pulls out image sources with a regular expression in
 * getContent. The caller then makes site-relative URLs absolute before hashing them. Nothing is
 * stored in the object; each call returns a fresh list, and main runs the scrape over a fixed
 * range of pages.
 */
package com.daldevio.caoegg.gather;

import com.daldevio.caoegg.entity.MeiZi;
import com.daldevio.caoegg.util.Md5Encrypt;
import com.daldevio.caoegg.util.Tools;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class CaoDanMeizi {

	public static void main(String[] args) {
		CaoDanMeizi cd = new CaoDanMeizi();

		String url = "http://www.humor-site.example/ooxx/page-";

		// Pages 120 through 320, 201 in all, are fetched in turn, and the returned lists are not
		// kept.
		for (int i = 120; i < 321; i++) {
			cd.getFromQiuShiBaiKe(url + i);
		}

	}

	public List<MeiZi> execute(String page) {

		return getFromQiuShiBaiKe(page);

	}

	public String outTag(String s) {
		// 去除所有的HTML标签
		return s.replaceAll("<.*?>", "");
	}

	public List<MeiZi> getFromQiuShiBaiKe(String url) {

		Map<String, Object> retMap = null;
		try {
			retMap = getOneHtml(url);
		} catch (Exception e) {
			e.getMessage();
		}

		List<MeiZi> contents = (List) retMap.get("ret");
		for (MeiZi cc : contents) {

			// 相对路径的图片需要补全域名
			if (cc.getPicurl().startsWith("/ooxx/")) {
				cc.setPicurl("http://www.humor-site.example" + cc.getPicurl());
			}
			// The key is hashed from the absolute URL, so a picture given as a /ooxx/ path and the
			// same picture given in full get one key.
			cc.setMd5key(Md5Encrypt.md5(cc.getPicurl()));

		}

		return contents;
	}

	/**
	 * Copies the response body of url to a .jpg file under e:/meizi/ named after the url, 1024
	 * bytes at a time until read returns -1. Both streams are closed after the copy, and any
	 * exception goes to the caller.
	 */
	private void downPic(String url) throws Exception {
		File f = new File("e:/meizi/" + url + ".jpg");

		URL picUrl = new URL(url);

		InputStream input = picUrl.openConnection().getInputStream();
		DataInputStream in = new DataInputStream(input);

		FileOutputStream out = new FileOutputStream(f);

		byte[] buffer = new byte[1024];
		while (true) {
			int byteread = in.read(buffer);
			if (byteread == -1) {
				break;
			}
			out.write(buffer, 0, byteread);
		}

		in.close();
		out.close();

	}

	/**
	 * Only "ret" is filled here; there is no next-page entry.
	 */
	public Map<String, Object> getOneHtml(String htmlurl) throws IOException {
		System.out.println("------开始采集网页(" + htmlurl + ")------------");
		Map<String, Object> retMap = new HashMap<String, Object>();
		String htmlsrc = getHtml(htmlurl);
		List<MeiZi> contents = getContent(htmlsrc);
		retMap.put("ret", contents);
		return retMap;
	}

	private List<MeiZi> getContent(String html) {

		List<MeiZi> contents = new ArrayList<MeiZi>();

		// Takes the src of an img that directly follows an opening h1, up to the quote before alt.
		// Example: <h1><img src="/ooxx/a.jpg" alt="x"> gives "/ooxx/a.jpg".
		Pattern p = Pattern.compile("<h1><img src=\"(.*?)\" alt=\"",
				Pattern.DOTALL);
		Matcher m = p.matcher(html);
		while (m.find()) {

			String html2 = m.group(1).trim();

			MeiZi mz = new MeiZi();
			mz.setPicurl(html2);
			// The date is the value of Tools.getToday at scrape time, not anything read from the
			// page.
			mz.setDate(Tools.getToday());
			contents.add(mz);

		}

		return contents;
	}

	private String getNextPage(String url) {

		String s2 = url.substring(url.length() - 1);
		int page = Integer.parseInt(s2);
		return "http://www.humor-site.example/?page=" + (page + 1);
	}

	/**
	 * Returns group 1 of the first case-insensitive match, trimmed, or null on no match. Any
	 * exception is printed and also gives null.
	 */
	private String matcher(String html, String pattern) {
		String matcherString = null;
		try {

			Pattern p = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);

			Matcher m = p.matcher(html);

			if (m.find()) {

				matcherString = m.group(1).trim();

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return matcherString;
	}

	/**
	 * Fetches the page with browser-like headers, unpacks gzip when marked, decodes UTF-8 and
	 * joins the lines without their line ends. Errors are printed, and whatever was read, possibly
	 * nothing, is returned.
	 */
	private String getHtml(String urladdr) {
		StringBuffer sb = new StringBuffer();
		try {

			URL url = new URL(urladdr);
			HttpURLConnection urlConn = (HttpURLConnection) url
					.openConnection();

			urlConn
					.setRequestProperty("User-Agent",
							"Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2.17) Gecko/20110420 Firefox/3.6.17");
			urlConn
					.setRequestProperty("Accept",
							"application/json, text/javascript, */*; q=0.01");
			urlConn.setRequestProperty("Accept-Language", "zh-cn,zh;q=0.5");
			urlConn.setRequestProperty("Accept-Encoding", "gzip,deflate");
			urlConn.setRequestProperty("Accept-Charset",
					"GB2312,utf-8;q=0.7,*;q=0.7");
			urlConn.setRequestProperty("Keep-Alive", "115");
			urlConn.setRequestProperty("Connection", "keep-alive");
			urlConn.setRequestProperty("Referer", urladdr);

			InputStream is = urlConn.getInputStream();
			// A page sent compressed, as the Accept-Encoding above allows, is unpacked first.
			if ("gzip".equalsIgnoreCase(urlConn.getContentEncoding())) {
				is = new GZIPInputStream(is);
			}
			Reader decoder = null;

			String encoding = "utf-8";

			decoder = new InputStreamReader(is, encoding);

			BufferedReader in = new BufferedReader(decoder);
			try {
				while (true) {
					String temp = in.readLine();
					if (temp == null) {
						break;
					} else {
						sb.append(temp);
					}
				}
			} finally {
				in.close();
			}

		} catch (MalformedURLException me) {
			System.out.println("error:" + me.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
		}

		return sb.toString();
	}

}
