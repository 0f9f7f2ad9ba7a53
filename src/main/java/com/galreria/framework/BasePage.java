/*
 * Builds a page as a vertical column: an optional title bar 48dp high and a base layer that takes
 * the rest, where subclasses put their content. Back, from the key or the title bar, goes through
 * the controller: onPageChanging first, then onBackPressed only if that allowed it. The launch,
 * stacking and animation hooks default to standard, false and null, for subclasses to override.
 */
package com.galreria.framework;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.galreria.framework.ui.DefaultTitleBar;
import com.galreria.framework.ui.TitleBar;
import com.galreria.framework.ui.TitleBarCallback;
import com.galreria.util.ResourceUtils;
import com.ixvonia.roll.icon.R;

/**
 * A page of an activity's page stack: a title bar (unless noTitleBar) above the base layer that
 * holds the page's content. WindowStack tells it its lifecycle through setLifecycle.
 */
public abstract class BasePage extends FrameLayout implements TitleBarCallback {

    protected PageController pageManager;

    private final FrameLayout baseLayer;

    private TitleBar titleBar;

    private boolean swipeGestureEnabled = true;

    public BasePage(Context context, PageController controller) {
        this(context, controller, false);
    }

    public BasePage(Context context, PageController controller, boolean noTitleBar) {
        super(context);
        this.pageManager = controller;
        setBackgroundColor(ResourceUtils.getColor(R.color.white));
        // A clickable page consumes the touches that land on it, so they do not reach the page
        // stacked beneath it.
        setClickable(true);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        if (!noTitleBar) {
            titleBar = new DefaultTitleBar(context, this);
            column.addView(titleBar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    ResourceUtils.getDimen(R.dimen.space_48)));
        }
        baseLayer = new FrameLayout(context);
        // Height 0 with weight 1 makes the base layer take whatever the title bar leaves, and the
        // full height under noTitleBar.
        column.addView(baseLayer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ViewGroup getBaseLayer() {
        return baseLayer;
    }

    /**
     * A new MATCH_PARENT instance on each call, so every content view gets its own params.
     */
    public ViewGroup.LayoutParams getContentLPForBaseLayer() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Does nothing on a page built with noTitleBar; the String overload below behaves the same
     * way.
     */
    public void setTitle(int title) {
        if (titleBar != null) {
            titleBar.setTitle(title);
        }
    }

    public void setTitle(String title) {
        if (titleBar != null) {
            titleBar.setTitle(title);
        }
    }

    public View getCenterView() {
        return null;
    }

    public void setEnableSwipeGesture(boolean enable) {
        swipeGestureEnabled = enable;
    }

    /**
     * Only forwards the state; subclasses react by overriding onWindowStateChanged.
     */
    public void setLifecycle(int state) {
        onWindowStateChanged(state);
    }

    /**
     * 0 created, 12 on the stack, 1 shown, 5 covered, 2 uncovered, 3 leaving, 13 out of the view
     * tree, 4 destroyed.
     */
    public void onWindowStateChanged(int state) {
    }

    /**
     * 0 standard; 1 never on top of a page of its class; 2 also drops the earlier one.
     */
    public int getLaunchMode() {
        return 0;
    }

    public boolean replacesTop() {
        return false;
    }

    public boolean hidesBelow() {
        return false;
    }

    public Animation getPushAnimation() {
        return null;
    }

    public Animation getPopAnimation() {
        return null;
    }

    /**
     * Back is the page's own: on release the controller may leave the page.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // The down press is consumed without any action, so one press gives one onBackClick,
            // on release.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                onBackClick();
            }
            // Returning true for both down and up keeps back from reaching the activity.
            return true;
        }
        // Every other key takes the normal view dispatch.
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackClick() {
        // The controller may refuse; BaseController allows it and pops the top page.
        if (pageManager.onPageChanging(this)) {
            pageManager.onBackPressed(this);
        }
    }

    @Override
    public void onActionItemClick(int actionItemId) {
    }
}
