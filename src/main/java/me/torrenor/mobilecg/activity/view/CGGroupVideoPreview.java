/*
 * Group-call preview that adds members by id and lays them out with an optional
 * CGGroupMemberBounds. memberJoin keeps the local member at the front of the list and sets
 * invalidate whenever the list changes. getVideoRects asks the bounds object for one rectangle per
 * member, or returns empty rectangles when no bounds object is set. showPreview then sizes the
 * local video from the first rectangle.
 */
package me.torrenor.mobilecg.activity.view;

import android.content.Context;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.view.ViewGroup;

import me.torrenor.mobilecg.gameengine.opengl.GLBaseRenderer;
import me.torrenor.mobilecg.model.MemberInfo;
import me.torrenor.mobilecg.sdk.CGGroupMemberBounds;
import me.torrenor.mobilecg.util.Utils;
import me.torrenor.voip.VoipAndroid;

public class CGGroupVideoPreview extends BaseGroupVideoPreview {
    CGGroupMemberBounds groupMemberBounds;

    protected CGGroupVideoPreview(Context context) {
        super(context);
    }

    public static CGGroupVideoPreview getInstance(Context context) {
        return new CGGroupVideoPreview(context);
    }

    @Override
    public boolean memberJoin(int id, boolean isMy, String uid) {
        synchronized (members) {
            Utils.debugFormat("GroupVideoPreview memberJoin id : %d", id);
            if (isMy)
                myInnnerId = id;

            MemberInfo temp = getMemberInfo(id);
            if (temp == null) {
                // The local member goes to index 0, so once it has joined, memberRects[0] in
                // showPreview is its slot.
                if (isMy)
                    members.add(0, new MemberInfo(id, isMy, uid));
                else
                    members.add(new MemberInfo(id, isMy, uid));
                Utils.debugFormat("GroupVideoPreview memberSize %d", members.size());
                invalidate = true;
                return true;
            }
            return false;
        }
    }

    @Override
    public Rect[] getVideoRects(MemberInfo[] members) {
        Rect[] rects = null;
        // Without a bounds object each member gets a zero-sized rectangle at the origin; for
        // example, three members give three Rect(0, 0, 0, 0), so the array length still equals the
        // member count.
        if (groupMemberBounds != null) {
            rects = groupMemberBounds.getMemberBounds(members, surfaceWidth, surfaceHeight);
        } else {
            rects = new Rect[members.length];
            for (int i = 0; i < rects.length; i++) {
                rects[i] = new Rect(0, 0, 0, 0);
            }
        }
        return rects;
    }

    @Override
    public void showPreview(ViewGroup container, GLBaseRenderer glBaseRenderer, GLSurfaceView glsPreview) {
        super.showPreview(container, glBaseRenderer, glsPreview);
        MemberInfo[] memberJoinInfos = members.toArray(new MemberInfo[0]);
        Rect[] memberRects = getVideoRects(memberJoinInfos);
        // With no members the array is empty, and setLocalVideo is skipped.
        if (null != memberRects && memberRects.length > 0) {
            Rect rect = memberRects[0];
            voipAndroidManager.setLocalVideo(VoipAndroid.WindowSizeLevel.MEDIUM,
            previewHelper.getAspect(rect.width(), rect.height()));
        }
    }

    public void setGroupMemberBounds(CGGroupMemberBounds groupMemberBounds) {
        // Also sets invalidate, as memberJoin does on a change.
        this.groupMemberBounds = groupMemberBounds;
        this.invalidate = true;
    }
}
