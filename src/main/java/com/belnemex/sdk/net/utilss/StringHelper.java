package com.belnemex.sdk.net.utilss;

public class StringHelper {
    public static boolean isBlank(String s) {
        // Whitespace alone counts as blank, e.g. "  ".
        return s == null || s.trim().length() == 0;
    }
}
