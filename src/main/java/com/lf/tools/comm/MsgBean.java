package com.lf.tools.comm;

/**
 * A system message: do_what names the listener it is for, data carries its content (JSON text).
 */
public class MsgBean {
    public String do_what;
    public String data;
}
