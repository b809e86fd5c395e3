package com.dorvolio.live.client;

import com.dorvolio.live.client.impl.ChallengeImpl;
import com.dorvolio.live.client.impl.ExamineBoardImpl;
import com.dorvolio.live.client.impl.HttpClientConfigurationImpl;
import com.dorvolio.live.client.impl.HttpClientProvider;
import com.dorvolio.live.client.impl.LiveChessClientImpl;
import com.dorvolio.live.client.impl.UserImpl;
import com.dorvolio.live.util.GameTimeConfig;
import com.dorvolio.live.util.GameType;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.jetty.client.HttpClient;

/**
 * Static factories for clients, HTTP client settings, users, challenges and examine boards.
 */
public class LiveChessClientFacade {

    public static HttpClientConfiguration getDefaultHttpClientConfiguration() {
        return HttpClientProvider.DEFAULT_CONFIGURATION;
    }

    /**
     * Returns the default when its sharing already matches. Otherwise it builds a preset. Shared
     * uses a select-channel connector, 5000 per address, 5000L idle and a shared pool of 500.
     * Unshared uses a socket connector, 5 per address, 5000L idle and its own pool of 50. Both use
     * daemon threads.
     */
    public static HttpClientConfiguration createHttpClientConfiguration(boolean shared) {
        HttpClientConfiguration rv = getDefaultHttpClientConfiguration();

        if (shared != rv.isShared()) {
            if (shared) {
                rv = createHttpClientConfiguration(true,
                        HttpClientConfiguration.ConnectorType.CONNECTOR_SELECT_CHANNEL, 5000, 5000L, true, 500, true);
            } else {
                rv = createHttpClientConfiguration(false,
                        HttpClientConfiguration.ConnectorType.CONNECTOR_SOCKET, 5, 5000L, false, 50, true);
            }
        }

        return rv;
    }

    public static HttpClient createHttpClient(HttpClientConfiguration httpClientConfiguration) {
        // Builds a client for the given configuration through HttpClientProvider.
        return HttpClientProvider.getHttpClient(httpClientConfiguration, true);
    }

    public static HttpClientConfiguration createHttpClientConfiguration(boolean shared,
                                                                        HttpClientConfiguration.ConnectorType connectorType,
                                                                        int maxConnectionsPerAddress,
                                                                        long idleTimeout,
                                                                        boolean threadPoolShared,
                                                                        int threadPoolMaxThreads,
                                                                        boolean threadPoolDaemon) {
        return new HttpClientConfigurationImpl(shared, connectorType, maxConnectionsPerAddress, idleTimeout,
                threadPoolShared, threadPoolMaxThreads, threadPoolDaemon);
    }

    /**
     * Creates new LiveChessClient using given url.
     *
     * @param authUrl authUrl
     * @param url url
     * @return newly created LiveChessClient
     */
    public static LiveChessClient createClient(String authUrl, String url) {
        String transportId = url.split("://")[0];
        ClientTransport clientTransport = ClientTransport.fromString(transportId);

        // Only HTTP and HTTPS get an HTTP configuration, and anything else, null included, gets
        // WebSocket. The fixed WebSocket values are 10000L connect timeout, 1024 * 1024 max
        // message size and no sticky reconnect.
        ConnectionConfiguration conConf = (clientTransport == ClientTransport.HTTP || clientTransport == ClientTransport.HTTPS) ?
                new SimpleHttpConnectionConfiguration(getDefaultHttpClientConfiguration(), clientTransport, url) :
                new SimpleWebSocketConnectionConfiguration(clientTransport, url, 10000L, 1024 * 1024, false);

        // A single endpoint, with the given auth URL.
        return createClient(authUrl, Collections.singletonList(conConf));
    }

    public static LiveChessClient createClient(List<? extends ConnectionConfiguration> connectionConfigurations) {
        // No auth URL, passed as null.
        return createClient(null, connectionConfigurations);
    }

    public static LiveChessClient createClient(String authUrl,
                                               List<? extends ConnectionConfiguration> connectionConfigurations) {
        return new LiveChessClientImpl(authUrl, connectionConfigurations);
    }

    public static LiveChessClient createClient(String csv, boolean httpClientShared,
                                               long wsConnectTimeout, int wsMaxMessageSize, boolean wsStickyReconnect) {
        String[] urls = csv.split(",");

        List<ConnectionConfiguration> connectionConfigurations = new LinkedList<ConnectionConfiguration>();
        // List order follows the CSV order.
        for (String url : urls) {
            String transportId = url.split("://")[0];
            ClientTransport clientTransport = ClientTransport.fromString(transportId);

            if (clientTransport == ClientTransport.HTTP || clientTransport == ClientTransport.HTTPS) {
                // Each HTTP URL asks createHttpClient for its client, which is the shared one when
                // httpClientShared is set.
                connectionConfigurations.add(new SimpleHttpConnectionConfiguration(
                        createHttpClient(createHttpClientConfiguration(httpClientShared)), clientTransport, url));
            } else {
                // The caller's WebSocket settings apply to every WebSocket URL in the list.
                connectionConfigurations.add(new SimpleWebSocketConnectionConfiguration(clientTransport, url,
                        wsConnectTimeout, wsMaxMessageSize, wsStickyReconnect));
            }
        }

        return createClient(connectionConfigurations);
    }

    /**
     * Returns User representing given username.
     *
     * @param username username
     * @return User representing given username
     */
    public static User createUser(String username) {
        return new UserImpl(username);
    }

    // ---------------- Challenges ----------------

    /**
     * Creates new simple seek, which is a free for all.
     *
     * @param challenger challenger
     * @return newly created simple seek, which is a free for all
     */
    public static Challenge createSimpleSeek(User challenger) {
        return new ChallengeImpl(challenger);
    }

    /**
     * Creates new simple challenge.
     *
     * @param challenger challenger
     * @param challenged challenged
     * @return newly created simple challenge
     */
    public static Challenge createSimpleChallenge(User challenger, String challenged) {
        return new ChallengeImpl(challenger, challenged);
    }

    /**
     * Creates custom seek or challenge.
     *
     * @param challenger      challenger
     * @param challenged      challenged
     * @param gameType        game
     * @param colorRequest    color request
     * @param rated           rated
     * @param gameTimeConfig  time config
     * @param minMembershipLevel min membership level
     * @param minGameRating   min game rating
     * @param maxGameRating   max game rating
     * @return new seek or challenge
     */
    public static Challenge createCustomSeekOrChallenge(User challenger, String challenged,
                                                        GameType gameType, PieceColor colorRequest, Boolean rated,
                                                        GameTimeConfig gameTimeConfig, Integer minMembershipLevel,
                                                        Integer minGameRating, Integer maxGameRating) {
        return new ChallengeImpl(challenger, challenged, gameType, colorRequest, rated,
                gameTimeConfig, minMembershipLevel, minGameRating, maxGameRating);
    }

    // ---------------- Examine boards ----------------

    /**
     * Returns new examine board with specified parameters.
     *
     * @param title title
     * @param owner owner
     * @param isPrivate private
     * @param isPresented presented
     * @param requiredMembershipLevel required membership level
     *
     * @return new examine board with specified parameters.
     */
    public static ExamineBoard createExamineBoard(String title, User owner, Boolean isPrivate, Boolean isPresented,
                                         Integer requiredMembershipLevel) {
        return new ExamineBoardImpl(null, title, owner, isPrivate, isPresented, requiredMembershipLevel);
    }
}
