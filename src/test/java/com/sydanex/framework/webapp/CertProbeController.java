/*
 * Reads the client certificate of the request through CertFactory and answers its SN, user name,
 * ID card, jingHao and orgDm fields as a JSON map.
 */
package com.sydanex.framework.webapp;

import com.sydanex.framework.core.security.cert.CertFactory;

import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * An application's controller that answers the fields of the client certificate of the request.
 */
@RestController
public class CertProbeController {

	@RequestMapping("/probe/cert")
	public Map<String, Object> cert(HttpServletRequest request) throws Exception {
		X509Certificate cert = CertFactory.getCertificate(request);
		// LinkedHashMap keeps insertion order, so the JSON fields come out in the order they are
		// put.
		Map<String, Object> result = new LinkedHashMap<>();
		result.put("sn", CertFactory.getCertSN(cert));
		result.put("userName", CertFactory.getCertUserName(cert));
		result.put("idCard", CertFactory.getCertUserIDCard(cert));
		result.put("jingHao", CertFactory.getUserJingHao(cert));
		result.put("orgDm", CertFactory.getCertOrgDm(cert));
		return result;
	}
}
