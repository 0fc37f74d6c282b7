package com.telbero.android.lib.controller;

import android.view.View;
import android.view.ViewGroup;

import com.telbero.android.lib.view.SGActivityAbstract;
import com.telbero.android.lib.view.custom.layer.SGInterjectionOverlay;

import java.util.Stack;

/**
 * Shows layers (alerts, presentation layers) over the activity's content as a stack, and holds
 * the interjection overlay of the main activity.
 */
public class LayerManager {

    private static LayerManager instance;

    /**
     * This is the last non-null activity. After release, showLayer needs a getInstance call with
     * an activity first.
     */
    private SGActivityAbstract activity;
    private final Stack<View> layers = new Stack<View>();
    private SGInterjectionOverlay interjectionOverlay;

    public static synchronized LayerManager getInstance(SGActivityAbstract activity) {
        if (instance == null) {
            instance = new LayerManager();
        }
        if (activity != null) {
            instance.activity = activity;
        }
        return instance;
    }

    public void showLayer(View layer) {
        // Layers are added full size to the content view, so each new layer draws above the
        // earlier ones.
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        content.addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layers.push(layer);
    }

    public boolean isEmpty() {
        return layers.isEmpty();
    }

    /**
     * Removes the top layer.
     */
    public void popLayer() {
        // peek throws EmptyStackException on an empty stack. Call this only while isEmpty is
        // false.
        removeLayer(layers.peek());
    }

    /**
     * Removes the given layer wherever it is on the stack.
     */
    public void removeLayer(View layer) {
        // A layer that is not on the stack is still detached from its parent.
        layers.remove(layer);
        if (layer.getParent() != null) {
            ((ViewGroup) layer.getParent()).removeView(layer);
        }
    }

    /**
     * Drops all layers and the activity; the next getInstance attaches a new one.
     */
    public void release() {
        // Layers go top first, and each pop also detaches its view.
        while (!layers.isEmpty()) {
            popLayer();
        }
        // The overlay is dropped together with the activity it belongs to.
        interjectionOverlay = null;
        activity = null;
    }

    public void setInterjectionOverlay(SGInterjectionOverlay interjectionOverlay) {
        this.interjectionOverlay = interjectionOverlay;
    }

    public SGInterjectionOverlay getInterjectionOverlay() {
        return interjectionOverlay;
    }
}
