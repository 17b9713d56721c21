/*
 * Makes short-lived self-signed EC certificates with the running JDK's keytool in a child process,
 * then checks the fields CertFactory reads from them. One path sends the PEM in the X-Client-Cert
 * header to the application's /probe/cert endpoint and compares its JSON reply. The other calls
 * CertFactory directly with a proxy request that only answers the container's certificate
 * attribute. pem creates a PKCS12 store and exports its certificate with -rfc, and run fails the
 * test when keytool exits with a nonzero code.
 */
package com.sydanex.framework.core.security.cert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sydanex.framework.WebAppServer;
import com.sydanex.framework.WebAppServer.Reply;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.IOUtils;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Client certificates made for the run with the JDK's keytool, read from the header or the request attribute.
 */
public class CertFactoryTest {

	@BeforeClass
	public static void startWebApp() throws Exception {
		WebAppServer.start();
	}

	/** a new self-signed certificate of the subject, in PEM */
	private static String pem(String subject) throws Exception {
		// createTempFile only reserves a unique name. The file is deleted so keytool creates the
		// store at that path itself, and deleteOnExit removes the store keytool leaves behind.
		File store = File.createTempFile("cert", ".p12");
		store.delete();
		store.deleteOnExit();
		String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
		// Valid for two days under alias "c"; the export call below must use the same store,
		// password and alias.
		run(keytool, "-genkeypair", "-keyalg", "EC", "-validity", "2", "-dname", subject, "-keystore", store.getPath(),
				"-storetype", "PKCS12", "-storepass", "changeit", "-alias", "c");
		return run(keytool, "-exportcert", "-rfc", "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass",
				"changeit", "-alias", "c");
	}

	private static String run(String... command) throws Exception {
		// keytool's errors go to the test's own error output. Stdout is read to the end before
		// waitFor so the child cannot block on a full pipe.
		Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		String out = IOUtils.toString(process.getInputStream(), StandardCharsets.UTF_8);
		assertEquals(0, process.waitFor());
		return out;
	}

	@Test
	public void theHeadersCertificateGivesItsFields() throws Exception {
		// The expected JSON takes userName and idCard from the two space-separated parts of CN and
		// jingHao from the part of EMAILADDRESS before the @. orgDm joins ST, L, O and OU in that
		// order: 44, 01, 02, 03 give "44010203". The serial number is compared as lowercase hex.
		String pem = pem("EMAILADDRESS=012345@police.example, CN=ZhangSan 110101199001011234, OU=03, O=02, L=01, ST=44, C=CN");
		X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(pem.getBytes(StandardCharsets.US_ASCII)));
		// A header value cannot carry line breaks, so the PEM's line breaks and runs of whitespace
		// become single spaces.
		Reply reply = WebAppServer.call("GET", "/probe/cert", null, "X-Client-Cert", pem.trim().replaceAll("\\s+", " "));
		assertEquals(200, reply.status);
		assertEquals("{\"sn\":\"" + cert.getSerialNumber().toString(16) + "\",\"userName\":\"ZhangSan\",\"idCard\":"
				+ "\"110101199001011234\",\"jingHao\":\"012345\",\"orgDm\":\"44010203\"}", reply.body);
	}

	@Test
	public void theContainersCertificateWithoutTheOptionalFieldsAndNoneAtAll() throws Exception {
		// With only CN, getUserJingHao gives null and getCertOrgDm an empty string.
		String pem = pem("CN=LiSi 110101199001011235");
		X509Certificate[] certs = { (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(pem.getBytes(StandardCharsets.US_ASCII))) };
		X509Certificate cert = CertFactory.getCertificate(request(certs));
		assertEquals("LiSi", CertFactory.getCertUserName(cert));
		assertEquals("110101199001011235", CertFactory.getCertUserIDCard(cert));
		assertNull(CertFactory.getUserJingHao(cert));
		assertEquals("", CertFactory.getCertOrgDm(cert));

		// With no certificate at all, the results are null, and getCertOrgDm(null) gives null
		// where a certificate without the org fields gives "".
		assertNull(CertFactory.getCertificate(request(null)));
		assertNull(CertFactory.getCertSN(null));
		assertTrue(CertFactory.getCertOrgDm(null) == null && CertFactory.getCertUserName(null) == null);
	}

	/** a request without the header, whose container put the certificates in its attribute */
	private static HttpServletRequest request(X509Certificate[] certs) {
		// Every method of the proxy returns null, getHeader included, except getAttribute for the
		// servlet certificate key, so CertFactory can only find the certificate through the
		// attribute.
		return (HttpServletRequest) Proxy.newProxyInstance(CertFactoryTest.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class },
				(proxy, method, args) -> "getAttribute".equals(method.getName())
						&& "javax.servlet.request.X509Certificate".equals(args[0]) ? certs : null);
	}
}
