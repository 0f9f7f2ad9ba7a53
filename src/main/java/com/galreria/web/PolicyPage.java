/*
 * Shows the given title and fills the content area of the base layer with a WebView that loads the
 * given URL; info must be non-null.
 */
package com.galreria.web;

import android.content.Context;
import android.webkit.WebView;

import com.galreria.framework.BasePage;
import com.galreria.framework.PageController;

/**
 * A web page under its title.
 */
public class PolicyPage extends BasePage {

    public PolicyPage(Context context, PageController controller, PolicyInfo info) {
        super(context, controller);
        setTitle(info.title);
        WebView webView = new WebView(context);
        getBaseLayer().addView(webView, getContentLPForBaseLayer());
        webView.loadUrl(info.url);
    }
}
