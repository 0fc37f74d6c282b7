package com.telbero.android.lib.controller.permission;

/**
 * Callback interface with method that is called if a permission request returns
 */
public interface PermissionCallback {

    /**
     * The request code is the id that was passed to checkAndRequest.
     */
    void onPermissionResult(int requestCode, boolean isPermitted);


}
