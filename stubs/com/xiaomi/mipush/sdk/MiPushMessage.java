// Stand-in for the Xiaomi push SDK's MiPushMessage.
package com.xiaomi.mipush.sdk;

/**
 * A Xiaomi push message; the project never reads its content.
 */
public class MiPushMessage {
}
