/*
 * Container for constants, with no state or behaviour of its own.
 */
package com.evdelix;

public class DLConstants {

    /**
     * The server's update_level: OFF offers no update, NEW_VERSION an optional one, FOCUS a forced
     * one. value is the number the server sends.
     */
    public enum UpdateLevel {
        OFF(0), NEW_VERSION(1), FOCUS(2);

        /**
         * To turn a received number back into a level, compare it with each constant's value; the
         * enum has no lookup of its own.
         */
        public final int value;

        UpdateLevel(int value) {
            this.value = value;
        }
    }
}
