package com.telbero.android.lib.model;

import com.telbero.android.lib.view.PageFragment;
import com.telbero.android.lib.view.custom.container.SGNavigationBarContainer;

import org.json.JSONArray;

import java.util.Stack;

/**
 * The pages of one tab (target), root first. Popping does not release a page; the callers do.
 */
public class NavigationStack extends Stack<PageFragment> {

    private final String target;

    private SGNavigationBarContainer navigationBar;

    public NavigationStack(String target) {
        this.target = target;
    }

    public String getTarget() {
        return target;
    }

    public PageFragment getPageAt(int index) {
        // Throws outside the stack; getItemAt returns null instead.
        return get(index);
    }

    /**
     * @return the page at the index, or null outside the stack
     */
    public PageFragment getItemAt(int index) {
        return index >= 0 && index < size() ? get(index) : null;
    }

    public boolean hasNavigationBar() {
        return navigationBar != null;
    }

    public SGNavigationBarContainer getNavigationBar() {
        return navigationBar;
    }

    public void setNavigationBar(SGNavigationBarContainer navigationBar) {
        this.navigationBar = navigationBar;
    }

    /**
     * @param params [title, animation, navigationParams] for the navigation bar page
     */
    public void updateNavigationBar(JSONArray params) {
        // Requires a navigation bar; check hasNavigationBar first.
        navigationBar.updateNavigationBar(params);
    }

    /**
     * Releases all but the top keepAlive pages; they stay on the stack and reload when shown.
     */
    public void releasePages(int keepAlive) {
        // keepAlive of size() or more releases nothing. For 5 pages and keepAlive 2, indices 0 to
        // 2 are released.
        for (int index = 0; index < size() - keepAlive; index++) {
            get(index).release();
        }
    }

    /**
     * Removes and releases every page between the root and the given page.
     */
    public void flushPage(PageFragment page) {
        // Removes from the top down so the lower indices stay valid. The root (index 0) and the
        // page stay; a page not on the stack removes nothing.
        for (int index = indexOf(page) - 1; index > 0; index--) {
            remove(index).release();
        }
    }

    /**
     * Pops and releases every page above the given page.
     */
    public void popToPage(PageFragment page) {
        // A page not on the stack pops and releases every page.
        while (!isEmpty() && peek() != page) {
            pop().release();
        }
    }

    /**
     * Pops and releases every page above the root, without changing the screen.
     */
    public void clean() {
        while (size() > 1) {
            pop().release();
        }
        if (navigationBar != null && !isEmpty()) {
            // The bar is pointed back at the root, which stays on the stack.
            navigationBar.setFragment(firstElement());
        }
    }
}
