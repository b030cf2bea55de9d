/*
 * Consent levels: none given, non-personalized ads only, or personalized ads.
 */
package com.jalbevio.commons.privacy;

public enum ConsentStatus {
    NONE,
    NON_PERSONALIZED_ADS,
    PERSONALIZED_ADS
}
