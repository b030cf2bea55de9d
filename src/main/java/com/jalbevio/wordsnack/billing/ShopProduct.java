/*
 * Fixed set of purchasable products, each identified by the app's package name followed by its
 * suffix; credit counts start at 0 and are set from shop.xml when the store is set up.
 */
package com.jalbevio.wordsnack.billing;

import com.jalbevio.commons.AppConfig;

import org.robovm.pods.Util;

public enum ShopProduct {
    Credits1(".credits1"),    
    Credits3(".credits3"),
    
    Credits5(".credits5"),
    Credits10(".credits10"),
    
    Credits20(".credits20"),
    Credits50(".credits50"),
    
    NoAds(".noads");
    
    private final String id;
    private int credits;

    private ShopProduct(String id) {
        this.id = id;
    }

    /**
     * Case-insensitive match on the full identifier; returns null when no constant matches.
     */
    public static ShopProduct fromId(String id) {
        Util.requireNonNull(id, "id");
        for (ShopProduct product : values()) {
            if (id.equalsIgnoreCase(product.getIdentifier())) {
                return product;
            }
        }
        return null;
    }

    public int getCredits() {
        return credits;
    }

    public String getIdentifier() {
        return AppConfig.getInstance().getPackageName()+id;
    }

    protected void setCredits(int credits) {
        this.credits = credits;
    }
}
