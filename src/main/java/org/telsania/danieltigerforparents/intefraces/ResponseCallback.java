/*
 * Receives a request's response text, or an error message with its exception.
 */
package org.telsania.danieltigerforparents.intefraces;

public interface ResponseCallback {
    void onResponse(String response);

    void onError(String error, Exception exception);
}
