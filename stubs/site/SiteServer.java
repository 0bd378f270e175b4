/*
 * Stand-in for the site server, which can't be had here. Start it as
 *   java stubs/site/SiteServer.java PORT DIR
 * It listens on 127.0.0.1:PORT and works from the folder DIR, whose files are the operator's (or
 * a test's) data:
 *   GET  /<path>          the file DIR/<path> (the query is ignored), 404 when there is none; e.g.
 *                         /zyexpert/update/version.json ({"version":"1.2"}), the newest version,
 *                         /zyexpert/update/zyexperts.apk, its APK, and a deposit page's orders,
 *                         /zyexpert/Web/WebAndroid/<again> ([{"orderfee","title","ordercode"}]).
 *   POST /upload?kind=K&uid=U&name=N[&title=T][&json=J]
 *                         stores the body as DIR/uploads/<stored name> and answers
 *                         {"name":"<stored name>","url":"http://<host>/uploads/<stored name>"}.
 *   GET  /push?rid=R&uid=U
 *                         keeps the push registration: appends "U<TAB>R" to DIR/push.txt.
 */
package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class SiteServer {
	private static final AtomicInteger SEQUENCE = new AtomicInteger();

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("site server on 127.0.0.1:" + server.getAddress().getPort());
	}

	/** Starts the server on the port (0: any free one) over the folder dir. */
	public static HttpServer start(int port, final File dir) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				try {
					serve(exchange, dir);
				} finally {
					exchange.close();
				}
			}
		});
		server.start();
		return server;
	}

	private static void serve(HttpExchange exchange, File dir) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		if (path.equals("/upload")) {
			String name = query.get("kind") + "_" + System.currentTimeMillis() + "_"
					+ SEQUENCE.incrementAndGet() + "_"
					+ String.valueOf(query.get("name")).replaceAll("[^A-Za-z0-9._-]", "_");
			File stored = new File(dir, "uploads/" + name);
			stored.getParentFile().mkdirs();
			Files.copy(exchange.getRequestBody(), stored.toPath(), StandardCopyOption.REPLACE_EXISTING);
			String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/uploads/" + name;
			answer(exchange, 200, "{\"name\":\"" + name + "\",\"url\":\"" + url + "\"}");
		} else if (path.equals("/push")) {
			synchronized (SiteServer.class) {
				FileWriter out = new FileWriter(new File(dir, "push.txt"), StandardCharsets.UTF_8, true);
				out.write(query.get("uid") + "\t" + query.get("rid") + "\n");
				out.close();
			}
			answer(exchange, 200, "ok");
		} else {
			File file = new File(dir, path);
			if (path.contains("..") || !file.isFile()) {
				answer(exchange, 404, "not found");
				return;
			}
			exchange.sendResponseHeaders(200, file.length());
			OutputStream out = exchange.getResponseBody();
			Files.copy(file.toPath(), out);
			out.close();
		}
	}

	private static void answer(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> map = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					map.put(pair.substring(0, eq),
							URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return map;
	}
}
