/*
 * Chooses the API base URL once, at class load. apiHost is set from hostOf(environment). A
 * non-empty system property takes priority over the environment's host, and unknown environment
 * values fall back to the release host.
 */
package com.evmeto.gamesdk.http;

/**
 * 接口地址, 按SDK的环境 (BuildEnvironment) 选择
 */
public final class ApiConfig {

    public static final int RELEASE = 0;
    public static final int DEBUG = 1;
    public static final int TEST = 2;
    public static final int ONLINE_TEST = 3;

    /**
     * A setting that points the SDK at another API host (e.g. "http://127.0.0.1:8080"); it wins over
     * the environment's host.
     */
    static final String PROPERTY_API_HOST = "com.evmeto.gamesdk.apiHost";

    /**
     * 当前环境
     */
    static final int environment = RELEASE;

    /**
     * Evaluated only once. Setting the property later has no effect unless apiHost, which is
     * public and mutable, is reassigned.
     */
    public static String apiHost = hostOf(environment);

    static String hostOf(int environment) {
        String host = System.getProperty(PROPERTY_API_HOST);
        // An empty property value is treated as absent.
        if (host != null && host.length() > 0) {
            return host;
        }
        switch (environment) {
            case DEBUG:
                return "https://dev.game-api.example";
            case TEST:
                return "https://live.game-api.example";
            case ONLINE_TEST:
                return "https://pre.game-api.example";
            default:
                return "https://game-api.example";
        }
    }
}
