/*
 * Lays out one template entry so that four items share the screen width, then fills it from a
 * TemplateData. The constructor looks up the child views and takes the app and config singletons.
 * bind works out the side margin once per holder, applies the width and margins to the root
 * layout, and sets the name, icon-font text, color, border and enabled look. Clicks land on the
 * cover view and are passed on to the caller's callback.
 */
package me.torrenor.mobilecg.adapter.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.torrenor.mobilecg.MainApp;
import me.torrenor.mobilecg.R;
import me.torrenor.mobilecg.handler.ConfigHandler;
import me.torrenor.mobilecg.handler.interfaces.IConfig;
import me.torrenor.mobilecg.listener.NormalCallback;
import me.torrenor.mobilecg.model.TemplateData;
import me.torrenor.mobilecg.views.IconFontTextView;

public class TemplateViewHolder extends RecyclerView.ViewHolder {

    //每个ViewPagerItem显示4个
    private final int NUMBER_PER_PAGE = 4;

    TextView txtName;

    RelativeLayout rlRoot;
    IconFontTextView imgTemplateContent;
    ImageView imgTemplate;
    ImageView imgTemplateBorder;
    ImageView imgTemplateCover;
    Context context;
    //屏幕宽度 px
    private int screenWidth;
    //每个item的宽度 px
    private float itemWidth;
    //实际每个item的间距
    private int itemMargin = 0;

    IConfig config;


    MainApp app;

    public TemplateViewHolder(View viewItem) {
        super(viewItem);
        init_(viewItem);
    }

    private void init_(View view) {
        imgTemplate = (ImageView) view.findViewById(R.id.img_template);
        imgTemplateCover = (ImageView) view.findViewById(R.id.img_template_cover);
        imgTemplateBorder = (ImageView) view.findViewById(R.id.img_border);
        txtName = (TextView) view.findViewById(R.id.txt_name);
        rlRoot = (RelativeLayout) view.findViewById(R.id.rl_root);
        imgTemplateContent = (IconFontTextView) view.findViewById(R.id.img_template_content);
        context = view.getContext();
        app = MainApp.getInstance();
        config = ConfigHandler.getInstance_(context);
    }

    public void bind(TemplateData data, final NormalCallback callback) {
        // The size work runs only on the first bind of this holder; later binds reuse the stored
        // width and margin.
        if (itemMargin == 0) {
            screenWidth = config.getScreenWidth();
            itemWidth = app.getPxFromDp(R.dimen.solrofen_main_beauty_template_item_img_w);
            // Each item gets a margin on both sides, giving eight gaps for four items. For
            // example, a 1080 px screen with 200 px items gives (1080 - 800) / 8 = 35 px per side,
            // and the cast drops any fraction.
            itemMargin = (int) ((screenWidth - (itemWidth * NUMBER_PER_PAGE)) / (2 * NUMBER_PER_PAGE));
            // Items wider than a quarter of the screen give a negative margin, which is clamped so
            // the items sit edge to edge.
            if (itemMargin < 0) {
                itemMargin = 0;
            }
        }

        // Fresh params are built on each bind, with the height matching the parent and the float
        // width truncated to int.
        RelativeLayout.LayoutParams itemLayParams = new RelativeLayout.LayoutParams((int) itemWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        itemLayParams.leftMargin = itemMargin;
        itemLayParams.rightMargin = itemMargin;
        rlRoot.setLayoutParams(itemLayParams);
        txtName.setText(data.getName());
        // Looks up a string resource by the name in getResName at runtime; getIdentifier returns 0
        // when no resource has that name.
        int templateContentTextId = context.getResources().getIdentifier(data.getResName(), "string", context.getPackageName());
        // The border shows only when the entry is both selected and flagged to show a border.
        if (data.isSelect() && data.isShowBorder()) {
            imgTemplateBorder.setVisibility(View.VISIBLE);
        } else {
            imgTemplateBorder.setVisibility(View.GONE);
        }

        final int disable_color = app.getColorInt(R.color.solrofen_template_disabled);
        imgTemplateContent.setText(templateContentTextId);
        // Disabled entries replace their own color with the shared disabled color and fade the
        // whole item to 30% opacity.
        imgTemplate.setBackgroundColor(data.isEnable() ? data.getColor() : disable_color);
        rlRoot.setAlpha(data.isEnable() ? 1F : 0.3F);
        // A disabled view does not deliver clicks, so disabled templates never reach the callback.
        imgTemplateCover.setEnabled(data.isEnable());
        // The listener is replaced on every bind so it always refers to the current callback; a
        // null callback makes clicks do nothing.
        imgTemplateCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.onCallback();
                }
            }
        });
    }

}
