/*
 * Runs a swipe-right-to-go-back gesture for a host view, which forwards its onInterceptTouchEvent,
 * onTouchEvent, computeScroll, onScrollChanged, onSizeChanged and draw calls here. A rightward,
 * mostly horizontal move past the touch slop starts a drag that scrolls the host into negative
 * scrollX, clamped to minus its width. On release, settleWindow starts the Scroller toward 0 or
 * toward minus the width, and computeScroll steps it frame by frame. While the host is scrolled,
 * draw paints the callback's back view in the uncovered strip under a fading shadow. When a settle
 * ends with finishOnSettle set, onSlideFinish is posted to the main thread; in SHOW_INDICATOR mode
 * only slideProgress is updated instead.
 */
package com.galreria.framework;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * 处理window滑动返回
 */
public class SwipeBackHelper {
    // 5阶缓动插值
    static class QuinticInterpolator implements Interpolator {
        @Override
        public float getInterpolation(float input) {
            // Ease-out curve (t-1)^5+1 maps 0 to 0 and 1 to 1 and rises fast early: t=0.5 gives
            // 1-1/32 = 0.96875, so a settle covers most of its distance in the first half of its
            // time.
            return (input - 1) * (input - 1) * (input - 1) * (input - 1) * (input - 1) + 1;
        }
    }

    /**
     * One stateless instance serves the Scroller of every helper.
     */
    private static final Interpolator scrollInterpolator = new QuinticInterpolator();

    /**
     * canViewScroll asks a view that implements this directly and takes its answer for that whole
     * subtree, without checking the view's scrollX or its children.
     */
    public interface NestedScrollable {
        // 返回false时宿主window不响应左滑
        boolean canScroll();
    }

    /**
     * Obtained lazily by whichever touch handler sees an event first; onInterceptTouchEvent
     * recycles it on UP or CANCEL.
     */
    private VelocityTracker velocityTracker;
    /**
     * Holds one of the SCROLL_STATE_ constants: DRAGGING when a drag starts or catches a moving
     * settle, SETTLING while settleWindow's Scroller runs, and IDLE again in onScrollFinished.
     */
    private int scrollState; // 滑动状态
    private int scrollDuration; // 滚动窗口时间
    /**
     * Pixel thresholds from the constructor; at density 3, minFlingVelocity is 1200 px/s,
     * minFlingDistance 75 px and settleThreshold 6 px.
     */
    private int touchSlop, minFlingVelocity, maxFlingVelocity, minFlingDistance, settleThreshold;
    private float lastX, slideProgress; // 滑动过程中上一个控制触点的坐标，滑动进度
    /**
     * Kept by onScrollChanged as |scrollX| / width, e.g. scrollX -270 on a width of 1080 gives
     * 0.25; drawBackShadow turns it into the shadow alpha.
     */
    private float scrollRatio; // 滚动距离/总宽度 比率，用于背景渐淡效果

    private Drawable shadowDrawable; // 左滑时盖在底view上的半透明遮罩
    private Scroller scroller;
    private Handler mainHandler;
    /**
     * Set to each view canViewScroll visits, so it ends as the last view of the hit test.
     */
    private View touchedView; // touch事件处理过程中用到，在处理过后要调用其cancel
    private boolean isDragging; // windows是否处于滑动状态
    private boolean isIgnoringTouch; // touch事件被忽略
    private boolean hasNestedScrollable;
    private boolean nestedCanScroll; // 最近一次检查到的NestedScrollable.canScroll()结果
    /**
     * canViewScroll zeroes it at the start of every call before adding the view's own scrollX, so
     * it holds one view's value at a time.
     */
    private int accumulatedScrollX; // 累计的scrollX，大于0时本宿主window不响应左滑消息
    private boolean finishOnSettle; // 恢复位置的时候是否要结束window的显示
    /**
     * dx in both touch handlers is measured from downX, so on UP it is the travel of the whole
     * gesture, which settleWindow checks against minFlingDistance.
     */
    private float downX, downY; // touch事件按下的坐标

    // 滑动模式。SCROLL_WINDOW:滚动window；SHOW_INDICATOR:只记录滑动进度
    private enum ScrollMode {SCROLL_WINDOW, SHOW_INDICATOR;}

    public ScrollMode scrollMode; // 滑动模式
    public View hostView; // host view, 及SwipeBackHelper属于的window
    public SlideCallback callback; // 滑动回调

    /**
     * The handler is bound to the main looper so onSlideFinish runs on the UI thread; the 450 ms
     * scrollDuration is the base that computeDuration scales.
     */
    public SwipeBackHelper(View view, SlideCallback cb) {
        hostView = view;
        callback = cb;
        scrollState = SCROLL_STATE_IDLE;
        isDragging = false;
        isIgnoringTouch = false;
        hasNestedScrollable = false;
        nestedCanScroll = false;
        finishOnSettle = false;
        scrollDuration = 450;
        mainHandler = new Handler(Looper.getMainLooper());
        ViewConfiguration vc = ViewConfiguration.get(view.getContext());
        float density = view.getContext().getResources().getDisplayMetrics().density;
        touchSlop = vc.getScaledTouchSlop();
        minFlingVelocity = (int) (400 * density);
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        minFlingDistance = (int) (25 * density);
        settleThreshold = (int) (2 * density);
        shadowDrawable = new ColorDrawable(0x14000000);
        scroller = new Scroller(view.getContext(), scrollInterpolator);
        scrollMode = ScrollMode.SCROLL_WINDOW;
    }

    public void computeScroll() {
        if (scrollMode != ScrollMode.SCROLL_WINDOW) {
            return;
        }
        // Must be called from the host's computeScroll. A settle ends here once the scroller stops.
        if (scroller.computeScrollOffset()) {
            hostView.scrollTo(scroller.getCurrX(), scroller.getCurrY());
            // postInvalidate leads to another draw and so to another computeScroll call; this loop
            // runs the settle until computeScrollOffset returns false, and the call after that
            // ends it.
            hostView.postInvalidate();
        } else if (scrollState == SCROLL_STATE_SETTLING) {
            onScrollFinished();
        }
    }

    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (scrollMode != ScrollMode.SCROLL_WINDOW) {
            return;
        }
        // The absolute value is taken because a back swipe leaves scrollX negative.
        scrollRatio = (float) Math.abs(l) / hostView.getMeasuredWidth();
    }

    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (scrollMode != ScrollMode.SCROLL_WINDOW) {
            return;
        }
        layoutBackView(w, h);
    }

    /**
     * A GONE view gets no layout from its own parent, so it is measured and laid out here at the
     * given size for drawBackShadow to draw. The work is skipped when its measured size already
     * matches, and a view that is not GONE is left alone.
     */
    private void layoutBackView(int w, int h) {
        if (backView != null) {
            if (backView.getVisibility() == View.GONE) {
                if (w != backView.getMeasuredWidth() || h != backView.getMeasuredHeight()) {
                    backView.measure(
                            View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY)
                    );
                    backView.layout(0, 0, w, h);
                    backView.invalidate();
                }
            }
        }
    }

    /**
     * Decides whether the host takes over the gesture. Once isDragging is set, every later event
     * is intercepted, and once isIgnoringTouch is set, none are, until UP or CANCEL clears both.
     */
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            isDragging = false;
            isIgnoringTouch = false;
            if (velocityTracker != null) {
                velocityTracker.recycle();
                velocityTracker = null;
            }
            return false;
        }

        if (action != MotionEvent.ACTION_DOWN) {
            if (isDragging) {
                return true;
            }
            if (isIgnoringTouch) {
                return false;
            }
        }

        float x = ev.getX();
        float y = ev.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                lastX = x;
                downX = x;
                downY = y;
                // A DOWN during a settle either ends a settle that is nearly done, or stops the
                // Scroller and leaves the page where the last computeScroll put it, so the finger
                // takes it over.
                if (scrollState == SCROLL_STATE_SETTLING) {
                    scroller.computeScrollOffset();
                    // computeScrollOffset first brings getCurrX up to date; within settleThreshold
                    // of the target (6 px at density 3) the settle is treated as finished and the
                    // touch goes to the children.
                    if (Math.abs(scroller.getFinalX() - scroller.getCurrX()) <= settleThreshold) {
                        onScrollFinished();
                        return false;
                    }
                    if (!scroller.isFinished()) {
                        scroller.abortAnimation();
                    }
                    // The finger catches the moving page: the drag goes on from here.
                    isDragging = true;
                    scrollState = SCROLL_STATE_DRAGGING;
                    break;
                }
                isDragging = false;
                isIgnoringTouch = false;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                lastX = x;
                float dx = x - downX;
                float absDx = Math.abs(dx);
                float absDy = Math.abs(y - downY);
                if (dx > 0) {
                    // Only a rightward move is considered; if a view under the finger blocks the
                    // swipe, the host leaves the whole gesture to the children.
                    if (!canViewScroll(hostView, true, (int) x, (int) y)) {
                        isIgnoringTouch = true;
                    } else if (absDx > touchSlop && absDx * 0.75f > absDy) {
                        prepareDrag();
                        isDragging = true;
                        scrollState = SCROLL_STATE_DRAGGING;
                    } else if (absDy > touchSlop) {
                        // Within the slop nothing is decided yet; a vertical move leaves the touch
                        // to the children.
                        isIgnoringTouch = true;
                    }
                } else if (dx < 0) {
                    // A leftward first move hands the whole gesture to the children.
                    isIgnoringTouch = true;
                }
                break;
            }
        }

        if (isDragging == true) {
            // A CANCEL goes to the view found by the hit test so it drops the press it started
            // before the host took the events.
            cancelTouchedView();
        }

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        // Events are recorded before the drag starts too, so the release velocity includes the
        // moves that led up to it.
        velocityTracker.addMovement(ev);
        return isDragging;
    }

    /**
     * Returns false when a view under the point (x, y), given in v's coordinates, blocks the back
     * swipe: a NestedScrollable whose canScroll is false, or a view with a positive scrollX. A
     * view that is not a ViewGroup and passes gives true.
     */
    private boolean canViewScroll(View v, boolean checkV, int x, int y) {
        if (accumulatedScrollX != 0) {
            accumulatedScrollX = 0;
        }
        if (checkV) {
            touchedView = v;
            if (v instanceof NestedScrollable) {
                hasNestedScrollable = true;
                nestedCanScroll = ((NestedScrollable) v).canScroll();
                return nestedCanScroll;
            } else {
                hasNestedScrollable = false;
                accumulatedScrollX += v.getScrollX();
                if (accumulatedScrollX > 0) {
                    return false;
                }
            }
        }

        // Children are hit-tested topmost first, with the point moved into each child's
        // coordinates. A child under the finger that can't scroll back stops the swipe; else a
        // ViewGroup gives true.
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            final int scrollX = v.getScrollX();
            final int scrollY = v.getScrollY();
            final int count = vg.getChildCount();
            Rect bounds = new Rect();
            for (int i = count - 1; i >= 0; i--) {
                View child = vg.getChildAt(i);
                child.getHitRect(bounds);
                // The point is shifted by the parent's scroll into the frame getHitRect uses, then
                // by the child's left and top into the child's own frame; e.g. point (100, 50)
                // with parent scrollX 0 and child left 20 becomes (80, 50).
                if (bounds.contains(x + scrollX, y + scrollY)
                        && !canViewScroll(child, true, x + scrollX - child.getLeft(), y + scrollY - child.getTop())) {
                    return false;
                }
            }
            return true;
        }
        if (checkV && accumulatedScrollX <= 0) {
            return true;
        }
        return false;
    }

    private void cancelTouchedView() {
        if (touchedView != null) {
            // A bare CANCEL with zero times and coordinates, where only the action matters; it is
            // recycled after dispatch.
            MotionEvent ev = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0);
            touchedView.dispatchTouchEvent(ev);
            ev.recycle();
        }
    }

    /**
     * Handles the gesture once the host owns it. A DOWN with edge flags set is refused; every
     * other event returns true so the host keeps receiving the rest of the gesture.
     */
    public boolean onTouchEvent(MotionEvent ev) {

        if (ev.getAction() == MotionEvent.ACTION_DOWN && ev.getEdgeFlags() != 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);

        final int action = ev.getAction();
        final float x = ev.getX();
        final float y = ev.getY();

        float dx = x - downX;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                downX = x;
                downY = y;
                lastX = x;
                break;

            case MotionEvent.ACTION_MOVE:
                if (!isDragging) {
                    float absDx = Math.abs(dx);
                    float absDy = Math.abs(y - downY);
                    // Same horizontal-dominance test as in onInterceptTouchEvent, for gestures
                    // that reach the host without being intercepted.
                    if (dx > 0 && absDx > touchSlop && absDx * 0.75f > absDy) {
                        lastX = x;
                        isDragging = true;
                        scrollState = SCROLL_STATE_DRAGGING;
                        prepareDrag();
                    }
                }

                if (isDragging == true) {
                    float tmp = lastX - x;
                    lastX = x;
                    // tmp is the scroll step, and a finger moving right makes it negative. It is
                    // trimmed so scrollX stays between minus the width and 0: at width 1080 and
                    // scrollX -1000, a 120 px move right becomes -80, and a 50 px move left from
                    // -30 becomes 30.
                    float maxScrollX = hostView.getScrollX() + tmp;
                    float top = -hostView.getMeasuredWidth();
                    if (maxScrollX > 0) {
                        tmp = 0 - hostView.getScrollX();
                    } else if (maxScrollX < top) {
                        tmp = top - hostView.getScrollX();
                    }
                    scrollWindow((int) tmp);
                }
                break;

            case MotionEvent.ACTION_UP:
                if (isDragging) {
                    // Velocity is in pixels per second, capped at maxFlingVelocity; a positive vx
                    // means the finger moved right.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int vx = (int) velocityTracker.getXVelocity();
                    finishDrag(dx, vx, false);
                }
                break;

            case MotionEvent.ACTION_CANCEL: {
                if (isDragging) {
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int vx = (int) velocityTracker.getXVelocity();
                    // With cancel set, settleWindow skips the fling and half-width checks, so the
                    // page goes back into place.
                    finishDrag(dx, vx, true);
                }
            }
            break;
        }
        return true;
    }

    private static final int SCROLL_STATE_IDLE = 0x0;
    private static final int SCROLL_STATE_DRAGGING = 0x1;
    private static final int SCROLL_STATE_SETTLING = 0x2;

    /**
     * A back view equal to the host is treated as none, so drawBackShadow draws nothing behind it.
     */
    private void prepareDrag() { // ACTION_DOWN --> ACTION_MOVE && dragging
        finishOnSettle = false;
        if (scrollMode == ScrollMode.SCROLL_WINDOW) {
            backView = callback.getBackView(hostView);
            if (backView == hostView) {
                backView = null;
            } else {
                layoutBackView(hostView.getMeasuredWidth(), hostView.getMeasuredHeight());
            }
        } else {
            slideProgress = 0;
        }
    }

    private void scrollWindow(int tmp) {
        if (scrollMode == ScrollMode.SCROLL_WINDOW) {
            if (tmp != 0) {
                hostView.scrollBy(tmp, 0);
            }
        } else {
            // In SHOW_INDICATOR mode the progress is the finger's travel over the width, e.g. 270
            // px on 1080 gives 0.25; invalidate still runs so the host redraws.
            slideProgress = Math.abs(lastX - downX) / (float) hostView.getMeasuredWidth();
        }
        hostView.invalidate();
    }

    private void finishDrag(float dx, int vx, boolean cancel) {
        touchedView = null;
        isDragging = false;
        isIgnoringTouch = false;
        if (scrollMode == ScrollMode.SCROLL_WINDOW) {
            settleWindow(dx, vx, cancel);
        }
    }

    /**
     * Aborting marks the Scroller finished, which settleWindow requires before starting the next
     * settle. The finish callback runs on a later main-thread message, outside the computeScroll
     * or touch call that ended the settle.
     */
    private void onScrollFinished() {
        scrollState = SCROLL_STATE_IDLE;
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        if (finishOnSettle) {
            mainHandler.post(new PostFinishRunnable(this));
        }
    }

    class PostFinishRunnable implements Runnable {
        final SwipeBackHelper owner;
        PostFinishRunnable(SwipeBackHelper helper) {
            owner = helper;
        }
        @Override
        public void run() {
            // The host must be a BasePage for this cast; the second argument is true only in
            // SHOW_INDICATOR mode.
            owner.callback.onSlideFinish((BasePage) owner.hostView, owner.scrollMode == ScrollMode.SHOW_INDICATOR);
        }
    }

    /**
     * At density 3 (75 px, 1200 px/s) and width 1080: dx 100 with vx 2000 slides the page off to
     * -1080 and finishes it, vx -2000 brings it back to 0, and a slow release at scrollX -600
     * finishes it because 600 exceeds 540.
     */
    private void settleWindow(float dx, int vx, boolean cancel) {
        if (!cancel) {
            // A fling needs both more than minFlingDistance of travel and more than
            // minFlingVelocity. Without a fling, more than half the width scrolled is checked
            // instead.
            // A fling to the right, the back direction, slides the page off and finishes it.
            if (Math.abs(dx) > minFlingDistance && Math.abs(vx) > minFlingVelocity) {
                boolean finishing = vx > 0;
                finishOnSettle = finishing;
                int sx = hostView.getScrollX();
                int dest = finishing ? -hostView.getMeasuredWidth() : 0;
                int dx2 = dest - sx;
                int dy2 = 0 - 0;
                // Each branch starts a settle only when the Scroller is finished; otherwise the
                // running one is left as it is.
                if (scroller.isFinished()) {
                    int duration = computeDuration(dx2);
                    scrollState = SCROLL_STATE_SETTLING;
                    scroller.startScroll(sx, 0, dx2, dy2, duration);
                    hostView.invalidate();
                }
                return;
            } else if (Math.abs(hostView.getScrollX()) > hostView.getMeasuredWidth() / 2) {
                finishOnSettle = true;
                int sx = hostView.getScrollX();
                int dest = -hostView.getMeasuredWidth();
                int dx2 = dest - sx;
                int dy2 = 0 - 0;
                if (scroller.isFinished()) {
                    int duration = computeDuration(dx2);
                    scrollState = SCROLL_STATE_SETTLING;
                    scroller.startScroll(sx, 0, dx2, dy2, duration);
                    hostView.invalidate();
                }
                return;
            }
        }
        // Otherwise the page settles back into place.
        finishOnSettle = false;
        int sx = hostView.getScrollX();
        int dest = 0;
        int dx2 = dest - sx;
        int dy2 = 0 - 0;
        if (scroller.isFinished()) {
            int duration = computeDuration(dx2);
            scrollState = SCROLL_STATE_SETTLING;
            scroller.startScroll(sx, 0, dx2, dy2, duration);
            hostView.invalidate();
        }
    }

    // 按滚动距离占宽度的比例计算时长，最长600ms
    private int computeDuration(int dx) {
        float duration = scrollDuration;
        final float width = hostView.getMeasuredWidth();
        // Duration grows with the share of the width covered: at width 1080, dx 540 gives 1.5*225
        // = 337 ms and dx 1080 gives 450 ms. The 600 ms cap binds only if dx exceeds the width or
        // scrollDuration rises, and a zero width gives scrollDuration.
        return (int) (width > 0 ? Math.min((Math.abs(dx) / width + 1.0f) * scrollDuration / 2.0f, 600.0f) : duration);
    }

    // 底层view
    private View backView;
    public void draw(Canvas canvas, Rect dirty) {
        if (scrollMode == ScrollMode.SCROLL_WINDOW) {
            drawBackShadow(canvas, dirty);
        }
    }

    private void drawBackShadow(Canvas canvas, Rect dirty) {
        int sx = hostView.getScrollX();
        if (sx < 0) {
            // With scrollRatio 0.25 the alpha is 191, and it falls to 0 as the page reaches the
            // full width.
            int alpha = (int) (255 * (1.f - scrollRatio));
            int top = hostView.getMeasuredHeight();
            if (backView != null) {
                canvas.save();
                // The canvas is in the host's scrolled frame, where the screen's left edge sits at
                // x = sx. Translating there and clipping to -sx pixels wide limits the back view
                // and shadow to the strip the page has uncovered.
                canvas.translate(sx, 0);
                canvas.clipRect(0, 0, -sx, top);
                backView.draw(canvas);
                shadowDrawable.setAlpha(alpha);
                shadowDrawable.setBounds(0, 0, -sx, top);
                shadowDrawable.draw(canvas);
                canvas.restore();
            }
        }
    }
}
