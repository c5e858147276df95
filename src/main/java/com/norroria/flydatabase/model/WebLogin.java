/*
 * Holds one web-session row as a mutable bean with a no-argument constructor and getter/setter
 * pairs; all fields begin null, and no setter validates its input.
 */
package com.norroria.flydatabase.model;

/**
 * A web session logged in through a QR code.
 */
public class WebLogin {

    /**
     * A boxed Long, so it can be null, where a primitive would default to 0.
     */
    private Long id;
    private String qrUniqeToken;
    private String webBrowserName;
    private String osName;
    /**
     * Stored as a String, so this class neither parses the time nor checks its format.
     */
    private String lastLoginTime;

    public WebLogin() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getQrUniqeToken() {
        return qrUniqeToken;
    }

    public void setQrUniqeToken(String qrUniqeToken) {
        this.qrUniqeToken = qrUniqeToken;
    }

    public String getWebBrowserName() {
        return webBrowserName;
    }

    public void setWebBrowserName(String webBrowserName) {
        this.webBrowserName = webBrowserName;
    }

    public String getOsName() {
        return osName;
    }

    public void setOsName(String osName) {
        this.osName = osName;
    }

    public String getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(String lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }
}
