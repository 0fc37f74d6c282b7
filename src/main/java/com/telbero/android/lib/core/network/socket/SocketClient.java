/*
 * Keeps one process-wide socket to the API server and exchanges chunked requests and server
 * command maps over it. connect opens a plain or TLS socket, sends the header block and starts a
 * reader thread. sendRequest pushes requests onto a stack, notifies it and starts a writer thread.
 * Decoded maps go through executeCommands to the UI thread. A timer task sends a gzip keep-alive
 * 19 seconds after the last one.
 */
package com.telbero.android.lib.core.network.socket;

import android.os.CountDownTimer;
import android.util.Log;

import com.telbero.android.lib.controller.DialogPolicy;
import com.telbero.android.lib.core.ConnectionAlert;
import com.telbero.android.lib.core.RequestManager;
import com.telbero.android.lib.core.cookie.SiCookieStore2;
import com.telbero.android.lib.view.SGActivityAbstract;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpCookie;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class SocketClient {

	String logTag = this.getClass().getSimpleName();

	private static volatile SocketClient instance;
	/**
	 * Static, and replaced by every getInstance call with a non-null activity, so UI posting,
	 * cookies and dialogs use the latest one.
	 */
	public static SGActivityAbstract activity;
	/**
	 * False as default value
	 */
	protected boolean closing = false;
	protected boolean isReading = false, isConnected = false, readyToSend = true;
	protected ReaderThread reader;
	protected boolean connectAllowed = true;
	protected boolean canSend = true;
	protected boolean shouldReconnect;
	protected boolean useCompression = false;
	protected Socket socket;
	protected String url;
	protected int clientSerial = 0;
	/**
	 * Last serial the server sent in a command map; it goes back in every header block.
	 */
	protected int serverSerial = 0;
	protected String host;
	protected String path;
	protected String clientId = null;
	/**
	 * Stays null until a URL with an explicit port is seen, then keeps that port for later URLs
	 * without one; while null, connect uses 443 or 80.
	 */
	protected Integer port = null;
	protected Timer timer;
	protected TimerTask keepAliveTask;
	protected CountDownTimer reconnectCountdown = null;
	protected WriterThread writer;
	protected String lineBreak = "\r\n";
	protected Stack<SocketRequest> requestStack = new Stack<SocketRequest>();
	protected HashMap<String, String> headers = new HashMap<String, String>();
	/**
	 * Holds every sent request so refactorRequests can push again those with a serial above
	 * clientSerial; trimmed when it grows past 70.
	 */
	protected List<SocketRequest> pendingRequests = new ArrayList<SocketRequest>();
	protected List<String> cookieHeaders = new ArrayList<String>();

	private SocketClient() {
	}

	public static SocketClient getInstance(SGActivityAbstract _activity) {
		if (_activity != null) {
			activity = _activity;
		}

		if (instance == null) {
			synchronized (SocketClient.class) {
				if (instance == null) {
					instance = new SocketClient();
				}
			}
		}
		return instance;
	}

	/**
	 * Sets the server serial number if it has been sent by the server, otherwise keeps the old one.
	 * The serial number is coming as a double value.
	 */
	private void handleServerSerial(Map<String, Object> map) {
		// Gson and MsgpackMapTemplate both decode numbers as Double, so 42.0 becomes 42; a value
		// of any other type is caught and logged, keeping the old serial.
		try {
			Object serial = map.get("serial");
			if (serial != null) {
				serverSerial = ((Double) serial).intValue();
				Log.i(logTag, "Server serial : " + serverSerial);
			} else {
				Log.w(logTag, "Serial value is null.");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.w(logTag, "Problem at casting server serial to int." + map.get("serial"));
		}
	}

	/**
	 * Sends static headers to server.
	 */
	private void sendHeaders() {
		if (this.shouldReconnect) {
			try {
				URI uri = new URI(this.url);
				SiCookieStore2 cookieStore = new SiCookieStore2(activity);
				List<HttpCookie> cookies = cookieStore.get(uri);
				String headersString = HttpRequestBuilder.buildHeaders(this.host, this.path, this.clientId, this.clientSerial, this.serverSerial, cookies, this.useCompression);
				Log.i(logTag, "Making request with following header HeaderString");
				Log.v(logTag, headersString);
				this.socket.getOutputStream().write(headersString.getBytes());
			} catch (Exception e) {
				Log.e(logTag, "Exception in send headers");
			}
		}
	}

	private void startWriter() {
		if (this.writer == null) {
			this.writer = new WriterThread(this);
			Thread writerThread = new Thread(this.writer);
			writerThread.setName("Writer " + System.currentTimeMillis());
			writerThread.start();
		}
	}

	private void showReconnectDialog() {
		if (this.reconnectCountdown == null) {
			activity.runOnUiThread(new ReconnectDialogStarter(this));
		}
	}

	private void cancelCountdown() {
		if (this.reconnectCountdown != null) {
			this.reconnectCountdown.cancel();
		}
		this.reconnectCountdown = null;
	}

	private void scheduleKeepAlive() {
		this.keepAliveTask = new KeepAliveTask(this);
		timer.schedule(this.keepAliveTask, (19 * 1000));
	}

	final void sendKeepAlive() {
		try {
			// The keep-alive body is an empty JSON object, always gzip-compressed whatever
			// useCompression is, and framed as one headerless chunk the same way buildChunk does.
			byte[] data = HttpRequestBuilder.gzipBytes("{}");
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			outputStream.write((Integer.toHexString(data.length)).getBytes());
			outputStream.write(HttpConstants.CRLF.getBytes());
			outputStream.write(data);
			outputStream.write(HttpConstants.CRLF.getBytes());
			this.socket.getOutputStream().write(outputStream.toByteArray());
			this.socket.getOutputStream().flush();
			Log.i(logTag, "Sending keepAlive package.");
			outputStream.close();
			restartKeepAlive();
		} catch (IOException e) {
			Log.w(logTag, "IOException sendKeepAlivePackage");
			// A write failure here closes the socket and triggers a reconnect on the timer thread.
			closeSocket();
			connect("sendKeepAlive");
		}
	}

	final void closeSocket() {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

    /**
     * While dialogs are allowed, connecting stays blocked as long as the alert is shown; otherwise
     * connecting is enabled again and the countdown cleared so a later failure can start a new
     * one.
     */
    final void onKeepAliveTimeout() {
        SocketClient.this.connectAllowed = false;

        if (DialogPolicy.canShowDialog()) {
            ConnectionAlert.getInstance(activity).show(logTag);
        } else {
            SocketClient.this.connectAllowed = true;
            cancelCountdown();
        }
	}

	protected void startKeepAliveTimer() {
		if (timer == null) {
			timer = new Timer();
			scheduleKeepAlive();
		} else {
			restartKeepAlive();
		}
	}

	public void sendRequest(SocketRequest request) {
		Log.i(logTag, "Send data to server : " + request.json.toString());

		pendingRequests.add(request);

		// cleanup the pending request list.
		if (pendingRequests.size() > 70) {
			synchronized (this) {
				if (pendingRequests.size() > 70) {

					pendingRequests = new ArrayList<SocketRequest>(pendingRequests.subList(20, pendingRequests.size()));
				}
			}
		}

		this.requestStack.push(request);
		synchronized (this.requestStack) {
			this.requestStack.notify();
		}

		startWriter();
	}

	/**
	 * Loops until it returns: each pass rereads the API URL and, if the socket is missing or
	 * closed, opens TLS for https URLs or plain TCP otherwise. On any exception, including
	 * connectAllowed being false, it posts the reconnect countdown and waits on this object's
	 * monitor, which releases the lock for other synchronized calls.
	 */
	public synchronized void connect(String action_name) {
		while (true) {
		try {
			if (connectAllowed) {
				this.url = SGActivityAbstract.getApiUrl();
				URL u = new URL(url);
				host = u.getHost();
				path = u.getPath();
				if (u.getPort() != -1) {
					port = u.getPort();
				}

				InetAddress addr = InetAddress.getByName(host);

				Log.i(logTag, "Establishing connection...");

				if (socket == null || socket.isClosed()) {
					if (this.url.contains("https://")) {
						SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
						this.socket = factory.createSocket(addr, (port == null ? 443 : port));
						((SSLSocket) socket).startHandshake();
					} else {
						this.socket = new Socket(addr, (port == null ? 80 : port));

					}
					socket.setKeepAlive(true);

					Log.i(logTag, "Establishing connection to " + host + " on port " + port);
					if (socket.isConnected()) {
						cancelCountdown();
						Log.e(logTag, "Creating reader for " + Thread.currentThread().getName());
						this.reader = new ReaderThread(this);
						this.sendHeaders();
						Thread readerThread = new Thread(reader);
						readerThread.setName("Reader for : " + Thread.currentThread().getName());
						readerThread.start();
					}
					this.isConnected = true;
				}
			} else {
				throw new IOException("not allowed to connect");
			}
			return;
		} catch (Exception e) {
			e.printStackTrace();
			// After a failure it waits, with the lock released, then tries again until it connects.
			showReconnectDialog();
			try {
				wait(HttpConstants.TIMEOUT_MS);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}
		}
	}

	/**
	 * Executes the commands retrieved from the server on the UI thread.
	 */
	protected void executeCommands(Map<String, Object> rawCommands) {
		if (rawCommands != null) {
			handleServerSerial(rawCommands);
			activity.runOnUiThread(new CommandRunnable(this, rawCommands));
		} else {
			Log.w(logTag, "CommandMap is null. Cannot execute.");
		}
	}

	public void setConnectAllowed(boolean allowed) {
		this.cancelCountdown();
		this.connectAllowed = allowed;
	}

	protected void restartKeepAlive() {
		// Precondition: a task must already be scheduled, since a null keepAliveTask throws
		// NullPointerException here.
		this.keepAliveTask.cancel();
		this.keepAliveTask = null;
		scheduleKeepAlive();
	}

	protected void setOfflineMode(boolean off) {
		RequestManager.getInstance(activity).setSynchronizedApiCalls(off);
	}

	protected void checkConnectionAllowed() {
		if (!ConnectionAlert.getInstance(activity).isShowing()) {
			this.connectAllowed = true;
		}
	}

	/**
	 * Walks the list from newest to oldest and pushes each request whose serial is above
	 * clientSerial, so the earliest-listed ends on top. E.g. with clientSerial 5 and serials 4, 6,
	 * 7, requests 7 then 6 are pushed and clientSerial becomes 7. A serial of -1 is never above
	 * clientSerial, so those requests are skipped.
	 */
	protected void refactorRequests() {
		final int len = pendingRequests.size();
		int highestSerial = this.clientSerial;

		Log.e(logTag, "Refactor request list : " + len);

		for (int i = (len - 1); i > -1; i--) {
			SocketRequest r = pendingRequests.get(i);

			if (this.clientSerial < r.getSerial()) {
				this.startWriter();
				this.requestStack.push(r);
				highestSerial = Math.max(highestSerial, r.getSerial());
				synchronized (this.requestStack) {
					this.requestStack.notify();
				}
			}
		}

		// Recalculating the last client sent number: the highest one requeued (a request still
		// waiting on the stack, without a serial, takes the next one)
		this.clientSerial = highestSerial;
	}
}
