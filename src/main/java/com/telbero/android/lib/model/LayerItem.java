package com.telbero.android.lib.model;

import java.util.Map;

/**
 * One entry of a layer, e.g. an alert button {"title": ..., "sgcmd": {...}}.
 */
public class LayerItem {

    private final Map<String, Object> map;

    public LayerItem(Map<String, Object> map) {
        // The map is kept as given; changes to it show through getMap.
        this.map = map;
    }

    public Map<String, Object> getMap() {
        return map;
    }
}
