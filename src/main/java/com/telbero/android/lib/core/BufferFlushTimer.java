package com.telbero.android.lib.core;

import android.os.CountDownTimer;
import android.util.Log;

import com.telbero.android.lib.model.commands.server.SGCommandsJson;

class BufferFlushTimer extends CountDownTimer {
    final RequestManager owner;

    BufferFlushTimer(RequestManager owner, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.owner = owner;
    }

    @Override
    public void onFinish() {
        // only execute a new request, if the current activity is not finished
        if (!RequestManager.activity.isFinishing()) {
            Log.d(owner.logTag, "will start a new buffered json request, the current buffer size is: " +
                    owner.commandBuffer.getCommandListLength());

            // clear the global commandBuffer
            // and set the bufferRequestPending to true
            owner.bufferRequestPending = true;
            final SGCommandsJson commandBuffer = owner.commandBuffer;
            owner.commandBuffer = null;

            // send the current state of the commandBuffer
            owner.sendRequest(commandBuffer.getIdentifier(),
                    commandBuffer.getOnRequestFinishedListener(),
                    commandBuffer.getUrl(),
                    commandBuffer);
        } else {
            Log.w(owner.logTag,
                    "prepareNewBufferedSGCommandRequest(), can not prepare a new buffered SGCommandRequest/" +
                            "activity is not available any more.");
        }
    }

    @Override
    public void onTick(long ms) {
    }
}
