package com.telbero.android.lib.core.network.socket;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * Gzip stream whose source can be swapped, so one decoder can keep reading across separate inputs.
 */
public class ResettableGzipInputStream extends GZIPInputStream {

	public ResettableGzipInputStream(InputStream in) throws IOException {
		super(in);
	}

	public void setInputStream(InputStream in) {
		// Replaces the protected source stream that the decompressor reads from.
		this.in = in;
	}

	/**
	 * Exposes the protected <code>eos</code> flag of the stream.
	 *
	 * @return true, if the end of the compressed stream was reached, otherwise false
	 */
	public boolean isEndOfStream() {
		return eos;
	}
}
