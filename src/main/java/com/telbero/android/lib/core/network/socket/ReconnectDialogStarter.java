/*
 * Runs on the UI thread to create and start a 20-second countdown ticking once a second, stored on
 * the socket client.
 */
package com.telbero.android.lib.core.network.socket;

class ReconnectDialogStarter implements Runnable {

	final SocketClient owner;

	ReconnectDialogStarter(SocketClient owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
        this.owner.reconnectCountdown = new ReconnectCountdownTimer(this, 20 * 1000, 1000);
		this.owner.reconnectCountdown.start();
	}
}
