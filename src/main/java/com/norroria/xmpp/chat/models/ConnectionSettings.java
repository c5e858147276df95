/*
 * Mutable holder of the details the XMPP connection logs in with: credentials, domain, host, port
 * and resource. Fields stay null or 0 until their setters run, and getXmppHostAddress resolves the
 * host again on every call.
 */
package com.norroria.xmpp.chat.models;

import java.net.InetAddress;
import java.net.UnknownHostException;

/** Where and as whom the XMPP connection logs in. */
public class ConnectionSettings {
    private String userName;
    private String password;
    private String xmppDomain;
    private String xmppHost;
    private int xmppPort;
    private String xmppResource;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getXmppDomain() {
        return xmppDomain;
    }

    public void setXmppDomain(String xmppDomain) {
        this.xmppDomain = xmppDomain;
    }

    public String getXmppHost() {
        return xmppHost;
    }

    public void setXmppHost(String xmppHost) {
        this.xmppHost = xmppHost;
    }

    public int getXmppPort() {
        return xmppPort;
    }

    public void setXmppPort(int xmppPort) {
        this.xmppPort = xmppPort;
    }

    public String getXmppResource() {
        return xmppResource;
    }

    public void setXmppResource(String xmppResource) {
        this.xmppResource = xmppResource;
    }

    /** The host resolved to an address, or null when it cannot be resolved. */
    public InetAddress getXmppHostAddress() {
        try {
            // Runs a name lookup each time, which can block the calling thread; a null host yields
            // the loopback address, as InetAddress.getByName defines.
            return InetAddress.getByName(xmppHost);
        } catch (UnknownHostException e) {
            // The exception is swallowed, so callers learn only that resolution failed, not why.
            return null;
        }
    }
}
