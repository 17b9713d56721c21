package com.sydanex.framework;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The shipped web application (web.xml and its Spring context) in an embedded Jetty on this machine,
 * with the peers its settings point at, started once for all tests, and a small HTTP client for
 * calling it. Its main method is the README's start: the same, at jetty.host:jetty.port.
 */
public final class WebAppServer {

	private static Server server;
	private static String baseUrl;

	private WebAppServer() {
	}

	public static void main(String[] args) throws Exception {
		start(System.getProperty("jetty.host", "127.0.0.1"), Integer.getInteger("jetty.port", 8080));
		System.out.println("started at " + baseUrl);
		server.join();
	}

	/**
	 * Starts, before the application, the in-process peers and stand-ins that its settings point at.
	 */
	private static void startPeers() throws Exception {
		ExchangePeers.start();
	}

	public static String start() throws Exception {
		return start("127.0.0.1", 0);
	}

	private static synchronized String start(String host, int port) throws Exception {
		if (server == null) {
			startPeers();
			server = new Server(new InetSocketAddress(host, port));
			WebAppContext context = new WebAppContext();
			context.setContextPath("/");
			context.setResourceBase("001_framework/src/main/webapp");
			context.setDescriptor("001_framework/src/main/webapp/WEB-INF/web.xml");
			context.setParentLoaderPriority(true);
			context.setThrowUnavailableOnStartupException(true);
			server.setHandler(context);
			server.start();
			baseUrl = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		}
		return baseUrl;
	}

	/** status, headers and body of one call */
	public static final class Reply {
		public int status;
		public HttpURLConnection connection;
		public String body;

		public String header(String name) {
			return connection.getHeaderField(name);
		}
	}

	/**
	 * Calls the started application; headers are given as name, value pairs.
	 */
	public static Reply call(String method, String path, String formBody, String... headers) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(start() + path).openConnection();
		conn.setRequestMethod(method);
		conn.setInstanceFollowRedirects(false);
		for (int i = 0; i + 1 < headers.length; i += 2) {
			conn.setRequestProperty(headers[i], headers[i + 1]);
		}
		if (formBody != null) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(formBody.getBytes(StandardCharsets.UTF_8));
			}
		}
		Reply reply = new Reply();
		reply.connection = conn;
		reply.status = conn.getResponseCode();
		InputStream in = reply.status >= 400 ? conn.getErrorStream() : conn.getInputStream();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		if (in != null) {
			byte[] b = new byte[8192];
			for (int n; (n = in.read(b)) > 0;) {
				buf.write(b, 0, n);
			}
			in.close();
		}
		reply.body = new String(buf.toByteArray(), StandardCharsets.UTF_8);
		return reply;
	}
}
