// Stand-in for the in-app billing helper (the store's billing service is not here).
package com.telvaza.calm.music.util;

public class Purchase {
    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
