/*
 * Runs work off the caller's thread in two ways: a fixed thread pool for fire-and-forget tasks,
 * and a set of looper threads started on first use, one per task type, plus the main looper.
 * postTaskFull wraps the caller's task so it runs on the chosen handler after an optional delay
 * and pre-task, then hands the callback to the caller's looper or the main one. Each post is
 * recorded in a shared map keyed by the caller's Runnable, so cancelTask can find the queued
 * wrapper and remove it from the handler its type maps to. Nothing here stops the pool or the
 * looper threads.
 */
package com.galreria.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程帮助类
 */
public class ThreadHelper {
    /**
     * Sized from the CPU count: with 4 CPUs the pool holds 4 * 3 + 2 = 14 threads.
     */
    final static int poolSize = DeviceInfo.getCpuCount() * 3 + 2; // 线程池大小
    /**
     * Created once when the class loads; tasks beyond poolSize wait in the pool's queue until a
     * thread frees up.
     */
    static ExecutorService executor = Executors.newFixedThreadPool(poolSize);

    /**
     * Runs the task at background priority and, when the calling thread has a looper, posts the
     * callback back to that looper.
     */
    public static void execute(final Runnable task, final Runnable callback) {
        executeWithCallback(task, callback, Process.THREAD_PRIORITY_BACKGROUND, false);
    }

    /**
     * The callback always follows the task, even if the task threw. With sync set, or when the
     * caller has no looper, it runs on the pool thread right after the task; otherwise it is
     * posted to the caller's looper. Once the executor is shut down the call does nothing and the
     * callback never runs.
     */
    public static void executeWithCallback(final Runnable task, final Runnable callback, final int priority, final boolean sync) {
        try {
            if (!executor.isShutdown()) {
                // Captured here on the caller's thread, because inside the pool thread
                // Looper.myLooper() would refer to the worker instead; null means the callback
                // runs on the worker.
                final Handler callbackHandler = (callback == null || sync == true || Looper.myLooper() == null ? null : new Handler(Looper.myLooper()));
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Sets the priority of the pool thread itself, which keeps it for whatever
                        // task it runs next.
                        Process.setThreadPriority(priority);
                        // Errors from the task are printed and swallowed so the callback still
                        // runs and the pool thread survives.
                        try {
                            task.run();
                        }
                        catch (Throwable e) {
                            e.printStackTrace();
                        }
                        if (callback != null) {
                            if (sync == true) {
                                callback.run();
                            }
                            else if (callbackHandler != null) {
                                callbackHandler.post(callback);
                            }
                            else {
                                callback.run();
                            }
                        }
                    }
                });
            }
        }
        catch (Exception e) {
            // A failure to queue the task is printed and the task is dropped without running.
            e.printStackTrace();
        }
    }

    /**
     * Looper threads and their handlers, one pair per task type, assigned only inside the init
     * methods under the class lock.
     */
    static HandlerThread backgroundThread;
    static Handler backgroundHandler;

    static HandlerThread workThread;
    static Handler workHandler;

    static HandlerThread normalThread;
    static Handler normalHandler;

    static HandlerThread prefsThread;
    static Handler prefsHandler;

    /**
     * Handler on the main looper, made on the first post; it also delivers callbacks and
     * pre-tasks.
     */
    static Handler mainHandler;

    /**
     * Type 0 background, 1 work, 3 normal and 4 shared prefs each get their own looper thread; 2
     * and any other value go to the main looper. A null task is ignored and no entry is recorded.
     */
    public static void postTaskFull(final int taskType, final Runnable preTask, final Runnable task, final Runnable callback, boolean runOnCallerThread, long delayMillis) {
        if (task == null) {
            // do nothing
            return;
        }
        // Needed even for the non-main types, because callbacks and pre-tasks may be posted to
        // main.
        if (mainHandler == null) {
            initMainHandler();
        }
        Handler handler = null;
        switch (taskType) {
            case 0: // background
                if (backgroundHandler == null) {
                    initBackgroundThread();
                }
                handler = backgroundHandler;
                break;

            case 1: // work
                if (workHandler == null) {
                    initWorkThread();
                }
                handler = workHandler;
                break;

            case 3: // normal
                if (normalHandler == null) {
                    initNormalThread();
                }
                handler = normalHandler;
                break;

            case 4: // shared preferences
                if (prefsHandler == null) {
                    initPrefsThread();
                }
                handler = prefsHandler;
                break;

            case 2: // main
                handler = mainHandler;
                break;

            default:
                handler = mainHandler;
                break;
        }
        if (handler != null) {
            final Handler h = handler;
            // This post's entry; its runnable is set below, once it is made.
            final PendingTask pending = new PendingTask(null, taskType);
            // Target for the callback and pre-task: with runOnCallerThread false it is the
            // caller's looper, or main if the caller has none; with it true the value is null and
            // main is used instead. It is read here because the wrappers run later on the
            // handler's thread.
            final Looper handlerLooper = (runOnCallerThread == false ? (Looper.myLooper() != null ? Looper.myLooper() : mainHandler.getLooper()) : null);
            // The actual work: runs the task, hands off the callback, then drops this post's map
            // entry.
            Runnable run = new Runnable() {
                @Override
                public void run() {
                    try {
                        task.run();
                    }
                    catch (Throwable e) {
                        e.printStackTrace();
                    }
                    if (callback != null) {
                        // For example, a post from a plain thread without a looper resolved
                        // handlerLooper to the main looper, so its callback lands on the main
                        // thread.
                        if (runOnCallerThread == true || handlerLooper == mainHandler.getLooper()) {
                            mainHandler.post(callback);
                        }
                        else {
                            // A new Handler bound to the caller's looper is made for each
                            // callback.
                            new Handler(handlerLooper).post(callback);
                        }
                    }
                    // Dropping the entry after the task has run means a later cancelTask for it
                    // returns without doing anything. A later post of the same task has an entry
                    // of its own, which stays.
                    synchronized (pendingTasks) {
                        if (pendingTasks.get(task) == pending) {
                            pendingTasks.remove(task);
                        }
                    }
                }
            };

            // This is what waits out the delay. Without a pre-task it runs the work inline on h;
            // with one, it first sends the pre-task to the callback looper, which then re-posts
            // run onto h with no delay, so the order is delay, pre-task, task, callback.
            Runnable run2 = new Runnable() {
                @Override
                public void run() {
                    if (preTask == null) {
                        run.run();
                    }
                    else {
                        if (runOnCallerThread == true || handlerLooper == mainHandler.getLooper()) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    preTask.run();
                                    // Queued behind whatever h already holds, so other posts may
                                    // run between the pre-task and the task.
                                    h.post(run);
                                }
                            });
                        }
                        else {
                            new Handler(handlerLooper).post(new Runnable() {
                                @Override
                                public void run() {
                                    preTask.run();
                                    h.post(run);
                                }
                            });
                        }
                    }
                }
            };
            // Entries are keyed by the caller's task, so posting the same Runnable again replaces
            // the earlier entry and only the latest post can be cancelled. The recorded runnable
            // is run2, the one waiting out the delay, with or without a pre-task. It is recorded
            // before it is posted, so a task that ends at once finds its entry to drop.
            synchronized (pendingTasks) {
                pending.task = run2;
                pendingTasks.put(task, pending);
            }
            // Only run2 is recorded, so cancelling removes the post while it waits out the delay;
            // after run2 has run, a pre-task or task it re-posted stays queued.
            h.postDelayed(run2, delayMillis);
        }
    }

    /**
     * Execute a task on the thread of the given type with callback in current thread
     *
     * @param taskType 0 background, 1 work, 2 main, 3 normal, 4 shared prefs
     * @param task     what to do
     * @param callback what to do when task finished
     */
    public static void postTaskWithCallback(final int taskType, final Runnable task, Runnable callback) {
        postTaskFull(taskType, null, task, callback, false, 0);
    }

    /**
     * Same routing as postTaskWithCallback, but nothing runs after the task.
     */
    public static void postTask(final int taskType, Runnable task) {
        postTaskFull(taskType, null, task, null, false, 0);
    }

    /**
     * Delays the start of the task by delayMillis on the target handler, with no callback.
     */
    public static void postTaskDelayed(final int taskType, Runnable task, long delayMillis) {
        postTaskFull(taskType, null, task, null, false, delayMillis);
    }

    /**
     * The delay applies before the task only; the callback follows the task as soon as it ends.
     */
    public static void postTaskWithCallbackDelayed(final int taskType, Runnable task, Runnable callback, long delayMillis) {
        postTaskFull(taskType, null, task, callback, false, delayMillis);
    }

    /**
     * Guarded by synchronizing on the map itself, since posts, finishing tasks and cancels reach
     * it from different threads. It holds one entry per caller Runnable whose latest post is still
     * queued or running.
     */
    private static HashMap<Object, PendingTask> pendingTasks = new HashMap<>();
    /**
     * One recorded post: the wrapper queued on the handler and the type that picks which handler
     * to remove it from.
     */
    private static class PendingTask {
        private Runnable task;
        private Integer taskType;

        public PendingTask(Runnable task, Integer taskType) {
            this.task = task;
            this.taskType = taskType;
        }

        public Runnable getTask() {
            return task;
        }

        /**
         * Unboxes taskType; postTaskFull always builds the entry from its int parameter, so the
         * value is not null.
         */
        public int getTaskType() {
            return taskType;
        }
    }

    /**
     * Removes the latest post of the task while its delayed wrapper is still queued; a task that
     * was never posted, already ran or was already cancelled returns without effect.
     */
    public static void cancelTask(Runnable task) {
        if (task == null) {
            return;
        }
        PendingTask pt;
        // The entry is taken out under the lock, but removeCallbacks runs after the lock is
        // released.
        synchronized (pendingTasks) {
            pt = pendingTasks.remove(task);
        }
        if (pt == null) {
            return;
        }
        Runnable r = pt.getTask();
        if (r == null) {
            return;
        }
        // The handler is chosen by the stored type so it matches the one postTaskFull posted to.
        switch (pt.getTaskType()) {
            case 0: // background
                if (backgroundHandler != null) {
                    backgroundHandler.removeCallbacks(r);
                }
                break;

            case 1: // work
                if (workHandler != null) {
                    workHandler.removeCallbacks(r);
                }
                break;

            case 3: // normal
                if (normalHandler != null) {
                    normalHandler.removeCallbacks(r);
                }
                break;

            case 4: // shared preferences
                if (prefsHandler != null) {
                    prefsHandler.removeCallbacks(r);
                }
                break;

            case 2: // main
            default: // other types were posted to main too
                if (mainHandler != null) {
                    mainHandler.removeCallbacks(r);
                }
                break;
        }
    }

    // init threads..........................................
    private static void initBackgroundThread() {
        // The null check inside the lock makes two racing first posts share one thread, while the
        // check in postTaskFull only skips locking once the handler exists. start must come before
        // getLooper, which waits for the new thread's looper.
        synchronized (ThreadHelper.class) {
            synchronized (ThreadHelper.class) {
                synchronized (ThreadHelper.class) {
                    if (backgroundThread == null) {
                        backgroundThread = new HandlerThread("BackgroundHandler",Process.THREAD_PRIORITY_BACKGROUND);
                        backgroundThread.start();
                        backgroundHandler = new Handler(backgroundThread.getLooper());
                    }
                }
            }
        }
    }

    /**
     * Same pattern as the background thread, at the priority value given here.
     */
    private static void initWorkThread() {
        synchronized (ThreadHelper.class) {
            synchronized (ThreadHelper.class) {
                synchronized (ThreadHelper.class) {
                    if (workThread == null) {
                        workThread = new HandlerThread("WorkHandler",5);
                        workThread.start();
                        workHandler = new Handler(workThread.getLooper());
                    }
                }
            }
        }
    }

    private static void initNormalThread() {
        synchronized (ThreadHelper.class) {
            synchronized (ThreadHelper.class) {
                synchronized (ThreadHelper.class) {
                    if (normalThread == null) {
                        normalThread = new HandlerThread("sNormalHandler",Process.THREAD_PRIORITY_DEFAULT);
                        normalThread.start();
                        normalHandler = new Handler(normalThread.getLooper());
                    }
                }
            }
        }
    }

    /**
     * The main looper always exists, so this handler can be made from any thread.
     */
    private static void initMainHandler() {
        synchronized (ThreadHelper.class) {
            synchronized (ThreadHelper.class) {
                synchronized (ThreadHelper.class) {
                    if (mainHandler == null) {
                        mainHandler = new Handler(Looper.getMainLooper());
                    }
                }
            }
        }
    }

    private static void initPrefsThread() {
        synchronized (ThreadHelper.class) {
            synchronized (ThreadHelper.class) {
                synchronized (ThreadHelper.class) {
                    if (prefsThread == null) {
                        prefsThread = new HandlerThread("sSharedPreferencesHandler",Process.THREAD_PRIORITY_DEFAULT);
                        prefsThread.start();
                        prefsHandler = new Handler(prefsThread.getLooper());
                    }
                }
            }
        }
    }

    /**
     * False on any thread without a looper, since myLooper then returns null.
     */
    public static boolean isMainThread() {
        return (Looper.myLooper() == Looper.getMainLooper());
    }

}
