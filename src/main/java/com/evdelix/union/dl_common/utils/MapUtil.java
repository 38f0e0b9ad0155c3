/*
 * Key-sorted copy using String order, so "B" comes before "a" and "10" before "9".
 */
package com.evdelix.union.dl_common.utils;

import java.util.Map;
import java.util.TreeMap;

public class MapUtil {
    /**
     * Returns a copy of the map ordered by key.
     */
    public static Map<String, Object> sortMapByKey(Map<String, Object> map) {
        return new TreeMap<>(map);
    }
}
