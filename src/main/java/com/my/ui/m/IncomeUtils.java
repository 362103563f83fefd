package com.my.ui.m;

/**
 * Income and exchange amounts are kept in hundredths (fen); these turn them into yuan.
 */
public class IncomeUtils {

    public static float divide100(int value) {
        return value / 100f;
    }

    /** Income value in the unit shown to the user (yuan). */
    public static float toIncomeUnit(int value) {
        return divide100(value);
    }
}
