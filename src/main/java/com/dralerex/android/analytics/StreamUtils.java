/*
 * Copies all remaining bytes from one buffered stream to another in 1024-byte chunks, then
 * flushes; neither stream is closed, so the caller keeps ownership.
 */
package com.dralerex.android.analytics;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;

public final class StreamUtils {
	public static void copyStream(BufferedInputStream input,
	                              BufferedOutputStream output) throws IOException {
		byte[] buffer = new byte[1024];
		int bytesRead = 0;

		while ((bytesRead = input.read(buffer)) > 0) {
			output.write(buffer, 0, bytesRead);
		}
		output.flush();
	}

}
