package com.belnemex.game.sdk.verify;

/**
 * Login token answered by the server (getToken); suc is true only for a token built from a good answer.
 */
public class ZTToken {

    private boolean suc;
    private int userID;
    private String sdkUserID;
    private String username;
    private String sdkUsername;
    private String token;
    private String extension;

    /**
     * Starts unsuccessful with every field empty; ZTSDK keeps only tokens whose isSuc is true.
     */
    public ZTToken() {
        this.suc = false;
    }

    public ZTToken(int userID, String sdkUserID, String username, String sdkUsername, String token, String extension) {
        this.userID = userID;
        this.sdkUserID = sdkUserID;
        this.username = username;
        this.sdkUsername = sdkUsername;
        this.token = token;
        this.extension = extension;
        // This constructor marks the token successful on its own; setSuc can still change that
        // either way afterwards.
        this.suc = true;
    }

    public boolean isSuc() {
        return suc;
    }

    /**
     * This flag decides whether ZTSDK keeps the token and calls the token callback.
     */
    public void setSuc(boolean suc) {
        this.suc = suc;
    }

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public String getSdkUserID() {
        return sdkUserID;
    }

    public void setSdkUserID(String sdkUserID) {
        this.sdkUserID = sdkUserID;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setSdkUsername(String sdkUsername) {
        this.sdkUsername = sdkUsername;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    @Override
    public String toString() {
        return "ZTToken{suc=" + suc + ", userID=" + userID + ", sdkUserID=" + sdkUserID + ", username=" + username
                + ", sdkUsername=" + sdkUsername + ", token=" + token + ", extension=" + extension + "}";
    }
}
