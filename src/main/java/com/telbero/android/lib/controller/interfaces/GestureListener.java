package com.telbero.android.lib.controller.interfaces;

import android.view.GestureDetector;

/**
 * Interface for implementing a listener that responds to touch gestures
 */
public interface GestureListener extends GestureDetector.OnGestureListener {

}
