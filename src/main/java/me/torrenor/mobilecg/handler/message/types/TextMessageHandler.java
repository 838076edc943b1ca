/*
 * Turns plain "text" messages into notification text. It runs the message's text content through
 * the face utility's translateFaceInText and keeps the string form of the result. The face utility
 * is obtained once, when the handler is constructed.
 */
package me.torrenor.mobilecg.handler.message.types;

import android.content.Context;

import me.torrenor.mobilecg.database.entity.DuduMessage;
import me.torrenor.mobilecg.handler.interfaces.IMessage;
import me.torrenor.mobilecg.util.FaceUtils;
import me.torrenor.mobilecg.util.interfaces.IFaceUtils;

public class TextMessageHandler implements IMessage {

    private Context context_;

    IFaceUtils faceUtils;

    private TextMessageHandler(Context context) {
        context_ = context;
        init_();
    }

    public static TextMessageHandler getInstance_(Context context) {
        return new TextMessageHandler(context);
    }

    private void init_() {
        // Runs from the constructor, so faceUtils is set before getNotifyMessage can use it.
        faceUtils = FaceUtils.getInstance_(context_);
    }

    @Override
    public boolean fitMessage(DuduMessage message) {
        return message.getMsgType().equals("text");
    }

    @Override
    public String getNotifyMessage(DuduMessage message) {
        // The arguments 1, false, -1 and null are passed as they stand, and only the toString() of
        // the returned value is kept.
        return faceUtils.translateFaceInText(message.getTextContent(), 1, false, -1, null).toString();
    }
}
