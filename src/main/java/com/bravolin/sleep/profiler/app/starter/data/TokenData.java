/*
 * Mutable holder for five string fields and a guest flag, read and written only through plain
 * getters and setters that neither check nor change values, so each field is null until its setter
 * runs.
 */
package com.bravolin.sleep.profiler.app.starter.data;

public class TokenData {

    private String authId, user, headerId, homePageURL, remoteServerURL;
    private Boolean guest;

    public String getAuthId() {
        return authId;
    }

    public void setAuthId(String authId) {
        this.authId = authId;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    /**
     * Boxed Boolean: this returns null if setGuest never ran, so unboxing it straight into a
     * condition throws NullPointerException.
     */
    public Boolean getGuest() {
        return guest;
    }

    public void setGuest(Boolean guest) {
        this.guest = guest;
    }

    public String getHeaderId() {
        return headerId;
    }

    public void setHeaderId(String headerId) {
        this.headerId = headerId;
    }

    public String getHomePageURL() {
        return homePageURL;
    }

    public void setHomePageURL(String homePageURL) {
        this.homePageURL = homePageURL;
    }

    public String getRemoteServerURL() {
        return remoteServerURL;
    }

    public void setRemoteServerURL(String remoteServerURL) {
        this.remoteServerURL = remoteServerURL;
    }

}
