/*
 * Nests two enums of tags, VERSION_CHECK and SPLASH_SCREEN, with no other members.
 */
package com.galralix.jkly.model;


public class EventBusMessage {

    public enum VERSION_CHECK {
        check, newVersionFlag
    }

    public enum SPLASH_SCREEN {
        hide
    }

}
