package com.telbero.android.lib.view.custom.container;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.telbero.android.lib.view.SGActivityAbstract;

/**
 * The menu bar (tab bar) page. getIsVisible is the logical state, set before the animated change.
 */
public class SGMenuBarContainer extends SGBackgroundMenuContainer {

    /**
     * Only setIsVisible changes this; setVisibleAnimated changes what is shown but leaves it as it
     * is.
     */
    private boolean isVisible;

    /** the running show or hide animation, null when none */
    private Animation change;

    public SGMenuBarContainer(SGActivityAbstract activity, boolean scrollBars) {
        super(activity, scrollBars);
    }

    public boolean getIsVisible() {
        return isVisible;
    }

    public void setIsVisible(boolean isVisible) {
        this.isVisible = isVisible;
    }

    /**
     * @param animationId view animation, -1 for none
     */
    public void setVisibleAnimated(final boolean visible, int animationId) {
        // a running change stops here, and its end no longer sets the visibility
        change = null;
        clearAnimation();
        // Without an animation the visibility applies at once and no end callback is pending.
        if (animationId == -1) {
            setVisibility(visible ? VISIBLE : GONE);
            return;
        }
        Animation animation = AnimationUtils.loadAnimation(getContext(), animationId);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // hidden only once the hide animation has played
                if (change == animation) {
                    setVisibility(visible ? VISIBLE : GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        change = animation;
        // Visible before starting, since a GONE view would not draw a show animation; a hide stays
        // shown until its end.
        setVisibility(VISIBLE);
        startAnimation(animation);
    }
}
