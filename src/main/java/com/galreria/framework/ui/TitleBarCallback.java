package com.galreria.framework.ui;

/**
 * 标题项目按钮回调
 */
public interface TitleBarCallback {

    /**
     * 左侧返回按钮回调
     */
    void onBackClick();

    /**
     * actionItem回调，action item 都有id
     * @param actionItemId action item id
     */
    void onActionItemClick(int actionItemId);
}
