// Stand-in for the Xiaomi push SDK's MiPushMessage.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/**
 * A Xiaomi push message and its content; the project never reads the content.
 */
public class MiPushMessage implements Serializable {

    /**
     * Only content here; the SDK's message also has a title and description.
     */
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
