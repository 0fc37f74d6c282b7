package com.telbero.android.lib.controller.interfaces;

/**
 * Interface for declaring methods to notify a controller about state changes.
 */
public interface ControllerCallback {

    /**
     * Callback method to notify the controller that the view is shown.
     */
    void onShow();

    /**
     * Callback method to notify the controller that the view is hidden.
     */
    void onHide();

}
