/*
 * Gives a list's size, treating a null list as empty (0).
 */
package com.galridor.utils;

import java.util.List;

public class ListUtils {

    public static <V> int getSize(List<V> sourceList) {
        return sourceList == null ? 0 : sourceList.size();
    }
}
