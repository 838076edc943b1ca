/*
 * Builds a single SSLSocketFactory from a TLS SSLContext with a custom trust manager, and caches
 * it in a static field.
 */
package com.evmeto.gamesdk.http;

import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * 调试模式下信任所有证书的SSLSocketFactory (联调环境的证书不受信任)
 */
final class SslSocketFactoryProvider {

    private static SSLSocketFactory socketFactory;

    /**
     * Synchronized, so concurrent first calls create only one factory.
     */
    static synchronized SSLSocketFactory getSocketFactory() {
        if (socketFactory == null) {
            try {
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, new TrustManager[]{new X509TrustManager() {
                    @Override
                    public void checkClientTrusted(X509Certificate[] chain, String authType) {
                    }

                    @Override
                    public void checkServerTrusted(X509Certificate[] chain, String authType) {
                    }

                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        return new X509Certificate[0];
                    }
                }}, new SecureRandom());
                socketFactory = context.getSocketFactory();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return socketFactory;
    }
}
