package com.galreria.framework;

import android.content.Context;

/**
 * A page that a controller shows as one of its views.
 */
public abstract class BaseView extends BasePage {
    public BaseView(Context context, PageHost host) {
        super(context, host);
    }

    public BaseView(Context context, PageHost host, boolean noTitleBar) {
        super(context, host, noTitleBar);
    }
}
