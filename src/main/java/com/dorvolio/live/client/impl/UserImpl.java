/*
 * Identifies a user by a single username. equals and hashCode go by that name alone, and two null
 * names count as equal. The field is volatile, so a name set through the package-private setter is
 * seen by other threads.
 */
package com.dorvolio.live.client.impl;

import com.dorvolio.live.client.User;

import java.util.List;
import java.util.Map;

/**
 * A user as the server names it. Users are equal by username.
 */
public class UserImpl implements User {
    private volatile String username;

    public UserImpl(String username) {
        this.username = username;
    }

    /**
     * Built from the server's map of a user.
     */
    public static UserImpl fromMap(Map<String, Object> data) {
        // A null map gives a null user. A map without a username gives a user whose name is null.
        return data == null ? null : new UserImpl((String) data.get("username"));
    }

    @Override
    public String getUsername() {
        return username;
    }

    void setUsername(String username) {
        this.username = username;
    }

    /**
     * The usernames, e.g. "[alice, bob]".
     */
    public static String toShortString(List<UserImpl> users) {
        if (users == null) {
            return null;
        }
        StringBuilder rv = new StringBuilder("[");
        for (UserImpl user : users) {
            // The length check is true once anything follows the opening bracket, so ", " goes
            // before every name but the first. A null entry prints as null, as in [alice, null].
            // An empty list gives "[]".
            rv.append(rv.length() > 1 ? ", " : "").append(user != null ? user.getUsername() : null);
        }
        return rv.append(']').toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof UserImpl)) return false;
        String other = ((UserImpl) o).username;
        // This is a null-safe comparison: two null usernames are equal, and null never equals a
        // set name.
        return username != null ? username.equals(other) : other == null;
    }

    @Override
    public int hashCode() {
        return username != null ? username.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "User{username=" + username + "}";
    }
}
