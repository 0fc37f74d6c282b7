package com.telbero.android.lib.view.custom.layer;

import android.view.Gravity;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.telbero.android.lib.AnimIds;
import com.telbero.android.lib.common.PresentationStyle;
import com.telbero.android.lib.view.SGActivityAbstract;
import com.telbero.android.lib.view.custom.SGWebView;

import org.json.JSONObject;

import java.util.Map;

/**
 * A web page of width x height (dp; 0 = full size) over the content, placed and animated by its
 * style. The params are sent to the page.
 */
public class PresentationLayer extends FrameLayout {

    private final SGWebView webView;

    /**
     * @param animation "none" shows the page without animation
     * @param src       the page; the url is shown when src is null
     */
    @SuppressWarnings("unchecked")
    public PresentationLayer(SGActivityAbstract activity, PresentationStyle style, String animation, String url, JSONObject params, String src,
            float width, float height) {
        super(activity);
        // Black at alpha 0x66 (about 40%) dims the content behind the page.
        setBackgroundColor(0x66000000);
        // consumes the touches meant for the content below
        setClickable(true);

        // Styles not listed stay centered with a fade-in; top-to-bottom keeps the center but pulls
        // down.
        int gravity = Gravity.CENTER;
        int animationId = AnimIds.sg_fade_in;
        switch (style) {
            case PRESENTATION_LEFT_TO_RIGHT:
                gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                animationId = AnimIds.sg_slide_in_left;
                break;
            case PRESENTATION_PUSH_BOTTOM:
                gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                animationId = AnimIds.sg_push_up_in;
                break;
            case PRESENTATION_PUSH_TOP:
                gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                animationId = AnimIds.sg_pull_down_in;
                break;
            case PRESENTATION_TOP_TO_BOTTOM:
                animationId = AnimIds.sg_pull_down_in;
                break;
            default:
                break;
        }

        // Sizes are dp: width 300 at density 2.0 is 600 px, cut to whole pixels; 0 or less fills
        // the layer.
        float density = getResources().getDisplayMetrics().density;
        webView = new SGWebView(activity);
        addView(webView, new LayoutParams(width > 0 ? (int) (width * density) : LayoutParams.MATCH_PARENT,
                height > 0 ? (int) (height * density) : LayoutParams.MATCH_PARENT, gravity));
        webView.loadSource(src != null ? src : url);
        // params must not be null; going through Gson turns JSON numbers into Double values.
        webView.sendParams(new Gson().fromJson(params.toString(), Map.class));

        if (!"none".equals(animation)) {
            // Only the page animates; the dimmed background shows at once.
            webView.startAnimation(AnimationUtils.loadAnimation(activity, animationId));
        }
    }

    /**
     * The layer was popped: its page is freed.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The page is destroyed on detach, so a removed layer cannot be shown again.
        webView.destroy();
    }
}
