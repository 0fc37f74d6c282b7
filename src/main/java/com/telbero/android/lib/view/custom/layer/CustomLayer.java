package com.telbero.android.lib.view.custom.layer;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbero.android.lib.controller.LayerManager;
import com.telbero.android.lib.controller.cmdhandler.SGCommandHandler;
import com.telbero.android.lib.model.LayerItem;
import com.telbero.android.lib.view.SGActivityAbstract;

import java.util.Collections;
import java.util.LinkedList;
import java.util.Map;

/**
 * The alert layer: title, message and buttons. A pressed button, or the timeout, closes the alert
 * and runs the command that belongs to it.
 */
public class CustomLayer extends FrameLayout {

    private final SGActivityAbstract activity;

    /**
     * @param buttons        items {"title": ..., "sgcmd": {command}}
     * @param cancelButton   item {"title": ..., "sgcmd": optional}, may be null
     * @param timeoutSeconds closes the alert after that many seconds if above 0
     */
    public CustomLayer(SGActivityAbstract activity, String title, String message, LinkedList<LayerItem> buttons, LayerItem cancelButton,
            int timeoutSeconds, final Map<String, Object> onTimeoutCommand, String rightButtonTitle) {
        super(activity);
        this.activity = activity;
        // Black at alpha 0x99 (about 60%) dims the content behind the alert.
        setBackgroundColor(0x99000000);
        // consumes the touches meant for the content below
        setClickable(true);

        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(Color.WHITE);
        // Pixels, not dp, so the padding looks smaller on denser screens.
        box.setPadding(32, 32, 32, 32);
        TextView titleView = new TextView(activity);
        titleView.setText(title);
        titleView.setTextSize(20);
        box.addView(titleView);
        TextView messageView = new TextView(activity);
        messageView.setText(message);
        box.addView(messageView);
        // Buttons appear in list order, the cancel button always last.
        for (LayerItem button : buttons) {
            addButton(box, button);
        }
        if (cancelButton != null) {
            addButton(box, cancelButton);
        }
        addView(box, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // The long multiply keeps large timeouts from overflowing int milliseconds.
        if (timeoutSeconds > 0) {
            // Not cancelled when a button closes the alert; close then finds no parent and does
            // nothing.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    close(onTimeoutCommand);
                }
            }, timeoutSeconds * 1000L);
        }
    }

    private void addButton(LinearLayout box, final LayerItem item) {
        Button button = new Button(activity);
        button.setText((String) item.getMap().get("title"));
        button.setOnClickListener(new OnClickListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onClick(View view) {
                // A button without sgcmd only closes the alert.
                close((Map<String, Object>) item.getMap().get("sgcmd"));
            }
        });
        box.addView(button);
    }

    /**
     * Closes the alert if it is still shown and runs the command, if any.
     */
    private void close(Map<String, Object> command) {
        // A second close, from a double tap or the timeout after a tap, is ignored, so the command
        // runs at most once.
        if (getParent() == null) {
            return;
        }
        LayerManager.getInstance(activity).removeLayer(this);
        if (command != null) {
            SGCommandHandler.getInstance(activity).performCommands(Collections.singletonList(command), null);
        }
    }
}
