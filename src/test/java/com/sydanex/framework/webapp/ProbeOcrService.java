package com.sydanex.framework.webapp;

import com.sydanex.framework.ocr.core.OcrResult;
import com.sydanex.framework.ocr.core.OcrService;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

import org.springframework.stereotype.Component;

/**
 * An application's OCR engine for the tests: the "image" is text in UTF-8, read as it is.
 */
@Component
public class ProbeOcrService implements OcrService {

	/** the raw result: the text read */
	public static class Text extends OcrResult {
		public final String text;

		public Text(String text) {
			this.text = text;
		}
	}

	@Override
	public OcrResult ocrImage(byte[] imgBytes) {
		// A byte that is not valid UTF-8 becomes a replacement character rather than an error.
		return new Text(new String(imgBytes, StandardCharsets.UTF_8));
	}

	@Override
	public OcrResult ocrImagePath(String imgPath) {
		try {
			return ocrImage(Files.readAllBytes(Paths.get(imgPath)));
		} catch (Exception e) {
			// I/O failures, such as a missing file, are rethrown unchecked with the cause kept.
			throw new IllegalStateException(e);
		}
	}

	@Override
	public OcrResult ocrImageBase64(String base64) {
		// The basic Base64 alphabet: line breaks or URL-safe characters throw
		// IllegalArgumentException.
		return ocrImage(Base64.getDecoder().decode(base64));
	}
}
