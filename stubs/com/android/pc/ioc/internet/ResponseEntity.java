// Stand-in for LoonAndroid's ResponseEntity: status 0 for a 2xx reply with a body, else 1.
package com.android.pc.ioc.internet;

public class ResponseEntity {
    private final int status;
    private final String content;

    ResponseEntity(int status, String content) {
        this.status = status;
        this.content = content;
    }

    public int getStatus() {
        return status;
    }

    public String getContentAsString() {
        return content;
    }
}
