package com.telbero.android.lib.core.network.socket;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;

/**
 * Strips the HTTP response header from a socket stream, then yields the body. It de-chunks the
 * body when the transfer is chunked and gunzips it when gzip encoded.
 */
public class ChunkedGzipInputStream extends InputStream {

	private String tag = this.getClass().getSimpleName();
	private InputStream source;
	private HeaderListener listener;
	
	private ByteArrayInputStream bis = null; // ByteStream of a chunk sequence
	private boolean unknownLength = false; // true for chunked transfer
											// encoding; otherwise the stream
											// is read till the socket ends
	private InputStream iS = null; // ByteStream used to read from a gzipOpened
									// Stream or ByteStream
	private ResettableGzipInputStream gzipStream = null; // GZipStream for
															// read Operation.
															// Kept while a gzip
															// stream spans
															// several chunks
	private int byteCount = -1; // count of Chunked bytes
	private boolean closed = false; // Marks the underlying stream as closed
	private boolean gzipEncoded = false;

	/**
	 * The inputStream used as source is a socket inputStream.
	 * 
	 * @param source
	 *            socketInputStream
	 */
	public ChunkedGzipInputStream(InputStream source, HeaderListener listener) throws IOException {
		this.listener = listener;
		this.source = source;
		// The header is read in the constructor, so the listener fires before the first body read
		// and before the caller's constructor returns.
		readHeader();
	}

	/**
	 * Parses the hex chunk size of the given line.
	 * 
	 * @param lineAsString
	 *            chunk size in hex form
	 */
	private void parseChunkSize(String lineAsString) throws IOException {
		StringBuffer s = new StringBuffer();
		char c;
		// A line that is not valid hex throws NumberFormatException, which is not caught here.
		byteCount = Integer.parseInt(lineAsString, 16);
		// A size of 0 is the terminating chunk, so the next size line is read straight away.
		if (byteCount == 0) {
			// force readLine
			readChunkLine();
		} else if (byteCount == 22 || byteCount == 2) {
			byte[] data = new byte[byteCount];
			new DataInputStream(source).readFully(data);
			if (isKeepAlive(data)) {
				// skip the rest of the line after it, then read the next size line
				do {
					c = (char) source.read();
					s.append(c);
				} while (c != '\n'); // repeat til new line statement has been read
				readChunkLine();
			} else {
				// other data of that size is read as any chunk
				source = new SequenceInputStream(new ByteArrayInputStream(data), source);
			}
		}
	}

	/**
	 * True for a keep-alive chunk: "{}", plain (2 bytes) or gzipped (22 bytes).
	 */
	private static boolean isKeepAlive(byte[] data) {
		try {
			InputStream in = new ByteArrayInputStream(data);
			if (data.length == 22) {
				in = new GZIPInputStream(in);
			}
			return in.read() == '{' && in.read() == '}' && in.read() == -1;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Reads the next line from the source and parses it as the size of the
	 * next chunk.
	 */
	private void readChunkLine() throws IOException {
		try {
			// c is to read
			char c;
			StringBuffer line = new StringBuffer();
			int read;
			do {
				read = source.read();
				// End of the source sets closed, so fillBuffer stops serving data.
				if (read == -1) {
					// end of the source: the stream is considered closed
					byteCount = -1;
					Log.w(tag, "Closing Stream");
					closed = true;
					return;
				}
				c = (char) read;
				line.append(c);
				// read until newline (=\n)
			} while (c != '\n');

			String lineAsString = line.toString().trim();
			// The CRLF that ends each chunk's data shows up here as an empty line and is skipped.
			if (lineAsString.length() == 0) {
				// empty line, read the next one
				Log.i(tag, "Rereading because no string length");
				readChunkLine();
				return;
			}

			parseChunkSize(lineAsString);
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	private void readHeader() throws IOException {
		try {
			StringBuilder sb = new StringBuilder();
			// Reads byte by byte until a blank line ends the header. No body byte is consumed; a
			// source that ends first fails.
			int read;
			while (StreamReaderUtil.findHeaderEnd(sb.toString()) == -1) {
				if ((read = source.read()) == -1) {
					throw new IOException("Stream ended inside the header");
				}
				sb.append((char) read);
			}
			Log.i(tag, "Found header");
			HashMap<String, String> headers = StreamReaderUtil.parseHeaders(sb.toString());
			
			listener.onHeaders(headers);
			this.gzipEncoded = StreamReaderUtil.isGzipped(headers);
			this.unknownLength = StreamReaderUtil.isChunked(headers);
			
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	

	/**
	 * Reads Chunk Into a ByteStream. Could process chunks with multiple gzip
	 * decompression.
	 * 
	 * @return success or failure of filling
	 */
	private boolean fillBuffer() throws IOException {
		if (byteCount == -1 && unknownLength) {
			Log.i(tag, "No ByteCount is found, reading");
			readChunkLine();
			Log.v(tag, "ByteCount " + byteCount);
		}

		if (closed) {
			Log.w(tag, "Marked Stream as closed");
			return false; // Don't read anymore
		}

		// Without chunking, the whole rest of the socket is buffered in one pass until the stream
		// ends.
		if ((!unknownLength || byteCount != -1) && bis == null) {
			Log.i(tag, "No Bis, Creating");
			// ByteBuffer for ByteStream
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();

			int read = 0;
			int count = 0;
			while ((read = source.read()) != -1) {
				outStream.write(read);
				count++;
				// a chunk ends after byteCount bytes
				if (unknownLength && count == byteCount) {
					break;
				}
			}
			// Link ByteStream to ByteBuffer
			bis = new ByteArrayInputStream(outStream.toByteArray());

			if (gzipEncoded && count > 0) {
				Log.i(tag, "Content is gzip encoded. Reading as GZIP");
				if (gzipStream == null) {
					// One gzip stream is reused across chunks because a gzip member can span
					// several chunks.
					gzipStream = new ResettableGzipInputStream(bis);
				} else {
					// Reinit ResettableStream if the gzip stream isn't finished
					gzipStream.setInputStream(bis);
				}

				outStream = new ByteArrayOutputStream();
				try {
					while ((read = gzipStream.read()) != -1) {
						outStream.write(read);
					}
				} catch (IOException e) {
					Log.w(tag, "IOException Gzip, Try to continue");
				}

				if (!gzipStream.isEndOfStream()) {
					// Handle unfinished gzipStream
					Log.i(tag, "GZIP not ended");
				} else {
					gzipStream = null;
				}
				bis = new ByteArrayInputStream(outStream.toByteArray());
			}
		}
		if (iS == null && bis != null) {
			iS = bis;
		}

		return true;
	}

	/**
	 * If current ByteStream is empty, the Buffer is set to null for the next
	 * Buffer filling.
	 */
	private void releaseBuffer() throws IOException {
		// The buffer is kept until both streams are drained; a pending gzip member goes on with
		// the next chunk. Resetting byteCount to -1 then triggers the next size-line read.
		if (null == bis || bis.available() != 0 || iS == null || iS.available() != 0) {
			return;
		}
		Log.v(tag, "ByteArrayInputStream is empty");
		Log.v(tag, "And IS? : " + (iS.available() > 0 ? "hat noch was" : "leer"));
		bis.close();
		bis = null;
		iS = null;
		byteCount = -1;
	}

	public void close() throws IOException {
		Log.e(tag, "Close is called!");
		source.close();
		if (iS != null) {
			iS.close();
		}
		if (gzipStream != null) {
			gzipStream.close();
		}
		if (bis != null) {
			bis.close();
		}
	}

	/**
	 * Reads a single byte
	 */
	public int read() throws IOException {

		int result = -1;
		if (fillBuffer()) {
			if (iS != null) {
				result = iS.read();
			}
			releaseBuffer();
		}
		return result;
	}

	/**
	 * Reads bytes into buffer
	 */
	public int read(byte[] dest, int offset, int len) throws IOException {
		int result = -1;
		// Unlike read(), this ignores a false result from fillBuffer. It still returns -1 because
		// iS stays null.
		fillBuffer();
		if (iS != null) {
			result = iS.read(dest, offset, len);
		}
		releaseBuffer();
		return result;
	}

}
