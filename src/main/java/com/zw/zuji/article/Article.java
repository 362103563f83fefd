package com.zw.zuji.article;

/**
 * One article of a type. url is its page; content is its HTML when it has no url.
 */
public class Article {
    public String id;
    public String type;
    public String title;
    public String pic;
    public String url;
    public String content;
    public String create_time;
}
