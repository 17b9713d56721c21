/*
 * Runs a JDK HttpServer on a free loopback port as the peer. It answers the method and URI, the
 * X-Probe header, the client's port and the request body, 404 for /missing, and a JSON array for
 * /items. The tests share one HttpRequestExecutor. They check query and form parameters,
 * connection reuse through the echoed client port, multipart parts, model building from a JSON
 * array, and how a failed status is reported. @AfterClass stops the peer.
 */
package com.sydanex.framework.httpclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sydanex.framework.WebAppServer;
import com.sydanex.framework.core.exception.ProgramException;
import com.sydanex.framework.httpclient.client.HttpRequestExecutor;
import com.sydanex.framework.httpclient.http.Response;
import com.sydanex.framework.httpclient.util.ModelUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * HTTP calls to a peer on this machine that answers what it was sent (the client's port too),
 * 404 at /missing and a JSON array at /items.
 */
public class HttpRequestExecutorTest {

	private static HttpServer peer;
	private static String url;
	private static HttpRequestExecutor executor;

	@BeforeClass
	public static void start() throws Exception {
		WebAppServer.start();
		// Port 0 lets the system pick a free port, which the URL below reads back.
		peer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		peer.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			// The echo is built from lines so port() and the prefix checks can find each part.
			String reply = path.equals("/items") ? "[{\"name\":\"a\"},{\"name\":\"b\"}]"
					: exchange.getRequestMethod() + " " + exchange.getRequestURI() + "\nX-Probe: "
							+ exchange.getRequestHeaders().getFirst("X-Probe") + "\nport: "
							+ exchange.getRemoteAddress().getPort() + "\n"
							+ IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8);
			byte[] body = reply.getBytes(StandardCharsets.UTF_8);
			// The length is known in advance, so the response is sent with a fixed Content-Length.
			exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		peer.start();
		url = "http://127.0.0.1:" + peer.getAddress().getPort();
		executor = new HttpRequestExecutor();
	}

	@AfterClass
	public static void stop() {
		peer.stop(0);
	}

	/**
	 * (?s) lets .* cross line breaks, so only the number after "port: " is kept. The same port on
	 * two calls means the same pooled connection.
	 */
	private static String port(String reply) {
		return reply.replaceAll("(?s).*\nport: (\\d+)\n.*", "$1");
	}

	@Test
	public void getAndPostSendHeadersAndParametersAndStreamsGiveTheirConnectionBack() throws Exception {
		executor.addRequestHeader("X-Probe", "p1");
		executor.addRequestParameter("q", "中文");
		String get = executor.doGetRetrunString(url + "/echo?a=1");
		// The GET adds the parameter after the URL's own a=1, as UTF-8 percent-encoding, three
		// bytes for each of these characters.
		assertTrue(get, get.startsWith("GET /echo?a=1&q=%E4%B8%AD%E6%96%87\nX-Probe: p1\n"));
		executor.addRequestHeader("X-Probe", "p2");
		executor.addRequestParameter("q", "v");
		String post = executor.doPostRetrunString(url + "/echo");
		// The POST sends its parameters as the body and carries only q=v, so the parameters added
		// for the GET were not sent again.
		assertTrue(post, post.startsWith("POST /echo\nX-Probe: p2\n") && post.endsWith("\nq=v"));

		InputStream read = executor.doGetRetrunStream(url + "/echo");
		String readToEnd = IOUtils.toString(read, StandardCharsets.UTF_8);
		// A stream read to its end must give its connection back, so the next call uses the same
		// client port.
		assertEquals(port(readToEnd), port(executor.doGetRetrunString(url + "/echo")));
		InputStream closed = executor.doPostRetrunStream(url + "/echo");
		// Only the first byte, "P" of "POST", is read before closing. The next call must still
		// reuse the connection.
		String firstPart = new String(new byte[] { (byte) closed.read() }, StandardCharsets.UTF_8);
		closed.close();
		assertEquals("P", firstPart);
		assertEquals(port(readToEnd), port(executor.doGetRetrunString(url + "/echo")));
	}

	@Test
	public void multipartUploadsAFileAByteArrayAndAStream() throws Exception {
		File file = File.createTempFile("upload", ".txt");
		Files.write(file.toPath(), "from file".getBytes(StandardCharsets.UTF_8));
		executor.addRequestParameter("bizId", "b1");
		executor.addFilePart(file);
		executor.addByteFilePart("bytes.txt", "from bytes".getBytes(StandardCharsets.UTF_8));
		// The stream part's file name is not ASCII, and the peer must see it unchanged in
		// filename="流.txt".
		executor.addStreamFilePart("流.txt", new ByteArrayInputStream("from stream".getBytes(StandardCharsets.UTF_8)));
		String reply = executor.doRequestMultipartRetrunString(url + "/upload");
		file.delete();
		for (String expected : new String[] { "name=\"bizId\"", "b1", "filename=\"" + file.getName() + "\"", "from file",
				"filename=\"bytes.txt\"", "from bytes", "filename=\"流.txt\"", "from stream" }) {
			assertTrue(reply, reply.contains(expected));
		}
	}

	/**
	 * ModelUtil.construct is expected to make one Item per element of the JSON array through this
	 * constructor.
	 */
	public static class Item {
		final String name;

		public Item(JSONObject json) {
			name = json.getString("name");
		}
	}

	@Test
	public void modelsAreBuiltFromAJsonArrayResponse() throws Exception {
		List<Item> items = ModelUtil.construct(Item.class, new Response(executor.doGetRetrunString(url + "/items")));
		assertEquals(2, items.size());
		assertEquals("b", items.get(1).name);
	}

	@Test
	public void aFailedStatusThrowsWithTheStatusAndTheBody() {
		try {
			// A 404 must raise ProgramException whose cause names the status and carries the
			// peer's body, "GET /missing".
			executor.doGetRetrunString(url + "/missing");
			fail("no exception for 404");
		} catch (ProgramException e) {
			assertTrue(e.getCause().getMessage(), e.getCause().getMessage().contains("404"));
			assertTrue(e.getCause().getMessage(), e.getCause().getMessage().contains("GET /missing"));
		}
	}
}
