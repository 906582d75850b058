/*
 * Stand-in for the xUtils 3 library, which no registry serves here: thrown by
 * HttpManager.requestSync when the server answers with a status outside 2xx.
 */
package org.xutils.ex;

public class HttpException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int code;

    public HttpException(int code, String message) {
        super(message);
        this.code = code;
    }

    /**
     * The HTTP status code of the answer.
     */
    public int getCode() {
        return code;
    }
}
