/*
 * Runs the daily bonus: records when it was last collected, reports the time left in the 24-hour
 * wait and picks a position in a fixed table of credit amounts with weighted odds. Collecting
 * stores the time through PlayerStatus and reschedules the bonus push notification for a full wait
 * ahead.
 */
package com.jalbevio.wordsnack.status;

import com.jalbevio.wordsnack.events.Events;
import com.jalbevio.wordsnack.notifications.PushNotification;
import com.jalbevio.wordsnack.notifications.PushNotifications;
import com.badlogic.gdx.math.MathUtils;

public class RewardBonus {

    /**
     * 24 hours in milliseconds, 86,400,000.
     */
    public static final long COLLECT_BONUS_TIME = 24 * 60 * 60 * 1000;
    private static final int[] BONUS_VALUES = {
        85, 20, 60, 50,
        100, 70, 80, 45,
        35, 300, 45, 15,
        125, 150, 55, 30,
    };

    /**
     * A value of 0 means never collected, which makes isBonusReady true at first.
     */
    private long lastCollect;

    private void store() {
        PlayerStatus.getInstance().store();
    }

    public void collectBonus(final int creditsReward) {
        lastCollect = System.currentTimeMillis();
        store();
        PushNotifications.cancelNotification(PushNotification.BONUS);
        // The delay is passed in seconds, 86,400.
        PushNotifications.scheduleNotification(PushNotification.BONUS, MathUtils.random(1, 3), COLLECT_BONUS_TIME / 1000);
        Events.bonusCollected(creditsReward);
    }

    public int[] getBonusValues() {
        return BONUS_VALUES;
    }

    /**
     * Values under 80 are always accepted, values up to 150 only if the 10% rare draw hit, and 300
     * only if the 4% very rare draw hit. Both flags are drawn once per call, and positions are
     * redrawn until one qualifies.
     */
    public int getRandomBonusPosition() {
        final boolean rare = MathUtils.randomBoolean(0.1f);
        final boolean veryRare = MathUtils.randomBoolean(0.04f);
        while (true) {
            final int pos = MathUtils.random(BONUS_VALUES.length - 1);
            final int value = BONUS_VALUES[pos];
            if (value < 80 || (rare && value <= 150) || (veryRare && value >= 300)) {
                return pos;
            }
        }
    }

    public long getRemainingBonusTime() {
        // The inner max treats a clock earlier than lastCollect as no time passed. Example:
        // collected 20 hours ago leaves 4 hours, 14,400,000 ms.
        return Math.max(0, COLLECT_BONUS_TIME - Math.max(0, System.currentTimeMillis() - lastCollect));
    }

    public boolean hasNeverCollected() {
        return lastCollect == 0;
    }

    public boolean isBonusReady() {
        return getRemainingBonusTime() == 0;
    }

    /**
     * Starts a fresh full wait instead of making the bonus ready.
     */
    public void reset() {
        lastCollect = System.currentTimeMillis();
    }

    public void scheduleBonusNotification() {
        final float remainingTime = getRemainingBonusTime() / 1000f;
        // Schedules a notification only while a wait is still running.
        if (remainingTime > 0) {
            PushNotifications.scheduleNotification(PushNotification.BONUS, MathUtils.random(1, 3), remainingTime);
        }
    }
}
