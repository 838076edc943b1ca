/*
 * A contact row view that inflates its own layout, looks up its child views, and exposes setters
 * that a list adapter calls to fill and style the row. The language, face and animation helpers
 * are fetched in the constructor. The child view fields are assigned only in onFinishInflate, so
 * build must be used (or onFinishInflate must run) before bind or any setter. Each setter stands
 * alone, so the adapter picks which parts to apply for a given screen, for example check-state
 * icons, right-hand action text, touch feedback or a nickname suffix.
 */
package me.torrenor.mobilecg.adapter.item;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.torrenor.mobilecg.R;
import me.torrenor.mobilecg.database.entity.DuduContact;
import me.torrenor.mobilecg.listener.ItemViewListener;
import me.torrenor.mobilecg.util.AnimUtils;
import me.torrenor.mobilecg.util.FaceUtils;
import me.torrenor.mobilecg.util.LanguageUtils;
import me.torrenor.mobilecg.util.Utils;
import me.torrenor.mobilecg.util.interfaces.IAnimUtils;
import me.torrenor.mobilecg.util.interfaces.IFaceUtils;
import me.torrenor.mobilecg.util.interfaces.ILanguageUtils;
import me.torrenor.mobilecg.views.CGImageView;
import me.torrenor.mobilecg.views.IconFontTextView;

public class ContactAdapterItem extends RelativeLayout {
    ImageView mImageContactAction;

    RelativeLayout rlContactItem;

    TextView mFirstLetter;

    TextView txtNickname;

    RelativeLayout layoutName;

    RelativeLayout mActionLayout;

    CGImageView mCircleImageThumbnail;

    IconFontTextView rightThumb;

    TextView mTxtContactName;

    ILanguageUtils languageUtils;

    IFaceUtils faceUtils;

    IAnimUtils animUtils;

    /**
     * Guards inflation so the layout is added to this view at most once, even if onFinishInflate
     * runs again.
     */
    private boolean alreadyInflated_ = false;

    public ContactAdapterItem(Context context) {
        super(context);
        init_();
    }

    /**
     * A view constructed in code is not inflated from XML, so onFinishInflate is called here by
     * hand to inflate the layout and assign the child fields before the instance is returned.
     */
    public static ContactAdapterItem build(Context context) {
        ContactAdapterItem instance = new ContactAdapterItem(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.solrofen_item_contact_universal, this);
            onViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * Runs from the constructor, so the helpers are set before bind reads faceUtils.
     */
    private void init_() {
        languageUtils = LanguageUtils.getInstance_(getContext());
        faceUtils = FaceUtils.getInstance_(getContext());
        animUtils = AnimUtils.getInstance_(getContext());
    }

    public void onViewChanged(View hasViews) {
        mImageContactAction = (ImageView) hasViews.findViewById(R.id.contact_action_thumb);
        rlContactItem = (RelativeLayout) hasViews.findViewById(R.id.relative_contact_item);
        mFirstLetter = (TextView) hasViews.findViewById(R.id.txt_firstletter);
        txtNickname = (TextView) hasViews.findViewById(R.id.txt_nickname);
        layoutName = (RelativeLayout) hasViews.findViewById(R.id.layout_name);
        mActionLayout = (RelativeLayout) hasViews.findViewById(R.id.contact_action_layout);
        mCircleImageThumbnail = (CGImageView) hasViews.findViewById(R.id.contact_thumb);
        rightThumb = (IconFontTextView) hasViews.findViewById(R.id.right_thumb);
        mTxtContactName = (TextView) hasViews.findViewById(R.id.contact_name);
    }

    /**
     * Passes the show name through the face helper, together with the target TextView, before
     * setting it. It then hides the first-letter text and clears it, and shows the round thumbnail
     * so the avatar takes its place.
     */
    public void bind(DuduContact contact, int position) {
        mTxtContactName.setText(faceUtils.getFaceTextImage(contact.getShowName(), mTxtContactName));
        mFirstLetter.setVisibility(INVISIBLE);
        mCircleImageThumbnail.setVisibility(VISIBLE);
        mFirstLetter.setText("");

        loadAvatar(contact);
    }

    /**
     * Hands the avatar URL straight to CGImageView.load, which handles the loading.
     */
    void loadAvatar(DuduContact contact) {

        mCircleImageThumbnail.load(contact.getAvatarUrl());
    }

    /**
     * A resource id of 0 means no resource in Android, so 0 leaves the current background
     * unchanged.
     */
    public void setContactItemBackground(int res) {
        if (res != 0)
            rlContactItem.setBackgroundResource(res);
    }

    /**
     * The argument is a color resource id that is resolved through getResources, not a packed
     * color value; 0 keeps the current color.
     */
    public void setContactNameTextColor(int color) {
        if (color != 0)
            mTxtContactName.setTextColor(getResources().getColor(color));
    }

    public void setRightThumbVisible(boolean visible) {
        rightThumb.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setImageContactActionVisible(boolean visible) {
        mImageContactAction.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * -1 keeps the existing right-hand text.
     */
    public void setRightThumbText(int resId) {
        if (resId != -1)
            rightThumb.setText(resId);
    }

    public void setActionLayoutVisible(boolean visible) {
        mActionLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * When the flag is false, the method returns before touching the icon, so whatever state an
     * earlier call set remains. A status outside 0–2 matches no case and also changes nothing.
     */
    public void setImageContactActionBackground(boolean imageContactActionBackgroundEnabled, int status) {
        if (!imageContactActionBackgroundEnabled) {
            return;
        }
        // status: 0 = not selected, 1 = selected, 2 = selected and fixed
        switch (status) {
            case 0:
                mImageContactAction.setEnabled(true);
                mImageContactAction.setBackgroundResource(R.drawable.solrofen_ic_check_normal);
                break;
            case 1:
                mImageContactAction.setBackgroundResource(R.drawable.solrofen_ic_contact_select);
                mImageContactAction.setEnabled(true);
                break;
            case 2:
                mImageContactAction.setBackgroundResource(R.drawable.solrofen_ic_check_fixed);
                mImageContactAction.setEnabled(false);
                break;
        }
    }

    /**
     * The position is captured when this method runs, so the listener reports that value. Repeated
     * taps are filtered by Utils.isFastDoubleClick. A null listener makes taps do nothing. When
     * the flag is false, any listener attached earlier stays in place.
     */
    public void setRightThumbOnClickListener(final int position, final ItemViewListener listener, boolean rightThumbOnClickListenerEnabled) {
        if (!rightThumbOnClickListenerEnabled) {
            return;
        }
        rightThumb.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Utils.isFastDoubleClick()) {
                    if (listener != null) {
                        listener.onClick(position, view);
                    }
                }
            }
        });
    }

    /**
     * Gives press feedback on the action layout rather than on the thumb itself. Returning false
     * lets the event continue on to the click listener.
     */
    public void setRightThumbOnTouchListener(boolean rightThumbOnTouchListenerEnabled) {
        if (!rightThumbOnTouchListenerEnabled) {
            return;
        }
        rightThumb.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    // ACTION_DOWN shows the pressed shape. ACTION_UP and ACTION_CANCEL restore the
                    // transparent shape, so a drag off the button does not leave the row
                    // highlighted. Other actions, such as ACTION_MOVE, leave the background as it
                    // is.
                    case MotionEvent.ACTION_DOWN:
                        mActionLayout.setBackgroundResource(R.drawable.solrofen_shape_btn_contact_click);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        mActionLayout.setBackgroundResource(R.drawable.solrofen_shape_transparent);
                        break;
                }

                return false;
            }
        });
    }

    /**
     * Shows the nickname in parentheses only when showNickname is true and the nickname differs
     * from the show name. For example, show name "Ann" with nickname "annie" displays "(annie)",
     * while equal names hide the field.
     */
    public void setNickname(DuduContact contact, boolean showNickname) {
        if (!TextUtils.equals(contact.getShowName(), contact.getDuduNickname()) && showNickname) {
            txtNickname.setVisibility(VISIBLE);
            // The capacity is the nickname length plus 2 for the two parentheses.
            StringBuilder stringBuilder = new StringBuilder(contact.getDuduNickname().length() + 2);
            stringBuilder.append("(").append(contact.getDuduNickname()).append(")");
            txtNickname.setText(stringBuilder.toString());
        } else {
            txtNickname.setVisibility(GONE);
        }
    }


    /**
     * Sets sound effects on the action layout, not on the right thumb.
     */
    public void setSoundEffectsEnable(boolean enable) {
        mActionLayout.setSoundEffectsEnabled(enable);
    }
}
