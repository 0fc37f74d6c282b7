package com.telbero.android.lib.core;

import android.util.Log;

import com.telbero.android.lib.view.SGActivityAbstract;

/**
 * Checks downloaded css/javascript before it is parsed or cached.
 */
public class ContentValidator {

    private static ContentValidator instance;

    /**
     * The activity is ignored; one validator is shared.
     */
    public static synchronized ContentValidator getInstance(SGActivityAbstract activity) {
        if (instance == null) {
            instance = new ContentValidator();
        }
        return instance;
    }

    /** Blank content and html (an error page) are not valid. */
    public boolean isValid(String resourceUrl, String content) {
        String text = content == null ? "" : content.trim();
        // null counts as blank. Anything starting with '<', such as "<!DOCTYPE html>", counts as
        // html.
        boolean valid = !text.isEmpty() && !text.startsWith("<");
        if (!valid) {
            Log.w("ContentValidator", "invalid content of " + resourceUrl);
        }
        return valid;
    }
}
