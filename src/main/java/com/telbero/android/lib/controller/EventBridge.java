/*
 * Web views subscribe by event name through registerEvents; dispatchEvent calls sendEvent with the
 * event's params on each view subscribed to that name. The views are held weakly, so a view that
 * nothing else references drops out of its sets without unregistering.
 */
package com.telbero.android.lib.controller;

import com.telbero.android.lib.model.BridgeEvent;
import com.telbero.android.lib.view.custom.SGWebView;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Sends events to the web views that registered for them.
 */
public class EventBridge {

    private static EventBridge instance;

    /** event name -> registered web views (weakly held, so released views drop out) */
    private final HashMap<String, Set<SGWebView>> listeners = new HashMap<String, Set<SGWebView>>();

    public static synchronized EventBridge getInstance() {
        if (instance == null) {
            instance = new EventBridge();
        }
        return instance;
    }

    public void registerEvents(SGWebView webView, LinkedList<BridgeEvent> events) {
        for (BridgeEvent event : events) {
            Set<SGWebView> webViews = listeners.get(event.getName());
            if (webViews == null) {
                // The set is backed by a WeakHashMap, so the same view registered twice for one
                // name is stored only once.
                webViews = Collections.newSetFromMap(new WeakHashMap<SGWebView, Boolean>());
                listeners.put(event.getName(), webViews);
            }
            webViews.add(webView);
        }
    }

    public void dispatchEvent(BridgeEvent event) {
        Set<SGWebView> webViews = listeners.get(event.getName());
        // An event that no view registered for is dropped silently.
        if (webViews != null) {
            // Copying to an array first lets the set change during sendEvent, by a registration or
            // by a cleared weak entry, without a ConcurrentModificationException; the array keeps
            // each view reachable for the loop.
            for (SGWebView webView : webViews.toArray(new SGWebView[0])) {
                webView.sendEvent(event.getName(), event.getParams());
            }
        }
    }
}
