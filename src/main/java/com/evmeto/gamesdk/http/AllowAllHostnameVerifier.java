/*
 * A HostnameVerifier whose verify returns true for every hostname and session.
 */
package com.evmeto.gamesdk.http;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * 调试模式下接受任何主机名
 */
final class AllowAllHostnameVerifier implements HostnameVerifier {

    @Override
    public final boolean verify(String hostname, SSLSession session) {
        return true;
    }
}
