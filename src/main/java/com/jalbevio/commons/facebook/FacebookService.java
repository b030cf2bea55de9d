package com.jalbevio.commons.facebook;

import java.util.List;

/**
 * The platform side of FacebookManager. The implementation is looked up through Platform
 * (AndroidFacebookService, HeadlessFacebookService).
 */
interface FacebookService {
    /**
     * Returns the profile of the current session, or null when nobody is logged in.
     */
    FacebookUserProfile getCurrentProfile();

    boolean isLoggedIn();

    void login(List<String> permissions, FacebookLoginListener listener);

    void logout();

    /**
     * Several requests can be passed in one call; each carries its own listener.
     */
    void request(FacebookRequest... requests);

    void requestGameDialog(FacebookGameRequest request);
}
