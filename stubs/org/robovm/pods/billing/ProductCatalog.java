/* Replaces the missing part of RoboPods (org.robovm.pods, the cross-platform layer), which no registry serves, for this build: the catalog of in-app products. */
package org.robovm.pods.billing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The products an app sells, in the order they were added.
 */
public class ProductCatalog {
    private final List<Product> products;

    private ProductCatalog(List<Product> products) {
        this.products = Collections.unmodifiableList(new ArrayList<>(products));
    }

    public List<Product> getProducts() {
        return products;
    }

    /**
     * @return the product with that plain id, or null
     */
    public Product getProduct(String identifier) {
        for (Product product : products) {
            if (product.getIdentifier().equals(identifier)) {
                return product;
            }
        }
        return null;
    }

    /**
     * @return the product with that id in the given store (its plain id where the store has no
     * id of its own for it), or null
     */
    public Product getProduct(StoreType storeType, String identifier) {
        for (Product product : products) {
            if (identifier != null && identifier.equals(product.getIdentifier(storeType))) {
                return product;
            }
        }
        return null;
    }

    /**
     * Adds products one after another: {@link #newProduct(String)} starts a product, and the
     * setters that follow apply to it.
     */
    public static class Builder {
        private final List<Product> products = new ArrayList<>();
        private Product current;

        public Builder newProduct(String identifier) {
            if (identifier == null || identifier.isEmpty()) {
                throw new IllegalArgumentException("A product needs an identifier");
            }
            current = new Product(identifier);
            current.setType(ProductType.NON_CONSUMABLE);
            products.add(current);
            return this;
        }

        private Product current() {
            if (current == null) {
                throw new IllegalStateException("Call newProduct before setting a product's values");
            }
            return current;
        }

        /**
         * Gives the current product its own id in one store.
         */
        public Builder setIdentifier(StoreType storeType, String identifier) {
            current().setIdentifier(storeType, identifier);
            return this;
        }

        public Builder setTitle(String title) {
            current().setTitle(title);
            return this;
        }

        public Builder setPrice(double price, String currencyCode) {
            current().setPrice(price, currencyCode);
            return this;
        }

        public Builder setType(ProductType type) {
            current().setType(type);
            return this;
        }

        public ProductCatalog build() {
            return new ProductCatalog(products);
        }
    }
}
