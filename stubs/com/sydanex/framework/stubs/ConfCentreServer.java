package com.sydanex.framework.stubs;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Stand-in for the config centre that conf.admin.address names, written from its caller
 * ConfContextPropertyConfigurer. Under any mode prefix (/config, /opsview, /jdone/conf) it answers
 * .../rest/conf/key/getEnvAppKeys (parameters env and appName, in the query or a form body) and
 * .../conf/ext/find (the same as a JSON body) with {"data":{KEY:VALUE}}: for each entry ENV.APP.KEY=VALUE
 * of the properties file it is given (read anew at each call) whose ENV and APP are the asked ones,
 * the key APP.KEY with its value.
 */
public final class ConfCentreServer {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	private ConfCentreServer() {
	}

	public static HttpServer start(String host, int port, Path keysFile) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(host, port), 0);
		server.createContext("/", exchange -> answer(exchange, keysFile));
		server.start();
		return server;
	}

	private static void answer(HttpExchange exchange, Path keysFile) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (!path.endsWith("/rest/conf/key/getEnvAppKeys") && !path.endsWith("/conf/ext/find")) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		Map<String, String> params = new HashMap<>();
		readForm(exchange.getRequestURI().getRawQuery(), params);
		String body = read(exchange.getRequestBody());
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		if (contentType != null && contentType.contains("json")) {
			Map<String, Object> json = MAPPER.readValue(body, Map.class);
			for (Map.Entry<String, Object> entry : json.entrySet()) {
				params.put(entry.getKey(), String.valueOf(entry.getValue()));
			}
		} else {
			readForm(body, params);
		}
		Properties keys = new Properties();
		try (Reader reader = Files.newBufferedReader(keysFile, StandardCharsets.UTF_8)) {
			keys.load(reader);
		}
		String prefix = params.get("env") + "." + params.get("appName") + ".";
		Map<String, String> data = new TreeMap<>();
		for (String key : keys.stringPropertyNames()) {
			if (key.startsWith(prefix)) {
				data.put(key.substring(params.get("env").length() + 1), keys.getProperty(key));
			}
		}
		Map<String, Object> result = new HashMap<>();
		result.put("data", data);
		byte[] reply = MAPPER.writeValueAsBytes(result);
		exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		exchange.sendResponseHeaders(200, reply.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply);
		}
	}

	private static void readForm(String form, Map<String, String> params) throws IOException {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	static String read(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;) {
			buf.write(b, 0, n);
		}
		in.close();
		return new String(buf.toByteArray(), StandardCharsets.UTF_8);
	}
}
