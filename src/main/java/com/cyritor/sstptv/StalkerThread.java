/*
 * Holds the portal session state shared across screens: the bearer token, and the MAC and URL
 * looked up from the first active slot in Server's registry.
 */
package com.cyritor.sstptv;

/**
 * Session of the active portal: its bearer token, and the MAC and URL of the active server slot.
 */
public class StalkerThread {
    /**
     * Stays null until a handshake stores a token; TvSeriesDetailActivity takes null to mean that
     * a new handshake is needed.
     */
    static String auth;

    public static String getAuth() {
        return auth;
    }

    public static void setAuth(String auth) {
        StalkerThread.auth = auth;
    }

    /**
     * The first active server of the registry, or null when none is active.
     */
    public static Server getActiveServer() {
        // Slots are scanned in registry order, so if several are marked active the earliest one
        // wins.
        for (Server server : Server.servers) {
            if (server.active)
                return server;
        }
        return null;
    }

    public static String getMac() {
        Server server = getActiveServer();
        // With no active slot both getters return null, and StalkerProtocol.request then fails
        // with ERROR_NO_ANSWER.
        return server == null ? null : server.mac;
    }

    public static String getHost() {
        Server server = getActiveServer();
        return server == null ? null : server.server;
    }
}
