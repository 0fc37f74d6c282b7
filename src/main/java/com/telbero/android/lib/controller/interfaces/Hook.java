/*
 * An empty interface, so implementing it adds no methods.
 */
package com.telbero.android.lib.controller.interfaces;

public interface Hook {
}
