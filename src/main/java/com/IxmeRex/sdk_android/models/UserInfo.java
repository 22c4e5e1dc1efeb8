/*
 * Immutable account details for one user: id, username, email, and whether the account is linked
 * to a Next ID. DatabaseHelper stores these and rebuilds them from its session row.
 */
package com.IxmeRex.sdk_android.models;

public class UserInfo {
    private final int userId;
    private final String username;
    private final String email;
    private final boolean linkNextId;

    public UserInfo(int userId, String username, String email, boolean linkNextId) {
        this.userId = userId;
        this.username = username;
        this.email = email;
        this.linkNextId = linkNextId;
    }

    public int getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public String getEmail() {
        return email;
    }

    public boolean isLinkNextId() {
        return linkNextId;
    }
}
