package com.galreria.framework.adapter;

/************************************************
 * Title: 所有AdapterView item的viewType集合。
 *******************************************************************
 */
@SuppressWarnings("unused")
public class ViewTypesC {

    private static int allocateId() {
        return nextTypeId++;
    }

    // Declared before the ids, so its 100 is set when they are allocated: the first id is 100
    // and the last is 105, apart from ViewTypesB's ids.
    private static int nextTypeId = 100;

	public static final int viewTypeC1 = allocateId();
    public static final int viewTypeC2 = allocateId();
    public static final int LEFT_DRAWER_STATE = allocateId();
    public static final int viewTypeC4 = allocateId();
    public static final int ACTIVITY_RESULT = allocateId();
    public static final int PERMISSION_RESULT = allocateId();
}
