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

	/**
	 * These run before nextTypeId is assigned 100, so the counter starts at 0: C1 is 0 and C6 is
	 * 5.
	 */
	public static final int viewTypeC1 = allocateId();
    public static final int viewTypeC2 = allocateId();
    public static final int viewTypeC3 = allocateId();
    public static final int viewTypeC4 = allocateId();
    public static final int viewTypeC5 = allocateId();
    public static final int viewTypeC6 = allocateId();

    private static int nextTypeId = 100;
}
