package com.galreria.framework;

import com.galreria.util.ThreadHelper;

/**
 * Runs the steps of createChain in order. A step moves on with proceed(1, delay); a step that does
 * not proceed ends the chain.
 */
public abstract class TaskChain {

    public void start() {
        ChainStep head = createChain();
        if (head != null) {
            head.execute();
        }
    }

    public abstract ChainStep createChain();

    public abstract static class ChainStep {
        private ChainStep next;

        public ChainStep(TaskChain chain) {
        }

        public void setNext(ChainStep next) {
            this.next = next;
        }

        /**
         * Runs the next step after delayMs (0: at once) when result is 1.
         */
        public void proceed(int result, int delayMs) {
            final ChainStep step = next;
            if (result != 1 || step == null) {
                return;
            }
            if (delayMs <= 0) {
                step.execute();
            } else {
                ThreadHelper.postTaskDelayed(2, new Runnable() {
                    @Override
                    public void run() {
                        step.execute();
                    }
                }, delayMs);
            }
        }

        public abstract void execute();

        public abstract int getStepId();
    }
}
