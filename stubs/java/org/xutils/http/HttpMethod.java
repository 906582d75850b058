/*
 * Stand-in for the xUtils 3 library, which no registry serves here: the request method
 * HttpManager.requestSync accepts. GET sends every parameter in the query string.
 */
package org.xutils.http;

public enum HttpMethod {
    GET
}
