/*
 * Mutable record of a single paint action: a type code, a page, an index, an int scene hash and
 * the PaintLine itself. The constructor sets all five values, and each can be replaced
 * individually through its setter. toString lists every field in declaration order.
 */
package me.torrenor.mobilecg.events;

import me.torrenor.mobilecg.views.painter.PaintLine;

public class PaintEvent {
    private int type;
    private int page;
    private int index;
    private int sceneIdMd5Hash;
    private PaintLine paintLine;

    public PaintEvent(int type, int page, int index, int sceneIdMd5Hash, PaintLine paintLine) {
        this.type = type;
        this.page = page;
        this.index = index;
        this.sceneIdMd5Hash = sceneIdMd5Hash;
        this.paintLine = paintLine;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getSceneIdMd5Hash() {
        return sceneIdMd5Hash;
    }

    public void setSceneIdMd5Hash(int sceneIdMd5Hash) {
        this.sceneIdMd5Hash = sceneIdMd5Hash;
    }

    public PaintLine getPaintLine() {
        return paintLine;
    }

    public void setPaintLine(PaintLine paintLine) {
        this.paintLine = paintLine;
    }

    @Override
    public String toString() {
        // When paintLine is null this produces text such as PaintEvent{type=1, page=2, index=0,
        // sceneIdMd5Hash=42, paintLine=null}. A non-null line is printed through its own toString.
        return "PaintEvent{" +
                "type=" + type +
                ", page=" + page +
                ", index=" + index +
                ", sceneIdMd5Hash=" + sceneIdMd5Hash +
                ", paintLine=" + paintLine +
                '}';
    }
}
