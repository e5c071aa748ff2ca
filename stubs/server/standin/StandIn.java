/*
 * The stand-in server: one small program that answers, on 127.0.0.1 (http on port 80, https on
 * port 443), for every host the app names, since these machines reach none of them. The JVM is
 * pointed at it by -Djdk.net.hosts.file=stubs/hosts and, for https, by a trust store this program
 * writes (target/stand-in.jks). Each answer is computed from the data files in stubs/data and
 * from the request.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandIn {
	static final File DATA = new File("stubs/data");
	static final File KEYSTORE = new File("target/stand-in.jks");
	static final String HTTPS_HOSTS = "api.northwind.example,vote-server.example,studio.example,api.mailgun.net";

	/** One host's answers. */
	interface Host {
		Response answer(Request request) throws Exception;
	}

	/** A request as the hosts read it: path, decoded query and form fields, and the body. */
	static class Request {
		final String method, path;
		final Map<String, String> params = new LinkedHashMap<>();

		Request(String method, String path, String query, String body) {
			this.method = method;
			this.path = path;
			parse(query);
			parse(body);
		}

		private void parse(String s) {
			if (s == null || s.isEmpty()) return;
			for (String pair : s.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				params.put(URLDecoder.decode(key, StandardCharsets.ISO_8859_1), URLDecoder.decode(value, StandardCharsets.ISO_8859_1));
			}
		}

		String get(String key) {
			return params.get(key);
		}
	}

	static class Response {
		final int status;
		final String type;
		final byte[] body;

		Response(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		static Response text(String type, String body) {
			return new Response(200, type, body.getBytes(StandardCharsets.UTF_8));
		}

		static Response status(int status) {
			return new Response(status, "text/plain", new byte[0]);
		}
	}

	static final Map<String, Host> HOSTS = new LinkedHashMap<>();

	static {
		HOSTS.put("app-server.example", new DataServer());
		HOSTS.put("updates.example", new ImageServer());
		HOSTS.put("cdn.updates.example", HOSTS.get("updates.example"));
		HOSTS.put("api.northwind.example", new SignIn());
		HOSTS.put("content.warframe.com", new Feeds("pc"));
		HOSTS.put("content.ps4.warframe.com", new Feeds("ps4"));
		HOSTS.put("content.xb1.warframe.com", new Feeds("xb1"));
		HOSTS.put("tracker.example", new Feeds(null));
		HOSTS.put("caltelix.example", new Forum());
		HOSTS.put("vote-server.example", new Feedback());
		HOSTS.put("api.mailgun.net", HOSTS.get("vote-server.example"));
		HOSTS.put("studio.example", HOSTS.get("vote-server.example"));
	}

	private static boolean started;

	/**
	 * Starts both listeners once. A port already taken is left to whoever holds it: the server a
	 * start command or an earlier test started.
	 */
	public static synchronized void start() throws Exception {
		if (started) return;
		started = true;
		InetAddress local = InetAddress.getByAddress(new byte[]{127, 0, 0, 1});
		try {
			HttpServer http = HttpServer.create(new InetSocketAddress(local, 80), 50);
			http.createContext("/", StandIn::handle);
			http.start();
		} catch (BindException ignored) {}
		try {
			HttpsServer https = HttpsServer.create(new InetSocketAddress(local, 443), 50);
			https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
			https.createContext("/", StandIn::handle);
			https.start();
		} catch (BindException ignored) {}
	}

	/** The https hosts' certificate, made once with keytool; the JVM trusts the same file. */
	private static SSLContext sslContext() throws Exception {
		char[] password = "changeit".toCharArray();
		if (!KEYSTORE.exists()) {
			KEYSTORE.getParentFile().mkdirs();
			String san = "SAN=dns:" + HTTPS_HOSTS.replace(",", ",dns:");
			Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
					"-alias", "stand-in", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
					"-dname", "CN=stand-in", "-ext", san, "-keystore", KEYSTORE.getPath(),
					"-storetype", "JKS", "-storepass", "changeit", "-keypass", "changeit").inheritIO().start();
			if (p.waitFor() != 0) throw new IOException("keytool failed");
		}
		KeyStore ks = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(KEYSTORE)) {
			ks.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, password);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	private static void handle(HttpExchange exchange) throws IOException {
		Response response;
		try {
			String host = exchange.getRequestHeaders().getFirst("Host");
			host = host == null ? "" : host.replaceFirst(":\\d+$", "");
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			exchange.getRequestBody().transferTo(body);
			Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
					exchange.getRequestURI().getRawQuery(), body.toString(StandardCharsets.ISO_8859_1));
			Host h = HOSTS.get(host);
			response = h == null ? Response.status(404) : h.answer(request);
		} catch (Exception e) {
			e.printStackTrace();
			response = Response.status(500);
		}
		exchange.getResponseHeaders().set("Content-Type", response.type);
		exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(response.body);
		}
	}

	static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/** Runs the server on its own, for the start command. */
	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stand-in server running on 127.0.0.1:80 and :443");
		Thread.currentThread().join();
	}
}
