package com.telbero.android.lib.common;

/**
 * How a presentation layer enters the screen.
 */
public enum PresentationStyle {
    PRESENTATION_CENTERED_FADE, PRESENTATION_LEFT_TO_RIGHT, PRESENTATION_PUSH_BOTTOM, PRESENTATION_PUSH_TOP, PRESENTATION_TOP_TO_BOTTOM
}
