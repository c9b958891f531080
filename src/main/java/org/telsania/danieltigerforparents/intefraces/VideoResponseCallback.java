/*
 * Receives a video's path and title, or an error with its exception.
 */
package org.telsania.danieltigerforparents.intefraces;

public interface VideoResponseCallback {
    void onResponse(String videoPath, String videoTitle);

    void onError(String error, Exception exception);
}
