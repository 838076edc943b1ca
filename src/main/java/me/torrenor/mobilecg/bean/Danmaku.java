/*
 * Holds one scrolling text item: its text, color, position and length, plus a speed and an
 * interval that move it left over time. The caller passes elapsed time to computeX, then calls
 * draw with a canvas and paint to render it at the current x and y. Position and length are set
 * from outside.
 */
package me.torrenor.mobilecg.bean;

import android.graphics.Canvas;
import android.graphics.Paint;

public class Danmaku {

    //文本
    private String text;
    //x轴坐标
    private int x;
    //y轴坐标
    private int y;
    //长度
    private int length;
    //颜色
    private int color;
    //速度(每次减少多少位置)
    private int speed;
    //间隔多久移动(每次)
    private int intervalTime;
    //累计时间
    private int accumulationTime;


    /**
     * Leaves speed and interval at 0; since accumulationTime is always at least 0, each computeX
     * call then shifts x by 0 until setSpeed is called.
     */
    public Danmaku(String text, int color) {
        this.text = text;
        this.color = color;
    }

    public Danmaku(String text, int color, int speed, int intervalTime) {
        this.text = text;
        this.color = color;
        this.speed = speed;
        this.intervalTime = intervalTime;
    }

    public String getText() {
        return text;
    }

    public Danmaku setText(String text) {
        this.text = text;
        return this;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }


    public int getColor() {
        return color;
    }

    public Danmaku setColor(int color) {
        this.color = color;
        return this;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setIntervalTime(int intervalTime) {
        this.intervalTime = intervalTime;
    }

    /**
     * 计算x坐标，累计时间达到间隔后左移一次
     */
    public void computeX(int time) {
        // For example, with interval 30, speed 5 and 16 ms per call: the first call reaches 16 and
        // does not move; the second reaches 32, x drops by 5 and the total resets to 0, discarding
        // the extra 2. At most one step happens per call, however large time is.
        this.accumulationTime = this.accumulationTime + time;
        if (this.accumulationTime >= this.intervalTime) {
            this.x = this.x - this.speed;
            this.accumulationTime = 0;
        }
    }

    /**
     * 绘制弹幕
     */
    public void draw(Canvas canvas, Paint paint) {
        if (paint != null) {
            // The color is set on the paint at each draw, so items with different colors can share
            // one Paint.
            paint.setColor(color);
        }
        canvas.drawText(text, x, y, paint);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[danmaku x: ").append(x).append(" ");
        builder.append("y: ").append(y).append(" ");
        builder.append("length: ").append(length).append(" ");
        builder.append("speed: ").append(speed).append(" ");
        builder.append("interval: ").append(intervalTime).append("]");
        return builder.toString();
    }
}
