/*
 * Describes an app by name, version, package and description, with nullable Boolean flags for
 * image, GIF and copy-content API support.
 */
package com.alsalor.indianmemekeyboard.Models;

public class SupportedApp {
    public String appName;
    public String appVersion;
    public String appPackageName;
    public Boolean supportsImages;
    public Boolean supportsGIF;
    public String appDescription;
    public Boolean supportsCopyContentAPI;

    public SupportedApp() {
    }
}
