/*
 * Only nests one enum with two constants, shortPress and longPress.
 */
package com.galralix.jkly.model;


public class EnumType {
    public enum HOME_KEY_TYPE {
        shortPress, longPress
    }

}
