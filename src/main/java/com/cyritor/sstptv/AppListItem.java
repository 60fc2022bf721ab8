/*
 * Holds one downloadable app's name, download URL and logo URL as mutable fields, each null until
 * its setter is called.
 */
package com.cyritor.sstptv;

/**
 * One entry of the downloadable apps list.
 */
public class AppListItem {
    private String appName;
    /**
     * The address the app is downloaded from; AppsTest changes it between taps to control where
     * the next download goes.
     */
    private String appUrl;
    private String logoUrl;

    public String getAppName() {
        return appName;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }
}
