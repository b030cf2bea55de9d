/* Replaces the missing part of RoboPods (org.robovm.pods, the cross-platform layer), which no registry serves, for this build: an in-app product of the catalog. */
package org.robovm.pods.billing;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

/**
 * A product of the {@link ProductCatalog}. Title and price come from the catalog and are replaced
 * by the store's when its product data arrives; a product becomes available once the store
 * offers it. Gson stores products inside transactions.
 */
public class Product {
    private String identifier;
    private Map<StoreType, String> storeIdentifiers = new HashMap<>();
    private ProductType type;
    private String title;
    private String description;
    private double price;
    private String currencyCode;
    private String formattedPrice;
    private boolean available;

    /**
     * For Gson.
     */
    Product() {
    }

    Product(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }

    /**
     * The id of this product in the given store, or its plain id where the store has no id of its
     * own for it.
     */
    public String getIdentifier(StoreType storeType) {
        String storeIdentifier = storeIdentifiers != null && storeType != null ? storeIdentifiers.get(storeType) : null;
        return storeIdentifier != null ? storeIdentifier : identifier;
    }

    void setIdentifier(StoreType storeType, String storeIdentifier) {
        storeIdentifiers.put(storeType, storeIdentifier);
    }

    public ProductType getType() {
        return type;
    }

    void setType(ProductType type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public double getPrice() {
        return price;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setPrice(double price, String currencyCode) {
        this.price = price;
        this.currencyCode = currencyCode;
    }

    /**
     * The store's price text; until the store has sent one, the price formatted in its currency.
     */
    public String getFormattedPrice() {
        if (formattedPrice != null) {
            return formattedPrice;
        }
        NumberFormat format = NumberFormat.getCurrencyInstance();
        try {
            if (currencyCode != null && !currencyCode.isEmpty()) {
                format.setCurrency(Currency.getInstance(currencyCode));
            }
        } catch (IllegalArgumentException ignored) {
            // An unknown currency code keeps the locale's currency.
        }
        return format.format(price);
    }

    public void setFormattedPrice(String formattedPrice) {
        this.formattedPrice = formattedPrice;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    @Override
    public String toString() {
        return "Product[" + identifier + ", " + type + ", " + title + ", " + getFormattedPrice() + (available ? ", available" : "") + "]";
    }
}
