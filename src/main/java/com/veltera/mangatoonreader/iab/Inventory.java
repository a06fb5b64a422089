package com.veltera.mangatoonreader.iab;

/**
 * The purchases the user owns, by product id. Without the billing service none is owned.
 */
public class Inventory {

    /**
     * @return the purchase of sku, or null if it isn't owned.
     */
    public Purchase getPurchase(String sku) {
        return null;
    }
}
