package com.jalbevio.commons.facebook;

import java.util.Set;

/**
 * onError and onCancel carry no details, only the outcome.
 */
public interface FacebookLoginListener {
    /**
     * The declined permissions may be null when nothing was asked for or declined.
     */
    void onSuccess(FacebookUserProfile profile, Set<String> declinedPermissions);

    void onError();

    void onCancel();
}
