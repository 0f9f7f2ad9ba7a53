package com.galreria.framework;

import android.content.Context;

/**
 * A page that works as a dialog of its controller.
 */
public abstract class BaseDialog extends BasePage {
    public BaseDialog(Context context, PageConfig config) {
        super(context, config);
    }
}
