package com.telbero.android.lib.common;

/**
 * Side of the background menu; the names are the command values.
 */
public enum MenuPosition {
    /**
     * Renaming a constant changes the command value it matches.
     */
    backgroundLeft, backgroundRight
}
