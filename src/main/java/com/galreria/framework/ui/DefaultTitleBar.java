/*
 * Title bar building a DefaultActionBar that reports item clicks back to this bar's onClick.
 */
package com.galreria.framework.ui;

import android.content.Context;

public class DefaultTitleBar extends TitleBar {

    public DefaultTitleBar(Context context, TitleBarCallback listener) {
        super(context, listener);
    }

    @Override
    public TitleBarActionBar createActionBar() {
        return new DefaultActionBar(getContext(), this);
    }
}
