/*
 * Stand-in for the Tapjoy SDK (com.tapjoy:tapjoy-android-sdk), which no registry serves and whose
 * servers cannot be reached here; this is not Tapjoy's code. See Tapjoy for what it does.
 */
package com.tapjoy;

/**
 * An offerwall placement. Its content loads at once; showing it reports the show, counts one
 * completed offer (see Tapjoy) and reports the dismissal.
 */
public class TJPlacement {
    private final TJPlacementListener listener;
    private boolean contentReady;

    /**
     * The name is ignored here; Tapjoy requests content for that named placement.
     */
    TJPlacement(String name, TJPlacementListener listener) {
        this.listener = listener;
    }

    public void requestContent() {
        contentReady = true;
        if (listener != null) {
            listener.onRequestSuccess(this);
            listener.onContentReady(this);
        }
    }

    public boolean isContentReady() {
        return contentReady;
    }

    public void showContent() {
        if (!contentReady) {
            return;
        }
        contentReady = false;
        if (listener != null) {
            listener.onContentShow(this);
        }
        Tapjoy.offerCompleted();
        if (listener != null) {
            listener.onContentDismiss(this);
        }
    }
}
