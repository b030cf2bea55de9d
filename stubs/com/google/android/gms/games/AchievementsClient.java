/*
 * Stand-in for Google Play Games services (com.google.android.gms:play-services-games), which
 * cannot be reached here; this is not Google's code. The state of each achievement of one account: revealed,
 * unlocked and its steps. The achievements Intent names the Play Games screen, which is not on
 * this device.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class AchievementsClient {

    private final Map<String, State> states = new HashMap<>();

    AchievementsClient() {
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS"));
    }

    public synchronized void unlock(String id) {
        State state = state(id);
        state.revealed = true;
        state.unlocked = true;
    }

    public synchronized void setSteps(String id, int numSteps) {
        State state = state(id);
        state.revealed = true;
        state.steps = Math.max(state.steps, numSteps);
    }

    public synchronized void reveal(String id) {
        state(id).revealed = true;
    }

    private State state(String id) {
        State state = states.get(id);
        if (state == null) {
            state = new State();
            states.put(id, state);
        }
        return state;
    }

    private static final class State {
        boolean revealed;
        boolean unlocked;
        int steps;
    }
}
