/*
 * Runs an FtpClientPool against the FTP server named by the ftp.* settings. One test borrows a
 * client, stores and lists a file, and returns it. It then borrows the same client again and reads
 * the file through a CustomAutoCloseInputStream whose FtpInputStreamWatcher hands the client back
 * when the stream ends, and finally deletes the file. The other test shows that a wrong password
 * lends no client.
 */
package com.sydanex.framework.ftp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sydanex.framework.WebAppServer;
import com.sydanex.framework.core.PropertiesManager;
import com.sydanex.framework.httpclient.client.stream.CustomAutoCloseInputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.apache.commons.net.ftp.FTPClient;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A pool of FTP clients on the FTP server that the settings name.
 */
public class FtpClientPoolTest {

	@BeforeClass
	public static void startWebApp() throws Exception {
		WebAppServer.start();
	}

	/**
	 * The password is a parameter so the login can be tried with a wrong one.
	 */
	private static FtpPoolConfig config(String password) {
		FtpPoolConfig config = new FtpPoolConfig();
		config.setHost(PropertiesManager.getProp("ftp.host"));
		config.setPort(Integer.parseInt(PropertiesManager.getProp("ftp.port")));
		config.setUsername(PropertiesManager.getProp("ftp.username"));
		config.setPassword(password);
		return config;
	}

	@Test
	public void pooledClientsStoreListAndRetrieveAndGoBackWhenTheStreamEnds() throws Exception {
		FtpClientPool pool = new FtpClientPool(config(PropertiesManager.getProp("ftp.password")));
		FTPClient client = pool.borrowObject();
		byte[] data = "ftp file".getBytes(StandardCharsets.UTF_8);
		assertTrue(client.storeFile("pool.txt", new ByteArrayInputStream(data)));
		assertTrue(client.listNames().length > 0);
		pool.returnObject(client);

		FTPClient reader = pool.borrowObject();
		// The pool hands back the idle client just returned instead of opening another.
		assertSame(client, reader);
		InputStream in = new CustomAutoCloseInputStream(reader.retrieveFileStream("pool.txt"),
				new FtpInputStreamWatcher(reader, pool));
		// The client counts as active while its stream is open. After reading to the end it is 0,
		// although the stream is never closed, so reaching the end of the data returns the client.
		assertEquals(1, pool.getPool().getNumActive());
		assertArrayEquals(data, IOUtils.toByteArray(in));
		assertEquals(0, pool.getPool().getNumActive());
		FTPClient again = pool.borrowObject();
		// Removes the uploaded file so the server is left as it was.
		assertTrue(again.deleteFile("pool.txt"));
		pool.returnObject(again);
	}

	@Test
	public void aRefusedLoginLendsNoClient() throws Exception {
		try {
			// The failed login surfaces from borrowObject as an IOException whose message carries
			// the FTP reply code 530.
			new FtpClientPool(config("wrong")).borrowObject();
			fail("borrowed with a wrong password");
		} catch (IOException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("530"));
		}
	}
}
