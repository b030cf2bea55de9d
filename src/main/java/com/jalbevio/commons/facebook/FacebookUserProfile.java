package com.jalbevio.commons.facebook;

/**
 * The Facebook user as stored in FacebookSettings. The access token expiry is kept as the
 * formatted date text the service passes in.
 */
public class FacebookUserProfile {
    /**
     * Setters here persist nothing; changes are written when FacebookSettings next stores, for
     * example in setUserProfile.
     */
    private String id;
    private String name;
    private String mail;
    private String link;
    private String imagePath;
    private String accessToken;
    private String accessTokenExpiry;

    public String getAccessToken() {
        return accessToken;
    }

    public String getId() {
        return id;
    }

    public String getMail() {
        return mail;
    }

    public String getName() {
        return name;
    }

    /**
     * Token and expiry change only together, through this one setter.
     */
    public void setAccessToken(String accessToken, String expiry) {
        this.accessToken = accessToken;
        this.accessTokenExpiry = expiry;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public void setName(String name) {
        this.name = name;
    }
}
