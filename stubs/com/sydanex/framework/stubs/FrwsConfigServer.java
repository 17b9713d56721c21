package com.sydanex.framework.stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Iterator;

/**
 * Stand-in for the file service (FRWS) config server that frws.client.serverRootUrl names, written
 * from its caller DefaultFrwsServiceConfigManager: GET /rest/frws/server/getServerConfigInfo?st=KEY
 * answers {"status":true,"data":"CONFIG"} when an app of the configuration has the code KEY, CONFIG
 * being the configuration (apps, clients, storages, storage groups) as a JSON string, read anew from
 * the file it is given at each call; an unknown key gets {"status":false,"message":...}.
 */
public final class FrwsConfigServer {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	private FrwsConfigServer() {
	}

	public static HttpServer start(String host, int port, Path configFile) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(host, port), 0);
		server.createContext("/rest/frws/server/getServerConfigInfo", exchange -> answer(exchange, configFile));
		server.start();
		return server;
	}

	private static void answer(HttpExchange exchange, Path configFile) throws IOException {
		String st = "";
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			if (pair.startsWith("st=")) {
				st = URLDecoder.decode(pair.substring(3), "UTF-8");
			}
		}
		JsonNode config = MAPPER.readTree(configFile.toFile());
		ObjectNode result = MAPPER.createObjectNode();
		result.put("status", false);
		result.put("message", "unknown st: " + st);
		for (Iterator<JsonNode> apps = config.path("appInfoMapper").elements(); apps.hasNext();) {
			if (!st.isEmpty() && st.equals(apps.next().path("code").asText())) {
				result.put("status", true);
				result.remove("message");
				result.put("data", MAPPER.writeValueAsString(config));
			}
		}
		byte[] body = MAPPER.writeValueAsBytes(result);
		exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
