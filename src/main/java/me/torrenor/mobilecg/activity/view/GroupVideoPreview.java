/*
 * Lays out group video tiles over an area of surfaceWidth by surfaceVideoHeight, with padding
 * gaps, using the members list and fields inherited from BaseGroupVideoPreview. memberJoin adds
 * members under a lock on that list, keeps the local user at the front and sets invalidate.
 * getVideoRects picks a fixed layout by member count, from one to six tiles. Counts above six
 * reuse the six-tile grid, and zero members yield an empty array. showPreview also sizes the local
 * camera from the first tile's aspect ratio.
 */
package me.torrenor.mobilecg.activity.view;

import android.content.Context;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.view.ViewGroup;

import me.torrenor.mobilecg.gameengine.opengl.GLBaseRenderer;
import me.torrenor.mobilecg.model.MemberInfo;
import me.torrenor.mobilecg.util.Utils;
import me.torrenor.voip.VoipAndroid;

/**
 * 群VOIP控制类
 */
public class GroupVideoPreview extends BaseGroupVideoPreview {

    protected GroupVideoPreview(Context context) {
        super(context);
    }

    /**
     * Each call creates a new instance.
     */
    public static GroupVideoPreview getInstance_(Context context) {
        return new GroupVideoPreview(context);
    }

    @Override
    public boolean memberJoin(int innerId, boolean isMe, String userId) {
        synchronized (members) {
            Utils.debugFormat("GroupVideoPreview memberJoin id : %d", innerId);
            if (isMe) {
                myInnnerId = innerId;
            }
            MemberInfo info = getMemberInfo(innerId);
            if (info != null) {
                return false;
            }
            if (isMe) {
                // 将自己排在第一
                members.add(0, new MemberInfo(innerId, isMe, userId));
            } else {
                members.add(new MemberInfo(innerId, isMe, userId));
            }
            Utils.debugFormat("GroupVideoPreview memberSize %d", members.size());
            invalidate = true;
            return true;
        }
    }


    @Override
    public Rect[] getVideoRects(MemberInfo[] memberInfos) {
        // The length 0 case falls to default and reaches the empty-array branch of getVideoRects6.
        switch (memberInfos.length) {
            case 1:
                return getVideoRects1();
            case 2:
                return getVideoRects2();
            case 3:
                return getVideoRects3(memberInfos.length);
            case 4:
                return getVideoRects4(memberInfos.length);
            case 5:
                return getVideoRects5(memberInfos.length);
            case 6:
                return getVideoRects6(memberInfos.length);
            default:
                return getVideoRects6(memberInfos.length);
        }
    }

    /**
     * Two side-by-side tiles split the width minus three gaps. For example, width 1080, padding 10
     * and height 600 give w = 525 and h = 580, so the tiles are (10,10,535,590) and
     * (545,10,1070,590).
     */
    private Rect[] getVideoRects2() {
        Rect[] ret = new Rect[2];
        int w = (surfaceWidth - padding * 3) / 2;
        int h = surfaceVideoHeight - padding * 2;

        ret[0] = new Rect(padding, padding, padding + w, padding + h);
        ret[1] = new Rect(padding * 2 + w, padding, surfaceWidth - padding, padding + h);

        return ret;
    }

    /**
     * Three tiles on top, with two of the same size below them, centered on surfaceWidth/2 with
     * one padding between them. With 1080, 10 and 600, w = 346 and h = 285, so the lower tiles
     * span x 189..535 and 545..891.
     */
    private Rect[] getVideoRects5(int length) {
        Rect[] ret = new Rect[5];
        int w = (surfaceWidth - padding * 4) / 3;
        int h = (surfaceVideoHeight - padding * 3) / 2;
        // 第一行
        ret[0] = new Rect(padding, padding, padding + w, padding + h);
        ret[1] = new Rect(padding * 2 + w, padding, padding * 2 + w * 2, padding + h);
        ret[2] = new Rect(padding * 3 + w * 2, padding, surfaceWidth - padding, padding + h);
        // 第二行
        ret[3] = new Rect(surfaceWidth / 2 - padding / 2 - w, padding * 2 + h, surfaceWidth / 2
                - padding / 2, surfaceVideoHeight - padding);
        ret[4] = new Rect(surfaceWidth / 2 + padding / 2, padding * 2 + h, surfaceWidth / 2
                + padding / 2 + w, surfaceVideoHeight - padding);
        return ret;
    }

    /**
     * The tiles are square with w = h. The fourth tile is centered, but its bottom reaches
     * surfaceVideoHeight - padding, so its height depends on the surface height rather than on w.
     */
    private Rect[] getVideoRects4(int length) {
        Rect[] ret = new Rect[4];
        int w = (surfaceWidth - padding * 4) / 3;
        int h = w;
        // 第一行
        ret[0] = new Rect(padding, padding, padding + w, padding + h);
        ret[1] = new Rect(padding * 2 + w, padding, padding * 2 + w * 2, padding + h);
        ret[2] = new Rect(padding * 3 + w * 2, padding, surfaceWidth - padding, padding + h);
        // 第二行
        ret[3] = new Rect(surfaceWidth / 2 - w / 2, padding * 2 + h, surfaceWidth / 2 + w / 2,
                surfaceVideoHeight - padding);
        return ret;
    }

    /**
     * A single square tile whose side is surfaceVideoHeight minus two gaps, centered horizontally.
     * For example, height 600 gives a side of 580 placed at x = 250 on a 1080 width.
     */
    private Rect[] getVideoRects1() {
        int h = surfaceVideoHeight - 2 * padding;
        int w = h;
        Rect rect = new Rect((surfaceWidth - w) / 2, padding, (surfaceWidth - w) / 2 + w, padding
                + h);
        return new Rect[]{rect};
    }


    /**
     * One row with a 3:4 box. Integer division runs before the multiply: w = 346 gives h = 115 * 4
     * = 460, and with height 600 the row starts at y1 = 70 to center it.
     */
    private Rect[] getVideoRects3(int length) {
        Rect[] ret = new Rect[3];
        int w = (surfaceWidth - padding * 4) / 3;
        int h = w / 3 * 4;
        int y1 = (surfaceVideoHeight - h) / 2;

        // 第一行
        ret[0] = new Rect(padding, y1, padding + w, y1 + h);
        ret[1] = new Rect(padding * 2 + w, y1, padding * 2 + w * 2, y1 + h);
        ret[2] = new Rect(surfaceWidth - padding - w, y1, surfaceWidth - padding, y1 + h);

        return ret;
    }

    /**
     * A 2x3 grid. The right column stretches to surfaceWidth - padding, so it takes the rounding
     * remainder: with width 1080, w = 346 but the third column spans 722..1070, which is 348 wide.
     */
    private Rect[] getVideoRects6(int length) {
        if (length == 0)
            return new Rect[0];
        Rect[] ret = new Rect[6];
        int w = (surfaceWidth - padding * 4) / 3;
        int h = (surfaceVideoHeight - padding * 3) / 2;
        // 第一行
        ret[0] = new Rect(padding, padding, padding + w, padding + h);
        ret[1] = new Rect(padding * 2 + w, padding, padding * 2 + w * 2, padding + h);
        ret[2] = new Rect(padding * 3 + w * 2, padding, surfaceWidth - padding, padding + h);
        // 第二行
        ret[3] = new Rect(padding, padding * 2 + h, padding + w, surfaceVideoHeight - padding);
        ret[4] = new Rect(padding * 2 + w, padding * 2 + h, padding * 2 + w * 2,
                surfaceVideoHeight - padding);
        ret[5] = new Rect(padding * 3 + w * 2, padding * 2 + h, surfaceWidth - padding,
                surfaceVideoHeight - padding);
        return ret;
    }


    @Override
    public void showPreview(ViewGroup parent, GLBaseRenderer glBaseRenderer, GLSurfaceView videoSurfaceView) {
        super.showPreview(parent, glBaseRenderer, videoSurfaceView);
        // 自己摄像头大小设置为第一个位置video的大小; with no member yet there is no place
        Rect[] rects = getVideoRects(members.toArray(new MemberInfo[]{}));
        if (rects.length > 0) {
            // The local camera gets the aspect of the first tile, which is the local user's slot
            // whenever memberJoin has placed them first.
            voipAndroidManager.setLocalVideo(VoipAndroid.WindowSizeLevel.MEDIUM,
                    previewHelper.getAspect(rects[0].width(), rects[0].height()));
        }
    }
}
