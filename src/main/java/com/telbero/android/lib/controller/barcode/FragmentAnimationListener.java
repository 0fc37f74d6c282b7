/*
 * Runs the fragment side of a scanner show or hide animation started by
 * ScannerController.animateFragment, which makes one FragmentTransaction for each animation. When
 * showing, the scanner fragment is added under fragmentTag and committed as the animation starts,
 * and viewDidAppear is sent when it ends. When hiding, all the work waits for the end: the
 * container is hidden, the fragment is removed and committed, viewDidDisappear is sent and
 * onClosed is called. Nothing is done once the activity is finishing.
 */
package com.telbero.android.lib.controller.barcode;

import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.Animation;

class FragmentAnimationListener implements Animation.AnimationListener {

    final ScannerController controller;
    final boolean showing;
    final FragmentTransaction transaction;

    FragmentAnimationListener(ScannerController controller, boolean showing, FragmentTransaction transaction) {

        this.controller = controller;
        this.showing = showing;
        this.transaction = transaction;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        if (!ScannerController.activity.isFinishing()) {
            if (showing) {
                // closeScanner later finds the fragment by this tag.
                transaction.add(controller.container.getId(), controller.fragment, controller.fragmentTag);
                transaction.commit();
            }
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (!ScannerController.activity.isFinishing()) {
            if (showing) {
                controller.fragment.getBridge().sendEvent("viewDidAppear", new Integer[]{1});
            } else {
                controller.container.setVisibility(View.GONE);
                if (controller.fragment != null) {
                    transaction.remove(controller.fragment);
                }
                controller.fragment.getBridge().sendEvent("viewDidDisappear", new Integer[]{1});
                transaction.commit();

                controller.fragment.onClosed();
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        ;
    }
}
