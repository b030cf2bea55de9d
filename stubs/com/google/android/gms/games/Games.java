/*
 * Stand-in for Google Play Games services (com.google.android.gms:play-services-games), which
 * cannot be reached here; this is not Google's code. Achievements are kept in memory per signed-in account
 * for the life of the process.
 */
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.HashMap;
import java.util.Map;

public final class Games {

    private static final Map<GoogleSignInAccount, AchievementsClient> achievements = new HashMap<>();

    private Games() {
    }

    public static GamesClient getGamesClient(Activity activity, GoogleSignInAccount account) {
        return new GamesClient();
    }

    public static synchronized AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account) {
        // Keyed per account object, so a new sign-in starts empty, unlike Play Games.
        AchievementsClient client = achievements.get(account);
        if (client == null) {
            client = new AchievementsClient();
            achievements.put(account, client);
        }
        return client;
    }
}
