/*
 * Reads the server's pushed messages off the socket on its own thread and hands each decoded map
 * to the shared SocketClient. run wraps the socket input in a ChunkedGzipInputStream, whose
 * constructor reads the header and calls onHeaders. processHeaders then sets format, compression,
 * client id, serials and cookies on the connection, so format is known only once that constructor
 * returns. A read loop decodes JSON or MessagePack maps until the stream ends or an IOException
 * clears the socket and writer and, if shouldReconnect is set, reconnects.
 */
package com.telbero.android.lib.core.network.socket;

import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ReaderThread implements HeaderListener, Runnable {
	
	private SocketClient connection;
	
	// utilities
	private String tag = this.getClass().getSimpleName();
	private ChunkedGzipInputStream reader;
	private ContentFormat format = null;
	
	public ReaderThread(SocketClient connection) {
		this.connection = connection;
		// A connection that is not yet readyToSend is marked to reconnect when this reader fails.
		connection.shouldReconnect = !connection.readyToSend;
	}
	
	private void processHeaders() {
		// Falls back to JSON when content-type is missing or unrecognised.
		format = StreamReaderUtil.getFormat(connection.headers);
		String clientId = StreamReaderUtil.getConnectionId(connection.headers);
		
		connection.useCompression = StreamReaderUtil.isGzipped(connection.headers);
		
		if (clientId != null) {
			connection.clientId = clientId;
			Log.v(tag, "connection id: " + connection.clientId);
		}
		
		int clientSerial = StreamReaderUtil.getClientSerial(connection.headers);
		// -1 means the header is absent. The serial is set under the connection's lock, which
		// WriterThread also holds while it advances clientSerial and builds a request.
		if (clientSerial != -1) {
			synchronized (connection) {
			connection.clientSerial = clientSerial;
			
			Log.v(tag, "client serial: " + connection.clientSerial);
			connection.refactorRequests();
			}
		}
		
		int serverSerial = StreamReaderUtil.getServerSerial(connection.headers);
		// 0 means the header is absent; the log shows the value before it is overwritten.
		if (serverSerial != 0) {
			Log.v(tag, "server serial: " + connection.serverSerial);
			connection.serverSerial = serverSerial;
		}
		
		applyCookies();
		
		// Both branches leave offline mode; a stream-capable server clears readyToSend, any other
		// clears closing.
		if (StreamReaderUtil.supportsStream(connection.headers)) {
			Log.i(tag, "Server supports stream connection");
			connection.readyToSend = false;
			connection.setOfflineMode(false);
		} else {
			connection.closing = false;
			connection.setOfflineMode(false);
		}
	}
	
	
	private void applyCookies() {
		connection.cookieHeaders = CookieHelper.getCookieHeaders(connection.headers);
		CookieHelper.storeCookies(SocketClient.activity, connection.cookieHeaders, connection.host, connection.url);
		// cookieHeaders is cleared after storing, so it holds the header list only during this call.
		connection.cookieHeaders.clear();
	}
	
	private void closeSocket() throws IOException {
		connection.socket.close();
		// Throwing after the close sends control to run's IOException handler, which clears the
		// socket and may reconnect.
		throw new IOException("Socket Dead");
	}

	@Override
	public void onHeaders(HashMap<String, String> headers) {
		connection.headers = headers;
		processHeaders();
	}

	
	@Override
	public void run() {
		Map<String, Object> map = null;
		// Every path out of the body breaks or returns, so it runs once; the label lets the inner
		// switch leave both loops.
		EXIT: while (true) {
			JsonStreamReader jsonReader = null;
			MsgpackReader msgPackReader = null;
			
			try {
				if (connection.socket == null) {
					break EXIT;
				}
				
				Log.i(tag, "New Reader thread created");
									
				reader = new ChunkedGzipInputStream(connection.socket.getInputStream(), this);
				
				// format was set by onHeaders during the constructor call above.
				switch (format) {
				case JSON:
					jsonReader = new JsonStreamReader(reader);
					break;
				case MSGPACK:
					msgPackReader = new MsgpackReader(reader);
					break;
				default:
					// Not reached: a header that fails to arrive throws above, and getFormat gives
					// JSON or MSGPACK.
					return;
				}

				// transform result to hashmap
				while (true) {
					// only a map whose execution failed is kept
					map = null;
					switch (format) {
					case JSON:
						// read json object
						map = jsonReader.readJsonMap();
						if (map != null) {
							connection.executeCommands(map);
						} else {
							Log.i(tag, "Finished reading from buffered reader");
							// closeSocket always throws, so the catch block runs and the break
							// after it is not reached.
							closeSocket();
							break EXIT;
						}
						break;
					case MSGPACK:
						// read msgpack object
						map = msgPackReader.unpackMap();
						if (map != null) {
							connection.executeCommands(map);
						} else {
							// A MessagePack end of stream returns at once, skipping the final
							// retry and the log.
							return;
						}
						break;
					default:
						break;
					}
				}
				
			} catch (IOException e) {
				Log.e(tag, "Reader Thread IO Exception");
				e.printStackTrace();
				// Socket, reader and writer are dropped and canSend reset before any reconnect
				// attempt.
				connection.socket = null;
				reader = null;
				connection.canSend = true;// reset
				connection.writer = null; 
				if (connection.shouldReconnect) {
					Log.i(tag, "Establish connection again.");
					connection.connect("ReaderThread");
				}
				break EXIT;
			}
		}

		// retries a map whose execution failed when no reconnect follows
		if (map != null && !connection.shouldReconnect) {
			connection.executeCommands(map);
		}

		Log.w(tag, "Reader Thread is finished");
	}
}
