/* Replaces the missing part of RoboPods (org.robovm.pods, the cross-platform layer), which no registry serves, for this build: a purchase of a product. */
package org.robovm.pods.billing;

import java.util.Date;

/**
 * A purchase of a product as the store reported it. A plain class, so that Gson can store it and
 * read it back.
 */
public class Transaction {
    Product product;
    String identifier;
    Date date;
    String receipt;
    String signature;
    String token;

    /**
     * For Gson.
     */
    Transaction() {
    }

    Transaction(Product product) {
        this.product = product;
    }

    public Product getProduct() {
        return product;
    }

    /**
     * The store's order id.
     */
    public String getIdentifier() {
        return identifier;
    }

    public Date getDate() {
        return date;
    }

    /**
     * The store's signed purchase data.
     */
    public String getReceipt() {
        return receipt;
    }

    public String getSignature() {
        return signature;
    }

    /**
     * The token that identifies the purchase at the store.
     */
    public String getToken() {
        return token;
    }

    private String productIdentifier() {
        return product != null ? product.getIdentifier() : null;
    }

    /**
     * Two transactions are the same purchase when their product, order id and token agree.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Transaction)) return false;
        Transaction other = (Transaction) o;
        return equal(productIdentifier(), other.productIdentifier()) && equal(identifier, other.identifier) && equal(token, other.token);
    }

    private static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        int hash = productIdentifier() != null ? productIdentifier().hashCode() : 0;
        hash = 31 * hash + (identifier != null ? identifier.hashCode() : 0);
        return 31 * hash + (token != null ? token.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "Transaction[" + identifier + ", product " + productIdentifier() + ", " + date + "]";
    }
}
