// Stand-in for LoonAndroid's Ioc: holds the Application and a logger.
package com.android.pc.ioc.app;

import android.app.Application;

import com.android.pc.util.Logger;

public class Ioc {
    private static final Ioc IOC = new Ioc();
    private final Logger logger = new Logger();
    private Application application;

    public static Ioc getIoc() {
        return IOC;
    }

    public void init(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }

    public Logger getLogger() {
        return logger;
    }
}
