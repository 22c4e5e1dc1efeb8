/*
 * Immutable holder of the user id, session token and username, set once in the constructor and
 * only read through getters.
 */
package com.IxmeRex.sdk_android.models;

/**
 * What the game is told on a successful login.
 */
public class UserLogin {
    private final int userId;
    private final String token;
    private final String username;

    public UserLogin(int userId, String token, String username) {
        this.userId = userId;
        this.token = token;
        this.username = username;
    }

    public int getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public String getUsername() {
        return username;
    }
}
