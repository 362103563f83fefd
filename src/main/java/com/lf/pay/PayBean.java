/*
 * Holds what one payment is for, as read by PayManager.pay. The Alipay path sends the price
 * multiplied by 100 and rounded; the order and goods ids go along unchanged.
 */
package com.lf.pay;

/**
 * What is paid for: subject and body describe it, price is in yuan.
 */
public class PayBean {
    private String subject;
    private String body;
    /**
     * Stored as a double, so 9.99 reaches the Alipay request as Math.round(998.999...) = 999.
     */
    private double price;
    private String goodsId;
    private String orderId;

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
