/*
 * Checks that GameCenterManager hands each login's result only to the callback passed with that
 * login. Two logins run in turn, and signInResult answers the sign-in activity each one started,
 * first with a cancel and then with an account. The results list must hold exactly one entry per
 * callback, in order.
 */
package com.jalbevio.commons.gamecenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.jalbevio.wordsnack.GameHost;
import com.jalbevio.wordsnack.screens.StartScreen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J30 game center: a login opens Google's sign-in and its callback hears that sign-in's result. */
@RunWith(RobolectricTestRunner.class)
public class GameCenterLoginTest {

    @Test
    public void aCancelledLoginIsNotToldTheResultOfTheNextOne() {
        GameHost host = GameHost.launch().framesUntil(() -> GameHost.screen() instanceof StartScreen, 3000);
        List<String> results = new ArrayList<>();

        GameCenterManager.getInstance().login(success -> results.add("first " + success));
        signInResult(host, null); // the player cancels the sign-in
        GameCenterManager.getInstance().login(success -> results.add("second " + success));
        signInResult(host, "player@example.com");

        assertEquals(Arrays.asList("first false", "second true"), results);
    }

    /** Google's sign-in activity answers: signed in with the e-mail, or cancelled without one. */
    private static void signInResult(GameHost host, String email) {
        // Takes the next activity started for a result, so each call answers the sign-in that the
        // login just before it started; the call throws if no such activity was started.
        Intent signIn = shadowOf(host.activity).getNextStartedActivityForResult().intent;
        Intent data = new Intent();
        if (email != null) data.putExtra(GoogleSignInApi.EXTRA_ACCOUNT_EMAIL, email);
        // A null email gives RESULT_CANCELED with an empty intent; otherwise the result is
        // RESULT_OK with the email extra.
        shadowOf(host.activity).receiveResult(signIn, email != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
    }
}
