package com.zw.zuji.article;

/**
 * An article category.
 */
public class Type {
    public String id;
    public String name;
}
