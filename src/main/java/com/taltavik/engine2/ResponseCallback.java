/*
 * Receives a request's body, or null when the request fails.
 */
package com.taltavik.engine2;

public interface ResponseCallback
{
    void onResponse(String response);
}
