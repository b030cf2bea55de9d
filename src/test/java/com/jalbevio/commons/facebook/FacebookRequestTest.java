/*
 * Checks FacebookManager.request end to end: canned Graph data is registered for the path, the
 * game is launched, consent is given and the player logs in. A request to that path must then
 * reach its listener's onSuccess within two frames. The indexed keys are merged: "to[0]" and
 * "to[1]" become one "to" array, a single indexed key becomes a one-element array, and an existing
 * array ("seen") passes through unchanged.
 */
package com.jalbevio.commons.facebook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.badlogic.gdx.utils.JsonValue;
import com.facebook.GraphRequest;
import com.jalbevio.commons.privacy.ConsentStatus;
import com.jalbevio.commons.privacy.PrivacyManager;
import com.jalbevio.wordsnack.GameHost;
import com.jalbevio.wordsnack.screens.StartScreen;
import com.jalbevio.wordsnack.screens.game.GameScreen;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Graph requests (FacebookManager.request): the listener gets the Graph API's answer as a JSON
 * tree, with indexed keys ("to[0]", "to[1]") gathered into one array per name.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookRequestTest {

    @Test
    public void theListenerGetsTheAnswerWithIndexedKeysAsArrays() throws Exception {
        // Registered before the launch; the finally clears it again so that later tests do not
        // receive this data.
        GraphRequest.putGraphDataForTest("me/apprequests", new JSONObject("{\"data\": [{\"id\": \"1\", \"to[0]\": \"11\", \"to[1]\": \"12\"},"
                + " {\"id\": \"2\", \"to[0]\": \"13\", \"photos[0]\": \"14\", \"seen\": [\"11\", \"13\"]}]}"));
        try {
            GameHost host = GameHost.launch();
            host.framesUntil(() -> GameHost.screen() instanceof StartScreen, 3000);
            // Consent is set in code rather than through the consent dialog.
            PrivacyManager.getInstance().setConsentStatus(ConsentStatus.PERSONALIZED_ADS);
            FacebookManager.getInstance().logout(); // the Facebook stand-in keeps its session in the process
            host.seconds(1).tap(GameHost.button("Login")).framesUntil(() -> GameHost.screen() instanceof GameScreen, 600);
            // A one-element array lets the anonymous listener store the answer, because a captured
            // local variable must be effectively final.
            JsonValue[] answer = new JsonValue[1];
            FacebookManager.getInstance().request(new FacebookRequest.Builder().path("me/apprequests").listener(new FacebookRequestListener() {
                public void onSuccess(JsonValue response) {
                    answer[0] = response;
                }

                public void onError() {
                }

                public void onCancel() {
                }
            }).build());
            // Two frames are allowed for the answer to arrive; onError and onCancel leave
            // answer[0] null, and the next check reports that.
            host.frames(2);

            assertNotNull(answer[0]);
            JsonValue first = answer[0].get("data").get(0), second = answer[0].get("data").get(1);
            assertArrayEquals(new String[] {"11", "12"}, first.get("to").asStringArray());
            assertEquals("2", second.getString("id"));
            assertArrayEquals(new String[] {"13"}, second.get("to").asStringArray());
            assertArrayEquals(new String[] {"14"}, second.get("photos").asStringArray());
            assertArrayEquals(new String[] {"11", "13"}, second.get("seen").asStringArray());
        } finally {
            GraphRequest.putGraphDataForTest("me/apprequests", null);
        }
    }
}
