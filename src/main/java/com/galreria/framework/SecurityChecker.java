package com.galreria.framework;

/**
 * The result of the start-up security check: passed only while no failure has been reported in
 * this process.
 */
public class SecurityChecker {
    private static final SecurityChecker instance = new SecurityChecker();

    private boolean failed;

    public static SecurityChecker getInstance() {
        return instance;
    }

    public void reportFailure() {
        failed = true;
    }

    public boolean isPassed() {
        return !failed;
    }
}
