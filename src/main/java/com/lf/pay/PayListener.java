package com.lf.pay;

public interface PayListener {
    /**
     * @param status 1 paid, -1 cancelled (unpaid), 0 failed
     * @param payType 1 Alipay app, 2 WeChat app, 3 Alipay web, 4 WeChat H5
     */
    void payResult(String orderId, int status, int payType, String tip);
}
