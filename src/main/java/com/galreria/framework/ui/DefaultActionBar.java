/*
 * Concrete action bar that adds no behaviour, handing its context and click listener straight to
 * TitleBarActionBar.
 */
package com.galreria.framework.ui;

import android.content.Context;

/*
 * 标题栏的功能按钮区
 */
public class DefaultActionBar extends TitleBarActionBar {

    public DefaultActionBar(Context context, OnClickListener clickListener) {
        super(context, clickListener);
    }
}
