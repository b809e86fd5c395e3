package com.dorvolio.live.client;

import com.dorvolio.live.client.impl.util.ConcurrentTaskExecutor;
import com.dorvolio.live.util.GameRatingClass;
import com.dorvolio.live.util.GameTimeConfig;

import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Live Chess client.
 *
 * @see LiveChessClientFacade
 */
public interface LiveChessClient {

    // ---------------- Session ----------------

    Long getId();

    /**
     * URL used for authentication. The facade passes null here when none is given.
     */
    void setAuthUrl(String authUrl);

    /**
     * Sets list of connection configurations.
     *
     * @param configurations connection configurations
     * @see SimpleHttpConnectionConfiguration
     * @see SimpleWebSocketConnectionConfiguration
     */
    void setConnectionConfigurations(List<? extends ConnectionConfiguration> configurations);

    /**
     * Chooses how ConcurrentTaskExecutor runs client tasks.
     */
    void setExecuteMethod(ConcurrentTaskExecutor.ExecuteMethod executeMethod);

    /**
     * Sets flag for game timeout detection.
     *
     * @param enabled game timeout detection enabled
     */
    void setGameTimeoutDetectionEnabled(boolean enabled);

    /**
     * Toggles resending of critical actions.
     */
    void setCriticalActionsResendingEnabled(boolean enabled);

    /**
     * Identifies this client to the server by user agent, version and handle.
     */
    void setClientInfo(String userAgent, String version, String handle);

    /**
     * Returns features that are supported for client connection.
     *
     * @return features that are supported for client connection
     */
    Set<ClientFeature> getSupportedClientFeatures();

    /**
     * Reports if the feature specified is supported.
     *
     * @param clientFeature feature to report
     * @param supported     <code>true</code> if client supports the feature
     */
    void setSupportedClientFeature(ClientFeature clientFeature, boolean supported);

    /**
     * Set channel chat group id
     *
     * @param groupId groupId
     */
    void setChatGroupId(Long groupId);

    /**
     * Upper bound for the backoff interval. It is used together with setBackoffIncrement.
     */
    void setMaxBackoffInterval(long maxBackoffInterval);

    /**
     * Step added to the backoff interval. It is capped by setMaxBackoffInterval.
     */
    void setBackoffIncrement(long backoffIncrement);

    /**
     * Returns current client state.
     *
     * @return current client state
     * @see ClientState
     */
    ClientState getClientState();

    /**
     * Quick state check. The full state is available from getClientState.
     */
    boolean isConnected();

    /**
     * Quick state check. The full state is available from getClientState.
     */
    boolean isInvalid();

    /**
     * Connects client to live chess service.
     *
     * @param userToken          user token
     * @param password           user password
     * @param connectionListener connection listener
     * @param listener           subscription listener
     */
    void connect(String userToken, String password, ConnectionListener connectionListener, SubscriptionListener listener);

    /**
     * Connects client to live chess service.
     *
     * @param password           password
     * @param connectionListener connection listener
     * @param listener           subscription listener
     */
    void connect(String password, ConnectionListener connectionListener, SubscriptionListener listener);

    /**
     * Disconnects client from live chess service.
     */
    void disconnect(boolean isSigningIn);

    /**
     * Send leave action.
     *
     * @param async asynchronous.
     */
    void leave(boolean async);

    /**
     * Drops the registered listeners.
     */
    void resetListeners();

    // ---------------- Users ----------------

    enum UserListOrderBy {
        /**
         * Orderings accepted by subscribeToUserList.
         */
        Username,
        BlitzRating,
        QuickRating,
        StandardRating
    }

    /**
     * Keep the returned id. It is the only handle unsubscribeFromUserList accepts.
     */
    SubscriptionId subscribeToUserList(UserListOrderBy orderBy, int limit, UserListListener listener);

    /**
     * Takes the id returned by subscribeToUserList.
     */
    void unsubscribeFromUserList(SubscriptionId userListSubscriptionId);

    /**
     * Takes a string id, unlike the SubscriptionId used by the list subscriptions.
     */
    void requestPaginationInfo(String id);

    // ---------------- Invitations ----------------

    enum SeekListOrderBy {
        /**
         * Orderings accepted by subscribeToSeekList.
         */
        Default,
        Time,
        Rating
    }

    /**
     * Allows to subscribe for list of the invites (seeks and challenges).
     * To interrupt subscription explicitly use <code>unsubscribeFromSeekList</code> method.
     *
     * @param orderBy orderBy
     * @param limit   limit
     * @param listener listener
     * @return subscription id
     * @see SeekListListener
     */
    SubscriptionId subscribeToSeekList(SeekListOrderBy orderBy, int limit, SeekListListener listener);

    /**
     * Stops explicitly subscription for list of the invites with specified id.
     *
     * @param inviteSubscriptionId invite subscription id
     */
    void unsubscribeFromSeekList(SubscriptionId inviteSubscriptionId);

    /**
     * Orderings accepted by subscribeToGameList.
     */
    enum GameListOrderBy {
        Default,
        Time
    }

    /**
     * Allows to subscribe for list of the games.
     * To interrupt subscription explicitly use <code>unsubscribeFromGameList</code> method.
     *
     * @param orderBy                 orderBy
     * @param limit                   limit
     * @param gameListListener game list listener
     * @see com.dorvolio.live.client.GameListListener
     */
    SubscriptionId subscribeToGameList(GameListOrderBy orderBy, int limit, GameListListener gameListListener);

    /**
     * Stops explicitly subscription for list of the games with specified id.
     *
     * @param gameListSubscriptionId game list subscription id
     */
    void unsubscribeFromGameList(SubscriptionId gameListSubscriptionId);

    /**
     * Allows to subscribe for list of received invites.
     *
     * @param challengeListener challenge listener
     */
    void subscribeToChallengeEvents(ChallengeListener challengeListener);

    /**
     * Counterpart of subscribeToChallengeEvents. It takes no argument.
     */
    void unsubscribeFromChallengeEvents();

    /**
     * The listener passed here is tied to this challenge, apart from the one given to
     * subscribeToChallengeEvents.
     */
    void sendChallenge(Challenge challenge, ChallengeListener challengeListener);

    /**
     * Cancels existing challenge which current user previously sent to some other user.
     *
     * @param challenge challenge to cancel
     */
    void cancelChallenge(Challenge challenge);

    /**
     * The listener passed here is tied to this challenge, apart from the one given to
     * subscribeToChallengeEvents.
     */
    void acceptChallenge(Challenge challenge, ChallengeListener challengeListener);

    /**
     * The listener passed here is tied to this challenge, apart from the one given to
     * subscribeToChallengeEvents.
     */
    void rejectChallenge(Challenge challenge, ChallengeListener challengeListener);

    // ---------------- Game ----------------

    void subscribeToGameEvents(GameListener gameListener);

    /**
     * Counterpart of subscribeToGameEvents.
     */
    void unsubscribeFromGameEvents();

    /**
     * Debug listener calls cover publish, republish and cancelled republish of moves, timeouts and
     * state queries.
     */
    void subscribeToDebugGameEvents(DebugGameListener listener);

    /**
     * Counterpart of subscribeToDebugGameEvents.
     */
    void unsubscribeFromDebugGameEvents();

    /**
     * Sends a move on desired game board.
     *
     * @param game game
     * @param move move in algebraic notation
     * @throws RuntimeException thrown when exception occurred
     */
    void makeMove(Game game, String move) throws RuntimeException;

    /**
     * Proposes draw on desired game board.
     *
     * @param game   game
     * @param reason reason
     */
    void makeDraw(Game game, String reason);

    /**
     * Rejects draw on desired game board.
     *
     * @param game   game
     * @param reason reason
     */
    void rejectDraw(Game game, String reason);

    /**
     * Sends a resign information on desired game board.
     *
     * @param game   game
     * @param reason reason
     */
    void makeResign(Game game, String reason);

    /**
     * Sends an abort effort on desired game board.
     *
     * @param game   game
     * @param reason reason
     */
    void abortGame(Game game, String reason);

    /**
     * Queries game for its info.
     *
     * @param gameId    game id
     * @param sync      synchronous flag
     * @param waitForMe wait for me flag
     */
    void queryGameState(Long gameId, Boolean sync, Boolean waitForMe);

    /**
     * Queries game for its info.
     *
     * @param game      game
     * @param sync      synchronous flag
     * @param waitForMe wait for me flag
     */
    void queryGameState(Game game, Boolean sync, Boolean waitForMe);

    /**
     * The result arrives through GameListener.onGameArchiveReceived.
     */
    void queryGameArchive(String username);

    /**
     * Allows user to adjust clocks on desired game board.
     *
     * @param gameId       game id
     * @param username     username
     * @param whiteAdjust  white adjust
     * @param blackAdjust  black adjust
     */
    void adjustClocks(Long gameId, String username, Integer whiteAdjust, Integer blackAdjust);

    /**
     * Allows to observe game.
     *
     * @param gameId   game id
     * @param listener listener
     *
     * @see #subscribeToGameEvents(com.dorvolio.live.client.GameListener)
     */
    void observeGame(Long gameId, GameListener listener);

    /**
     * Counterpart of observeGame. It takes only the game id.
     */
    void unobserveGame(Long gameId);

    /**
     * Allows to exit a game that's being observed.
     *
     * @param game game
     */
    void exitGame(Game game);

    /**
     * Takes one listener for games and one for examine boards, so either kind of activity can be
     * reported.
     */
    void observe(String player, GameListener gameListener, ExamineBoardListener examineBoardListener);

    /**
     * Like observe, but also takes a FollowListener.
     */
    void follow(String player, FollowListener followListener, GameListener gameListener,
                ExamineBoardListener examineBoardListener);

    /**
     * Unfollows follower from following player.
     *
     * @param player     player
     * @param followListener follow listener
     */
    void unfollow(String player, FollowListener followListener);

    /**
     * Counterpart of unsubscribeFromFollowEvents.
     */
    void subscribeToFollowEvents(FollowListener followListener);

    void unsubscribeFromFollowEvents();

    /**
     * Overload without a rating class.
     */
    void observeTopGame(GameListener gameListener);

    /**
     * Chooses the top game within the given rating class.
     */
    void observeTopGame(GameRatingClass gameRatingClass, GameListener gameListener);

    /**
     * The per-request methods below also take their own BughouseListener.
     */
    void subscribeToBughouseEvents(BughouseListener bughouseListener);

    void unsubscribeFromBughouseEvents();

    /**
     * Allows user to pair to some other players on bughouse board.
     *
     * @param partner       partner
     * @param bughouseListener bughouse listener
     */
    void requestBughousePair(String partner, BughouseListener bughouseListener);

    /**
     * Same arguments as requestBughousePair.
     */
    void cancelBughousePairRequest(String partner, BughouseListener bughouseListener);

    /**
     * Same arguments as requestBughousePair.
     */
    void acceptBughousePairRequest(String partner, BughouseListener bughouseListener);

    /**
     * Same arguments as requestBughousePair.
     */
    void declineBughousePairRequest(String partner, BughouseListener bughouseListener);

    /**
     * Sends request for computer analysis for given game.
     *
     * @param gameId   game id
     */
    void requestGameComputerAnalysis(Long gameId);

    // ---------------- Chat ----------------

    void subscribeToChatEvents(ChatListener chatListener);

    /**
     * Counterpart of subscribeToChatEvents.
     */
    void unsubscribeFromChatEvents();

    /**
     * Used when user enters chat of a game.
     *
     * @param game  game
     * @param role  user role
     * @param chatListener chat listener
     */
    Chat enterChat(Game game, UserRoleEnum role, ChatListener chatListener);

    /**
     * Overload for an existing Chat. It returns nothing, unlike the Game overload.
     */
    void enterChat(Chat chat, ChatListener chatListener);

    void exitChat(Chat chat);

    void disableChat(Chat chat);

    void sendChatMessage(Chat chat, String message);

    void removeChatMessage(Chat chat, Long messageId);

    /**
     * Overload without a Chat argument.
     */
    void removeUserChatMessages(User user);

    /**
     * Overload restricted to the given chat.
     */
    void removeUserChatMessages(Chat chat, User user);

    /**
     * Guest and host are usernames.
     */
    void inviteToPrivateChat(Chat chat, String guest);

    void cancelPrivateChatInvitation(Chat chat, String guest);

    void acceptPrivateChatInvitation(Chat chat, String host);

    void rejectPrivateChatInvitation(Chat chat, String host);

    void removeFromPrivateChat(Chat chat, String guest);

    /**
     * Requests for voice key in given role in chat
     *
     * @param chat public chat to work with
     * @param role voice role to be applied to voice key
     */
    void requestVoiceKey(Chat chat, VoiceRole role);

    /**
     * Requests info about public chats.
     */
    void requestPublicChatInfo();

    // ---------------- Admin ----------------

    enum AdminMessageType {
        /**
         * Sent by sendAdminMessage and received by AdminEventListener, whose duration applies to
         * Mute, Kick and Ban.
         */
        Warn,
        Mute,
        Kick,
        Ban
    }

    /**
     * Admin, shutdown, maintenance and hot-config callbacks all go to this one listener.
     */
    void subscribeToAdminEvents(AdminEventListener adminEventListener);

    void unsubscribeFromAdminEvents();

    /**
     * Used by admin to warn, mute, kick, ban user.
     *
     * @param adminMessageType type of admin message
     * @param forUsername      for user
     * @param details          details
     * @param timeout          optional timeout parameter
     */
    void sendAdminMessage(AdminMessageType adminMessageType, String forUsername, String details, Long timeout);

    // ---------------- Announce ----------------

    /**
     * Allows to subscribe to announce messages.
     *
     * @param announceListener announce listener
     */
    void subscribeToAnnounces(AnnounceListener announceListener);

    void unsubscribeFromAnnounces();

    void sendAnnounceMessage(String message);

    /**
     * The argument is a count of minutes.
     */
    void sendServerShutdownAlert(int minutesForShutdown);

    /**
     * Passing false disables maintenance.
     */
    void enableMaintenance(boolean enabled);

    // ---------------- Server configuration ----------------

    void setHotConfigProperty(String name, String value);

    // ---------------- Utils ----------------

    enum ErrorType {
        /**
         * Types accepted by the two-argument sendErrorMessage.
         */
        Error,
        Disconnect
    }

    /**
     * Sends error message.
     *
     * @param message - message to send
     */
    void sendErrorMessage(String message);

    /**
     * Sends error message.
     *
     * @param type    - message type
     * @param message - message to send
     */
    void sendErrorMessage(ErrorType type, String message);

    /**
     * The argument is in milliseconds.
     */
    void notifyOnIdle(long timeInMiliseconds);

    /**
     * The reply arrives through ConnectionListener.onLagInfoReceived.
     */
    void queryLagInfo(String username);

    void saveSettings(UserSettings userSettings);

    void subscribeToFriendStatusEvents(FriendStatusListener friendStatusListener);

    void unsubscribeFromFriendStatusEvents();

    void requestFriend(User friend, FriendStatusListener friendStatusListener);

    void deleteFriend(User friend, FriendStatusListener friendStatusListener);

    void acceptFriendRequest(User friend, FriendStatusListener friendStatusListener);

    void declineFriendRequest(User friend, FriendStatusListener friendStatusListener);

    void blockUser(User user);

    void unblockUser(User user);

    // ---------------- Examine Board ----------------

    void startExamineBoard(String title, Boolean isPrivate, Boolean presented, Integer requiredMembershipLevel, ExamineBoardListener examineBoardListener);

    /**
     * Overload for a prebuilt board, e.g. one from LiveChessClientFacade.createExamineBoard.
     */
    void startExamineBoard(ExamineBoard examineBoard, ExamineBoardListener examineBoardListener);

    /**
     * Overload for an existing board id.
     */
    void startExamineBoard(Long examineBoardId, boolean wait, ExamineBoardListener examineBoardListener);

    void observeExamineBoard(Long examineBoardId, ExamineBoardListener examineBoardListener);

    void exitExamineBoard(Long examineBoardId);

    void setupExamineBoard(ExamineBoard examineBoard, String title, Boolean isPrivate, Integer requiredMembershipLevel, Boolean presented,
                           Boolean rated, Boolean flipped, String fen, String pgn,
                           List<String> clocks);

    void makeMovesOnExamineBoard(ExamineBoard examineBoard, String variation, Integer variationNumber);

    void setupExamineBoardSquares(ExamineBoard examineBoard, String squareHighlightSetup, String squareColor);

    void setupExamineBoardArrows(ExamineBoard examineBoard, String arrowHighlightSetup, String arrowColor);

    void grantExamineBoardRole(ExamineBoard examineBoard, String whom, ExamineRole role);

    void kickExamineBoardMember(ExamineBoard examineBoard, String whom);

    void muteExamineBoardMember(ExamineBoard examineBoard, String whom);

    void unmuteExamineBoardMember(ExamineBoard examineBoard, String whom);

    void muteExamineBoardMembers(ExamineBoard examineBoard, Boolean guests, Boolean members, Boolean observers);

    void unmuteExamineBoardMembers(ExamineBoard examineBoard, Boolean guests, Boolean members, Boolean observers);

    void inviteUserToExamineBoard(ExamineBoard examineBoard, String who);

    void cancelUserInvitationToExamineBoard(ExamineBoard examineBoard, String who);

    void acceptInvitationToExamineBoard(ExamineBoard examineBoard);

    void rejectInvitationToExamineBoard(ExamineBoard examineBoard);

    void queryExamineBoardState(Long examineBoardId, Boolean requestMoves, Boolean requestStatus);

    void queryExamineBoardState(ExamineBoard examineBoard, Boolean requestMoves, Boolean requestStatus);

    void subscribeToExamineBoardEvents(ExamineBoardListener examineBoardListener);

    enum ExamineBoardListOrderBy {
        Default
    }

    /**
     * Deprecated. It returns a SubscriptionId for unsubscribeFromExamineBoardList.
     */
    @Deprecated
    SubscriptionId subscribeToExamineBoardList(ExamineBoardListOrderBy orderBy, int limit, ExamineBoardListListener examineBoardListListener);

    @Deprecated
    void unsubscribeFromExamineBoardList(SubscriptionId subscriptionId);

    // ---------------- Tournaments ----------------

    void scheduleTournament(String name, Date startTime, GameTimeConfig timeConfig, Boolean rated,
                            Integer minRating, Integer maxRating, Integer maxPlayers,
                            Integer minMembershipLevel, Integer rounds, TournamentListener tournamentListener);

    /**
     * Overload for a prebuilt Tournament.
     */
    void scheduleTournament(Tournament tournament, TournamentListener tournamentListener);

    void cancelTournament(Long tournamentId);

    void joinTournament(Long tournamentId);

    void withdrawFromTournament(Long tournamentId);

    void enterTournament(Long tournamentId, TournamentListener tournamentListener);

    void exitTournament(Long tournamentId);

    void queryTournamentState(Long tournamentId);

    void subscribeToTournamentEvents(TournamentListener tournamentListener);

    void observeTournament(Long tournamentId, TournamentListener tournamentListener);

    void unobserveTournament(Long tournamentId);

    // ---------------- Public events ----------------

    enum PublicEventListOrderBy {
        Default
    }

    /**
     * Keep the returned id for unsubscribeFromPublicEventList.
     */
    SubscriptionId subscribeToPublicEventList(PublicEventListOrderBy orderBy, int limit, PublicEventListListener listener);

    void unsubscribeFromPublicEventList(SubscriptionId publicEventListSubscription);

    /**
     * The host header is passed separately from the host and port.
     */
    void pingHttp(String host, int port, String hostHeader, String path, PingListener listener);

    /**
     * Reports through the same PingListener type as pingHttp.
     */
    void pingCometd(PingListener listener);

}
