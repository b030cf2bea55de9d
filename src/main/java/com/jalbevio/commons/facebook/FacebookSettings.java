package com.jalbevio.commons.facebook;

import com.jalbevio.commons.facebook.friends.FacebookFriend;
import com.jalbevio.commons.storage.Storage;
import com.jalbevio.commons.storage.StorageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Persisted Facebook state: the stored user profile, whether the user has ever logged in, the
 * friends fetched last and every friend id invited so far.
 */
public class FacebookSettings extends Storage<FacebookSettings> {

    /**
     * Set only by getInstance, so all callers share one record.
     */
    private static FacebookSettings instance;

    private FacebookUserProfile userProfile = new FacebookUserProfile();
    private boolean registered;
    private boolean useFacebook;
    private List<FacebookFriend> friends;
    /**
     * Starts empty, unlike friends. The getter hands out this list itself, so edits made through
     * it are written only on the next store, for example through setInvitedFriends.
     */
    private List<String> invitedFriends = new ArrayList<>();
    /**
     * Set on its own, not derived from friends, so it can differ from the size of that list.
     */
    private int totalFriends;

    private FacebookSettings() {
    }

    public static FacebookSettings getInstance() {
        if (instance == null) {
            instance = StorageManager.getInstance().get(FacebookSettings.class);
        }
        return instance;
    }

    /**
     * May be null until the friends were fetched once.
     */
    public List<FacebookFriend> getFriends() {
        return friends;
    }

    public List<String> getInvitedFriends() {
        return invitedFriends;
    }

    public int getTotalFriends() {
        return totalFriends;
    }

    /**
     * Never null: before the first login this is an empty profile.
     */
    public FacebookUserProfile getUserProfile() {
        return userProfile;
    }

    public boolean isRegistered() {
        return registered;
    }

    /**
     * The list is kept as given, not copied.
     */
    public void setFriends(final List<FacebookFriend> friends) {
        this.friends = friends;
        store();
    }

    public void setInvitedFriends(final List<String> invitedFriends) {
        this.invitedFriends = invitedFriends;
        store();
    }

    public void setRegistered() {
        registered = true;
        store();
    }

    public void setTotalFriends(final int totalFriends) {
        this.totalFriends = totalFriends;
        store();
    }

    public void setUseFacebook(final boolean useFacebook) {
        this.useFacebook = useFacebook;
        store();
    }

    public void setUserProfile(final FacebookUserProfile userProfile) {
        this.userProfile = userProfile;
        store();
    }
}
