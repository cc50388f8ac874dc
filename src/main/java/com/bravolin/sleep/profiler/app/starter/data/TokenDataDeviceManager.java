/*
 * Mutable holder for three strings, read and written through plain accessors with no checks; each
 * field is null until set, and it shares no state with TokenData's own homePageURL.
 */
package com.bravolin.sleep.profiler.app.starter.data;

public class TokenDataDeviceManager {

    private String homePageURL, jsessionid, sid;

    public String getHomePageURL() {
        return homePageURL;
    }

    public void setHomePageURL(String homePageURL) {
        this.homePageURL = homePageURL;
    }

    public String getJsessionid() {
        return jsessionid;
    }

    public void setJsessionid(String jsessionid) {
        this.jsessionid = jsessionid;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

}
