/*
 * Marks which kind of text a response was, chosen from its Content-Type.
 */
package com.telbero.android.lib.core.listeners;

/**
 * Kinds of text responses.
 */
public enum StringContentType {
    SG_STRING_CONTENT_TYPE_CSS,
    SG_STRING_CONTENT_TYPE_JAVASCRIPT,
    SG_STRING_CONTENT_TYPE_PLAIN
}
