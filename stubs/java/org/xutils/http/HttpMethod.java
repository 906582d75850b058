/*
 * Stand-in for the xUtils 3 library, which no registry serves here: the request methods
 * HttpManager.requestSync accepts. GET sends every parameter in the query string, POST in a form
 * body.
 */
package org.xutils.http;

public enum HttpMethod {
    GET,
    POST
}
