/*
 * Lets a caller receive a finished HTTP response together with its body text.
 */
package com.sydatia.soccerstats.veja.app.listener;

import org.apache.http.HttpResponse;

public interface CallBackInterface {
    void callbackMethod(HttpResponse response, String body);
}
