// Stand-in for LoonAndroid's InternetConfig: the key that ties a request to its @InjectHttp method.
package com.android.pc.ioc.internet;

public class InternetConfig {
    private int key;

    public void setKey(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }
}
