/*
 * Declares how drawn lines are kept and exchanged. Incoming draw and revoke commands arrive as raw
 * bytes. Lines are held per int eid in two lists, drawn lines and revoked lines, each read by
 * index and size, and the local revoke and redo calls report success as a boolean. Helper calls
 * convert a line between image and screen coordinates by a float scale.
 */
package me.torrenor.mobilecg.handler.interfaces;

import java.util.List;

import me.torrenor.mobilecg.events.PaintEvent;
import me.torrenor.mobilecg.handler.PaintHandler;
import me.torrenor.mobilecg.views.painter.PaintLine;

public interface IPaintHandler {
    void handlePaintDrawCommand(byte[] message);

    void clearLine(int currentEid);

    /**
     * Uses the PaintListener type nested in PaintHandler.
     */
    void setPaintListener(PaintHandler.PaintListener mPaintListener);

    void handlePaintRevokeCommand(byte[] message);

    void sendPaintLine(String currentGroupId, String uid, int currentEid, int width, int height, PaintLine line);

    void savePaintEvent(PaintEvent paintEvent);

    void revokeOneLine(String currentVideoSceneId, String currentUuid, int currentEid, int id);

    boolean reDoOneLineLocal(int currentEid);

    boolean revokeOneLineLocal(int currentEid);

    int getPaintRevokeLineSize(int currentEid);

    PaintLine getPaintRevokeLine(int currentEid, int i);

    PaintLine getPaintLineOnImage(PaintLine paintLine,float scale);

    /**
     * The screen variant also takes the group screen width and height, which the image variant
     * does not.
     */
    PaintLine getPaintLineOnScreen(PaintLine line, float scale, int groupScreenWidth, int groupScreenHeight);

    PaintLine getPaintLine(int currentEid, int i);

    int getPaintLineSize(int currentEid);

    void removeOneRevokeLine(int currentEid, int size);

    void removeOneLine(int currentEid, int size);

    void addOneLine(int currentEid, PaintLine paintLine);

    List<PaintLine> getPaintLines(int currentEid);

    List<PaintLine> getPaintRevokeLines(int currentEid);

    void clearAllPaintDatas();

    void addOneRevokeLine(int currentEid, PaintLine paintLine);

    boolean revokeOneLineByIndex(int currentEid, int paintId);

    /**
     * Overload that removes by PaintLine object rather than by int.
     */
    void removeOneLine(int currentEid, PaintLine paintLine);
}
