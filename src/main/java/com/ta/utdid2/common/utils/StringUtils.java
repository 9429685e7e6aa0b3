package com.ta.utdid2.common.utils;

public class StringUtils {

    /**
     * True for null and for the empty string.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() <= 0;
    }
}
