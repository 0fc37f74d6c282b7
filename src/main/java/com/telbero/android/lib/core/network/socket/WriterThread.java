/*
 * Sends queued requests over the shared socket on its own thread. run connects first, then loops
 * while canSend is set or readyToSend is not. Each pass waits on requestStack until an item is
 * queued and pops it. Under the connection's lock it advances clientSerial for items with serial
 * -1, loads the stored cookies for the url and builds a chunk via HttpRequestBuilder before
 * writing it. A failed write puts the item back, closes the socket, waits 10 ms and reconnects;
 * leaving the loop clears connection.writer.
 */
package com.telbero.android.lib.core.network.socket;

import android.util.Log;

import com.telbero.android.lib.core.cookie.SiCookieStore2;

import java.io.IOException;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

/**
 * handles outgoing requests in an extra Thread.
 * 
 */
public class WriterThread implements Runnable {

	private SocketClient connection;

	// utilities
	private String tag = this.getClass().getSimpleName();
	private SocketRequest item = null;
	private byte[] payload;

	private String request;

	public WriterThread(SocketClient connection) {
		this.connection = connection;
	}

	private void writeRequest() throws IOException {
		connection.socket.getOutputStream().write(payload);

		if (connection.readyToSend) {
			// A zero-size chunk and blank line follow the payload, ending the chunked body when
			// readyToSend is set.
			connection.socket.getOutputStream().write(("0" + HttpConstants.CRLF + HttpConstants.CRLF).getBytes());
		}

		connection.socket.getOutputStream().flush();
		// Each write clears isConnected and restarts the keep-alive timer.
		connection.isConnected = false;
		connection.startKeepAliveTimer();
	}

	@Override
	public void run() {
		connection.connect("WriterThread");
		
		while (connection.canSend || !connection.readyToSend) {
			request = null;
			
			try {
				// wait for each request to signal the thread that there is a
				// request present
				synchronized (connection.requestStack) {
					// The loop guards against spurious wakeups; a producer must notify on
					// requestStack after adding.
					while (connection.requestStack.isEmpty()) {
						connection.requestStack.wait();
					}
				
					// A null socket passes here and fails only after the payload is built.
					if (connection.socket != null && connection.socket.isClosed()) {
						throw new IOException("Socket Dead");
					}

					item = connection.requestStack.pop();
				}
				synchronized (connection) {
				// Only items with serial -1 advance the counter; each item then gets the current
				// counter value.
				if (item.getSerial() == -1) {
					connection.clientSerial++;
				}
				
				
				SiCookieStore2 store = new SiCookieStore2(SocketClient.activity);
				List<HttpCookie> cookies = store.get(new URI(connection.url));
				
				request = item.setSerialAndGetJson(connection.clientSerial);

				payload = HttpRequestBuilder.buildChunk(connection.host, connection.path, connection.clientId, request, connection.clientSerial,
						connection.serverSerial, connection.useCompression, (connection.isConnected || connection.canSend) && !(connection.shouldReconnect), cookies);

				if (connection.socket == null) {
					/*
					 * Close the socket, reconnect and try again
					 */
					throw new IOException("Socket null");
				}

				writeRequest();
				}
				
				// After a successful write the loop goes on only while readyToSend is false.
				connection.canSend = false;

			} catch (InterruptedException e) {
				// An interrupt only logs, and the loop returns to waiting.
				Log.e(tag, "Interrupted Exception");
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				// restore request
				if (request != null) {
					// request is set only once the item was popped and its JSON built; it is
					// reinserted at index 0.
					connection.requestStack.add(0, item);
				}
				connection.closeSocket();
				connection.checkConnectionAllowed();
				connection.canSend = true;
				try {
					Thread.sleep(10);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				connection.connect("WriterThread");
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		}
		connection.writer = null;
	}
}
