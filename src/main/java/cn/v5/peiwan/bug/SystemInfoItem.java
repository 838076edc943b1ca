/*
 * Row view showing one name/value pair of system information. It follows the same pattern as the
 * attachment row: build constructs the view and calls onFinishInflate, so the layout is inflated
 * once and both text fields are found. bind then copies the entry's name and value into those
 * fields.
 */
package cn.v5.peiwan.bug;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.v5.peiwan.R;

public class SystemInfoItem extends RelativeLayout {
    TextView txtInfoValue;
    TextView txtInfoName;

    private boolean alreadyInflated_ = false;

    public SystemInfoItem(Context context) {
        super(context);
        init_();
    }

    public static SystemInfoItem build(Context context) {
        SystemInfoItem instance = new SystemInfoItem(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // 只加载一次布局
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.item_sys_info, this);
            onViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
    }

    /**
     * Must run after inflation; before that both fields are null and bind would throw.
     */
    public void onViewChanged(View hasViews) {
        txtInfoValue = (TextView) hasViews.findViewById(R.id.txt_info_value);
        txtInfoName = (TextView) hasViews.findViewById(R.id.txt_info_name);
    }

    public void bind(int position, SystemInfo data) {
        txtInfoName.setText(data.getName());
        txtInfoValue.setText(data.getValue());
    }
}
