/* Replaces the missing part of RoboPods (org.robovm.pods, the cross-platform layer), which no registry serves, for this build: recognition of Google Play's static test products. */
package org.robovm.pods.billing;

public final class TestProducts {
    /**
     * Google Play's reserved test product ids (android.test.purchased, android.test.canceled,
     * android.test.item_unavailable) share this prefix.
     */
    private static final String GOOGLE_PLAY_TEST_PREFIX = "android.test.";

    private TestProducts() {
    }

    public static boolean isTestProduct(Product product) {
        if (product == null) return false;
        String identifier = product.getIdentifier(StoreType.ANDROID_GOOGLE_PLAY);
        return identifier != null && identifier.startsWith(GOOGLE_PLAY_TEST_PREFIX);
    }
}
