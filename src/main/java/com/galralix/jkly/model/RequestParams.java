/*
 * Collects up to five request parameters as strings under fixed keys and renders them as a
 * brace-wrapped text. Each setter converts its argument with String.valueOf and puts it into one
 * LinkedHashMap. Calling a setter again replaces the value but keeps the key's first position, so
 * toString lists keys in the order they were first set.
 */
package com.galralix.jkly.model;

import java.util.HashMap;
import java.util.LinkedHashMap;


public class RequestParams {

    private final String JS_VERSION = "jsVersion";
    private final String APK_VERSION = "apkVersion";
    private final String USER_ID = "userId";
    private final String USER_SOURCE = "userSource";
    private final String PHONE_SYSTEM = "phoneSystem";
    LinkedHashMap<String, String> params = new LinkedHashMap<>();

    public LinkedHashMap<String, String> getParams() {
        return params;
    }

    public void setJsVersion(int jsVersion) {
        params.put(JS_VERSION, String.valueOf(jsVersion));
    }

    public void setApkVersion(int apkVersion) {
        params.put(APK_VERSION, String.valueOf(apkVersion));
    }

    /**
     * String.valueOf turns a null String into the text "null", here and in the two setters below.
     */
    public void setUserId(String userId) {
        params.put(USER_ID, String.valueOf(userId));
    }

    public void setUserSource(String userSource) {
        params.put(USER_SOURCE, String.valueOf(userSource));
    }

    public void setPhoneSystem(String phoneSystem) {
        params.put(PHONE_SYSTEM, String.valueOf(phoneSystem));
    }

    @Override
    public String toString() {
        return getJsonStyleString(params);
    }

    private String getJsonStyleString(HashMap<String, String> params) {
        String jsonStyleString = "";
        if (params != null && params.size() != 0) {
            StringBuilder builder = new StringBuilder();
            builder.append("{");

            for (String key : params.keySet()) {
                builder.append(key).append(":").append("'").append(params.get(key)).append("'").append(",");
            }
            // Drops only the last comma: after setJsVersion(3) then setUserId("a") the text is
            // {jsVersion:'3',userId:'a'}, while an empty or null map gives "" instead.
            builder.deleteCharAt(builder.lastIndexOf(","));
            builder.append("}");
            jsonStyleString = builder.toString();
        }
        return jsonStyleString;
    }
}
