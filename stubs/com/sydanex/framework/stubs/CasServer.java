/*
 * Answers CAS sign-in, ticket validation and logout over the JDK HTTP server, keeping tickets and
 * sign-ins only in static in-memory maps that every server it starts shares and that are lost when
 * the JVM stops.
 */
package com.sydanex.framework.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the CAS sign-in server that login.url.http names (a plain sign-in service, written from
 * the CAS client the framework configures), under /cas:
 * <ul>
 * <li>GET /login?service=S shows a sign-in form; POST /login (username, password, service) checks the
 * password against USER.password of the users file it is given, keeps the sign-in under a CASTGC cookie
 * and redirects to S with a new single-use service ticket;</li>
 * <li>/serviceValidate and /p3/serviceValidate (ticket, service) answer the CAS 2.0/3.0 XML: the user
 * and, as attributes, every USER.NAME=VALUE of the users file but the password; or a failure;</li>
 * <li>GET /logout ends the sign-in of the CASTGC cookie and posts a SAML logoutRequest naming each
 * validated ticket of it to that ticket's service.</li>
 * </ul>
 */
public final class CasServer {

	/** ticket -> {user, service, sign-in} of tickets issued and not validated yet */
	private static final Map<String, String[]> TICKETS = new ConcurrentHashMap<>();
	/** sign-in (CASTGC) -> {service, ticket, user} of its validated tickets */
	private static final Map<String, List<String[]>> SIGN_INS = new ConcurrentHashMap<>();

	private CasServer() {
	}

	public static HttpServer start(String host, int port, Path usersFile) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(host, port), 0);
		server.createContext("/cas/login", exchange -> login(exchange, usersFile));
		server.createContext("/cas/serviceValidate", exchange -> validate(exchange, usersFile));
		server.createContext("/cas/p3/serviceValidate", exchange -> validate(exchange, usersFile));
		server.createContext("/cas/logout", CasServer::logout);
		server.start();
		return server;
	}

	private static void login(HttpExchange exchange, Path usersFile) throws IOException {
		Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
		// A GET always shows the form, even with a live CASTGC cookie, whereas CAS would issue a
		// ticket at once for that sign-in; renew and gateway are ignored here.
		if ("POST".equals(exchange.getRequestMethod())) {
			params.putAll(params(ConfCentreServer.read(exchange.getRequestBody())));
			String password = users(usersFile).getProperty(params.get("username") + ".password");
			// Correct credentials without a service parameter still get the form with 401 here,
			// while CAS would sign the user in and show its signed-in page.
			if (password != null && password.equals(params.get("password")) && params.get("service") != null) {
				String signIn = "TGT-" + UUID.randomUUID();
				SIGN_INS.put(signIn, new ArrayList<>());
				String ticket = "ST-" + UUID.randomUUID();
				// Tickets here never expire before validation, unlike CAS service tickets, which
				// expire after a short time.
				TICKETS.put(ticket, new String[] { params.get("username"), params.get("service"), signIn });
				String service = params.get("service");
				exchange.getResponseHeaders().add("Set-Cookie", "CASTGC=" + signIn + "; Path=/cas");
				exchange.getResponseHeaders().set("Location", service + (service.contains("?") ? "&" : "?") + "ticket=" + ticket);
				exchange.sendResponseHeaders(302, -1);
				exchange.close();
				return;
			}
		}
		String service = params.get("service") == null ? "" : params.get("service");
		reply(exchange, "POST".equals(exchange.getRequestMethod()) ? 401 : 200, "text/html",
				"<form method=\"post\"><input name=\"username\"/><input name=\"password\" type=\"password\"/>"
						+ "<input type=\"hidden\" name=\"service\" value=\"" + xml(service) + "\"/><button>sign in</button></form>");
	}

	private static void validate(HttpExchange exchange, Path usersFile) throws IOException {
		Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
		String[] grant = params.get("ticket") == null ? null : TICKETS.remove(params.get("ticket"));
		StringBuilder xml = new StringBuilder("<cas:serviceResponse xmlns:cas=\"http://www.yale.edu/tp/cas\">");
		// A mismatched service answers INVALID_TICKET here, where the CAS protocol answers
		// INVALID_SERVICE; in both, the ticket can no longer be validated.
		if (grant == null || !grant[1].equals(params.get("service"))) {
			xml.append("<cas:authenticationFailure code=\"INVALID_TICKET\">ticket ").append(xml(params.get("ticket")))
					.append(" not recognized</cas:authenticationFailure>");
		} else {
			List<String[]> validated = SIGN_INS.get(grant[2]);
			if (validated != null) {
				validated.add(new String[] { grant[1], params.get("ticket"), grant[0] });
			}
			xml.append("<cas:authenticationSuccess><cas:user>").append(xml(grant[0])).append("</cas:user><cas:attributes>");
			Properties users = users(usersFile);
			for (String key : users.stringPropertyNames()) {
				String name = key.substring(key.indexOf('.') + 1);
				if (key.startsWith(grant[0] + ".") && !"password".equals(name)) {
					xml.append("<cas:").append(name).append('>').append(xml(users.getProperty(key))).append("</cas:").append(name).append('>');
				}
			}
			xml.append("</cas:attributes></cas:authenticationSuccess>");
		}
		reply(exchange, 200, "application/xml", xml.append("</cas:serviceResponse>").toString());
	}

	private static void logout(HttpExchange exchange) throws IOException {
		String cookie = exchange.getRequestHeaders().getFirst("Cookie");
		String signIn = cookie == null || !cookie.contains("CASTGC=") ? "" : cookie.replaceAll(".*CASTGC=([^;]*).*", "$1");
		List<String[]> validated = SIGN_INS.remove(signIn);
		for (String[] serviceTicket : validated == null ? new ArrayList<String[]>() : validated) {
			String request = "<samlp:LogoutRequest xmlns:samlp=\"urn:oasis:names:tc:SAML:2.0:protocol\" ID=\"LR-"
					+ UUID.randomUUID() + "\" Version=\"2.0\"><saml:NameID xmlns:saml=\"urn:oasis:names:tc:SAML:2.0:assertion\">"
					+ xml(serviceTicket[2]) + "</saml:NameID><samlp:SessionIndex>" + serviceTicket[1] + "</samlp:SessionIndex></samlp:LogoutRequest>";
			HttpURLConnection conn = (HttpURLConnection) new URL(serviceTicket[0]).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setInstanceFollowRedirects(false);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(("logoutRequest=" + URLEncoder.encode(request, "UTF-8")).getBytes(StandardCharsets.UTF_8));
			}
			conn.getResponseCode();
			conn.disconnect();
		}
		exchange.getResponseHeaders().add("Set-Cookie", "CASTGC=; Path=/cas; Max-Age=0");
		reply(exchange, 200, "text/plain", validated == null ? "not signed in" : "signed out");
	}

	private static Properties users(Path usersFile) throws IOException {
		Properties users = new Properties();
		try (Reader reader = Files.newBufferedReader(usersFile, StandardCharsets.UTF_8)) {
			users.load(reader);
		}
		return users;
	}

	private static Map<String, String> params(String form) throws IOException {
		Map<String, String> params = new HashMap<>();
		for (String pair : form == null || form.isEmpty() ? new String[0] : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}

	private static String xml(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void reply(HttpExchange exchange, int status, String contentType, String text) throws IOException {
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", contentType + ";charset=UTF-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
