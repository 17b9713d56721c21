/*
 * Sends image bytes through OcrUtils, whose raw result is the probe service's Text. It also asks
 * for the Upper model, which the registered UpperAnalyzer builds by upper-casing that text. Bytes,
 * Base64 and file-path input are each checked against the same expected text.
 */
package com.sydanex.framework.ocr;

import static org.junit.Assert.assertEquals;

import com.sydanex.framework.WebAppServer;
import com.sydanex.framework.ocr.core.AbstractOcrResultAnalyzer;
import com.sydanex.framework.ocr.core.OcrResult;
import com.sydanex.framework.ocr.core.OcrResultAnalyzerManager;
import com.sydanex.framework.webapp.ProbeOcrService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * OCR through the application's OcrService bean and the analyzer of the asked model.
 */
public class OcrUtilsTest {

	/** an application's model and its analyzer */
	public static class Upper extends OcrResult {
		String text;
	}

	public static class UpperAnalyzer extends AbstractOcrResultAnalyzer<Upper> {
		@Override
		public Upper analyze2ModelResult(OcrResult originalResult) {
			Upper upper = new Upper();
			// Casts the raw result to the probe service's Text, so any other OcrResult type throws
			// ClassCastException here.
			upper.text = ((ProbeOcrService.Text) originalResult).text.toUpperCase();
			return upper;
		}
	}

	@BeforeClass
	public static void startWebApp() throws Exception {
		WebAppServer.start();
		// Registered after start, so a call that asks for Upper finds this analyzer.
		OcrResultAnalyzerManager.register(new UpperAnalyzer());
	}

	@Test
	public void imagesGoToTheServiceAndItsResultToTheAnalyzerOfTheModel() throws Exception {
		// The raw result gives these bytes back as "name: Tom", and the analyzer turns that into
		// "NAME: TOM".
		byte[] image = "name: Tom".getBytes(StandardCharsets.UTF_8);
		OcrResult raw = OcrUtils.ocrImage(image);
		assertEquals("name: Tom", ((ProbeOcrService.Text) raw).text);
		assertEquals("NAME: TOM", OcrUtils.ocrImageBase64(Base64.getEncoder().encodeToString(image), Upper.class).text);
		// deleteOnExit removes the temporary file when the JVM exits.
		File file = File.createTempFile("ocr", ".img");
		file.deleteOnExit();
		Files.write(file.toPath(), image);
		assertEquals("NAME: TOM", OcrUtils.ocrImagePath(file.getPath(), Upper.class).text);
	}
}
