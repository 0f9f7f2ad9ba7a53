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
	 * the first id is 0 and the last is 6.
	 */
	public static final int PERMISSION_REQUEST = allocateId();
    public static final int viewTypeA2 = allocateId();
    public static final int viewTypeA3 = allocateId();
    public static final int viewTypeA4 = allocateId();
    public static final int viewTypeA5 = allocateId();
    public static final int viewTypeA6 = allocateId();
    public static final int REFRESH_REQUEST = allocateId();

    private static int nextTypeId = 10;
}
