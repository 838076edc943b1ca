/*
 * Declares one push provider with a name and a token, where requesting the token and starting the
 * service both need an Android Context.
 */
package me.torrenor.mobilecg.handler.interfaces;

import android.content.Context;

public interface IPushService {
    String getName();

    void setToken(String token);

    String getToken();

    void requestToken(Context context);

    void startService(Context context);
}
