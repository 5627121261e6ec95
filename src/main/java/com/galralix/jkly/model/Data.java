/*
 * Plain mutable bean of seven fields, four for the shell and three for the JS part: two state
 * codes, a version name and a version number, update text and two download URLs. Each getter
 * returns what its setter last stored, with no checks or conversion, and fields never set read as
 * 0 or null.
 */
package com.galralix.jkly.model;


public class Data {
    private int shellState;
    private String shellNewVersionName;
    private String shellUpdateInfo;
    /**
     * Both state codes are raw ints; nothing here gives meaning to their values.
     */
    private int jsState;
    private int jsVersion;
    private String jsDownUrl;
    private String shellDownUrl;

    public int getShellState() {
        return shellState;
    }

    public void setShellState(int shellState) {
        this.shellState = shellState;
    }

    public String getShellNewVersionName() {
        return shellNewVersionName;
    }

    public void setShellNewVersionName(String shellNewVersionName) {
        this.shellNewVersionName = shellNewVersionName;
    }

    public String getShellUpdateInfo() {
        return shellUpdateInfo;
    }

    public void setShellUpdateInfo(String shellUpdateInfo) {
        this.shellUpdateInfo = shellUpdateInfo;
    }

    public int getJsState() {
        return jsState;
    }

    public void setJsState(int jsState) {
        this.jsState = jsState;
    }

    public int getJsVersion() {
        return jsVersion;
    }

    public void setJsVersion(int jsVersion) {
        this.jsVersion = jsVersion;
    }

    public String getJsDownUrl() {
        return jsDownUrl;
    }

    public void setJsDownUrl(String jsDownUrl) {
        this.jsDownUrl = jsDownUrl;
    }

    public String getShellDownUrl() {
        return shellDownUrl;
    }

    public void setShellDownUrl(String shellDownUrl) {
        this.shellDownUrl = shellDownUrl;
    }
}
