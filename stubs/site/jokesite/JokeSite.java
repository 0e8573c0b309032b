/*
 * Stand-in for the joke web sites that the app reads and posts to (www.jokes.example,
 * www.humor-site.example, www.qiushibaike.com): a small working replacement, not the real sites.
 * It listens on 127.0.0.1 at the port of the http.proxyPort setting, so that every http://
 * request of the app reaches it as a proxy request with its absolute URL. It answers by host and
 * path from a store of jokes seeded from stubs/site/jokes.txt; a post adds to the store.
 * It also answers every gg*.adnet.example host as a plain stand-in for the ad network (see ad),
 * over https only: a proxy at the port of the https.proxyPort setting answers CONNECT and passes
 * the bytes on to a TLS server whose certificate (stubs/site/adnet.keystore) the JVM trusts through
 * the javax.net.ssl.trustStore setting.
 */
package jokesite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class JokeSite {

	public static final int PAGE_SIZE = 10;
	public static final int PICTURES_PER_PAGE = 4;
	public static final int AD_INTERVAL = 45;
	public static final String AD_SERVICES = "https://gg.adnet.example/services/sdk/";

	/**
	 * Notices (ad taps) that the ad network has been told of.
	 */
	public static volatile int notices;

	static class Joke {
		int id;
		String author;
		String category;
		String text;
		boolean picture;
		List<String[]> replies = new ArrayList<String[]>();
	}

	private static HttpServer server;
	private static HttpsServer adnet;
	private static final ExecutorService pool = Executors.newCachedThreadPool();
	private static final List<Joke> jokes = new ArrayList<Joke>();
	private static int lastId;

	/**
	 * Starts the server once, and (re)seeds the store from the data file on every call.
	 */
	public static synchronized void start() throws IOException {
		seed();
		if (server == null) {
			HttpHandler handler = new HttpHandler() {
				public void handle(HttpExchange ex) throws IOException {
					try {
						answer(ex);
					} finally {
						ex.close();
					}
				}
			};
			int port = Integer.parseInt(System.getProperty("http.proxyPort"));
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			server.createContext("/", handler);
			server.setExecutor(pool);
			server.start();
			adnet = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			adnet.setHttpsConfigurator(new HttpsConfigurator(tls()));
			adnet.createContext("/", handler);
			adnet.setExecutor(pool);
			adnet.start();
			final ServerSocket proxy = new ServerSocket(Integer.parseInt(System.getProperty("https.proxyPort")), 50,
					InetAddress.getByName("127.0.0.1"));
			pool.execute(new Runnable() {
				public void run() {
					while (true) {
						try {
							tunnel(proxy.accept());
						} catch (IOException e) {
						}
					}
				}
			});
		}
	}

	private static SSLContext tls() throws IOException {
		try {
			char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
			KeyStore keys = KeyStore.getInstance("PKCS12");
			FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"));
			keys.load(in, password);
			in.close();
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, password);
			SSLContext tls = SSLContext.getInstance("TLS");
			tls.init(kmf.getKeyManagers(), null, null);
			return tls;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	/**
	 * One https:// request's CONNECT: answered 200, then the bytes pass both ways between the app
	 * and the ad network's TLS server, whatever host it names.
	 */
	private static void tunnel(Socket client) throws IOException {
		InputStream in = client.getInputStream();
		for (int matched = 0; matched < 4;) {
			int c = in.read();
			if (c < 0) {
				client.close();
				return;
			}
			matched = c == "\r\n\r\n".charAt(matched) ? matched + 1 : c == '\r' ? 1 : 0;
		}
		client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("US-ASCII"));
		Socket tls = new Socket("127.0.0.1", adnet.getAddress().getPort());
		pump(in, tls.getOutputStream(), client, tls);
		pump(tls.getInputStream(), client.getOutputStream(), client, tls);
	}

	private static void pump(final InputStream from, final OutputStream to, final Socket a, final Socket b) {
		pool.execute(new Runnable() {
			public void run() {
				try {
					from.transferTo(to);
				} catch (IOException e) {
				} finally {
					try {
						a.close();
						b.close();
					} catch (IOException e) {
					}
				}
			}
		});
	}

	private static synchronized void seed() throws IOException {
		jokes.clear();
		lastId = 0;
		for (String line : Files.readAllLines(new File("stubs/site/jokes.txt").toPath())) {
			if (line.startsWith("#") || line.trim().length() == 0) {
				continue;
			}
			String[] f = line.split("\t", -1);
			Joke j = new Joke();
			j.id = ++lastId;
			j.author = f[0];
			j.category = f[1];
			j.text = f[2].replace("\\n", "\n");
			j.picture = f[3].equals("1");
			for (String reply : f[4].split(";")) {
				int colon = reply.indexOf(':');
				if (colon >= 0) {
					j.replies.add(new String[] { reply.substring(0, colon), reply.substring(colon + 1) });
				}
			}
			// Newest first: the file lists the newest joke first.
			jokes.add(j);
		}
	}

	/**
	 * Adds a joke to the front of the store, as a post does; returns it.
	 */
	public static synchronized Joke add(String author, String category, String text) {
		Joke j = new Joke();
		j.id = ++lastId;
		j.author = author;
		j.category = category;
		j.text = text;
		jokes.add(0, j);
		return j;
	}

	private static synchronized List<Joke> page(int n) {
		int from = Math.min(jokes.size(), Math.max(0, (n - 1) * PAGE_SIZE));
		return new ArrayList<Joke>(jokes.subList(from, Math.min(jokes.size(), from + PAGE_SIZE)));
	}

	private static synchronized Joke find(int id) {
		for (Joke j : jokes) {
			if (j.id == id) {
				return j;
			}
		}
		return null;
	}

	private static void answer(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI();
		String host = uri.getHost();
		if (host == null) {
			host = ex.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
		}
		String path = uri.getPath();
		if (ex instanceof HttpsExchange) {
			ad(ex, path, uri.getQuery());
		} else if (path.startsWith("/comments/")) {
			send(ex, 200, "text/html", comments(Integer.parseInt(path.substring(10))).getBytes("UTF-8"));
		} else if (path.startsWith("/ooxx/page-")) {
			send(ex, 200, "text/html", pictures(Integer.parseInt(path.substring(11))).getBytes("UTF-8"));
		} else if (path.matches("/ooxx/pic-\\d+\\.png")) {
			send(ex, 200, "image/png", png(Integer.parseInt(path.replaceAll("\\D", ""))));
		} else if (host.equals("www.qiushibaike.com") && (path.equals("/") || path.startsWith("/8hr/page/"))) {
			int n = path.equals("/") ? 1 : Integer.parseInt(path.substring(10));
			send(ex, 200, "text/html", qiushibaikePage(n).getBytes("UTF-8"));
		} else if (host.equals("www.jokes.example") && path.equals("/post")
				&& ex.getRequestMethod().equals("POST")) {
			post(ex);
		} else if ((host.equals("www.jokes.example") || host.equals("www.humor-site.example"))
				&& path.equals("/")) {
			String q = uri.getQuery();
			int n = q != null && q.startsWith("page=") ? Integer.parseInt(q.substring(5)) : 1;
			send(ex, 200, "text/html", listingPage(n).getBytes("UTF-8"));
		} else {
			send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
		}
	}

	/**
	 * The ad network, a plain stand-in: showad.php answers one ad whose size follows adtype (none
	 * for a banner, full or fullcross), sdkact.php the polling period in seconds, and the notice and
	 * link addresses 200.
	 */
	private static void ad(HttpExchange ex, String path, String query) throws IOException {
		String json;
		if (path.endsWith("/showad.php")) {
			String type = query == null ? "banner" : query.contains("adtype=fullcross") ? "fullcross"
					: query.contains("adtype=full") ? "full" : "banner";
			int width = type.equals("fullcross") ? 480 : 320;
			int height = type.equals("banner") ? 50 : type.equals("full") ? 480 : 320;
			json = "{\"html\": \"<html><body><a href='" + AD_SERVICES + "link.php?type=" + type + "'>广告 " + type
					+ " ad</a></body></html>\", \"ad_width\": " + width + ", \"ad_height\": " + height
					+ ", \"link\": \"" + AD_SERVICES + "link.php?type=" + type + "\", \"type\": \"" + type
					+ "\", \"notice_url\": \"" + AD_SERVICES + "notice.php?type=" + type + "\"}";
		} else if (path.endsWith("/sdkact.php")) {
			json = "{\"ad_interval\": " + AD_INTERVAL + "}";
		} else if (path.endsWith("/notice.php")) {
			notices++;
			json = "{}";
		} else if (path.endsWith("/link.php")) {
			json = "{}";
		} else {
			send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
			return;
		}
		send(ex, 200, "application/json", json.getBytes("UTF-8"));
	}

	/**
	 * Pages go out gzip-compressed to a client whose Accept-Encoding allows it, as a web server's do.
	 */
	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		String accepted = ex.getRequestHeaders().getFirst("Accept-Encoding");
		if (type.equals("text/html") && accepted != null && accepted.contains("gzip")) {
			ex.getResponseHeaders().set("Content-Encoding", "gzip");
			body = gzip(body);
		}
		ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br/>");
	}

	private static String picture(Joke j) {
		return "http://www.qiushibaike.com/ooxx/pic-" + j.id + ".png";
	}

	/**
	 * The listing of www.jokes.example and www.humor-site.example.
	 */
	private static String listingPage(int n) throws IOException {
		StringBuilder sb = new StringBuilder("<html><body>\n");
		for (Joke j : page(n)) {
			sb.append("<div class=\"c\" id=\"c-").append(j.id).append("\">\n<span>").append(html(j.text))
					.append("</span>\n<br />").append(html(j.author)).append("<a href=\"/category/")
					.append(URLEncoder.encode(j.category, "UTF-8")).append("\">").append(html(j.category))
					.append("</a>\n</div>\n<script type=\"text/javascript\">show(").append(j.id)
					.append(");</script>\n");
		}
		return sb.append("</body></html>\n").toString();
	}

	/**
	 * The listing of www.qiushibaike.com, with a next link only while a further page exists.
	 */
	private static String qiushibaikePage(int n) {
		StringBuilder sb = new StringBuilder("<html><body>\n");
		for (Joke j : page(n)) {
			sb.append("<div class=\"block untagged\" id=\"qiushi_tag_").append(j.id).append("\">\n");
			sb.append("<div class=\"author\"><a href=\"/users/").append(j.id).append("\">")
					.append(html(j.author)).append("</a></div>\n");
			sb.append("<div class=\"content\" title=\"").append(j.id).append("\">").append(html(j.text))
					.append("</div>\n");
			if (j.picture) {
				sb.append("<div class=\"thumb\"><img src=\"").append(picture(j)).append("\" alt=\"")
						.append(j.id).append("\" /></div>\n");
			}
			sb.append("<div class=\"tags\"><a href=\"/tag/").append(j.id).append("\">")
					.append(html(j.category)).append("</a>&nbsp;</div>\n");
			sb.append("<div class=\"comment\"><a href=\"/comments/").append(j.id).append("\">")
					.append(j.replies.size()).append("</a></div>\n");
			sb.append("<div class=\"shadow\"></div>\n</div>\n");
		}
		if (!page(n + 1).isEmpty()) {
			sb.append("<a class=\"next\" href=\"/8hr/page/").append(n + 1).append("\">下一页</a>\n");
		}
		return sb.append("</body></html>\n").toString();
	}

	private static String comments(int id) {
		StringBuilder sb = new StringBuilder("<html><body>\n");
		Joke j = find(id);
		if (j != null) {
			for (String[] r : j.replies) {
				sb.append("<div class=\"reply\">");
				if (r[0].length() > 0) {
					sb.append("<a href=\"/users/").append(r[0].hashCode() & 0xffff).append("\">")
							.append(html(r[0])).append("</a>");
				}
				sb.append("<span class='body'>").append(html(r[1])).append("</span></div>\n");
			}
		}
		return sb.append("</body></html>\n").toString();
	}

	/**
	 * Page n of the pictures; every other address is site-relative.
	 */
	private static String pictures(int n) {
		StringBuilder sb = new StringBuilder("<html><body>\n");
		for (int k = (n - 1) * PICTURES_PER_PAGE + 1; k <= n * PICTURES_PER_PAGE; k++) {
			String src = (k % 2 == 0 ? "" : "http://www.humor-site.example") + "/ooxx/pic-" + k + ".png";
			sb.append("<div class=\"text\"><h1><img src=\"").append(src).append("\" alt=\"pic ").append(k)
					.append("\" /></h1></div>\n");
		}
		return sb.append("</body></html>\n").toString();
	}

	/**
	 * Picture k: a solid rectangle whose size and colour follow k.
	 */
	static byte[] png(int k) throws IOException {
		int scale = 1 + k % 4;
		BufferedImage img = new BufferedImage(40 * scale, 30 * scale, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((k % 12) / 12f, 0.6f, 0.9f);
		for (int x = 0; x < img.getWidth(); x++) {
			for (int y = 0; y < img.getHeight(); y++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private static byte[] gzip(byte[] b) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		GZIPOutputStream out = new GZIPOutputStream(bytes);
		out.write(b);
		out.close();
		return bytes.toByteArray();
	}

	private static void post(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		String body = new String(in.readAllBytes(), "UTF-8");
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		String content = form.containsKey("content") ? form.get("content").trim() : "";
		if (content.length() == 0) {
			send(ex, 400, "text/plain", "content is empty".getBytes("UTF-8"));
			return;
		}
		String email = form.containsKey("email") ? form.get("email") : "";
		String author = email.indexOf('@') > 0 ? email.substring(0, email.indexOf('@')) : email;
		add(author.length() > 0 ? author : "匿名", form.containsKey("tags") ? form.get("tags") : "", content);
		send(ex, 200, "text/plain", "ok".getBytes("UTF-8"));
	}
}
