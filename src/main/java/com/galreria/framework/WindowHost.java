/*
 * Sets a WindowContainer as the activity's content and forwards page pushes, pops and lookups to
 * the container's current WindowStack; each of these calls does nothing or returns null when there
 * is no stack. addWindowAt attaches a new WindowStack rooted at the given page. Subscribed to
 * VISIBILITY_CHANGED, it moves the top page through the same lifecycle codes WindowStack uses for
 * an uncovered or covered page.
 */
package com.galreria.framework;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.galreria.framework.adapter.EventIds;

public class WindowHost implements EventListener {
    private Context context;
    private WindowContainer containerView;

    public WindowHost(Context context) {
        this.context = context;
        initContainer(context);
        EventBus.getInstance().subscribe(this, EventIds.VISIBILITY_CHANGED);
    }

    /**
     * The context must be an Activity, as it is cast to one to set the content view.
     */
    private void initContainer(Context context) {
        if (containerView == null) {
            containerView = new WindowContainer(context);
            containerView.setFocusable(true);
        }
        ((Activity) context).setContentView(containerView);
    }

    public void pushWindow(BasePage window) {
        pushWindow(window, true);
    }

    public void pushWindow(BasePage window, boolean animate) {
        if (containerView.getWindowStack() != null) {
            containerView.getWindowStack().pushWindow(window, animate);
        }
    }

    public void popWindow(boolean animate) {
        if (containerView.getWindowStack() != null) {
            containerView.getWindowStack().popWindow(animate);
        }
    }

    public BasePage getTopWindow() {
        if (containerView.getWindowStack() == null) {
            return null;
        }
        return containerView.getWindowStack().getStackTopWindow();
    }

    public BasePage getWindowBelow(BasePage window) {
        if (containerView.getWindowStack() == null) {
            return null;
        }
        return containerView.getWindowStack().getPreviousWindow(window);
    }

    public BasePage getRootWindow() {
        if (containerView.getWindowStack() == null) {
            return null;
        }
        return containerView.getWindowStack().getRootWindow();
    }

    public boolean addWindow(BasePage window) {
        return addWindowAt(window, -1);
    }

    /**
     * A view can have only one parent, so the page is detached first. The last attachStack
     * argument is true only when the container has no stack yet, and the method returns true in
     * every case.
     */
    public boolean addWindowAt(BasePage window, int index) {
        if (window.getParent() != null) {
            ((ViewGroup) window.getParent()).removeView(window);
        }
        if (containerView.getWindowStack() == null) {
            containerView.attachStack(new WindowStack(context, window), index, true);
        } else {
            containerView.attachStack(new WindowStack(context, window), index, false);
        }
        return true;
    }

    public void addOverlay(View view) {
        containerView.addOverlay(view);
    }

    public void removeOverlay(View view) {
        containerView.removeOverlay(view);
    }

    @Override
    public void onEvent(Event event) {
        if (event.type == EventIds.VISIBILITY_CHANGED) {
            boolean visible = (Boolean) event.data;
            BasePage window = getTopWindow();
            if (window != null) {
                if (visible) {
                    // Visible maps to code 2 and hidden to 5, as popWindow and pushWindow use them
                    // for the uncovered and the covered page.
                    window.setLifecycle(2);
                } else {
                    window.setLifecycle(5);
                }
            }
        }
    }
}
