/*
 * Two enums, each with a single constant, that name the send method and the body format.
 */
package com.evdelix.net_retry.http.request;

/**
 * How a queued request is sent.
 */
public class Request {
    public enum RequestMethod {
        POST
    }

    public enum DataType {
        JSON
    }
}
