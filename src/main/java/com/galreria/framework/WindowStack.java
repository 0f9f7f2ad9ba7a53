/*
 * A FrameLayout that stacks page views over a root, mirroring its child views in a Stack whose top
 * is the page in front. pushWindow adds the page as a child and pushes it, popWindow pops it, and
 * each drives the pages through integer lifecycle codes in a fixed order. With animation, the
 * steps for the covered, replaced or removed page wait until the animation ends and run from a
 * posted finishPush or finishPop. popWindow never pops the last page, and a push replaces the top
 * only when more than one page is on the stack.
 */
package com.galreria.framework;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.galreria.util.AppUtil;
import com.galreria.util.DeviceInfo;

import java.util.Stack;

public class WindowStack extends FrameLayout {

    /**
     * Index 0 holds the root, and peek gives the page in front.
     */
    private Stack<BasePage> windowStack = new Stack<BasePage>();
    private BasePage rootWindow;
    private boolean drawing = false;

    public WindowStack(Context context, BasePage rootWindow) {
        super(context);
        this.rootWindow = rootWindow;
        addView(rootWindow);
        windowStack.push(this.rootWindow);
    }

    public BasePage getRootWindow() {
        return rootWindow;
    }

    public BasePage getStackTopWindow() {
        return windowStack.peek();
    }

    public BasePage getPreviousWindow(BasePage window) {
        // The loop stops above index 0, so the root and any page not on the stack give null.
        for (int i = windowStack.size() - 1; i > 0; i--) {
            if (windowStack.get(i) == window) {
                return windowStack.get(i - 1);
            }
        }
        return null;
    }

    public void pushWindow(final BasePage window, boolean animate) {
        int mode = window.getLaunchMode();
        // Launch modes 1 and 2 refuse a page of the same class as the top. Mode 2 also drops the
        // first older page of that class from the stack and the views, and breaks right after, so
        // the Stack iterator is not advanced past the removal.
        if (mode == 1 || mode == 2) {
            if (window.getClass().equals(windowStack.peek().getClass())) {
                return;
            }
            if (mode == 2) {
                for (BasePage basePage : windowStack) {
                    if (basePage.getClass().equals(window.getClass())) {
                        windowStack.remove(basePage);
                        removeView(basePage);
                        break;
                    }
                }
            }
        }

        // A page that already has a parent, including one already on this stack, is not pushed.
        if (window.getParent() != null) {
            return;
        }
        // Replacement needs more than one page on the stack, so the bottom page is never popped
        // here.
        final boolean replaceStackTop = window.replacesTop() && windowStack.size() > 1;
        final BasePage currentTop = replaceStackTop ? windowStack.pop() : windowStack
                .peek();
        window.setVisibility(VISIBLE);
        addView(window);
        // When animated, the new page is pushed at once with codes 0 and 12; the covered page's
        // steps and the new page's code 1 come from finishPush.
        if (animate) {
            window.setLifecycle(0);
            windowStack.push(window);
            window.setLifecycle(12);
            animatePush(window, currentTop);
        } else {
            // A replaced page gets 3, leaves the views, then gets 13 and 4. A covered one gets 5
            // and turns INVISIBLE, or GONE when the new page hides what is below.
            if (replaceStackTop) {
                currentTop.setLifecycle(3);
                removeView(currentTop);
                currentTop.setLifecycle(13);
                currentTop.setLifecycle(4);
            } else {
                currentTop.setLifecycle(5);
                currentTop.setVisibility(INVISIBLE);
                if (window.hidesBelow()) {
                    currentTop.setVisibility(GONE);
                }
            }
            window.setLifecycle(0);
            windowStack.push(window);
            window.setLifecycle(12);
            window.setLifecycle(1);
        }
    }

    public void popWindow(boolean animate) {
        if (windowStack.size() <= 1) {
            return;
        }
        final BasePage window = windowStack.pop();
        final BasePage top = windowStack.peek();
        if (window == rootWindow || window == null) {
            return;
        }
        // The page below is made visible first, so it shows behind an animated pop.
        top.setVisibility(VISIBLE);
        if (animate) {
            window.setLifecycle(3);
            animatePop(window, top);
        } else {
            // Without animation the whole sequence runs now: 3 on the popped page, 2 on the
            // uncovered one, removal, then 13 and 4.
            window.setLifecycle(3);
            top.setLifecycle(2);
            removeView(window);
            window.setLifecycle(13);
            window.setLifecycle(4);
            AppUtil.scheduleGc();
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // drawing is true only while the children draw.
        drawing = true;
        super.dispatchDraw(canvas);
        drawing = false;
    }

    /**
     * Uses the page's own push Animation if it has one, else slides the page in from 80% of the
     * width (800 px at width 1000) to 0 over 300 ms. Both end callbacks post finishPush, so it
     * runs on a later message after the animation's callback returns.
     */
    private void animatePush(final BasePage window, final BasePage below) {
        Animation animation = window.getPushAnimation();
        if (animation != null) {
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation) {
                    WindowStack.this.post(new Runnable() {
                        @Override
                        public void run() {
                            finishPush(window, below);
                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}
            });
            window.startAnimation(animation);
        } else {
            ViewPropertyAnimator animator = window.animate();
            window.setTranslationX(getWidth() * 0.8f);
            animator.translationX(0);
            animator.setDuration(300);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    WindowStack.this.post(new Runnable() {
                        @Override
                        public void run() {
                            DeviceInfo.setLayerTypeCompat(window, View.LAYER_TYPE_NONE);
                            finishPush(window, below);
                        }
                    });
                }

                @Override
                public void onAnimationCancel(Animator animation) {}
            });
            // A hardware layer is set and built before the default slide starts, and reset to none
            // in the end callback.
            DeviceInfo.setLayerTypeCompat(window, View.LAYER_TYPE_HARDWARE);
            DeviceInfo.buildLayerCompat(window);
            animator.start();
        }
    }

    /**
     * Mirrors animatePush: the page's own pop Animation, else a 300 ms slide from 0 to the full
     * width, with finishPop posted from the end callback.
     */
    private void animatePop(final BasePage window, final BasePage below) {
        Animation animation = window.getPopAnimation();
        if (animation != null) {
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation) {
                    WindowStack.this.post(new Runnable() {
                        @Override
                        public void run() {
                            finishPop(window, below);
                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}
            });
            window.startAnimation(animation);
        } else {
            ViewPropertyAnimator animator = window.animate();
            window.setTranslationX(0);
            animator.translationX(getWidth());
            animator.setDuration(300);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    WindowStack.this.post(new Runnable() {
                        @Override
                        public void run() {
                            DeviceInfo.setLayerTypeCompat(window, View.LAYER_TYPE_NONE);
                            finishPop(window, below);
                        }
                    });
                }

                @Override
                public void onAnimationCancel(Animator animation) {}
            });
            DeviceInfo.setLayerTypeCompat(window, View.LAYER_TYPE_HARDWARE);
            DeviceInfo.buildLayerCompat(window);
            animator.start();
        }
    }

    public void finishPush(BasePage window, BasePage below) {
        // A null page makes this a no-op.
        if (window == null || below == null) {
            return;
        }
        // pushWindow already took a replaced page off the stack, so one still on it is covered,
        // as the root always is. A replaced page leaves both the view and the stack, and a
        // covered one is hidden as in a non-animated push.
        final boolean replaceStackTop = window.replacesTop() && !windowStack.contains(below);
        if (replaceStackTop) {
            below.setLifecycle(3);
            removeView(below);
            windowStack.remove(below);
            below.setLifecycle(13);
            below.setLifecycle(4);
        } else {
            below.setLifecycle(5);
            below.setVisibility(INVISIBLE);
            if (window.hidesBelow()) {
                below.setVisibility(GONE);
            }
        }
        // Code 1 on the new page comes last, after the page below has been handled.
        window.setLifecycle(1);
    }

    /**
     * The popped page leaves the views before the uncovered page gets 2 and becomes visible; the
     * popped page then gets 13 and 4. scheduleGc runs even when either argument is null.
     */
    public void finishPop(BasePage window, BasePage below) {
        if (window != null && below != null) {
            removeView(window);
            below.setLifecycle(2);
            below.setVisibility(VISIBLE);
            window.setLifecycle(13);
            window.setLifecycle(4);
        }
        AppUtil.scheduleGc();
    }

}
