/*
 * Time units NetRefreshBean multiplies, each holding its length in milliseconds.
 */
package com.lf.controler.tools.download.helper;

public enum NetEnumRefreshTime {
    Time_Second(1000L), Time_Minute(60000L), Time_Hour(3600000L), Time_Day(86400000L);

    final long mMillis;

    NetEnumRefreshTime(long millis) {
        mMillis = millis;
    }
}
