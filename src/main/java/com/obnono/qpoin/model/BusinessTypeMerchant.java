/*
 * Holds the pair without copying: the list passed in is the same list returned, so later changes
 * made by the caller show through.
 */
package com.obnono.qpoin.model;

import java.util.List;

/**
 * One home row: a business type and the merchants grouped under it.
 */
public class BusinessTypeMerchant {
    private BusinessType businessType;
    private List<Merchant> merchants;

    public BusinessTypeMerchant(BusinessType businessType, List<Merchant> merchants) {
        this.businessType = businessType;
        this.merchants = merchants;
    }

    public BusinessType getBusinessType() {
        return businessType;
    }

    public List<Merchant> getMerchants() {
        return merchants;
    }

    @Override
    public String toString() {
        // Prints the type's name and the merchant count, not the merchants themselves, e.g.
        // BusinessTypeMerchant{businessType=Cafe, merchants=3}; a null list counts as 0.
        return "BusinessTypeMerchant{businessType=" + (businessType != null ? businessType.getName() : null)
                + ", merchants=" + (merchants != null ? merchants.size() : 0) + "}";
    }
}
