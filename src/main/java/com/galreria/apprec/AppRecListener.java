/*
 * Callback through which a grid reports the app item the user tapped.
 */
package com.galreria.apprec;

public interface AppRecListener {
    void onAppRecClick(AppRecItem item);
}
