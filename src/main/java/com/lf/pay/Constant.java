package com.lf.pay;

/**
 * Values every payment request carries; PayManager sets them.
 */
public class Constant {
    public static String APP_KEY;
    public static String user_id;
}
