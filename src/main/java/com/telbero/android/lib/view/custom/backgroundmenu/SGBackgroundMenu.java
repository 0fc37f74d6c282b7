/*
 * Keeps one side menu container per target. openMenu adds a container to the activity's content
 * view and slides it in; closeMenu slides the last opened one out and detaches it when the
 * animation ends. The openedMenu, menuOpen and menuOpenFinished fields are shared by both paths
 * and their animation callbacks.
 */
package com.telbero.android.lib.view.custom.backgroundmenu;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.telbero.android.lib.common.MenuPosition;
import com.telbero.android.lib.view.SGActivityAbstract;
import com.telbero.android.lib.view.custom.container.SGBackgroundMenuContainer;

import java.util.HashMap;

/**
 * The side menus, one per target. An opened menu slides in over the activity content from its side.
 */
public class SGBackgroundMenu {

    private static final String tag = "SGBackgroundMenu";

    private SGActivityAbstract activity;

    private final HashMap<String, SGBackgroundMenuContainer> menus = new HashMap<String, SGBackgroundMenuContainer>();

    private SGBackgroundMenuContainer openedMenu;

    private boolean menuOpen;

    private boolean menuOpenFinished;

    public SGBackgroundMenu(SGActivityAbstract activity) {
        this.activity = activity;
    }

    public void setActivity(SGActivityAbstract activity) {
        this.activity = activity;
    }

    /**
     * Registers the menu of a target, replacing an earlier one. The side is chosen when it opens.
     */
    public void setMenu(SGBackgroundMenuContainer menu, String targetTab, String defaultPosition) {
        // put returns the container this replaces for the same target. Its clear detaches it and
        // destroys its web view, so it is not shown again.
        SGBackgroundMenuContainer oldMenu = menus.put(targetTab, menu);
        if (oldMenu != null) {
            oldMenu.clear();
        }
    }

    public void loadMenu(Bundle data, String targetTab) {
        menus.get(targetTab).loadData(data);
    }

    public void openMenu(String targetTab, String menuPosition) {
        SGBackgroundMenuContainer menu = menus.get(targetTab);
        // A container that already has a parent is on screen or still sliding out, so it is not
        // added a second time. The warning covers both this case and an unknown target.
        if (menu == null || menu.getParent() != null) {
            Log.w(tag, "no menu to open for target: " + targetTab);
            return;
        }
        boolean left = MenuPosition.backgroundLeft.toString().equals(menuPosition);

        // The menu covers four fifths of the screen width at full height on its side, for example
        // 864 of 1080 pixels.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(activity.getResources().getDisplayMetrics().widthPixels * 4 / 5,
                ViewGroup.LayoutParams.MATCH_PARENT, left ? Gravity.LEFT : Gravity.RIGHT);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(menu, params);
        openedMenu = menu;
        menuOpen = true;

        // The menu starts one full menu width off screen toward its side, where -1 is its own
        // width to the left, and ends at its laid-out place.
        Animation animation = slide(left ? -1f : 1f, 0f);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Copies menuOpen rather than setting true. If closeMenu ran during the slide-in,
                // menuOpen is already false, so the menu is not reported as finished opening.
                menuOpenFinished = menuOpen;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        menu.startAnimation(animation);
    }

    public void closeMenu() {
        final SGBackgroundMenuContainer menu = openedMenu;
        if (menu == null) {
            return;
        }
        // State is cleared at once, before the slide-out, so isMenuOpen is false while the menu is
        // still visible.
        openedMenu = null;
        menuOpen = false;
        menuOpenFinished = false;

        // The side is read back from the gravity that openMenu set, so the menu leaves toward the
        // side it came from.
        boolean left = ((FrameLayout.LayoutParams) menu.getLayoutParams()).gravity == Gravity.LEFT;
        Animation animation = slide(0f, left ? -1f : 1f);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ((ViewGroup) menu.getParent()).removeView(menu);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        menu.startAnimation(animation);
    }

    /**
     * @return true while the menu is open or opening
     */
    public boolean isMenuOpen() {
        return menuOpen;
    }

    /**
     * @return true once the open animation has finished
     */
    public boolean getIsMenuOpenFinished() {
        return menuOpenFinished;
    }

    private Animation slide(float fromX, float toX) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF, toX,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(300);
        return animation;
    }
}
