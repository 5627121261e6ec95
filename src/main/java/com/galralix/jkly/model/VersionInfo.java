package com.galralix.jkly.model;


/**
 * Version-check response: {"success":true,"data":{...}}. The field names are the JSON keys.
 */
public class VersionInfo {
    /**
     * Defaults to false until set, so an unfilled object reads as a failure.
     */
    private boolean success;
    private Data data;

    public boolean isSuccess() {
        return success;
    }

    public Data getData() {
        return data;
    }
}
