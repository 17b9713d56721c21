package com.sydanex.framework;

import com.sydanex.framework.stubs.CasServer;
import com.sydanex.framework.stubs.ConfCentreServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
	/**
	 * Both startOther and stopOthers may run on different threads, so every use of the list holds
	 * its lock.
	 */
	private static final List<Process> OTHERS = new ArrayList<>();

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
		// These ports are fixed. The CAS sign-in redirect checked in CasClusterSessionTest expects
		// 18093.
		ConfCentreServer.start("127.0.0.1", 18092, Paths.get("stubs/conf-centre.properties"));
		CasServer.start("127.0.0.1", 18093, Paths.get("stubs/cas-users.properties"));
	}

	public static String start() throws Exception {
		// the config centre's mirror file, kept in the build directory
		if (System.getProperty("conf.mirrorfile") == null) {
			System.setProperty("conf.mirrorfile", "target/conf-mirror.properties");
		}
		// Port 0 lets Jetty pick a free port. The address returned is read back from the
		// connector.
		return start("127.0.0.1", 0);
	}

	/**
	 * Starts the shipped web application once more, in a JVM of its own (so its statics and settings are
	 * its own), at 127.0.0.1:port with the given settings ("name=value", as system properties), using the
	 * peers this JVM started (with a Kafka consumer group of its own, so that it takes no message meant for
	 * this JVM); its output goes to target/webapp-PORT.log. Returns its address.
	 */
	public static String startOther(int port, String... settings) throws Exception {
		// This JVM's peers must be running before the child starts, because the child starts none
		// of its own.
		start();
		// With webapp.peers=off the child does not bind the fixed peer ports a second time. A
		// mirror file per port keeps instances from writing the same file.
		List<String> command = new ArrayList<>(Arrays.asList(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), "-Dwebapp.peers=off", "-Djetty.port=" + port,
				"-Dconf.mirrorfile=target/webapp-" + port + ".properties", "-Dkafka.consumer.group=webapp-" + port));
		for (String setting : settings) {
			command.add("-D" + setting);
		}
		command.add(WebAppServer.class.getName());
		Process process = new ProcessBuilder(command).redirectErrorStream(true)
				.redirectOutput(new File("target/webapp-" + port + ".log")).start();
		synchronized (OTHERS) {
			OTHERS.add(process);
		}
		// If the test JVM ends without stopOthers, the child is still destroyed.
		Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
		// Polls every 200 ms for up to 120 s until the port accepts a connection. A child that
		// exits stops the wait at once.
		for (long end = System.currentTimeMillis() + 120000;; Thread.sleep(200)) {
			try (Socket socket = new Socket("127.0.0.1", port)) {
				return "http://127.0.0.1:" + port;
			} catch (IOException e) {
				if (!process.isAlive() || System.currentTimeMillis() > end) {
					throw new IllegalStateException("not started, see target/webapp-" + port + ".log");
				}
			}
		}
	}

	/** stops the instances startOther started */
	public static void stopOthers() throws InterruptedException {
		synchronized (OTHERS) {
			for (Process process : OTHERS) {
				process.destroy();
				process.waitFor();
			}
			OTHERS.clear();
		}
	}

	/**
	 * The server starts only once per JVM. Later calls return the first address and ignore host
	 * and port.
	 */
	private static synchronized String start(String host, int port) throws Exception {
		if (server == null) {
			// Peers start before the application because it connects to them while starting.
			if (!"off".equals(System.getProperty("webapp.peers"))) {
				startPeers();
			}
			server = new Server(new InetSocketAddress(host, port));
			server.setStopAtShutdown(true);
			WebAppContext context = new WebAppContext();
			context.setContextPath(System.getProperty("jetty.contextPath", "/"));
			context.setResourceBase("src/main/webapp");
			context.setDescriptor("src/main/webapp/WEB-INF/web.xml");
			// Classes load from the test class path first, so the statics tests read
			// (PropertiesManager, caches) are the application's own.
			context.setParentLoaderPriority(true);
			// A failing context makes server.start throw instead of leaving an unavailable
			// application running.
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
	 * Calls the started application (or the absolute URL given as path); headers are given as name, value pairs.
	 */
	public static Reply call(String method, String path, String formBody, String... headers) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(path.startsWith("http") ? path : start() + path).openConnection();
		conn.setRequestMethod(method);
		// Redirects are not followed, so callers see the 302 and its Location header.
		conn.setInstanceFollowRedirects(false);
		// A trailing header name without a value is ignored.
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
		// Error replies use the error stream, which can be null. The body is then empty.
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
