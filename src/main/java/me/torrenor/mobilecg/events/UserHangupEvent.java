/*
 * Stateless, and getInstance returns a new instance on every call.
 */
package me.torrenor.mobilecg.events;

// 用户切页后台时，结束点对点会话
public class UserHangupEvent {

    public static UserHangupEvent getInstance() {
        return new UserHangupEvent();
    }

}
