package com.dorvolio.live.client;

/**
 * Role a voice key grants in a public chat.
 */
public enum VoiceRole {
    Speaker,
    Listener
}
