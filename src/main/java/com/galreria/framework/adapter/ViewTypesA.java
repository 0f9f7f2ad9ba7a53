package com.galreria.framework.adapter;

/************************************************
 * Title: 所有AdapterView item的viewType集合。
 *******************************************************************
 */
@SuppressWarnings("unused")
public class ViewTypesA {

    private static int allocateId() {
        return nextTypeId++;
    }

	/**
	 * Static fields initialise in textual order, so these calls run while nextTypeId is still 0:
	 * A1 is 0 through A7 is 6.
	 */
	public static final int viewTypeA1 = allocateId();
    public static final int viewTypeA2 = allocateId();
    public static final int viewTypeA3 = allocateId();
    public static final int viewTypeA4 = allocateId();
    public static final int viewTypeA5 = allocateId();
    public static final int viewTypeA6 = allocateId();
    public static final int viewTypeA7 = allocateId();

    private static int nextTypeId = 10;
}
