package com.telbero.android.lib.core.network.socket;

import org.json.JSONException;
import org.json.JSONObject;

import com.telbero.android.lib.core.listeners.TimedRequest;
import com.telbero.android.lib.controller.interfaces.Marker;

public class SocketRequest implements Marker, TimedRequest {

	public JSONObject json;
	private long startTime;
	/**
	 * Serial number of the request. As long as it is not set, it is not included in the json request object.
	 */
	private int serial = -1;

	private String id;

	public SocketRequest(String id, JSONObject json) {
		this.id = id;
		this.json = json;
	}

	/**
	 * Sets the serial once, if it has not been set yet, and returns the json string.
	 */
	public String setSerialAndGetJson(int currentLastClientSend) {
		// The serial is fixed on first send, so a resent request keeps its original number.
		if (serial == -1) {
			this.serial = currentLastClientSend;
			try {
				this.json.put("serial", currentLastClientSend);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return this.json.toString();
	}

	public int getSerial() {
		return serial;
	}

	@Override
	public void cancel() {// do nothing
	}

	@Override
	public void startTimer() {
		startTime = System.currentTimeMillis();
	}

	@Override
	public long getElapsedTime() {
		// Meaningful only after startTimer; before that it counts from the epoch.
		return System.currentTimeMillis() - startTime;
	}
}
