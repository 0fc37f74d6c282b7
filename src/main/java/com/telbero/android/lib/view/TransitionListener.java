/*
 * Listens to the animation of the activity's content layout. Its start and end callbacks bracket
 * the hardware layer, and removeOnEnd decides which of them calls replaceMainFragment with the
 * stored transaction and page.
 */
package com.telbero.android.lib.view;

import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.Animation;

/**
 * Commits the tab switch of an animated transition: at the start when sliding in, at the end when
 * sliding out. The content layer is hardware-backed while the animation runs.
 */
class TransitionListener implements Animation.AnimationListener {

    final SGActivityAbstract activity;
    final boolean removeOnEnd;
    final FragmentTransaction transaction;
    final PageFragment page;
    final int originalLayerType;

    TransitionListener(SGActivityAbstract activity, boolean removeOnEnd, FragmentTransaction transaction, PageFragment page, int originalLayerType) {
        this.activity = activity;
        this.removeOnEnd = removeOnEnd;
        this.transaction = transaction;
        this.page = page;
        this.originalLayerType = originalLayerType;
    }

    /**
     * Skipped while the activity is finishing, so a transition that ends during shutdown replaces
     * no fragment.
     */
    private void commit() {
        if (!activity.isFinishing()) {
            activity.replaceMainFragment(transaction, page);
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
        activity.layoutForMainContentAndNavigationBar.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        if (!removeOnEnd) {
            commit();
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (removeOnEnd) {
            commit();
        }
        // The layer type captured before the animation is restored after any commit. clearCleanTab
        // runs on every end, including when the commit was skipped for a finishing activity.
        activity.layoutForMainContentAndNavigationBar.setLayerType(originalLayerType, null);
        activity.clearCleanTab();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
