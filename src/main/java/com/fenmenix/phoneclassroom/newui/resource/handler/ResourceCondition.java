/*
 * Declares three int constants, 0, 1 and 2, used as query condition codes.
 */
package com.fenmenix.phoneclassroom.newui.resource.handler;

public class ResourceCondition {

    public static final int QUERY_ALL = 0, QUERY_UN_DOWNLOAD = 1, QUERY_ALREADY_DOWNLOAD = 2;
}
