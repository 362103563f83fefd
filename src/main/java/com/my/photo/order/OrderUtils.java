/*
 * Converts a cent amount to whole units, e.g. 1999 becomes 19.99.
 */
package com.my.photo.order;

public class OrderUtils {

    public static float convertMoney(int cents) {
        return cents / 100.0f;
    }
}
