/*
 * Obtains a client's X.509 certificate from an HTTP request and reads user details out of it. A
 * certificate sent in the X-Client-Cert header is rebuilt into PEM text and parsed; without that
 * header, the certificate the servlet container attached to the request is used. The other methods
 * break the subject DN text at commas and pick values: the CN value is split at its first space
 * into a name and an ID number, the e-mail part before @ is returned, and the unit code joins the
 * OU, O, L and ST values.
 */
package com.sydanex.framework.core.security.cert;

import com.sydanex.framework.core.utils.StringUtils;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.servlet.http.HttpServletRequest;

/**
 * 证书工厂
 */

public class CertFactory {
	
	/**
	 * 获取证书串
	 *
	 * @param httpReq
	 * @param reqCertID
	 */
	public static String getCertStrFromHttpHeader(HttpServletRequest httpReq,String reqCertID){
		// Returns the raw header value, or null when the request lacks that header; nothing is
		// parsed.
		return httpReq.getHeader(reqCertID);
	}
	
	/**
	 * 获取证书对象
	 *
	 * @param httpReq
	 */
	public static X509Certificate getCertificate(HttpServletRequest httpReq) throws Exception
	{
		X509Certificate gaX509Cert = null;
		String strTempCert = httpReq.getHeader("X-Client-Cert");
		if(strTempCert == null)//没有证书串获取方式，证书由WEB服务器直接获得
		{
			// Standard servlet attribute holding the client certificate chain; index 0 is the
			// client's own certificate.
			X509Certificate[] certs = (X509Certificate[])httpReq.getAttribute("javax.servlet.request.X509Certificate");
			// With neither a header nor a container certificate, the result is null rather than an
			// exception.
			if (certs == null) {
				System.out.println("错误！请提交证书！");
				return null;
			}

			gaX509Cert = certs[0];
		}
		else
		{	
			System.out.println("从HTTP Server中读取证书");
			gaX509Cert = getCertificate(strTempCert);
		}

		return gaX509Cert;

	}
	
	/**
	 * 获取证书对象
	 *
	 * @param strTempCert
	 */
	public static X509Certificate getCertificate(String strTempCert) throws Exception
	{
		String tempCert = "";
		String adminCert = "";
		
		tempCert = strTempCert;
		System.out.println("Alteon获取到客户端证书 " + tempCert);
		// Expects PEM text whose line breaks arrive as spaces; 28 is the length of this marker
		// with its trailing space, so the substring starts at the Base64 body.
		int markIndex = tempCert.indexOf("-----BEGIN CERTIFICATE----- ");
		adminCert = tempCert.substring(markIndex + 28);


		tempCert = adminCert;
		markIndex = tempCert.indexOf("-----END CERTIFICATE-----");
		adminCert = tempCert.substring(0, markIndex);
		System.out.println("-----END CERTIFICATE----- " + adminCert);


		tempCert = adminCert;

		adminCert = "";
		int i = 0;
		// Each chunk ending in a space becomes one line ending in a newline, so "AAA BBB " becomes
		// "AAA\nBBB\n"; text after the last space is not kept, so the body must end with a space.
		while (tempCert.length() > 0) {
			int spaceIndex = 0;

			spaceIndex = tempCert.indexOf(" ");

			if (spaceIndex < 0)
				break;
			adminCert = adminCert + tempCert.substring(0, spaceIndex);
			adminCert = adminCert + "\n";
			tempCert = tempCert.substring(spaceIndex + 1);
			i++;
		}
		// Wrapping the lines in the PEM markers lets CertificateFactory decode the text.
		tempCert = "-----BEGIN CERTIFICATE-----\n" + adminCert
				+ "-----END CERTIFICATE-----" + "\n";
		System.out.println("tempCert==" + tempCert);
		CertificateFactory cf = CertificateFactory.getInstance ("x509");
		ByteArrayInputStream bin = new ByteArrayInputStream(tempCert.getBytes ());
		return (X509Certificate) cf.generateCertificate(bin);

	}
	/**
	 * 获取证书序列号
	 *
	 * @param gaX509Cert
	 */
	public static String getCertSN(X509Certificate gaX509Cert){
		
		if(gaX509Cert == null) return null;
		// Lowercase hexadecimal without leading zeros; a serial of 255 gives "ff".
		return gaX509Cert.getSerialNumber().toString(16);
	}
	/**
	 * 获取证书主体姓名
	 *
	 * @param gaX509Cert
	 */
	public static String getCertUserName(X509Certificate gaX509Cert){
		if(gaX509Cert == null) return null;
		String strName=null;
		String tempDN = gaX509Cert.getSubjectDN().toString();
		String strDN[] = StringUtils.getStringArray(tempDN, ",");
		for(int i=0;i<strDN.length;i++){
			// The check ignores case and looks anywhere in the piece, so the first piece
			// containing CN= is used.
			if(strDN[i].toUpperCase().indexOf("CN=")<0){
				continue;
			}
			String strXm = strDN[i];
			String strXM[] = StringUtils.getStringArray(strXm, "=");
			// Keeps the text before the first space of the CN value, so "A B" yields "A".
			strName = strXM[1].substring(0,strXM[1].indexOf(" "));
			strName = strName.trim();
			
			break;
		}
		return strName;
	}
	/**
	 * 获取证书主体身份证号
	 *
	 * @param gaX509Cert
	 */
	public static String getCertUserIDCard(X509Certificate gaX509Cert){
		if(gaX509Cert == null) return null;
		String strIdCard = null;
		String tempDN = gaX509Cert.getSubjectDN().toString();
		String strDN[] = StringUtils.getStringArray(tempDN, ",");
		for(int i=0;i<strDN.length;i++){
			if(strDN[i].toUpperCase().indexOf("CN=")<0){
				continue;
			}
			String strXm = strDN[i];
			String strXM[] = StringUtils.getStringArray(strXm, "=");
			// Keeps everything after the first space, so "A B C" yields "B C"; a value with no
			// space is returned whole.
			strIdCard = strXM[1].substring(strXM[1].indexOf(" ")+1);
			strIdCard = strIdCard.trim();
			break;
		}

		return strIdCard;
	}
	/**
	 * 获取证书主体警号
	 *
	 * @param gaX509Cert
	 */
	public static String getUserJingHao(X509Certificate gaX509Cert){
		if(gaX509Cert == null) return null;
		String strjh = null;
		String tempDN = gaX509Cert.getSubjectDN().toString();
		String strDN[] = StringUtils.getStringArray(tempDN, ",");
		for(int i=0;i<strDN.length;i++){
			// Takes the first piece mentioning EmailAddress in any case and returns the trimmed
			// part before @; "x@y" yields "x".
			if(strDN[i].toUpperCase().indexOf("EmailAddress".toUpperCase())<0){
				continue;
			}
			String strEmail = strDN[i];
			String strTmp[] = StringUtils.getStringArray(strEmail, "=");
			strjh = strTmp[1].substring(0,strTmp[1].indexOf("@"));
			strjh = strjh.trim();
			break;
		}
		return strjh;
	}
	
	/**
	 * 获取证书主体所在单位code
	 *
	 * @param gaX509Cert
	 */
	public static String getCertOrgDm(X509Certificate gaX509Cert){
		if(gaX509Cert == null) return null;
		StringBuffer strOrgDm = new StringBuffer();
		String tempDN = gaX509Cert.getSubjectDN().toString();
		String strDN[] = StringUtils.getStringArray(tempDN, ",");
		// A piece counts only if, after trimming, it starts with one of these prefixes; unlike the
		// CN check, this match is case-sensitive.
		String[] orgFlag = new String[]{"OU=","O=","L=","ST="};    
		// Walks the pieces from last to first, so "CN=x, OU=a, O=b" gives "ba"; no piece matching
		// gives an empty string, not null.
		for(int i = strDN.length-1;i>=0;i--){
			boolean existFlag = false;
			for(int j = 0;j<orgFlag.length;j++){
				if(strDN[i].trim().startsWith(orgFlag[j])){
					existFlag = true;
					break;
				}
			}
			if(existFlag){
				String strTmp[] = StringUtils.getStringArray(strDN[i], "=");
				strOrgDm.append(strTmp[1]);
			}
		}
		return strOrgDm.toString();
	}
}
