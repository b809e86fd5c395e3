package com.dorvolio.live.client;

/**
 * Represents client features that are supported for connection.
 *
 * @see com.dorvolio.live.client.LiveChessClient#setSupportedClientFeature(com.dorvolio.live.client.ClientFeature, boolean)
 * @see com.dorvolio.live.client.LiveChessClient#getSupportedClientFeatures()
 */
public enum ClientFeature {
    /**
     * Support for general chat service.
     *
     * @see com.dorvolio.live.client.Chat
     */
    GenericChatSupport,
    /**
     * Support for public chats.
     *
     * @see com.dorvolio.live.client.Chat
     */
    PublicChats,
    /**
     * Support for private chats.
     *
     * @see com.dorvolio.live.client.Chat
     */
    PrivateChats,
    /**
     * Support for general game.
     *
     * @see com.dorvolio.live.client.Game
     */
    GenericGameSupport,
    /**
     * Support for multiple games.
     *
     * @see com.dorvolio.live.client.Game
     */
    MultiGames,
    /**
     * Support for game observing.
     *
     * @see com.dorvolio.live.client.LiveChessClient#observeGame(Long, com.dorvolio.live.client.GameListener)
     */
    GameObserve,
    /**
     * Support for multiple game observing.
     *
     * @see com.dorvolio.live.client.LiveChessClient#observeGame(Long, com.dorvolio.live.client.GameListener)
     */
    MultiGameObserve,
    /**
     * Support for tournaments service.
     *
     * @see com.dorvolio.live.client.Tournament
     */
    Tournaments,
    /**
     * Support for examine boards service.
     *
     * @see com.dorvolio.live.client.ExamineBoard
     */
    ExamineBoards,
    /**
     * Support for admin service.
     *
     * @see com.dorvolio.live.client.AdminEventListener
     */
    AdminService,
    /**
     * Support for announce service.
     *
     * @see com.dorvolio.live.client.AnnounceListener
     */
    AnnounceService,
    /**
     * Support for ping service.
     *
     * @see com.dorvolio.live.client.PingListener
     */
    PingService;

    /**
     * The default Client Feature.
     */
    public static final ClientFeature DEFAULT_FEATURE = null;

    /**
     * Matches the constant name ignoring case, e.g. "publicchats" gives PublicChats. Null, empty
     * or unmatched input returns DEFAULT_FEATURE, which is null, so callers must handle a null
     * result.
     */
    public static ClientFeature fromString(String featureName) {
        ClientFeature rv = DEFAULT_FEATURE;

        if (featureName != null && featureName.length() > 0) {
            for (ClientFeature candidate : ClientFeature.values()) {
                if (featureName.equalsIgnoreCase(candidate.name())) {
                    rv = candidate;
                    // The first match wins. Constant names differ even ignoring case, so at most
                    // one can match.
                    break;
                }
            }
        }

        return rv;
    }
}
