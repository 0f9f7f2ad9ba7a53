package com.galreria.framework;

import android.content.Intent;

/**
 * An activity result: the request code as pageType, the result code and the returned data.
 */
public class PageEvent {
    public int pageType;
    public int resultCode;
    public Intent data;

    public PageEvent(int pageType, int resultCode, Intent data) {
        this.pageType = pageType;
        this.resultCode = resultCode;
        this.data = data;
    }
}
