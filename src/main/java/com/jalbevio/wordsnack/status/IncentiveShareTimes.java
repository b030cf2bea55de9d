/*
 * Keeps the last share time for each social network, in epoch milliseconds, and allows a repeat
 * share only after the remote wait time. share() stamps the current time and saves through
 * PlayerStatus; canShare and getRemainingWaitTime compare that stamp with the clock.
 */
package com.jalbevio.wordsnack.status;

import com.jalbevio.wordsnack.RemoteConfig;

import org.robovm.pods.mobile.SocialNetwork;

public class IncentiveShareTimes {

    /**
     * A value of 0 means never shared, so canShare is true from the start for any wait shorter
     * than the current epoch time.
     */
    private long facebook;
    private long sms;
    private long twitter;
    private long whatsapp;

    public boolean canShare(final SocialNetwork socialNetwork) {
        // Example: with a wait of 3,600,000 ms and a last share at T, sharing is allowed again
        // from T+3,600,000.
        return getLastShareTime(socialNetwork) + RemoteConfig.getInstance().getShareWaitTime() <= System.currentTimeMillis();
    }

    public long getLastShareTime(final SocialNetwork socialNetwork) {
        switch (socialNetwork) {
            case Facebook:
                return facebook;
            case Twitter:
                return twitter;
            case WhatsApp:
                return whatsapp;
            case SMS:
                return sms;
        }
        // A network without its own field reads as -1.
        return -1;
    }

    public long getRemainingWaitTime(final SocialNetwork socialNetwork) {
        // Remaining time is wait minus time since the last share, floored at 0. Example: a wait of
        // 60,000 and a share 15,000 ms ago gives 45,000.
        return Math.max(0, RemoteConfig.getInstance().getShareWaitTime() - System.currentTimeMillis() + getLastShareTime(socialNetwork));
    }

    public void share(final SocialNetwork socialNetwork) {
        switch (socialNetwork) {
            case Facebook:
                facebook = System.currentTimeMillis();
                break;
            case Twitter:
                twitter = System.currentTimeMillis();
                break;
            case WhatsApp:
                whatsapp = System.currentTimeMillis();
                break;
            case SMS:
                sms = System.currentTimeMillis();
                break;
        }
        PlayerStatus.getInstance().store();
    }
}
