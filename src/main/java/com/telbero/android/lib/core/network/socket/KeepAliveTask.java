/*
 * Timer task that sends a keep-alive when the client holds a socket, and otherwise only
 * reschedules itself through restartKeepAlive so the check comes again.
 */
package com.telbero.android.lib.core.network.socket;

import java.util.TimerTask;

class KeepAliveTask extends TimerTask {

	final SocketClient owner;

	KeepAliveTask(SocketClient owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (this.owner.socket != null) {
			this.owner.sendKeepAlive();
		} else {
			this.owner.restartKeepAlive();
		}
	}
}
