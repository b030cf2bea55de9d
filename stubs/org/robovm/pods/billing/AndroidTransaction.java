/* Replaces the missing part of RoboPods (org.robovm.pods, the cross-platform layer), which no registry serves, for this build: a Google Play purchase. */
package org.robovm.pods.billing;

import com.android.billingclient.api.ProductDetails;

import java.util.Date;

/**
 * A Google Play purchase, filled in by GooglePlayStore from the billing library's Purchase.
 */
public class AndroidTransaction extends Transaction {
    /**
     * Transient: the billing library's object lives only as long as the process, and Gson does not
     * store it.
     */
    private transient ProductDetails productDetails;

    /**
     * For Gson.
     */
    AndroidTransaction() {
    }

    public AndroidTransaction(Product product) {
        super(product);
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setReceipt(String receipt) {
        this.receipt = receipt;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public ProductDetails getProductDetails() {
        return productDetails;
    }

    public void setProductDetails(ProductDetails productDetails) {
        this.productDetails = productDetails;
    }
}
