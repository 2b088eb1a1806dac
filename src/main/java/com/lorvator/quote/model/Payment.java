/*
 * Gson fills both fields from the backend's JSON; nothing else sets them.
 */
package com.lorvator.quote.model;

/**
 * A product that can be bought: id is what API.purchaseItem takes, sku one of Config.SKUS.
 */
public class Payment {

    private int id;
    private String sku;

    public int getId() {
        return id;
    }

    public String getSku() {
        return sku;
    }
}
