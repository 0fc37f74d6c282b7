/*
 * Keeps one lazily created Volley RequestQueue for the whole process and adds requests to it. The
 * queue is built from the application context, so the activity passed in is not held by it.
 */
package com.telbero.android.lib.core.network.transport.volley;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.telbero.android.lib.view.SGActivityAbstract;

/**
 * The app's one Volley request queue.
 */
public class VolleyRequestQueue {

    private static VolleyRequestQueue instance;

    private final RequestQueue queue;

    private VolleyRequestQueue(SGActivityAbstract activity) {
        queue = Volley.newRequestQueue(activity.getApplicationContext());
    }

    /**
     * Synchronized so that concurrent first calls create only one queue. The activity argument of
     * every later call is ignored.
     */
    public static synchronized VolleyRequestQueue getInstance(SGActivityAbstract activity) {
        if (instance == null) {
            instance = new VolleyRequestQueue(activity);
        }
        return instance;
    }

    public void add(Request<?> request) {
        queue.add(request);
    }
}
