package com.my.shop.order;

/**
 * One product line of an order. sp_data is the JSON text of the printed photo's fields
 * (printing_size, pixel_size, resolution, file_size, file_format), read back as a Photo.
 */
public class OrderProduceBean {
    public String product_name;
    public String product_pic;
    public int quantity;
    public String sp_data;

    public String getSpData() {
        return sp_data;
    }

    public String getProduct_pic() {
        return product_pic;
    }
}
