/*
 * Lists the HTTP methods GET, POST and PUT as enum constants.
 */
package com.dalvatra.lib.net.enums;

public enum NetRequestEnum {
    GET,
    POST,
    PUT;

}
