/*
 * An empty interface; SGCommandHandler implements it and gains no methods.
 */
package com.telbero.android.lib.controller.interfaces;

public interface Marker {
}
