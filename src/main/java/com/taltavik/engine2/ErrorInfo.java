/*
 * Pairs a text tag with an exception, both public and reassignable.
 */
package com.taltavik.engine2;

final class ErrorInfo {
    public String tag;
    public Exception exception;

    public ErrorInfo(String tag, Exception exception){
        this.tag = tag;
        this.exception = exception;
    }
}
