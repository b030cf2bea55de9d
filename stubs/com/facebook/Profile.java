/*
 * Stand-in for the Facebook SDK (com.facebook.android:facebook-core), whose servers cannot be
 * reached here; this is not Meta's code. A plain sign-in: see login/LoginManager.
 */
package com.facebook;

import android.net.Uri;

/** The public profile of the signed-in user. The current one is kept in memory for the life of the process. */
public final class Profile {
    private static Profile currentProfile;

    private final String id;
    private final String name;
    private final Uri linkUri;

    public Profile(String id, String name, Uri linkUri) {
        this.id = id;
        this.name = name;
        this.linkUri = linkUri;
    }

    public static synchronized Profile getCurrentProfile() {
        return currentProfile;
    }

    /** Replaces the current profile and tells every ProfileTracker that is tracking. */
    public static void setCurrentProfile(Profile profile) {
        Profile oldProfile;
        synchronized (Profile.class) {
            oldProfile = currentProfile;
            currentProfile = profile;
        }
        // Trackers run here, on the caller's thread; the Facebook SDK delivers changes through a
        // local broadcast.
        if (oldProfile != profile) {
            ProfileTracker.currentProfileChanged(oldProfile, profile);
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Uri getLinkUri() {
        return linkUri;
    }

    /** The Graph API address of the user's picture at the given size. */
    public Uri getProfilePictureUri(int width, int height) {
        return Uri.parse("https://graph.facebook.com/" + id + "/picture?width=" + width + "&height=" + height);
    }
}
