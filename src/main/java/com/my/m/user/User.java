package com.my.m.user;

/**
 * The logged-in account, as the backend's /user answers it (filled by Gson).
 */
public class User {
    public String id;
    public String user_id;
    public String phone;
    public String name;
    public String icon_url;

    public String getId() {
        return id;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getPhone() {
        return phone;
    }
}
