package com.telbero.android.lib.core.network.socket;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * Provides the type of a map of strings to objects for gson.
 */
class MapTypeToken extends TypeToken<Map<String, Object>> {
}
