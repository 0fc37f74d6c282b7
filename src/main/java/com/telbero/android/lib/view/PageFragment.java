package com.telbero.android.lib.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.telbero.android.lib.AnimIds;
import com.telbero.android.lib.model.NavigationStack;
import com.telbero.android.lib.view.custom.SGWebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of a navigation stack, hosting one SGWebView. The web view outlives the fragment's view,
 * so the page can be shown again after a pop or tab switch; release() frees it, and a released page
 * loads its src again when it is shown.
 */
public abstract class PageFragment extends Fragment {

    /**
     * The tag is the runtime class name, so subclasses log under their own name.
     */
    protected String tag = getClass().getSimpleName();

    protected SGActivityAbstract activity;

    protected SGWebView webView;

    private NavigationStack navigationStack;

    private String src;
    private String title;
    private JSONObject navigationBarParams;
    private boolean emulateBrowser;

    private float animationSpeed = 1f;

    /**
     * @return true for pages without a web view
     */
    public abstract boolean isNativePage();

    /**
     * Reads the arguments set by SGActivityAbstract.setFragmentArguments.
     */
    public void readArguments() {
        // Arguments must have been set before this is called; otherwise getArguments() returns
        // null and this throws.
        Bundle arguments = getArguments();
        src = arguments.getString("src");
        title = arguments.getString("title");
        emulateBrowser = arguments.getBoolean("emulateBrowser");
        String params = arguments.getString("navigationBarParams");
        if (params != null) {
            try {
                // Invalid JSON is only logged, and navigationBarParams keeps its earlier value.
                navigationBarParams = new JSONObject(params);
            } catch (JSONException e) {
                Log.w(tag, "invalid navigationBarParams: " + params);
            }
        }
    }

    public void setActivity(SGActivityAbstract activity) {
        this.activity = activity;
    }

    public void setNavigationStack(NavigationStack navigationStack) {
        this.navigationStack = navigationStack;
    }

    public NavigationStack getNavigationStack() {
        return navigationStack;
    }

    /*
     * The navigation hands a page its neighbours and its part in a tab switch. A page needs none of
     * them: it animates only with the custom animations of its transaction, and a tab switch sets
     * none (its transition animates the whole content).
     */
    public void setCallingPage(PageFragment callingPage) {
    }

    public void setPoppedPage(PageFragment poppedPage) {
    }

    public void setPreviousPage(PageFragment previousPage) {
    }

    public void setEntering(boolean entering) {
    }

    public void setLeaving(boolean leaving) {
    }

    /**
     * @param animationSpeed factor for the animation durations, 1 = default, below 1 = faster
     */
    public void setAnimationSpeed(float animationSpeed) {
        this.animationSpeed = animationSpeed;
    }

    public int getPushEnterAnimation() {
        return AnimIds.sg_slide_in_right;
    }

    public int getPushExitAnimation() {
        return AnimIds.sg_slide_out_left;
    }

    public int getPopEnterAnimation() {
        return AnimIds.sg_slide_in_left;
    }

    public int getPopExitAnimation() {
        return AnimIds.sg_slide_out_right;
    }

    public boolean isMainPage() {
        return false;
    }

    /**
     * @param orEmpty return "" instead of null
     */
    public String getTitle(boolean orEmpty) {
        return title == null && orEmpty ? "" : title;
    }

    /**
     * @param orEmpty return an empty object instead of null
     */
    public JSONObject getNavigationBarParams(boolean orEmpty) {
        return navigationBarParams == null && orEmpty ? new JSONObject() : navigationBarParams;
    }

    /**
     * @param title null keeps the current title
     */
    public void setNavigationBarParams(String title, JSONObject params) {
        if (title != null) {
            this.title = title;
        }
        navigationBarParams = params;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setActivity may already have supplied the activity; otherwise the host activity is used.
        if (activity == null) {
            activity = (SGActivityAbstract) getActivity();
        }
        FrameLayout root = new FrameLayout(activity);

        // A web view is created only when there is none and a src exists. After release() this
        // loads src again; without a src the page stays an empty frame.
        if (webView == null && src != null) {
            Log.v(tag, "create web view for: " + src);
            webView = new SGWebView(activity);
            // The page is set before loading starts, so the view can reach its navigation stack
            // from the first callback.
            webView.setPage(this);
            // A wide viewport with overview mode lays the page out at desktop width and zooms it
            // out to fit the screen.
            if (emulateBrowser) {
                webView.getSettings().setUseWideViewPort(true);
                webView.getSettings().setLoadWithOverviewMode(true);
            }
            webView.loadSource(src);
        }

        // An existing web view is reused, so its page state survives a pop or tab switch.
        if (webView != null) {
            // the web view may still sit in the view of an earlier onCreateView
            webView.removeFromParent();
            root.addView(webView);
        }
        return root;
    }

    /**
     * Plays the view animation on the page's view, its duration scaled by the animation speed; the
     * returned animator keeps the transaction waiting for it. Never null for an animation: the
     * platform would load a view animation as an animator and fail.
     */
    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // 0 means the transaction set no animation, so the page changes without one.
        if (nextAnim == 0) {
            return null;
        }
        final Animation animation = AnimationUtils.loadAnimation(activity, nextAnim);
        // The duration is scaled. For example, 300 ms at speed 0.5 becomes 150 ms. A speed of 0 or
        // below keeps the loaded duration.
        if (animationSpeed > 0f) {
            animation.setDuration((long) (animation.getDuration() * animationSpeed));
        }
        // This animator only lasts as long as the view animation, including start offset and
        // repeats. It holds the transaction until that time is over.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(animation.computeDurationHint());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                // The view animation starts together with the animator, on this fragment's root
                // view.
                getView().startAnimation(animation);
            }
        });
        return animator;
    }

    /**
     * Destroys the web view; the page keeps its arguments.
     */
    public void release() {
        Log.v(tag, "release page: " + src);
        // The view is detached before it is destroyed. Clearing the field makes the next
        // onCreateView build a new view from src.
        if (webView != null) {
            webView.removeFromParent();
            webView.destroy();
            webView = null;
        }
    }
}
