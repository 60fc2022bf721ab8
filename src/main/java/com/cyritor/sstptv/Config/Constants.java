package com.cyritor.sstptv.Config;

/**
 * App-wide settings and the last portal account state.
 */
public class Constants {
    /**
     * File name, under getFilesDir(), of the favourites and loaded servers database (ServersDb).
     */
    public static String databaseFile = "servers.db";

    /**
     * JSON list of the user apps (name, dirFile, logo). A run points it at its app-list server.
     */
    public static String appListUrl = "http://localhost:8090/apps/list";

    /**
     * 1 when the portal reported the account blocked or expired, 0 once a profile is ready.
     */
    public static int stalkerProtocolStatus = 0;
}
