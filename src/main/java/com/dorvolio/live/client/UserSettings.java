package com.dorvolio.live.client;

/**
 * Settings the server keeps for a user, by name.
 *
 * @see LiveChessClient#saveSettings(UserSettings)
 */
public interface UserSettings {

    String getProperty(String name);

    void setProperty(String name, String value);
}
