package com.my.m.collect;

/**
 * One collected item. coll_id is the module key and the item key joined by "_" (e.g. "article_12").
 */
public class CollectionBean {
    public String id;
    public String coll_id;
    public String module_key;
    public String name;
    public String logo;
    public String sub_title;
    public String create_time;
}
