package com.telbero.android.lib.core.listeners;

/**
 * Marker for commands passed to a CommandListener.
 */
public interface Command {
}
