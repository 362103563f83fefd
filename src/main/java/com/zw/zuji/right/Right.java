package com.zw.zuji.right;

/**
 * One right of the user: is_have 1 owns it, 2 does not.
 */
public class Right {
    public String type;
    public int is_have;
}
