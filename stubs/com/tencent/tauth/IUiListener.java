// Stand-in for the Tencent QQ Open SDK (com.tencent.tauth, not served by any registry here): the
// listener that login and share results are handed to.
package com.tencent.tauth;

public interface IUiListener {
    /** The request went through; for a login, response is the JSONObject QQ answered. */
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
