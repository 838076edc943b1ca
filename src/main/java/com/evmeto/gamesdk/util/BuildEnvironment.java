/*
 * Lists the SDK's environment names, each a label joined by a double hyphen to a Chinese
 * description.
 */
package com.evmeto.gamesdk.util;

/**
 * SDK的环境名称
 */

public final class BuildEnvironment {

    private static final String[] environments = new String[]{
            "RELEASE--发布",
            "DEBUG--联调dev站",
            "TEST--测试live站",
            "ONLINE_TEST--预发布",
    };

    public static void init() {
    }
}
