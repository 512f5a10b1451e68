/*
 * Built from a request URL for listener log callbacks; keeps no fields.
 */
package com.zalrovo.task;

public class RequestLogInfo {
    public RequestLogInfo(String url) {

    }

}
