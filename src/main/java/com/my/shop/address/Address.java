/*
 * Holds one shipping address that Gson maps to and from JSON, with fields named after the JSON
 * keys. Two addresses with the same id are equal whatever their other fields; null or a
 * non-Address argument falls back to Object.equals.
 */
package com.my.shop.address;

import android.text.TextUtils;

public class Address {
    public String absolute_address; //     完整地址

    public int id;
    public String user_id;
    public String phone; //    联系电话
    public String name; //    名字
    public String province; //    省
    public String city; //    市
    public String area; //    区
    public String detail_address; // 具体详细地址
    public int receive_status; //     1为默认收货地址

    public int is_del;

    public String create_time;

    public String update_time;


    /**
     * Builds the text once and caches it, for example parts "A", "B", "C" and "D" give "ABCD".
     * Later edits to the parts do not show until absolute_address is cleared.
     */
    public String getAbsolute_address() {
        if (TextUtils.isEmpty(absolute_address)) {
            absolute_address = province + city + area + detail_address;
        }

        return absolute_address;
    }

    /**
     * True only when receive_status is 1; the default value 0 and any other value give false.
     */
    public boolean getIs_default() {
        if (receive_status == 1) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean equals(Object obj) {
        try {
            Address another = (Address) obj;
            return id == another.id;
        } catch (Exception e) {
            return super.equals(obj);
        }

    }
}
