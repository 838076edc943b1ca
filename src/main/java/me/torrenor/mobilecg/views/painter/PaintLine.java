/*
 * Holds one stroke: an index, a color, a compressed flag and two point lists, one being drawn and
 * one kept as the origin. Points grow through addOnePoint, which creates the list on first use,
 * and the null-tolerant helpers report empty instead of failing. Two strokes are equal, and hash
 * alike, only by index, so color and points play no part in lookups or removal from collections.
 */
package me.torrenor.mobilecg.views.painter;

import android.graphics.Point;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 笔画，包含一组点
 */
public class PaintLine implements Serializable {

    private int index;
    private int color;
    private boolean isCompressed;
    private List<Point> points;
    private List<Point> originPoints;

    public PaintLine() {
    }

    /**
     * Both lists start as the same list object, so points added through either reference show up
     * in the other until a setter replaces one of them.
     */
    public PaintLine(int index, int color, boolean isCompressed, List<Point> points) {
        this.index = index;
        this.color = color;
        this.isCompressed = isCompressed;
        this.originPoints = points;
        this.points = points;
    }

    public int getIndex() {
        return index;
    }

    public List<Point> getOriginPoints() {
        return originPoints;
    }

    public void setOriginPoints(List<Point> originPoints) {
        this.originPoints = originPoints;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean isCompressed() {
        return isCompressed;
    }

    public void setCompressed(boolean compressed) {
        isCompressed = compressed;
    }

    public List<Point> getPoints() {
        return points;
    }

    public void setPoints(List<Point> points) {
        this.points = points;
    }

    @Override
    public String toString() {
        return "PaintLine{" +
                "index=" + index +
                ", color=" + color +
                ", points=" + points +
                '}';
    }

    public void addOnePoint(int x, int y) {
        if (null == points) points = new ArrayList<Point>();
        points.add(new Point(x, y));
    }

    /**
     * Returns null only when no list exists; an index past the end still throws, as List.get does.
     */
    public Point getOnePoint(int i) {
        return null == points ? null : points.get(i);
    }

    public Point getOneOriginPoint(int i) {
        return null == originPoints ? null : originPoints.get(i);
    }

    public int getPointsSize() {
        return null == points ? 0 : points.size();
    }

    /**
     * Empties the existing list in place rather than dropping it, so points stays non-null once it
     * has been created.
     */
    public void clearPoints() {
        if (null != points && points.size() != 0) {
            points.clear();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PaintLine paintLine = (PaintLine) o;

        return index == paintLine.index;

    }

    @Override
    public int hashCode() {
        // Returning the index keeps hashCode consistent with equals, which also looks only at the
        // index.
        return index;
    }
}
