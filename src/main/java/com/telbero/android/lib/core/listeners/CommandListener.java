/*
 * Declares the callbacks through which a command hands back its outcome. Each method takes the
 * issuing Command, plus a request id or, for the wallet call, a selection string, plus the values
 * the command produced: strings, ints, a boolean flag, a location fix, or billing and shipping
 * addresses from Google Play services wallet.
 */
package com.telbero.android.lib.core.listeners;

import com.google.android.gms.wallet.Address;

/**
 * Callback interface that receives the results of commands.
 */
public interface CommandListener {

	void requestData(Command cmd, String requestId, String cmdName);
	void requestSend(Command cmd, String requestId, String cmdName);
	void setStringParam(Command cmd, String requestId, String cmdName, String param);
	void setStringWithIntParam(Command cmd, String requestId, String cmdName, String param, int param2);
    void setStringWithTwoInts(Command cmd, String requestId, String cmdName, String param, int param2, int param3);
	void setBooleanParam(Command cmd, String requestId, boolean value);
    void setLocationParam(Command cmd, String requestId, boolean active, double latitude, double longitude, float speed);
    void onWalletAddressesSelected(Command cmd, String bfSelected, String cmdName, Address billingAddr, Address shippingAddr, String[] email, String cmd1);
}
