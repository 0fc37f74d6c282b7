package com.telbero.android.lib.controller.exception;

/**
 * Thrown when the main activity lacks one of its required layouts.
 */
public class MissingLayoutException extends RuntimeException {

    /**
     * This exception is unchecked, so it needs no throws clause and ends the caller unless caught.
     */
    public MissingLayoutException(String message) {
        super(message);
    }
}
