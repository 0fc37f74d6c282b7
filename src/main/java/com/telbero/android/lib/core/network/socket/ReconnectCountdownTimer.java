/*
 * Countdown that only logs the remaining whole seconds on each tick, e.g. 19500 ms logs 19, and on
 * finishing hands over to the socket client's keep-alive timeout handling, which may show the
 * connection alert.
 */
package com.telbero.android.lib.core.network.socket;

import android.os.CountDownTimer;
import android.util.Log;

class ReconnectCountdownTimer extends CountDownTimer {

	final ReconnectDialogStarter owner;

	ReconnectCountdownTimer(ReconnectDialogStarter owner, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.owner = owner;
	}

	@Override
	public void onFinish() {
		this.owner.owner.onKeepAliveTimeout();
	}

	@Override
	public void onTick(long millisUntilFinished) {
		Log.v(this.owner.owner.logTag, "Time until showing dialog " + millisUntilFinished / 1000 + " seconds");
	}
}
