/*
 * Ways to earn credits; each reward comes from RemoteConfig per constant, and earn adds it to
 * PlayerStatus and returns the amount.
 */
package com.jalbevio.wordsnack.billing;

import com.jalbevio.wordsnack.RemoteConfig;
import com.jalbevio.wordsnack.status.PlayerStatus;

public enum Earnable {
    StarLetter,
    Rate,
    Share,
    Invite,
    OfferWall,
    Video,
    Fanpage;
    
    public int earn() {
        int reward = getReward();
        PlayerStatus.getInstance().addCredits(reward);
        return reward;
    }
    
    public int getReward() {
        return RemoteConfig.getInstance().getReward(this);
    }
}
