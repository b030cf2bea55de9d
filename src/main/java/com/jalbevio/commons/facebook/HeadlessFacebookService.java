/*
 * FacebookService that makes no network calls and reports success right away on the caller's
 * thread. Login sets a flag that drives isLoggedIn and getCurrentProfile, and logout clears it.
 * Each request listener receives an empty JSON object, and game dialogs answer with null.
 */
package com.jalbevio.commons.facebook;

import com.badlogic.gdx.utils.JsonReader;

import java.util.List;

class HeadlessFacebookService implements FacebookService {

  private boolean loggedIn = false;

  @Override
  public FacebookUserProfile getCurrentProfile() {
    return loggedIn ? new FacebookUserProfile() : null;
  }

  @Override
  public boolean isLoggedIn() {
    return loggedIn;
  }

  @Override
  public void login(List<String> permissions, FacebookLoginListener facebookLoginListener) {
    loggedIn = true;
    if (facebookLoginListener != null) {
      // The declined set is null, so callers treat every requested permission as granted.
      facebookLoginListener.onSuccess(new FacebookUserProfile(), null);
    }
  }

  @Override
  public void logout() {
    loggedIn = false;
  }

  @Override
  public void request(FacebookRequest... requests) {
    for (FacebookRequest request : requests) {
      if (request.getListener() != null) {
        request.getListener().onSuccess(new JsonReader().parse("{}"));
      }
    }
  }

  @Override
  public void requestGameDialog(FacebookGameRequest request) {
    if (request.getListener() != null) {
      request.getListener().onSuccess(null);
    }
  }
}
