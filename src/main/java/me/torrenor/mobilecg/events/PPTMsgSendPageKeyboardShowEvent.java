/*
 * Boxes the leftHeight int into an Integer and stores it as the event data.
 */
package me.torrenor.mobilecg.events;

public class PPTMsgSendPageKeyboardShowEvent extends BaseEvent<Integer> {
    public PPTMsgSendPageKeyboardShowEvent(int leftHeight) {
        setData(leftHeight);
    }

}
