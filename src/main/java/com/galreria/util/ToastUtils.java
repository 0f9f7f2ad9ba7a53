/*
 * Shows text in one shared Toast that is reused across calls. A call from another thread is
 * re-posted to the main thread; there the toast is created or has its text and duration replaced,
 * and showing it is queued as a separate main-thread task through ThreadHelper.
 */
package com.galreria.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.galreria.framework.AppContext;

/**
 * ToastUtils
 */
public class ToastUtils {
    /**
     * Toast 显示需要用的变量
     */
    public static Toast toast = null;

    /**
     * 显示Toast消息
     *
     * @param msg
     */
    public static void showToast(String msg) {
        // Uses the application-wide context and the long duration.
        showToastDuration(AppContext.getContext(), msg, Toast.LENGTH_LONG);
    }

    public static void showToastRes(int resId) {
        showToastResDuration(AppContext.getContext(), resId, Toast.LENGTH_LONG);
    }

    public static void showToastRes(Context context, int resId) {
        showToastResDuration(context, resId, Toast.LENGTH_LONG);
    }

    public static void showToastResDuration(Context context, int resId, int duration) {
        // The string is looked up through the given context's resources before any thread switch.
        showToastDuration(context, context.getResources().getString(resId), duration);
    }

    public static void showToastDuration(final Context context, final String msg, final int duration) {
        // The shared toast is made and changed on the main thread only, which has a looper.
        if (!ThreadHelper.isMainThread()) {
            ThreadHelper.postTask(2, new Runnable() {
                @Override
                public void run() {
                    showToastDuration(context, msg, duration);
                }
            });
            return;
        }
        // Only the first call's context is used to make the toast; later calls reuse it and just
        // replace text and duration.
        if (toast == null) {
            toast = Toast.makeText(context, msg, duration);
        } else {
            toast.setText(msg);
            toast.setDuration(duration);
        }
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        // show on the main thread
        ThreadHelper.postTask(2, new ShowToastRunnable());
    }

    /**
     * Reads the static toast when it runs, so if two messages are set before it runs, the later
     * text is what shows.
     */
    static class ShowToastRunnable implements Runnable {

        @Override
        public void run() {
            toast.show();
        }
    }
}
