/*
 * Base for full-screen popups added straight to the WindowManager. A subclass supplies the content
 * view through createView. That view sits inside a frame layout container that fills the window,
 * and the container is what gets added and removed. The constructor prepares the window parameters
 * and, unless attach is false, builds the content at once. With attach false, attachContent must
 * run before show or dismiss, since both read the container. show and dismiss use the container's
 * parent to tell whether it is attached, and around the add or remove they call the subclass hooks
 * and then the optional listener.
 */
package com.galreria.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.galreria.util.MiuiUtil;
import com.ixvonia.roll.icon.R;

/**
 * 基类的窗口类，子类可添加一个contentView，并且可以添加 dismiss 监听器
 */
public abstract class BasePopupWindow {

    protected WindowManager windowManager;
    protected DismissFrameLayout container;

    /**
     * This is what isShowing reports. It becomes true after show's add attempt and false at the
     * start of dismiss; it does not track whether the container is attached.
     */
    protected boolean showing = false;

    /**
     * Protected so subclasses can turn off dismissal by outside taps.
     */
    protected boolean dismissOnOutsideTouch = true;

    protected PopupStateListener listener;
    protected WindowManager.LayoutParams layoutParams;

    protected View contentView;

    protected Context context;

    public BasePopupWindow(Context context) {
        this(context, true);
    }

    public BasePopupWindow(Context context, boolean attach) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        layoutParams.flags = layoutParams.flags | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        layoutParams.flags = layoutParams.flags | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.windowAnimations = R.style.SlideBottom2TopAnim;
        // These parameters are read when the window is added, so changes made through setDimAmount
        // or setWindowAnimations apply from the next show.
        layoutParams.dimAmount = 0.4f;

        // Applied after the defaults above, so any values it sets replace them.
        if (MiuiUtil.isMiui()) {
            MiuiUtil.applyMiuiLayoutParams(layoutParams);
        }
        // When attach is true, createView runs inside this base constructor, before the subclass's
        // own field initializers and constructor body have run.
        if (attach) {
            attachContent();
        }
    }

    /**
     * create content view and add to the container.
     */
    public void attachContent() {
        // The container is reused. Each further call adds another child and repoints contentView,
        // and only the newest child is used for outside-touch tests.
        if (container == null) {
            container = new DismissFrameLayout(this, context);
        }
        contentView = createView();
        container.addView(contentView, createContentLayoutParams());
    }

    /**
     * The layout position of the content view. the subclass can override this method.
     */
    public FrameLayout.LayoutParams createContentLayoutParams() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Full width, wrapped height, pinned to the bottom; the container area around it counts as
        // outside.
        layoutParams.gravity = Gravity.BOTTOM;
        return layoutParams;
    }

    public abstract View createView();

    /**
     * 设置进入、退出的动画
     */
    public void setWindowAnimations(int styleRes) {
        layoutParams.windowAnimations = styleRes;
    }

    public void setListener(PopupStateListener listener) {
        this.listener = listener;
    }

    public void setDimAmount(float dim) {
        layoutParams.dimAmount = dim;
    }

    /**
     * 显示当前windowView
     */
    public void show() {
        // A null parent means the container is not attached, so a second show while showing does
        // nothing.
        if (container.getParent() == null) {
            onBeforeShow();
            // Failures from addView are printed and not rethrown; the flag, hook and listener
            // still run.
            try {
                windowManager.addView(container, layoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
            showing = true;
            onShown();
            if (listener != null) {
                listener.onShow();
            }
        }
    }

    /**
     * dismiss当前windowView
     */
    public void dismiss() {
        showing = false;
        // When the container is not attached, no hooks or listener fire.
        if (container.getParent() != null) {
            onBeforeDismiss();
            try {
                windowManager.removeView(container);
            } catch (Exception e) {
                e.printStackTrace();
            }
            onAfterDismiss();
            if (listener != null) {
                listener.onDismiss();
            }
        }
    }

    public boolean isShowing() {
        return this.showing;
    }

    public void onShown() {
        // overrides by subclass.
    }

    public void onBeforeShow() {
        // overrides by subclass.
    }

    public void onBeforeDismiss() {
        // overrides by subclass.
    }

    public void onAfterDismiss() {
        // overrides by subclass.
    }

    public boolean shouldIgnoreBackKey() {
        return false;
    }

    /**
     * An inner class, so it reads contentView and dismissOnOutsideTouch and calls dismiss on the
     * enclosing popup.
     */
    private class DismissFrameLayout extends FrameLayout {

        private boolean touchStartedOutside = false;

        public DismissFrameLayout(BasePopupWindow basePopupWindow, Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            // The content is a direct child, so its hit rect is in container coordinates, the same
            // ones getX and getY use.
            Rect rect = new Rect();
            contentView.getHitRect(rect);
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            int action = ev.getAction();
            // Only a down outside the content arms the flag. Example: down above the sheet, then
            // up still outside, dismisses. If the finger is dragged into the sheet before lifting,
            // the flag just resets.
            if (!rect.contains(x, y) && action == MotionEvent.ACTION_DOWN) {
                touchStartedOutside = true;
            }
            if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                    && touchStartedOutside) {
                touchStartedOutside = false;
                if (dismissOnOutsideTouch && !rect.contains(x, y)) {
                    dismiss();
                }
            }

            // The event is still passed to the children, even after a dismiss.
            return super.dispatchTouchEvent(ev);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            // Acts on key release, so one press dismisses once. shouldIgnoreBackKey also
            // suppresses the menu key.
            if (event.getAction() == KeyEvent.ACTION_UP
                    && (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                    || event.getKeyCode() == KeyEvent.KEYCODE_MENU) && !shouldIgnoreBackKey()) {
                dismiss();
            }
            return super.dispatchKeyEvent(event);
        }
    }

    public interface PopupStateListener {
        void onShow();

        void onDismiss();
    }
}
