package com.belnemex.game.sdk.utils;

public class ZTArrays {

    /**
     * Compares with equals and matches null items too; an empty array gives false, a null array
     * throws.
     */
    public static <T> boolean contain(T[] array, T value) {
        for (T item : array) {
            if (item == null ? value == null : item.equals(value)) {
                return true;
            }
        }
        return false;
    }
}
