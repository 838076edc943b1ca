// Stand-in for the Douyu share SDK (SocialSDK_Douyu_pro_gameSDK.jar), of which only the version is
// asked: it reports its own version code, not the real SDK's.
package com.evmeto.socialize;

public class DYShareAPI {

    public static int getSDKVersionCode() {
        return 0;
    }
}
