package com.galreria.framework;

/**
 * What a page asks of the controller that shows it.
 */
public interface PageController {
    void setPageVisible(BasePage page, boolean animate);

    void onBackPressed(BasePage page);

    boolean onPageChanging(BasePage page);
}
