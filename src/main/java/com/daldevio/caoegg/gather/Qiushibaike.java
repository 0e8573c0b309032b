/*
 * Scrapes listing pages of a site into Content items, collects them in one shared list and follows
 * next-page links found in the HTML. onekeyLoad fetches up to five pages per run by calling itself
 * on the absolute next URL; execute and getFromQiuShiBaiKe fetch one page. Both paths use
 * getOneHtml, which downloads with getHtml, extracts items in getContent and finds the next link
 * in getNextPage. The next URL, or null when a page has none, is kept in nextP. getCommentList
 * turns an item's comment page, whose URL getContent stores on the item, into numbered Comment
 * objects.
 */
package com.daldevio.caoegg.gather;

import com.daldevio.caoegg.entity.Comment;
import com.daldevio.caoegg.entity.Content;
import com.daldevio.caoegg.util.Md5Encrypt;

import java.io.BufferedInputStream;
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

public class Qiushibaike {

	/**
	 * Items from every fetch are appended here. Only setContents replaces the list, so it grows
	 * across calls.
	 */
	private List<Content> Contents = new ArrayList<Content>(500);

	/**
	 * Absolute URL of the next page after the last fetch. It becomes null once a page without a
	 * next link is reached and is empty before any fetch.
	 */
	private String nextP = "";

	/**
	 * Pages fetched in the current onekeyLoad run; goes back to 0 after the fifth, or when a run
	 * ends at a page without a next link.
	 */
	int num = 0;

	/**
	 * Only constructs an instance; nothing is fetched.
	 */
	public static void main(String[] args) throws IOException {
		new Qiushibaike();
	}

	public void execute(String page) {

		getFromQiuShiBaiKe(page);

	}

	/**
	 * Loads url and appends its items, then calls itself with the next link until num reaches 5.
	 * Example: starting from num 0, the fifth page bumps num to 5, which resets it and stops. A
	 * page with no next link stops earlier, sets nextP to null and also resets num.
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

			// The key joins the text and the picture URL, so posts with the same text but
			// different images get different keys.
			cc.setMd5key(Md5Encrypt.md5(cc.getContents() + cc.getPicurl()));
			Contents.add(cc);
		}

		String nextPage = (String) retMap.get("nextPage");

		if (nextPage != null && nextPage.length() > 0) {
			// The host is put in front of the href exactly as getNextPage read it from the page.
			nextP = "http://www.qiushibaike.com" + nextPage;
			num++;
			if (num == 5) {
				num = 0;
			} else {
				onekeyLoad(nextP);
			}
		} else {
			nextP = null;
			num = 0;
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
			nextP = "http://www.qiushibaike.com" + nextPage;
		} else {
			nextP = null;
		}

	}

	/**
	 * Returns the items under "ret" and, under "nextPage", the raw next-page href or null.
	 */
	public Map<String, Object> getOneHtml(String htmlurl) throws IOException {
		System.out.println("------开始采集网页(" + htmlurl + ")------------");
		Map<String, Object> retMap = new HashMap<String, Object>();
		String htmlsrc = getHtml(htmlurl);
		List<Content> contents = getContent(htmlsrc);
		String nextPage = getNextPage(htmlsrc);
		retMap.put("ret", contents);
		retMap.put("nextPage", nextPage);
		return retMap;
	}

	private List<Content> getContent(String html) {

		List<Content> contents = new ArrayList<Content>();

		// An item runs from an untagged block div to the next shadow div. This works without
		// DOTALL because getHtml has already dropped the page's line ends.
		Pattern p = Pattern.compile(
				"<div class=\"block untagged\"(.*?)<div class=\"shadow\">",
				Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(html);
		while (m.find()) {

			Content c1 = new Content();

			String html2 = m.group(1).trim();

			String content = matcher(html2,
					"<div class=\"content\" title=\".*?\">(.*?)</div>");

			if (content != null) {
				// <br/> tags become \n\r, the only line breaks left after getHtml joined the page.
				content = content.replaceAll("<br/>", "\n\r");
				c1.setContents(content);
			}

			// A post without a thumb div gives null here. matcher then returns null for the image
			// too, through its catch, so picurl is set to null.
			String picUrlHtml = matcher(html2,
					"<div class=\"thumb\">(.*?)</div>");
			// The src value ends at the first quote, | or >, since the class [\"|>] holds all
			// three. Example: <img src="x.jpg" alt=""> gives x.jpg.
			String picUrl = matcher(picUrlHtml,
					"<img\\s+src\\s*=\\s*\"?(.*?)[\"|>]");
			c1.setPicurl(picUrl);

			String tag = matcher(html2, "<div class=\"tags\">(.*?)</div>");

			if (tag != null) {
				// Tags are stripped and &nbsp; is turned into a space before the title is set.
				tag = outTag(tag).replace("&nbsp;", " ");
				c1.setTitle(outTag(tag));
			}

			// The link text of the comment div becomes the item's comment text, and its href is
			// the comment page URL.
			String commentHtml = matcher(html2,
					"<div class=\"comment\">(.*?)</div>");
			String comment = matcher(commentHtml, "<a.*?>(.*?)</a>");
			String commentUrl = matcher(commentHtml, "<a href=\"(.*?)\"");

			c1.setPinglun(comment);
			// The comment link is site-relative and gets the host added; an item without one has none.
			c1.setPinglunurl(commentUrl == null ? null : "http://www.qiushibaike.com" + commentUrl);

			String author = matcher(html2, "<div class=\"author\">(.*?)</div>");

			if (author != null) {
				c1.setAuthor(outTag(author));
			}

			contents.add(c1);

		}

		return contents;
	}

	/**
	 * Finds the anchor with class next whose text ends with the label in the pattern, then takes
	 * its href. Example: <a class="next" href="/page/3">下一页</a> gives the group href="/page/3">,
	 * and then /page/3. With no such anchor, link is null and the second match gives null as well.
	 */
	private String getNextPage(String html) {

		String link = matcher(html, "<a class=\"next\"(.*?)下一页</a>");

		String nextPage = matcher(link, "href=\"(.*?)\">");

		return nextPage;
	}

	/**
	 * Returns group 1 of the first case-insensitive match, trimmed, or null on no match. Any
	 * exception, including a null html, is printed and also gives null.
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
	 * Downloads with browser-like headers, decodes UTF-8 and joins the lines without their line
	 * ends. I/O errors are printed, and the text read so far is returned.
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

			// BufferedInputStream supports mark and reset, which the gzip fallback below needs in
			// order to rewind.
			InputStream is = new BufferedInputStream(urlConn.getInputStream());
			Reader decoder = null;

			// 优先按GZIP方式解压传回的数据，失败时从头直接读取
			is.mark(1024);
			try {

				// GZIPInputStream reads the header in its constructor, so a response that is not
				// gzip fails here, before any text is read.
				InputStream gzipStream = new GZIPInputStream(is);
				String encoding = "utf-8";
				decoder = new InputStreamReader(gzipStream, encoding);

			} catch (Exception e) {

				is.reset();
				String encoding = "utf-8";
				decoder = new InputStreamReader(is, encoding);

			}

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

	public List<Comment> getCommentList(String url) {

		// Each reply div, up to its first closing div, becomes one Comment numbered from 1 in page
		// order. A missing or empty name link gets the anonymous label.
		List<Comment> cmsData = new ArrayList<Comment>();

		String html = getHtml(url);

		Pattern p = Pattern.compile("<div class=\"reply\">(.*?)</div>",
				Pattern.CASE_INSENSITIVE);

		Matcher m = p.matcher(html);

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
	 * Returns the list itself, so later loads show through it.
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
