/*
 * Drives a Tapjoy offerwall placement behind the shared Offerwall API. load builds the placement
 * on first use and requests content, placement callbacks are relayed to the ad listener, and the
 * base class gates show on isReady. Rewards are claimed by reading the Tapjoy currency balance,
 * spending all of it, then reporting that amount to the reward listener. requestCounter limits
 * balance reads to three attempts per reward request, and a failed spend starts a new request.
 */
package org.robovm.pods.ads;

import android.app.Activity;

import com.tapjoy.TJActionRequest;
import com.tapjoy.TJError;
import com.tapjoy.TJGetCurrencyBalanceListener;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJSpendCurrencyListener;
import com.tapjoy.Tapjoy;

import org.robovm.pods.Log;
import org.robovm.pods.android.ActivityConfigurable;
import org.robovm.pods.android.AndroidConfig;

final class AndroidOfferwallTapjoy extends Offerwall implements ActivityConfigurable {
    /**
     * Handed to Tapjoy only when the placement is first built, so calling setActivity after the
     * first load does not reach Tapjoy.
     */
    private Activity activity = AndroidConfig.getActivity(Offerwall.class);

    private TJPlacement placement;

    /**
     * Failed balance reads in the current reward request; requestRewardsInternal resets it to
     * zero.
     */
    private int requestCounter;

    AndroidOfferwallTapjoy(String placementName) {
        super(AdsNetwork.Tapjoy, placementName);
    }

    /**
     * Each callback checks the ad listener for null because it may never have been set.
     */
    private void setupPlacement() {
        Tapjoy.setActivity(this.activity);
        placement = Tapjoy.getPlacement(this.id, new TJPlacementListener() {
            @Override
            public void onRequestSuccess(TJPlacement tjPlacement) {
                if (AndroidOfferwallTapjoy.this.listener != null)
                    AndroidOfferwallTapjoy.this.listener.onLoad(AndroidOfferwallTapjoy.this);
            }

            @Override
            public void onRequestFailure(TJPlacement tjPlacement, TJError tjError) {
                if (AndroidOfferwallTapjoy.this.listener != null)
                    AndroidOfferwallTapjoy.this.listener.onLoadError(AndroidOfferwallTapjoy.this);
            }

            @Override
            public void onContentReady(TJPlacement tjPlacement) {

            }

            @Override
            public void onContentShow(TJPlacement tjPlacement) {
                if (AndroidOfferwallTapjoy.this.listener != null)
                    AndroidOfferwallTapjoy.this.listener.onShow(AndroidOfferwallTapjoy.this);
            }

            @Override
            public void onContentDismiss(TJPlacement tjPlacement) {
                if (AndroidOfferwallTapjoy.this.listener != null)
                    AndroidOfferwallTapjoy.this.listener.onHide(AndroidOfferwallTapjoy.this);
            }

            @Override
            public void onPurchaseRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s) {

            }

            @Override
            public void onRewardRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s, int i) {

            }

            @Override
            public void onClick(TJPlacement tjPlacement) {
                if (AndroidOfferwallTapjoy.this.listener != null)
                    AndroidOfferwallTapjoy.this.listener.onClick(AndroidOfferwallTapjoy.this);
            }
        });
    }

    @Override
    public boolean isReady() {
        // False before the first load, since the placement only exists after load runs.
        return placement != null && placement.isContentReady();
    }

    @Override
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    void showInternal() {
        // Reached only through Offerwall.show once isReady passed, so placement is non-null here.
        placement.showContent();
    }

    @Override
    void requestRewardsInternal() {
        this.requestCounter = 0;
        Tapjoy.getCurrencyBalance(getCurrencyBalanceListener);
    }

    @Override
    public void load() {
        // Later calls reuse the placement and only request fresh content.
        if (placement == null) {
            setupPlacement();
        }
        placement.requestContent();
    }

    private final TJGetCurrencyBalanceListener getCurrencyBalanceListener = new TJGetCurrencyBalanceListener() {
        @Override
        public void onGetCurrencyBalanceResponse(String currencyName, int balance) {
            // A zero balance claims nothing and fires no callback; a positive one is spent in
            // full, so a balance of 50 spends 50 and reports 50.
            if(balance > 0) {
                if(AndroidOfferwallTapjoy.this.rewardListener != null) {
                    Tapjoy.spendCurrency(balance, new TJSpendCurrencyListener() {
                        @Override
                        public void onSpendCurrencyResponse(String s, int i) {
                            if(AndroidOfferwallTapjoy.this.rewardListener != null) {
                                // Reports the balance read earlier, not the values passed to this
                                // callback.
                                AndroidOfferwallTapjoy.this.rewardListener.onRewardReceived(AndroidOfferwallTapjoy.this, balance);
                            } else {
                                Log.err("Should reward Tapjoy but no listener! User will miss coins!!!");
                            }
                        }

                        @Override
                        public void onSpendCurrencyResponseFailure(String s) {
                            Log.err(s);
                            /*
                                If fails to spend, performs request again
                             */
                            requestRewards();
                        }
                    });
                } else {
                    Log.err("Have Tapjoy reward but no listener!");
                }
            }
        }

        @Override
        public void onGetCurrencyBalanceResponseFailure(String s) {
            // Trace: failures raise the counter to 1 and then 2, with a retry each time; the third
            // failure reaches 3 and stops, so there are at most three reads.
            requestCounter++;
            if(requestCounter < 3) {
                Tapjoy.getCurrencyBalance(AndroidOfferwallTapjoy.this.getCurrencyBalanceListener);
            }
            if (s != null) {
                Log.err(s);
            }
        }
    };

}
