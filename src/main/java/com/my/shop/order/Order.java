package com.my.shop.order;

import com.my.shop.address.Address;

import java.util.ArrayList;

/**
 * An order as the server sends it (Gson keys are the field names). status: 0 unpaid, 1 paid,
 * 2 shipped, 6 received, 3 completed, 4 canceled. Times are "yyyy-MM-dd HH:mm:ss" text, empty
 * while the step has not happened.
 */
public class Order {
    private String order_sn;
    private int status;
    private int order_type;
    private double pay_amount;
    private String create_time;
    private String pay_time;
    private String send_time;
    private String get_time;
    private String cancel_time;
    private String delivery_sn;
    private Address address;
    private ArrayList<OrderProduceBean> orderProduceList;

    public String getOrder_sn() {
        return order_sn;
    }

    public void setOrder_sn(String order_sn) {
        this.order_sn = order_sn;
    }

    public int getStatus() {
        return status;
    }

    public int getOrder_type() {
        return order_type;
    }

    public double getPay_amount() {
        return pay_amount;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getPay_time() {
        return pay_time;
    }

    public String getSend_time() {
        return send_time;
    }

    public String getGet_time() {
        return get_time;
    }

    public String getCancel_time() {
        return cancel_time;
    }

    public String getDelivery_sn() {
        return delivery_sn;
    }

    public Address getAddress() {
        return address;
    }

    public ArrayList<OrderProduceBean> getOrderProduceList() {
        return orderProduceList;
    }
}
