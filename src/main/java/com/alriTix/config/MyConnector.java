package com.alriTix.config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Fetches text from the course web service.
 */
public class MyConnector {

	/**
	 * Does an HTTP GET and returns the body as UTF-8 text. Throws when the fetch fails, an error
	 * status included.
	 */
	public static String getContent(String url) throws IOException {
		InputStream in = new URL(url).openConnection().getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		try {
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		// Decoding only after the last read keeps a UTF-8 character split across two reads whole.
		return out.toString("UTF-8");
	}
}
