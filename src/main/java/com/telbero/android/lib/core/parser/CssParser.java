package com.telbero.android.lib.core.parser;

import com.telbero.android.lib.view.SGActivityAbstract;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses a stylesheet like a page: the url(...) resources (images, fonts, imports) are fetched,
 * cached and rewritten before the css is handed to onDocumentParsed.
 */
public class CssParser extends PageParser {

    /** group 1: the url of url(...) */
    private static final Pattern URLS = Pattern.compile("url\\(\\s*[\"']?([^\"')\\s]+)[\"']?\\s*\\)");

    public CssParser(SGActivityAbstract activity) {
        super(activity);
    }

    @Override
    protected Matcher resources(String content) {
        return URLS.matcher(content);
    }
}
