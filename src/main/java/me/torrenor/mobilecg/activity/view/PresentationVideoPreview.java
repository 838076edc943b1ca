/*
 * Lays out presentation video as a single row of equal-width tiles, sized so that MAX_VIDEO tiles
 * fit, centered horizontally and keeping the member whose id equals presentId first. memberJoin
 * adds each csrc once under the members lock and flags invalidate. getVideoRects computes the tile
 * rects, which newVideoObject and tryFindReuseVideoObject use to build or reuse tile objects with
 * a solid background and an inset video frame. After the base setup, showPreview sizes local video
 * from the first tile's aspect.
 */
package me.torrenor.mobilecg.activity.view;

import android.content.Context;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

import me.torrenor.mobilecg.R;
import me.torrenor.mobilecg.activity.view.interfaces.IPresentationVideoPreview;
import me.torrenor.mobilecg.gameengine.opengl.GLBaseRenderer;
import me.torrenor.mobilecg.gameengine.opengl.GLSolidRectFrame;
import me.torrenor.mobilecg.model.MemberInfo;
import me.torrenor.mobilecg.util.Utils;
import me.torrenor.voip.VoipAndroid;

public class PresentationVideoPreview extends BaseGroupVideoPreview implements IPresentationVideoPreview {

    int presentId = -1;
    public static final int MAX_VIDEO = 6;

    protected PresentationVideoPreview(Context context) {
        super(context);
    }

    public static PresentationVideoPreview getInstance_(Context context) {
        return new PresentationVideoPreview(context);
    }

    /**
     * Returns false when the csrc is already present. The presenter is inserted at index 0 and
     * other members are appended. Your own csrc is remembered in myInnnerId.
     */
    public boolean memberJoin(int csrc, boolean myself, String uid) {
        synchronized (members) {
            Utils.debugFormat("PresentationVideoPreview memberJoin %d", csrc);
            if (getMemberInfo(csrc) == null) {
                Utils.debug("memberJoin id: " + csrc);
                if (myself) {
                    myInnnerId = csrc;
                }
                if (csrc == presentId) {
                    members.add(0, new MemberInfo(csrc, myself, uid));
                } else {
                    members.add(new MemberInfo(csrc, myself, uid));
                }

                Utils.debugFormat("PresentationVideoPreview memberSize %d", members.size());
                invalidate = true;
                return true;
            }

            return false;
        }
    }

    @Override
    public Rect[] getVideoRects(MemberInfo[] members) {

        if (members == null) {
            Utils.debugFormat("PresentationVideoPreview getVideoRects members is null.");
            return new Rect[0];
        }
        Rect[] ret = new Rect[members.length];
        // With surfaceWidth 1000 and padding 10, width is (1000-70)/6 = 155. For 3 members, offset
        // is (1000-465-20)/2 = 257, which centers the row.
        int width = (surfaceWidth - 7 * padding) / MAX_VIDEO;
        int offset = (surfaceWidth - (members.length * width) - padding * (members.length - 1)) / 2;
        for (int i = 0; i < members.length; i++) {
            ret[i] = getVideoRect(i, offset);
        }
        return ret;
    }

    private Rect getVideoRect(int i, int offset) {
        // Continuing the example, i=0 gives right 412 and the rect 257..412. i=1 gives right
        // 257+310+10 = 577 and the rect 422..577. Each tile spans from padding to
        // surfaceHeight-padding vertically.
        int width = (surfaceWidth - 7 * padding) / MAX_VIDEO;
        int height = surfaceHeight - 2 * padding;
        int right = offset + width * (i + 1) + padding * i;
        return new Rect(right - width, padding, right, height + padding);
    }

    @Override
    public GroupVideoPreviewObject newVideoObject(MemberInfo mi, Rect originRect, Rect scaledRect) {
        // Only the id and the self flag are copied into the new MemberInfo. The video frame is
        // inset by one_dp on every side, so the background rect shows around it as a border.
        GroupVideoPreviewObject init = new GroupVideoPreviewObject();
        init.setOriginRect(originRect);
        init.setScaledRect(scaledRect);
        init.setMemberInfo(new MemberInfo(mi.getId(), mi.isSelf()));
        Utils.debugFormat("BaseGroupVideoPreview newVideoObject %s", mi.toString());

        loadBackground(init);
        int border = (int) context.getResources().getDimension(R.dimen.one_dp);
        loadBigVideo(init, new Rect(originRect.left + border, originRect.top + border,
                originRect.right - border,
                originRect.bottom - border));
        init.getVideoFrame().setActive(true);
        return init;
    }

    @Override
    public GroupVideoPreviewObject tryFindReuseVideoObject(MemberInfo mi, Rect originRect,
            Rect scaledRect,
            List<GroupVideoPreviewObject> vps) {
        GroupVideoPreviewObject ret = null;
        // Returns null when no reusable object with a video frame matches the id. Any running
        // animator is ended and removed first, so it does not compete with the new rect animation.
        GroupVideoPreviewObject old = getReuseObjectById(vps, mi.getId());
        if (old != null && old.getVideoFrame() != null) {
            Utils.debugFormat("BaseGroupVideoPreview reuse view %d",
                    old.getMemberInfo().getId());
            if (old.getAnimator() != null) {
                old.getAnimator().onEnd();
                videoRenderer.removeAnimator(old.getAnimator());
            }

            playVideoObjectRectChangeAnimator(old, originRect, scaledRect);

            old.addToRenderer(videoRenderer);
            old.setMemberInfo(mi);
            ret = old;
        }

        return ret;
    }

    @Override
    protected void loadBackground(GroupVideoPreviewObject videoPreviewObject) {
        // The background fills the tile's origin rect with a solid color and is added to the
        // renderer right away.
        videoPreviewObject.setBackground(
                new GLSolidRectFrame(videoRenderer, surfaceWidth, surfaceHeight,
                        videoPreviewObject.getOriginRect(),
                        context.getResources().getColor(R.color.solrofen_A2)));
        videoPreviewObject.getBackground().addToRenderer(videoRenderer);
    }

    public int getPresentId() {
        return presentId;
    }

    @Override
    public void setPresentId(int presentId) {
        this.presentId = presentId;
    }

    @Override
    protected int getColor() {
        return context.getResources().getColor(R.color.solrofen_bg_ppt_bottom_video);
    }

    @Override
    public void membersOrder(List<MemberInfo> members) {
        // The presenter compares as smallest and every other pair compares as equal. Because
        // Collections.sort is stable, non-presenters keep their existing relative order.
        Collections.sort(members, (lhs, rhs) -> {
            if (lhs.getId() == presentId) {
                return -1;
            } else if (rhs.getId() == presentId) {
                return 1;
            } else {
                return 0;
            }

        });
    }

    @Override
    public void showPreview(ViewGroup previewContainer, GLBaseRenderer renderer,
            GLSurfaceView surfaceView) {
        super.showPreview(previewContainer, renderer, surfaceView);
        // Runs only when members exist, because the aspect is taken from the first tile's width
        // and height.
        if (members.size() > 0) {
            MemberInfo[] memberInfoArray = members.toArray(new MemberInfo[0]);
            Rect[] rects = getVideoRects(memberInfoArray);
            voipAndroidManager.setLocalVideo(VoipAndroid.WindowSizeLevel.SMALL,
                    previewHelper.getAspect(rects[0].width(), rects[0].height()));
        }
    }
}
