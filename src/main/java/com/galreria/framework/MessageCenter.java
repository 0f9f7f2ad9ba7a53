/*
 * Keeps a process-wide map from message what to registered controllers. send queues on a
 * main-looper Handler whose callback calls dispatchMessage, so queued messages reach controllers
 * on the main thread, while a direct dispatchMessage call runs on the caller's thread.
 */
package com.galreria.framework;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Delivers each message to every controller registered for its what. send queues it on the main
 * looper, dispatchMessage delivers it at once.
 */
public class MessageCenter {
    private static MessageCenter instance;

    private final HashMap<Integer, ArrayList<BaseController>> receivers = new HashMap<>();

    /**
     * Returning true marks the message as handled, so the Handler's own handleMessage is never
     * called.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            dispatchMessage(msg);
            return true;
        }
    });

    public static synchronized MessageCenter getInstance() {
        if (instance == null) {
            instance = new MessageCenter();
        }
        return instance;
    }

    public synchronized void register(BaseController controller, int what) {
        ArrayList<BaseController> list = receivers.get(what);
        if (list == null) {
            list = new ArrayList<>();
            receivers.put(what, list);
        }
        // A second register for the same what is ignored.
        if (!list.contains(controller)) {
            list.add(controller);
        }
    }

    public synchronized void unregister(BaseController controller) {
        for (ArrayList<BaseController> list : receivers.values()) {
            list.remove(controller);
        }
    }

    public void send(int what) {
        send(Message.obtain(null, what));
    }

    public void send(Message msg) {
        handler.sendMessage(msg);
    }

    /**
     * Drops the queued messages of this what, then queues a new one.
     */
    public void replaceWith(int what) {
        // Only messages still in the queue are dropped: with three MSG_STARTUP pending,
        // replaceWith delivers one MSG_STARTUP.
        handler.removeMessages(what);
        send(what);
    }

    public void dispatchMessage(Message msg) {
        ArrayList<BaseController> list;
        synchronized (this) {
            ArrayList<BaseController> registered = receivers.get(msg.what);
            if (registered == null) {
                return;
            }
            // The copy lets a controller unregister while it is receiving the message.
            list = new ArrayList<>(registered);
        }
        for (BaseController controller : list) {
            controller.onMessage(msg);
        }
    }
}
