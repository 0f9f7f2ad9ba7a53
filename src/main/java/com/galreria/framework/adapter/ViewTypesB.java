/*
 * Hands out view-type ids as consecutive numbers from one private static counter, each public
 * constant taking the next value as the class initialises its static fields from top to bottom.
 * The values depend only on position, so reordering, inserting or removing a field shifts every id
 * after it.
 */
package com.galreria.framework.adapter;

/************************************************
 * Title: 所有AdapterView item的viewType集合。
 *******************************************************************
 */
@SuppressWarnings("unused")
public class ViewTypesB {

    /**
     * Post-increment returns the counter's current value and then advances it, so the first caller
     * gets 10 and leaves 11 behind.
     */
    private static byte allocateId() {
        return nextTypeId++;
    }

    // Declared before the ids, so its 10 is set when they are allocated: the first id is 10 and the
    // last is 33. Each byte widens to int.
    private static byte nextTypeId = 10;

	public static final int MSG_LAUNCH = allocateId();
    public static final int viewTypeB2 = allocateId();
    public static final int viewTypeB3 = allocateId();
    public static final int MSG_SHOW_PRIVACY_POLICY = allocateId();
    public static final int viewTypeB5 = allocateId();
    public static final int viewTypeB6 = allocateId();
    /**
     * Seventh in line, so MSG_EXIT is 16; moving any line above it changes this number.
     */
    public static final int MSG_EXIT = allocateId();
    public static final int viewTypeB8 = allocateId();
    public static final int MSG_SHARE_APP = allocateId();
    public static final int MSG_REFRESH = allocateId();
    public static final int viewTypeB11 = allocateId();
    public static final int MSG_RATE_APP = allocateId();
    public static final int MSG_SHOW_POLICY = allocateId();
    public static final int viewTypeB14 = allocateId();
    public static final int viewTypeB15 = allocateId();
    public static final int SHOW_PHOTO_PICKER = allocateId();
    public static final int viewTypeB17 = allocateId();
    public static final int viewTypeB18 = allocateId();
    public static final int MSG_SHOW_SETTINGS = allocateId();
    public static final int MSG_SHOW_APP_ICONS = allocateId();
    public static final int MSG_SHOW_PHOTO_ICONS = allocateId();
    public static final int MSG_EDIT_BACKGROUND = allocateId();
    public static final int MSG_SET_LIVE_WALLPAPER = allocateId();
    public static final int MSG_START_SHOW_SCREEN = allocateId();
}
