package com.dorvolio.live.client;

/**
 * Transport and URL of one endpoint. Fixing the URL gives it the transport's default prefix in
 * place of the scheme it was written with, and the transport's default port when it names none,
 * e.g. WS "ws://host/cometd" becomes "http://host:80/cometd".
 */
public class SimpleConnectionConfiguration implements ConnectionConfiguration {

    private final ClientTransport clientTransport;
    private final String url;

    public SimpleConnectionConfiguration(ClientTransport clientTransport, String url, boolean fixURL) {
        this.clientTransport = clientTransport;
        this.url = fixURL ? fixURL(clientTransport, url) : url;
    }

    public static String fixURL(ClientTransport clientTransport, String url) {
        int schemeEnd = url.indexOf("://");
        String rest = schemeEnd >= 0 ? url.substring(schemeEnd + 3) : url;
        int pathStart = rest.indexOf('/');
        String hostPort = pathStart >= 0 ? rest.substring(0, pathStart) : rest;
        String path = pathStart >= 0 ? rest.substring(pathStart) : "";
        if (!hostPort.contains(":")) {
            hostPort += ":" + clientTransport.getDefaultPort();
        }
        return clientTransport.getDefaultUrlPrefix() + "://" + hostPort + path;
    }

    @Override
    public ClientTransport getClientTransport() {
        return clientTransport;
    }

    @Override
    public String getURL() {
        return url;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SimpleConnectionConfiguration)) return false;

        SimpleConnectionConfiguration that = (SimpleConnectionConfiguration) o;

        if (clientTransport != that.clientTransport) return false;
        return url != null ? url.equals(that.url) : that.url == null;
    }

    @Override
    public int hashCode() {
        int result = clientTransport != null ? clientTransport.hashCode() : 0;
        result = 31 * result + (url != null ? url.hashCode() : 0);
        return result;
    }
}
