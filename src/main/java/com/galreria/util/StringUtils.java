package com.galreria.util;

public class StringUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    /** True when the text holds more than white space. */
    public static boolean hasText(String text) {
        return text != null && text.trim().length() > 0;
    }
}
