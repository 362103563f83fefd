package com.my.m.income;

/**
 * One income entry: its kind and its amount in cents.
 */
public class Income {
    public String type;
    public int value;
}
