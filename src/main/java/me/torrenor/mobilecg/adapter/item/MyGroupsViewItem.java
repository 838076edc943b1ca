/*
 * A row in the group list that shows the group name with face images substituted and the avatar
 * loaded from its URL. Its bottom divider is hidden on the last row. build() runs the constructor,
 * which fetches the face utility, then inflates the layout once. bind() uses the views found at
 * that point.
 */
package me.torrenor.mobilecg.adapter.item;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.torrenor.mobilecg.R;
import me.torrenor.mobilecg.database.entity.DuduGroup;
import me.torrenor.mobilecg.util.FaceUtils;
import me.torrenor.mobilecg.util.interfaces.IFaceUtils;
import me.torrenor.mobilecg.views.CGImageView;

public class MyGroupsViewItem extends RelativeLayout {

    View splitBottom;
    TextView txtGroupName;
    CGImageView groupAvatar;
    IFaceUtils faceUtils;
    /**
     * Guards onFinishInflate so the layout is inflated only once.
     */
    private boolean alreadyInflated_ = false;

    public MyGroupsViewItem(Context context) {
        super(context);
        init_();
    }

    public static MyGroupsViewItem build(Context context) {
        MyGroupsViewItem instance = new MyGroupsViewItem(context);
        instance.onFinishInflate();
        return instance;
    }

    // Inflates the layout only once
    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.solrofen_item_my_groups, this);
            onViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        init();
    }

    public void onViewChanged(View hasViews) {
        splitBottom = hasViews.findViewById(R.id.split_bottom);
        txtGroupName = (TextView) hasViews.findViewById(R.id.txt_group_name);
        groupAvatar = (CGImageView) hasViews.findViewById(R.id.iv_group_avatar);
    }

    void init() {
        faceUtils = FaceUtils.getInstance_(getContext());
    }

    /**
     * When isLastPostion is true the divider becomes INVISIBLE, which keeps its space so row
     * heights stay equal.
     */
    public void bind(DuduGroup item, boolean isLastPostion) {
        txtGroupName.setText(faceUtils.getFaceTextImage(item.getGroupName(), txtGroupName));
        groupAvatar.load(item.getAvatarUrl());
        splitBottom.setVisibility(isLastPostion ? View.INVISIBLE : View.VISIBLE);
    }

}
