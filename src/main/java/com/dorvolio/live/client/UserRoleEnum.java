package com.dorvolio.live.client;

/**
 * Role of a user in a game, which picks the game's chat.
 */
public enum UserRoleEnum {
    Player,
    Observer
}
