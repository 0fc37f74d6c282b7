package com.telbero.android.lib.view;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

/**
 * Consumes every touch of the view it is set on.
 */
public class TouchBlocker implements View.OnTouchListener {

    private final String tag;

    public TouchBlocker(SGActivityAbstract activity) {
        tag = activity.tag;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        Log.v(tag, "touch blocked");
        // Returning true consumes the event, so the view's own touch handling never sees it.
        return true;
    }
}
