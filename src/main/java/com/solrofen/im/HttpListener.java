package com.solrofen.im;

/**
 * Receives the answer to a GET or POST the native agent performs for ConnectService.httpGet /
 * httpPost. No code in the app implements or calls it, so it declares no callback yet.
 */
public interface HttpListener {
}
