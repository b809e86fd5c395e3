/*
 * Keeps settings in its own HashMap, copied from the given map or empty when that map is null, so
 * later changes to the caller's map are not seen here. toMap returns this same live map, so writes
 * through it change these settings.
 */
package com.dorvolio.live.client.impl;

import com.dorvolio.live.client.UserSettings;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings by name, as the server keeps them.
 */
public class UserSettingsImpl implements UserSettings {
    private final Map<String, Object> properties;

    public UserSettingsImpl(Map<String, Object> properties) {
        this.properties = properties != null ? new HashMap<String, Object>(properties) : new HashMap<String, Object>();
    }

    @Override
    public String getProperty(String name) {
        Object value = properties.get(name);
        // Values come back as their toString, so a stored 10 reads as "10". A missing name gives
        // null.
        return value != null ? value.toString() : null;
    }

    @Override
    public void setProperty(String name, String value) {
        properties.put(name, value);
    }

    public Map<String, Object> toMap() {
        return properties;
    }

    @Override
    public String toString() {
        return "UserSettings" + properties;
    }
}
