/*
 * Stand-in for the Tapjoy SDK (com.tapjoy:tapjoy-android-sdk), which no registry serves and whose
 * servers cannot be reached here; this is not Tapjoy's code. See Tapjoy for what it does.
 */
package com.tapjoy;

/** Why a placement request failed. */
public class TJError {
}
