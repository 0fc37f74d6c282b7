/*
 * Holds the outcome of a full wallet request and renders it as a googleWalletFullWalletResponse
 * command entry.
 */
package com.telbero.android.lib.model.commands.server;

import org.json.JSONObject;

/**
 * googleWalletFullWalletResponse: result of a full wallet request.
 */
public class SGgoogleWalletFullWalletResponse {

    private final String googleTransactionId, orderId;
    private final int errorCode, errorMessage;

    public SGgoogleWalletFullWalletResponse(String googleTransactionId, String orderId, int errorCode,
            int errorMessage) {
        this.googleTransactionId = googleTransactionId;
        this.orderId = orderId;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public JSONObject toJsonObject() {
        // The int fields are autoboxed to Integer, so they appear as JSON numbers; errorCode 0 is
        // sent as 0.
        return SGCommandsJson.command("googleWalletFullWalletResponse", "googleTransactionId", googleTransactionId,
                "orderId", orderId, "errorCode", errorCode, "errorMessage", errorMessage);
    }
}
