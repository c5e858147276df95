/*
 * Holds the connection details for one TURN relay server: its address, a user name and a password.
 */
package com.norroria.models;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class Turn {
    /**
     * The JSON keys turn, username and password map onto these differently named fields. Renaming
     * a field keeps parsing intact, but changing an annotation value breaks it.
     */
    @SerializedName("turn")
    private String turnServer;
    @SerializedName("username")
    private String turnUserName;
    @SerializedName("password")
    private String turnPassword;

    public Turn(String server, String userName, String passWord) {
        this.turnServer = server;
        this.turnUserName = userName;
        this.turnPassword = passWord;
    }

    public String getTurnPassword() {
        return turnPassword;
    }

    public String getTurnServer() {
        return turnServer;
    }

    public String getTurnUserName() {
        return turnUserName;
    }

    public void setTurnPassword(String turnPassword) {
        this.turnPassword = turnPassword;
    }

    public void setTurnServer(String turnServer) {
        this.turnServer = turnServer;
    }

    public void setTurnUserName(String turnUserName) {
        this.turnUserName = turnUserName;
    }
}
