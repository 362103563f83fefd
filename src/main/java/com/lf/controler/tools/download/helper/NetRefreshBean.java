package com.lf.controler.tools.download.helper;

/**
 * How long loaded data stays fresh: a number of units (1 unless set).
 */
public class NetRefreshBean {
    private final NetEnumRefreshTime mUnit;
    private int mValue = 1;

    public NetRefreshBean(NetEnumRefreshTime unit) {
        mUnit = unit;
    }

    public void setTimeValue(int value) {
        mValue = value;
    }

    public long getMillis() {
        return mUnit.mMillis * mValue;
    }
}
