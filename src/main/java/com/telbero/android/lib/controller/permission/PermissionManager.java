package com.telbero.android.lib.controller.permission;

import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import com.telbero.android.lib.controller.interfaces.Marker;
import com.telbero.android.lib.view.SGActivityAbstract;

import java.util.HashMap;
import java.util.Map;

/**
 * This class handles the Android Marshmellow features. Checking whether the app is granted to use a feature and
 * file the necessary requests.
 */
public class PermissionManager implements Marker {

    /**
     * Static and replaced by every non-null argument to getInstance, so requests use the most
     * recently supplied activity.
     */
    private static SGActivityAbstract activity;
    private static PermissionManager instance;
    private Map<Integer, PermissionCallback> callbacks = new HashMap<>();

    private PermissionManager() {
    }

    /**
     * A null activity keeps the previously stored one; the single instance is created lazily with
     * double-checked locking.
     */
    public static PermissionManager getInstance(SGActivityAbstract activity) {
        if (activity != null) {
            PermissionManager.activity = activity;
        }
        if (instance == null) {
            synchronized (PermissionManager.class) {
                if (instance == null) {
                    instance = new PermissionManager();
                }
            }
        }
        return instance;
    }

    private void requestPermission(String permissionKey, int requestId, PermissionCallback callback) {
        // Registering under an id that is already in use replaces the earlier callback.
        callbacks.put(requestId, callback);
        ActivityCompat.requestPermissions(activity, new String[]{permissionKey}, requestId);
    }


    /**
     * Passes a permission result to the callback registered for the request id
     */
    public void dispatchResult(int requestId, boolean isPermitted) {
        // Ids with no registered callback are ignored; callbacks stay in the map after they have
        // been dispatched.
        PermissionCallback callback = callbacks.get(requestId);
        if (callback != null) {
            callback.onPermissionResult(requestId, isPermitted);
        }
    }

    /**
     * This method checks whether one of the internal dangerous features is permitted. It pass the request result
     * to the provided callback
     *
     * @param permissionKey the dangerous permission
     * @param requestId     a simple int for callback identification and internal mapping
     * @param callback      the callback
     */
    public boolean checkAndRequest(String permissionKey, int requestId, PermissionCallback callback) {
        // Returns true at once when the permission is already granted, and then the callback is
        // not called. Otherwise it returns false and the result arrives later through
        // dispatchResult.
        if (ActivityCompat.checkSelfPermission(activity, permissionKey)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            requestPermission(permissionKey, requestId, callback);
            return false;
        }
    }
}
