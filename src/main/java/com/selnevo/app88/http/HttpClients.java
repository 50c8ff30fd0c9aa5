/*
 * Performs a blocking GET with HttpURLConnection after percent-encoding any characters not allowed
 * in a URL, and returns the body as bytes or as UTF-8 text. Every failure becomes null, whether it
 * is a bad URL, a timeout, an I/O error or a status other than 200, so callers check only for
 * null. Android forbids network calls on the main thread, so these methods have to run on a
 * background thread.
 */
package com.selnevo.app88.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpClients {

	/**
	 * Characters that quote keeps as they are: the unreserved and reserved URL characters plus %,
	 * so an already encoded %20 stays %20.
	 */
	private static final String LEGAL = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-._~:/?#[]@!$&'()*+,;=%";

	/**
	 * GET，失败或非200时返回null
	 */
	public static byte[] doGetBytes(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(quote(url)).openConnection();
			// 10 s to connect and 20 s allowed between reads of the body.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			// Any status other than 200, even another 2xx, gives null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			// Copies the body in 4 KB chunks until the end of the stream.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			return out.toByteArray();
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				// Runs on every path, including the early null return and exceptions.
				conn.disconnect();
			}
		}
	}

	public static String doGetStrings(String url) {
		try {
			byte[] bs = doGetBytes(url);
			// Always decodes as UTF-8, whatever charset the server declares.
			return bs == null ? null : new String(bs, "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 把URL里不合法的字符（空格、中文等）按UTF-8转成%XX，合法的原样保留
	 */
	static String quote(String url) throws Exception {
		StringBuilder sb = new StringBuilder();
		// Steps by code point, so a character outside the BMP, stored as two chars, is encoded as
		// one four-byte UTF-8 sequence.
		for (int i = 0; i < url.length(); i = url.offsetByCodePoints(i, 1)) {
			int cp = url.codePointAt(i);
			// A space is not in LEGAL, so "a b" becomes "a%20b"; 中 becomes its three UTF-8 bytes,
			// %E4%B8%AD.
			if (cp < 128 && LEGAL.indexOf(cp) >= 0) {
				sb.append((char) cp);
			} else {
				for (byte b : new String(Character.toChars(cp)).getBytes("UTF-8")) {
					// b & 0xff removes sign extension, so a byte above 127 prints as two hex
					// digits and not as FFFFFFxx.
					sb.append('%').append(String.format("%02X", b & 0xff));
				}
			}
		}
		return sb.toString();
	}
}
