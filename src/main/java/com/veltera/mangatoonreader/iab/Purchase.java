package com.veltera.mangatoonreader.iab;

/**
 * One purchase of a product.
 */
public class Purchase {
    String mOrderId;

    public Purchase(String orderId) {
        mOrderId = orderId;
    }

    public String getOrderId() {
        return mOrderId;
    }
}
