/*
 * Scrapes listing pages of a humor site into Content items and adds them all to one list that is
 * kept across calls. execute and getFromQiuShiBaiKe load a single page. onekeyLoad keeps loading
 * the next page URL, up to five pages in a run. All three go through getOneHtml: getHtml downloads
 * the HTML, getContent cuts it into items with regular expressions, and getNextPage builds the
 * next URL from the current one. Each item gets an MD5 key, and the next URL is kept in nextP for
 * callers to read back. getCommentList turns an item's page into numbered Comment objects.
 */
package com.daldevio.caoegg.gather;

import com.daldevio.caoegg.entity.Comment;
import com.daldevio.caoegg.entity.Content;
import com.daldevio.caoegg.util.Md5Encrypt;

import java.io.BufferedReader;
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

public class CaoDanGather {

	/**
	 * onekeyLoad and getFromQiuShiBaiKe append every fetched item here. Only setContents replaces
	 * the list, so it grows across calls.
	 */
	private List<Content> Contents = new ArrayList<Content>(500);

	/**
	 * URL of the page after the last one fetched, as built by getNextPage. It is empty before any
	 * fetch.
	 */
	private String nextP = "";

	/**
	 * Counts the pages fetched in the current onekeyLoad run. Reaching 5 resets it to 0 and ends
	 * the recursion.
	 */
	int num = 0;

	public static void main(String[] args) throws IOException {
	}

	public void execute(String page) {

		getFromQiuShiBaiKe(page);

	}

	/**
	 * Loads url and appends its items, then calls itself with the next URL until five pages have
	 * been fetched in this run. Example: with num at 0, pages 1 to 5 are loaded and num returns to
	 * 0 after the fifth, so the next call starts a fresh run of five from nextP.
	 */
	public void onekeyLoad(String url) {

		Map<String, Object> retMap = null;
		try {
			retMap = getOneHtml(url);
		} catch (Exception e) {
			e.getMessage();
		}

		List<Content> contents = (List) retMap.get("ret");
		for (Content cc : contents) {

			// The key is rebuilt from the text plus the picture URL, replacing the text-only key
			// that getContent set.
			cc.setMd5key(Md5Encrypt.md5(cc.getContents() + cc.getPicurl()));
			Contents.add(cc);
		}

		String nextPage = (String) retMap.get("nextPage");

		if (nextPage != null && nextPage.length() > 0) {
			nextP = nextPage;
			num++;
			if (num == 5) {
				num = 0;
			} else {
				onekeyLoad(nextP);
			}
		} else {
			nextP = null;
		}

	}

	public String outTag(String s) {
		// 去除所有的HTML标签
		return s.replaceAll("<.*?>", "");
	}

	/**
	 * Single-page form of onekeyLoad: it appends the items and records the next URL without
	 * following it or touching num.
	 */
	public void getFromQiuShiBaiKe(String url) {

		Map<String, Object> retMap = null;
		try {
			retMap = getOneHtml(url);
		} catch (Exception e) {
			e.getMessage();
		}

		List<Content> contents = (List) retMap.get("ret");
		for (Content cc : contents) {

			cc.setMd5key(Md5Encrypt.md5(cc.getContents() + cc.getPicurl()));
			Contents.add(cc);
		}

		String nextPage = (String) retMap.get("nextPage");

		if (nextPage != null && nextPage.length() > 0) {
			nextP = nextPage;
		} else {
			nextP = null;
		}

	}

	/**
	 * Returns the page's items under "ret" and the next page URL under "nextPage"; callers read
	 * these two keys back.
	 */
	public Map<String, Object> getOneHtml(String htmlurl) throws IOException {
		System.out.println("------开始采集网页(" + htmlurl + ")------------");
		Map<String, Object> retMap = new HashMap<String, Object>();
		String htmlsrc = getHtml(htmlurl);
		List<Content> contents = getContent(htmlsrc);
		// The next page comes from the trailing number of the URL, not from a link in the page.
		String nextPage = getNextPage(htmlurl);
		retMap.put("ret", contents);
		retMap.put("nextPage", nextPage);
		return retMap;
	}

	private List<Content> getContent(String html) {

		List<Content> contents = new ArrayList<Content>();

		// The lazy .*? ends each item at the first </script> after its div, so neighbouring items
		// stay separate.
		Pattern p = Pattern.compile("<div class=\"c\"(.*?)</script>",
				Pattern.DOTALL);
		Matcher m = p.matcher(html);
		while (m.find()) {

			Content c1 = new Content();

			String html2 = m.group(1).trim();

			String content = matcher(html2, "<span>(.*?)</span>");

			if (content != null) {
				// getHtml drops the page's own line ends, so these \n\r pairs are the only line
				// breaks in the stored text.
				content = content.replaceAll("<br/>", "\n\r");
				c1.setContents(content);
			}

			String category = matcher(html2,
					"<a href=\"/category/.*?\">(.*?)</a>");

			if (category != null) {
				c1.setTitle(outTag(category));
			}

			// The author is whatever lies between a <br /> tag and the category link, with the
			// tags removed.
			String author = matcher(html2, "<br />(.*?)<a href=\"/category");

			if (author != null) {
				c1.setAuthor(outTag(author));
			}

			// Provisional key built from the text alone; both callers replace it.
			c1.setMd5key(Md5Encrypt.md5(c1.getContents()));

			contents.add(c1);

		}

		return contents;
	}

	private String getNextPage(String url) {

		// 取地址末尾的页码数字
		int start = url.length();
		while (start > 0 && Character.isDigit(url.charAt(start - 1))) {
			start--;
		}
		String s2 = url.substring(start);
		int page = Integer.parseInt(s2);
		return "http://www.humor-site.example/?page=" + (page + 1);

	}

	/**
	 * Returns group 1 of the first case-insensitive match, trimmed, or null when nothing matches.
	 * Any exception, such as a null html, is printed and also gives null.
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
	 * Downloads the page with browser-like headers and decodes it as UTF-8. readLine drops line
	 * ends, so the lines are joined into one string, which lets the patterns without DOTALL span
	 * what were separate lines. A bad URL or an I/O error is printed, and the text read so far,
	 * possibly empty, is returned.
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

	/**
	 * @param url
	 * @return 返回该段子下评论列表
	 */
	public List<Comment> getCommentList(String url) {

		// Each reply runs up to the first closing div after it and becomes one Comment.
		List<Comment> cmsData = new ArrayList<Comment>();

		String html = getHtml(url);

		Pattern p = Pattern.compile("<div class=\"reply\">(.*?)</div>",
				Pattern.CASE_INSENSITIVE);

		Matcher m = p.matcher(html);

		// Replies are numbered from 1 in page order. The number prefixes each name, and a missing
		// or empty name link gets the anonymous label instead.
		int i = 1;

		while (m.find()) {

			Comment co = new Comment();

			String html2 = m.group(1).trim();

			String name = matcher(html2, "<a href.*?>(.*?)</a>");

			String comment = matcher(html2,
					"<span class='body'.*?>(.*?)</span>");

			co.setContent(comment);

			if (name != null && name.length() > 0) {
				co.setName(i + "楼糗友：" + name);
			} else {
				co.setName(i + "楼匿名糗友");
			}

			cmsData.add(co);
			i++;
		}

		return cmsData;

	}

	/**
	 * Returns the list itself, so later loads show up through the caller's reference.
	 */
	public List<Content> getContents() {
		return Contents;
	}

	public void setContents(List<Content> contents) {
		Contents = contents;
	}

	public String getNextP() {
		return nextP;
	}

	public void setNextP(String nextP) {
		this.nextP = nextP;
	}

}
