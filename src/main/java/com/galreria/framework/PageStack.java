package com.galreria.framework;

/**
 * The page stack of one activity, shared by its controllers. Pushes before setHome are dropped.
 */
public class PageStack {
    private final WindowHost windowHost;

    public PageStack(WindowHost windowHost) {
        this.windowHost = windowHost;
    }

    public void push(BasePage page) {
        push(page, true);
    }

    public void push(BasePage page, boolean animate) {
        windowHost.pushWindow(page, animate);
    }

    public void pop(boolean animate) {
        windowHost.popWindow(animate);
    }

    public BasePage top() {
        return windowHost.getTopWindow();
    }

    public BasePage home() {
        return windowHost.getRootWindow();
    }

    /**
     * The first home page roots the stack; a stack keeps its home.
     */
    public void setHome(BasePage page) {
        if (home() == null) {
            windowHost.addWindow(page);
        }
    }
}
