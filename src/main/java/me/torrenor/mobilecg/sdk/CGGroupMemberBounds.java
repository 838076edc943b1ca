package me.torrenor.mobilecg.sdk;

import android.graphics.Rect;

import me.torrenor.mobilecg.model.MemberInfo;

/**
 * 用以自定义指示成员位置的布局
 */
public interface CGGroupMemberBounds {
    /**
     * 准备多个指示用view的位置, 需要根据实际数目返回相同个数的Rect对象. 系统会在合适的时机调用此接口获取位置坐标
     */
    Rect[] getMemberBounds(MemberInfo[] members, int groupContainerWith, int groupContainerHeight);
}
