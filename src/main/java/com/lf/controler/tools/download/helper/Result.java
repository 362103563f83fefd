/*
 * A parse outcome: the bean, a success flag and a failure message.
 */
package com.lf.controler.tools.download.helper;

public class Result<T> {
    public T mBean;
    public boolean mIsSuccess;
    public String mMessage;
}
