/*
 * Maps the animation names that the library uses onto the app's R.anim ids.
 */
package com.telbero.android.lib;

import com.telbero.android.app12850.R;

/**
 * View animation resource ids of the app, read by the library.
 */
public final class AnimIds {

    public static int sg_slide_in_from_bottom = R.anim.sg_slide_in_from_bottom;
    public static int sg_slide_out_to_bottom = R.anim.sg_slide_out_to_bottom;
    public static int sg_fade_in = R.anim.sg_fade_in;
    public static int sg_fade_out = R.anim.sg_fade_out;
    public static int sg_pull_down_in = R.anim.sg_pull_down_in;
    public static int sg_push_up_out = R.anim.sg_push_up_out;
    /**
     * sg_push_up_in and sg_pull_down_out have no resources of their own: they reuse
     * slide-in-from-bottom and slide-out-to-bottom, so editing those two files changes both names.
     */
    public static int sg_push_up_in = R.anim.sg_slide_in_from_bottom;
    public static int sg_pull_down_out = R.anim.sg_slide_out_to_bottom;
    public static int sg_slide_in_left = R.anim.sg_slide_in_left;
    public static int sg_slide_out_right = R.anim.sg_slide_out_right;
    public static int sg_slide_in_right = R.anim.sg_slide_in_right;
    public static int sg_slide_out_left = R.anim.sg_slide_out_left;
}
