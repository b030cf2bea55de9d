/*
 * Stand-in for Google Play Games services (com.google.android.gms:play-services-games), which
 * cannot be reached here; this is not Google's code. There are no popups to show, so the view is only kept.
 */
package com.google.android.gms.games;

import android.view.View;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesClient {

    private View viewForPopups;

    GamesClient() {
    }

    public Task<Void> setViewForPopups(View view) {
        this.viewForPopups = view;
        return Tasks.forResult(null);
    }
}
