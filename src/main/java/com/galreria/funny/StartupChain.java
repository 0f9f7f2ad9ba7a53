/*
 * Defines the startup sequence as a linked chain of four steps: a security check, a startup
 * message dispatch, a launch message, and a startup timeout. The constructor first loads the
 * appsecurity native library and reports any load failure to SecurityChecker. Each step does its
 * work and then calls proceed to pass control on. The one exception is a failed security check,
 * which sends MSG_EXIT instead of proceeding. The last step arms a 4-second timer that sends
 * MSG_STARTUP_TIMEOUT unless an EVENT_STARTUP_READY event cancels it first.
 */
package com.galreria.funny;

import android.os.Message;

import com.galreria.framework.EventBus;
import com.galreria.framework.Event;
import com.galreria.framework.EventListener;
import com.galreria.framework.MessageCenter;
import com.galreria.framework.SecurityChecker;
import com.galreria.framework.TaskChain;
import com.galreria.framework.adapter.EventIds;
import com.galreria.framework.adapter.MessageIds;
import com.galreria.framework.adapter.ViewTypesB;
import com.galreria.util.ThreadHelper;
import com.galreria.util.ToastUtils;
import com.ixvonia.roll.icon.R;

public class StartupChain extends TaskChain {

    public StartupChain() {
        try {
            System.loadLibrary("appsecurity");
        } catch (Error error) {
            error.printStackTrace();
            SecurityChecker.getInstance().reportFailure();
        }
    }

    @Override
    public ChainStep createChain() {
        ChainStep step = new SecurityStep(this);
        ChainStep current = step;
        ChainStep next = new MessageStep(this);
        current.setNext(next);
        current = next;
        next = new LaunchStep(this);
        current.setNext(next);
        current = next;
        next = new DelayedStep(this);
        current.setNext(next);
        return step;
    }

    private class SecurityStep extends ChainStep {
        private SecurityStep(StartupChain startupChain) {
            super(startupChain);
        }

        @Override
        public void execute() {
            boolean isPass = SecurityChecker.getInstance().isPassed();
            if (isPass) {
                proceed(1, 0);
            } else {
                // On failure the user sees a toast, MSG_EXIT is issued and proceed is not called,
                // so no later step is reached from here.
                ToastUtils.showToastRes(R.string.security_check_failed);
                MessageCenter.getInstance().replaceWith(ViewTypesB.MSG_EXIT);
            }
        }

        @Override
        public int getStepId() {
            return StepId.securityStep;
        }
    }

    private class LaunchStep extends ChainStep {

        private LaunchStep(StartupChain startupChain) {
            super(startupChain);
        }

        @Override
        public void execute() {
            MessageCenter.getInstance().replaceWith(ViewTypesB.MSG_LAUNCH);
            proceed(1, 0);
        }

        @Override
        public int getStepId() {
            return StepId.launchStep;
        }
    }
    private class MessageStep extends ChainStep {

        public MessageStep(TaskChain taskChain) {
            super(taskChain);
        }

        @Override
        public void execute() {
            // Message.obtain takes an instance from the platform pool; only what is set before the
            // dispatch.
            Message message = Message.obtain();
            message.what = MessageIds.MSG_STARTUP;
            MessageCenter.getInstance().dispatchMessage(message);
            proceed(1, 0);
        }

        @Override
        public int getStepId() {
            return StepId.messageStep;
        }
    }

    private class DelayedStep extends ChainStep implements EventListener {
        private Runnable delayedTask;

        public DelayedStep(StartupChain startupChain) {
            super(startupChain);
            delayedTask = new DelayedTask(this);
            // Subscribing in the constructor means the ready event is heard from the moment
            // createChain builds the chain, not only once execute runs.
            EventBus.getInstance().subscribe(this, EventIds.EVENT_STARTUP_READY);
        }

        @Override
        public void execute() {
            // Arms the timeout: if no ready event cancels delayedTask within 4000 ms, DelayedTask
            // sends MSG_STARTUP_TIMEOUT. proceed is called at once, so the chain does not wait for
            // either outcome.
            ThreadHelper.postTaskDelayed(2, delayedTask, 4000L);
            proceed(1, 0);
        }

        @Override
        public int getStepId() {
            return StepId.delayedStep;
        }

        @Override
        public void onEvent(Event event) {
            // The first ready event cancels the pending timeout and unregisters, so later ready
            // events are not received. One that comes before execute leaves no timeout to post.
            if (event.type == EventIds.EVENT_STARTUP_READY) {
                ThreadHelper.cancelTask(delayedTask);
                delayedTask = null;
                EventBus.getInstance().unregister(this, EventIds.EVENT_STARTUP_READY);
            }
        }

        class DelayedTask implements Runnable {
            final DelayedStep step;

            DelayedTask(DelayedStep step) {
                this.step = step;
            }

            @Override
            public void run() {
                // Runs only if the ready event has not cancelled it before the 4000 ms delay ends.
                MessageCenter.getInstance().send(MessageIds.MSG_STARTUP_TIMEOUT);
            }
        }
    }

    private static class StepId {
        public static final int securityStep = nextId();
        public static final int launchStep = nextId();
        public static final int messageStep = nextId();
        public static final int delayedStep = nextId();
        public static final int reserveStep = nextId();
        public static final int extraStep = nextId();

        private static int lastId = 1000;

        /**
         * Each call returns one more than the previous call, so the ids are distinct and increase
         * in declaration order.
         */
        private static final int nextId() {
            return ++lastId;
        }
    }
}
