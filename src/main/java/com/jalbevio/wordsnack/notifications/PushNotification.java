/*
 * Names the three push notification kinds by id prefix and finds the first kind whose prefix
 * starts a given id.
 */
package com.jalbevio.wordsnack.notifications;

public enum  PushNotification {
  BONUS("bonus"),
  GAME("game"),
  VIDEO("video");

  public String id;

  PushNotification(String id) {
    this.id = id;
  }

  public static PushNotification findById(String id) {
    for(PushNotification value : values())
      if(id.startsWith(value.id))
        return value;

    return null;
  }

}
