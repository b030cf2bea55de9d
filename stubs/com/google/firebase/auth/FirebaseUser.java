/*
 * Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), which cannot be reached
 * here; this is not Google's code. A user of the in-memory FirebaseAuth; its ID token is an
 * unsigned JWT-shaped string naming the user, made afresh when asked for.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class FirebaseUser {

    private static final long TOKEN_LIFETIME_SECONDS = 3600;

    private final String uid;
    private final String email;
    private GetTokenResult token;

    FirebaseUser(String uid, String email) {
        this.uid = uid;
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    /** E-mail and password accounts have no display name. */
    public String getDisplayName() {
        return null;
    }

    public synchronized Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        long now = System.currentTimeMillis() / 1000;
        if (forceRefresh || token == null || token.expiresAt <= now) {
            token = new GetTokenResult(makeToken(now), now + TOKEN_LIFETIME_SECONDS);
        }
        return Tasks.forResult(token);
    }

    /**
     * The token is unsigned ("alg":"none", empty signature part); Firebase ID tokens are signed.
     */
    private String makeToken(long issuedAt) {
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        String header = "{\"alg\":\"none\",\"typ\":\"JWT\"}";
        String payload = String.format("{\"user_id\":\"%s\",\"sub\":\"%s\",\"email\":\"%s\",\"iat\":%d,\"exp\":%d}",
                uid, uid, email.replace("\\", "\\\\").replace("\"", "\\\""), issuedAt, issuedAt + TOKEN_LIFETIME_SECONDS);
        return encoder.encodeToString(header.getBytes(StandardCharsets.UTF_8)) + "."
                + encoder.encodeToString(payload.getBytes(StandardCharsets.UTF_8)) + ".";
    }
}
