/*
 * Builds a dimmed full-screen layer with a spinner above a white text line; callers set the text
 * and switch it between shown and gone.
 */
package com.telbero.android.lib.view.custom.layer;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Full-screen loading overlay shown while a push notification or deep link is opened.
 */
public class SGInterjectionOverlay extends FrameLayout {

    private final TextView textView;

    public SGInterjectionOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ARGB colour: mostly opaque black, so the screen below shows faintly through.
        setBackgroundColor(0xAA000000);
        // consumes the touches meant for the content below
        setClickable(true);

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL);
        box.addView(new ProgressBar(context));
        // Starts empty; the line below the spinner shows text only after setInterjectionText.
        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        box.addView(textView);
        addView(box, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setInterjectionText(String text) {
        textView.setText(text);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        // GONE also removes the overlay from layout, so it stops taking touches.
        setVisibility(GONE);
    }
}
