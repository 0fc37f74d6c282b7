/*
 * Wraps a command map received over the socket so it can be posted to the UI thread, where the
 * shared command handler of SocketClient's static activity runs it.
 */
package com.telbero.android.lib.core.network.socket;

import com.telbero.android.lib.controller.cmdhandler.SGCommandHandler;

import java.util.Map;

class CommandRunnable implements Runnable {

	final SocketClient owner;

	final Map commands;

	@SuppressWarnings("rawtypes")
    CommandRunnable(SocketClient owner, Map commands) {
		this.owner = owner;
		this.commands = commands;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void run() {
		//Executes commands through the Telbero commandhandler
		SGCommandHandler.getInstance(SocketClient.activity).performCommandsFromCommandCollection(this.commands, null);
	}
}
