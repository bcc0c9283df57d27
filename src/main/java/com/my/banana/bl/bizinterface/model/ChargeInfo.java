/*
 * Serializable product record parsed by Gson from the chargeList answer and from the ChargeHelper
 * cache; every field, prices included, is kept as text.
 */
package com.my.banana.bl.bizinterface.model;

import java.io.Serializable;

/** A product of the member centre. productType: 1 coins, 2 VIP, 3 SVIP, 4 bonus. */
public class ChargeInfo implements Serializable {
    public String productId;
    public String productName;
    public String productType;
    public String price;
    /**
     * Prices stay as the strings that were received, so callers must parse them before any
     * arithmetic.
     */
    public String promotionPrice;

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductType() {
        return productType;
    }

    public String getPrice() {
        return price;
    }

    public String getPromotionPrice() {
        return promotionPrice;
    }
}
