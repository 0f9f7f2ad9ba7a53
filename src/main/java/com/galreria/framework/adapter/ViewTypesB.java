package com.galreria.framework.adapter;

/************************************************
 * Title: 所有AdapterView item的viewType集合。
 *******************************************************************
 */
@SuppressWarnings("unused")
public class ViewTypesB {

    /**
     * The counter is a byte, so it wraps from 127 to -128. The 24 ids here stay well inside that
     * range.
     */
    private static byte allocateId() {
        return nextTypeId++;
    }

    // Declared before the ids, so its 10 is set when they are allocated: B1 is 10 and B24 is 33.
    // Each byte widens to int.
    private static byte nextTypeId = 10;

	public static final int viewTypeB1 = allocateId();
    public static final int viewTypeB2 = allocateId();
    public static final int viewTypeB3 = allocateId();
    public static final int viewTypeB4 = allocateId();
    public static final int viewTypeB5 = allocateId();
    public static final int viewTypeB6 = allocateId();
    public static final int viewTypeB7 = allocateId();
    public static final int viewTypeB8 = allocateId();
    public static final int viewTypeB9 = allocateId();
    public static final int viewTypeB10 = allocateId();
    public static final int viewTypeB11 = allocateId();
    public static final int viewTypeB12 = allocateId();
    public static final int viewTypeB13 = allocateId();
    public static final int viewTypeB14 = allocateId();
    public static final int viewTypeB15 = allocateId();
    public static final int viewTypeB16 = allocateId();
    public static final int viewTypeB17 = allocateId();
    public static final int viewTypeB18 = allocateId();
    public static final int viewTypeB19 = allocateId();
    public static final int viewTypeB20 = allocateId();
    public static final int viewTypeB21 = allocateId();
    public static final int viewTypeB22 = allocateId();
    public static final int viewTypeB23 = allocateId();
    public static final int viewTypeB24 = allocateId();
}
