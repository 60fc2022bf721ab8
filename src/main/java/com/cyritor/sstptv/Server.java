/*
 * One portal slot with its URL, MAC, optional login and an active flag, plus a static registry of
 * all slots. StalkerThread reads the registry to find the active slot.
 */
package com.cyritor.sstptv;

import java.util.Vector;

/**
 * One portal slot. The static registry holds the slots that ServerDatabase.getServers read last.
 */
public class Server {
    /**
     * This static vector is shared by every screen, and its order matters because StalkerThread
     * uses the first active slot it finds.
     */
    static Vector<Server> servers = new Vector<Server>();

    int id;
    String server;
    String servername;
    String mac;
    String username;
    String password;
    /**
     * When this is true and the portal's profile status asks for a login, the stored username and
     * password are sent.
     */
    boolean useCredential;
    boolean active;

    public Server(int id, String server, String servername, String mac) {
        this.id = id;
        this.server = server;
        this.servername = servername;
        this.mac = mac;
    }

    /**
     * addServer appends with no check for repeats, so refilling the registry without calling this
     * first would list each slot twice.
     */
    public static void clear() {
        servers.clear();
    }

    public static void addServer(Server server) {
        servers.add(server);
    }

    public void setCredential(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public void useCredential(boolean useCredential) {
        this.useCredential = useCredential;
    }

    public boolean isCredetialUsed() {
        return useCredential;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
