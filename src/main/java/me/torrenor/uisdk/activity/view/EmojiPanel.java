/*
 * Builds a chat emoji panel: a horizontal strip of emoticon tabs, a ViewPager of grid pages for
 * the selected tab, and a radio-button page indicator. When created through build() or XML
 * inflation, onFinishInflate inflates the layout once. onViewChanged then binds the child views,
 * and afterViews fetches the helper objects and the adapter cache. The caller sets the EditText
 * and optional listener, then calls initEmojiPanel. That method gathers tabs from the SDK's
 * EmoticonHandler, or falls back to a default tab, and shows the first tab through fillFaceData,
 * which builds and caches one pager adapter per tab position. Grid taps insert emoji alias text or
 * pass GIFs to the listener, and long presses show a popup preview that scrolling or lifting the
 * finger dismisses.
 */
package me.torrenor.uisdk.activity.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;

import java.util.ArrayList;
import java.util.List;

import me.torrenor.mobilecg.adapter.FaceGridAdapter;
import me.torrenor.mobilecg.adapter.FacePagerAdapter;
import me.torrenor.mobilecg.adapter.FaceSwitchAdapter;
import me.torrenor.mobilecg.listener.OnPageChangeListenerAdapter;
import me.torrenor.mobilecg.model.FaceSwitch;
import me.torrenor.mobilecg.sdk.CGSDKClientImpl;
import me.torrenor.mobilecg.sdk.EmoticonHandler;
import me.torrenor.mobilecg.util.FaceUtils;
import me.torrenor.mobilecg.util.FileHandler;
import me.torrenor.mobilecg.util.ImageUtils;
import me.torrenor.mobilecg.util.Utils;
import me.torrenor.mobilecg.util.interfaces.IFaceUtils;
import me.torrenor.mobilecg.util.interfaces.IFileHandler;
import me.torrenor.mobilecg.util.interfaces.IImageUtils;
import me.torrenor.mobilecg.views.CGImageView;
import me.torrenor.uisdk.R;

public class EmojiPanel extends RelativeLayout{
    /**
     * Tab name that fillFaceData compares against to treat a tab as static small emoji; any other
     * name takes the GIF layout.
     */
    private static final String SMALL_EMOJI = "small_emo";
    private static final String GIF_EMOJI = "gif";
    FaceSwitchAdapter switchAdapter;
    IImageUtils imageUtils;
    IFileHandler fileHandler;
    IFaceUtils faceUtils;

    RecyclerView listFaceSwitch;
    ViewPager pagerFaces;
    RadioGroup groupIndicator;

    private LayoutInflater layoutInflater;
    private LinearLayoutManager layoutManagerFace;
    /**
     * Makes initEmojiPanel build the tab list only on its first call.
     */
    private boolean needInit = true;
    /**
     * The preview popup currently shown, reset to null once dismissed.
     */
    private PopupWindow preViewGifpopupWindow;
    /**
     * Pager adapters keyed by tab position, so switching back to a tab reuses its pages instead of
     * rebuilding them.
     */
    private SparseArray<FacePagerAdapter> facePagerAdapterSparseArray;

    private DynamicEmojiSelectListener dynamicEmojiSelectListener;

    /**
     * With 7 grid columns, 20 small emoji fill two full rows plus 6 cells; 8 GIFs in 4 columns
     * fill exactly two rows.
     */
    private static final int SMALL_EMOJI_NUMBER_PER_PAGE = 20;
    private static final int GIF_NUMBER_PER_PAGE = 8;

    /**
     * Set to the current time whenever a preview popup is dismissed.
     */
    protected long preClickTime;
    /**
     * Debounce flag for GIF taps, cleared 300 ms after each accepted tap.
     */
    private boolean isSendingGif = false;
    /**
     * Stops the layout from being inflated twice when build() has already called onFinishInflate.
     */
    private boolean alreadyInflated_ = false;

    public EmojiPanel(Context context) {
        super(context);
        init_();
    }

    public EmojiPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public EmojiPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    /**
     * A view created in code is not inflated from XML, so onFinishInflate is called by hand to
     * inflate the layout and bind the children.
     */
    public static EmojiPanel build(Context context) {
        EmojiPanel instance = new EmojiPanel(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.solrofen_layout_chat_face, this);
            // Runs before super.onFinishInflate, so the child fields and helpers are set up by the
            // time the framework callback finishes.
            onViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
    }

    public static EmojiPanel build(Context context, AttributeSet attrs) {
        EmojiPanel instance = new EmojiPanel(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static EmojiPanel build(Context context, AttributeSet attrs, int defStyleAttr) {
        EmojiPanel instance = new EmojiPanel(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    public void onViewChanged(View hasViews) {
        listFaceSwitch = (RecyclerView) hasViews.findViewById(R.id.list_face_switch);
        pagerFaces = (ViewPager) hasViews.findViewById(R.id.pager_faces);
        groupIndicator = (RadioGroup) hasViews.findViewById(R.id.group_indicator);
        afterViews();
    }

    private ArrayList<RadioButton> indiBtns;
    private EditText editChat;

    public void setEditText(EditText editChat) {
        this.editChat = editChat;
    }

    public void setDynamicEmojiSelectListener(DynamicEmojiSelectListener dynamicEmojiSelectListener) {
        this.dynamicEmojiSelectListener = dynamicEmojiSelectListener;
    }

    /**
     * Must run before initEmojiPanel, which relies on switchAdapter, layoutInflater and the
     * adapter cache created here.
     */
    public void afterViews() {
        fileHandler = FileHandler.getInstance_(getContext());
        imageUtils = ImageUtils.getInstance_(getContext());
        faceUtils = FaceUtils.getInstance_(getContext());
        switchAdapter = FaceSwitchAdapter.getInstance_(getContext());
        setBackgroundResource(R.color.solrofen_A4);

        layoutInflater = LayoutInflater.from(getContext());
        facePagerAdapterSparseArray = new SparseArray<>();
    }

    /**
     * Tab positions become both the FaceSwitch index and the adapter cache key, so the order built
     * here decides which cached pages each tab click shows.
     */
    public void initEmojiPanel() {
        if (needInit) {
            // Tapping a tab marks it selected and shows its pages, reusing the cached adapter for
            // that position when one exists.
            switchAdapter.init((parent, view, position, id) -> {
                FaceSwitch faceSwitch = switchAdapter.getItem(position);
                switchAdapter.changeSelected(position);

                fillFaceData(faceSwitch, position);
            });
            layoutManagerFace = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            listFaceSwitch.setLayoutManager(layoutManagerFace);
            listFaceSwitch.setAdapter(switchAdapter);

            ArrayList<FaceSwitch> temps = new ArrayList<>();

            EmoticonHandler emoticonHandler = CGSDKClientImpl.getInternalInstance().getEmoticonHandler();
            // Stays true when there is no handler or it supplies no small-emoji tabs, in which
            // case the built-in tab is added at position 0.
            boolean addDefaultSmallEmoji = true;
            if (emoticonHandler != null) {
                List<EmoticonHandler.EmoticonTab<EmoticonHandler.SmallEmotionData>> emojiTabs = emoticonHandler.getSmallEmoticons();
                int index = 0;
                if(emojiTabs != null && emojiTabs.size() > 0) {
                    addDefaultSmallEmoji = false;
                    for (EmoticonHandler.EmoticonTab<EmoticonHandler.SmallEmotionData> emojiTab : emojiTabs) {
                        FaceSwitch faceSwitch = new FaceSwitch(index, SMALL_EMOJI, emojiTab, false);
                        temps.add(faceSwitch);
                        index++;
                    }
                }
                List<EmoticonHandler.EmoticonTab<EmoticonHandler.GifEmotionData>> gifTabs = emoticonHandler.getGifEmoticons();
                if(gifTabs != null && gifTabs.size() > 0) {
                    // Reserves index 0 for the default tab inserted below; for example, with no
                    // small tabs and two GIF tabs, the GIF tabs get indices 1 and 2 and the
                    // default tab takes 0.
                    if(addDefaultSmallEmoji) {
                        index = 1;
                    }
                    for (EmoticonHandler.EmoticonTab<EmoticonHandler.GifEmotionData> gifTab : gifTabs) {
                        FaceSwitch faceSwitch = new FaceSwitch(index, GIF_EMOJI, gifTab, false);
                        temps.add(faceSwitch);
                        index++;
                    }
                }
            }

            if(addDefaultSmallEmoji) {
                // 默认表情
                FaceSwitch defaultEmoji = new FaceSwitch(0, SMALL_EMOJI, createDefaultEmojiTab(), false);
                temps.add(0, defaultEmoji);
            }

            // temps is never empty here: it holds the handler's small-emoji tabs or, failing
            // those, the default tab.
            FaceSwitch firstTab = temps.get(0);
            firstTab.setSelect(true);
            switchAdapter.setDatas(temps);

            fillFaceData(firstTab, 0);

            needInit = false;
        }
    }

    /**
     * Builds the fallback tab from the alias string array, one SmallEmotionData per alias with a
     * null second argument.
     */
    private EmoticonHandler.EmoticonTab createDefaultEmojiTab() {
        EmoticonHandler.EmoticonTab tab = new EmoticonHandler.EmoticonTab();
        tab.setTabIconResId(R.drawable.solrofen_ico_face_static);

        List<EmoticonHandler.EmoticonData> emoticonDatas = new ArrayList<>();
        for (String name : getResources().getStringArray(R.array.solrofen_faces_alias)) {
            EmoticonHandler.SmallEmotionData emoticonData = new EmoticonHandler.SmallEmotionData(name, null);
            emoticonDatas.add(emoticonData);
        }

        tab.setEmoticonDatas(emoticonDatas);

        return tab;
    }

    /**
     * switchId is the tab position and serves as the cache key; a tab's pages are built only on
     * the first visit and later visits reuse the cached adapter.
     */
    private void fillFaceData(FaceSwitch faceSwitch, int switchId) {
        final boolean isStatic = TextUtils.equals(faceSwitch.getName(), SMALL_EMOJI);

        FacePagerAdapter adapter = facePagerAdapterSparseArray.get(switchId);
        if (adapter == null) {
            EmoticonHandler.EmoticonTab<? extends EmoticonHandler.EmoticonData> tab = faceSwitch.getTab();
            List<? extends EmoticonHandler.EmoticonData> faceDatas = null;
            if (tab != null) {
                faceDatas = tab.getEmoticonDatas();
            }
            if (faceDatas == null) {
                faceDatas = new ArrayList<>();
            }

            final int pageSize;
            if (isStatic) {
                pageSize = SMALL_EMOJI_NUMBER_PER_PAGE;
            } else {
                pageSize = GIF_NUMBER_PER_PAGE;
            }
            ArrayList<View> views = new ArrayList<View>();
            int pageIndex;
            int pagerNum;
            int dataSize = faceDatas.size();
            // Ceiling division: for example, 45 small emoji at 20 per page gives 2 + 1 = 3 pages
            // holding 20, 20 and 5; an empty tab gives 0 pages and a hidden indicator.
            if (dataSize % pageSize == 0) {
                pagerNum = dataSize / pageSize;
            } else {
                pagerNum = dataSize / pageSize + 1;
            }

            for (pageIndex = 0; pageIndex < pagerNum; ++pageIndex) {
                List<EmoticonHandler.EmoticonData> temp = new ArrayList<>();
                for (int i = 0; i < pageSize; ++i) {
                    int index = (pageIndex * pageSize) + i;

                    // Guards the last page, which may be shorter than pageSize.
                    if (index < dataSize) {
                        temp.add(faceDatas.get(index));
                    }
                }
                // 放入每一页的表情数据
                views.add(addOnePager(temp, isStatic));
                temp.clear(); // 每填充完一个GridView，就把它数据清空
            }

            adapter = new FacePagerAdapter();
            adapter.removeAll();
            adapter.addAll(views);
            facePagerAdapterSparseArray.put(switchId, adapter);
        }

        // Clears the pages of the previously shown tab before attaching this tab's adapter.
        pagerFaces.removeAllViews();
        pagerFaces.setAdapter(adapter);
        // ViewPager指示器
        final int viewSize = adapter.getCount();
        // The indicator appears only for two or more pages; indiBtns is rebuilt for each tab
        // shown, one button per page.
        if (viewSize > 1) {
            indiBtns = new ArrayList<RadioButton>();
            groupIndicator.setVisibility(VISIBLE);
            fillIndicator(indiBtns, viewSize);
        } else {
            groupIndicator.setVisibility(GONE);
        }
        // Removes listeners left by earlier tabs, whose captured viewSize could differ from the
        // current button count.
        pagerFaces.clearOnPageChangeListeners();
        pagerFaces.addOnPageChangeListener(new OnPageChangeListenerAdapter() {
            @Override
            public void onPageSelected(int page) {
                if (viewSize > 1) {
                    // Page index matches button index because fillIndicator adds one button per
                    // page in order.
                    indiBtns.get(page).setChecked(true);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                dismissPreViewGifpopupWindow();
            }
        });

        // Checks the first button so the indicator starts in step with the pager's first page.
        if (viewSize > 1) {
            indiBtns.get(0).setChecked(true);
        }
    }

    @SuppressLint({"InflateParams", "ClickableViewAccessibility"})
    private View addOnePager(List<EmoticonHandler.EmoticonData> datas, boolean isStatic) {
        View v = layoutInflater.inflate(R.layout.solrofen_item_faces, null);
        final GridView grid = (GridView) v.findViewById(R.id.grid_faces);
        grid.setSelector(R.drawable.solrofen_selector_emoji_grid_item_bg);
        if (isStatic) {
            grid.setNumColumns(7);
        } else {
            grid.setNumColumns(4);
        }
        final FaceGridAdapter adapter = FaceGridAdapter.getInstance_(getContext());
        adapter.init(isStatic);
        grid.setAdapter(adapter);
        adapter.removeAll();
        adapter.addAll(datas);
        grid.setOnItemClickListener((parent, view, position, id) -> {
            List<EmoticonHandler.EmoticonData> faces = adapter.getAllDatas();
            if (isStatic) {
                // Static cells are identified by their view tag rather than by position: a String
                // tag equal to Del deletes one emoji or character, a SmallEmotionData tag inserts
                // its name, and any other tag does nothing.
                Object tag = view.getTag();
                if(tag instanceof String) {
                    // 删除
                    if(TextUtils.equals((String) tag, "Del")) {
                        BaseSendEditorView.deleteEmojiOrCharInEditText(editChat);
                    }
                } else if(tag instanceof EmoticonHandler.SmallEmotionData){
                    EmoticonHandler.SmallEmotionData data = (EmoticonHandler.SmallEmotionData) tag;
                    String alias = data.getName();
                    addOneFaceText(alias);
                }
            } else {
                // A second GIF tap within 300 ms of an accepted one is dropped.
                if (isSendingGif) {
                    Utils.debug("isSendingGif return ...");
                    return;
                }

                isSendingGif = true;
                EmoticonHandler.EmoticonData emoticonData = faces.get(position);
                // Without a listener, or for non-GIF data, nothing is sent, but the debounce flag
                // is still set.
                if(dynamicEmojiSelectListener != null && emoticonData instanceof EmoticonHandler.GifEmotionData) {
                    dynamicEmojiSelectListener.onDynamicEmojiSelected((EmoticonHandler.GifEmotionData) emoticonData);
                }

                //300ms之后恢复防连续发送标志，如果操作快了，跳过发送
                postDelayed(() -> isSendingGif = false, 300);

                dismissPreViewGifpopupWindow();
            }
        });
        // Returning true consumes the long press, so the item click listener does not also fire
        // when the preview opens.
        grid.setOnItemLongClickListener((parent, view, position, id) -> {
            final Object data = adapter.getItem(position);
            if(data instanceof EmoticonHandler.SmallEmotionData) {
                previewEmoji(((EmoticonHandler.SmallEmotionData) data).getName(), view);
            } else if(data instanceof EmoticonHandler.GifEmotionData) {
                EmoticonHandler.GifEmotionData gifEmotionData = (EmoticonHandler.GifEmotionData) data;
                previewGif(gifEmotionData.getUrl(), view);
            }
            return true;
        });
        // Dismisses the preview when the finger lifts; returning false leaves scrolling and clicks
        // to the grid.
        grid.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                dismissPreViewGifpopupWindow();
            }
            return false;
        });
        return v;
    }

    /**
     * Adds one indicator button per page. The empty StateListDrawable removes the radio circle so
     * only the selector background shows, and each button gets a square size equal to the
     * indicator width plus the same margin on all four sides.
     */
    private void fillIndicator(ArrayList<RadioButton> btns, int size) {
        groupIndicator.removeAllViews();
        for (int i = 0; i < size; i++) {
            RadioButton btn = new RadioButton(getContext());
            imageUtils.setBackgroundResShape(btn, R.drawable.solrofen_selector_check_indi);
            btn.setButtonDrawable(new StateListDrawable());

            int width = getResources().getDimensionPixelSize(R.dimen.solrofen_chat_face_indi_ico_w);
            RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(width, width);
            lp.setMargins(width, width, width, width);
            groupIndicator.addView(btn, lp);
            btns.add(btn);
        }
    }

    private void dismissPreViewGifpopupWindow() {
        if (preViewGifpopupWindow != null && preViewGifpopupWindow.isShowing()) {
            preViewGifpopupWindow.dismiss();
            // Nulling the field makes later dismiss calls no-ops until a new preview is shown.
            preViewGifpopupWindow = null;
        }
    }

    /**
     * Replaces the current selection with the alias and places the caret after it; for example,
     * text abcd with the caret at 2 and alias XY becomes abXYcd with the caret at 4. The text is
     * rebuilt from a plain String, so any spans on the existing text are not carried over.
     * editChat must be set first.
     */
    protected void addOneFaceText(String alias) {
        int start = editChat.getSelectionStart();
        int end = editChat.getSelectionEnd();
        String str = editChat.getText().toString();

        str = str.substring(0, start) + alias + str.substring(end);
        editChat.setText(str);
        editChat.setSelection(start + alias.length());
    }

    protected void previewGif(String gifUrl, View view) {
        int gifW = getResources().getDimensionPixelSize(R.dimen.solrofen_chat_face_img_gif_w);
        showPreviewWindow(gifUrl, view, gifW, false);
    }

    /**
     * Small emoji take the rendered-text preview path (apng true) at the preview width, while GIFs
     * load as an image at the GIF width.
     */
    protected void previewEmoji(String emojiKey, View view) {
        int gifW = getResources().getDimensionPixelSize(R.dimen.solrofen_chat_face_img_preview_w);
        showPreviewWindow(emojiKey, view, gifW, true);
    }

    /**
     * The popup matches the pressed cell's width and is 1.1 times as tall, and its top sits one
     * cell width above the cell's top. For example, a 100 px cell at (50, 600) gives a 100×110
     * popup at (50, 500), overlapping the cell by 10 px.
     */
    private void showPreviewWindow(String gifUrl, View view, int gifViewW, boolean apng) {
        int width = view.getWidth();
        int gifW = gifViewW;

        final RelativeLayout outLayout = new RelativeLayout(getContext());

        if (apng) {
            View v = LayoutInflater.from(getContext()).inflate(R.layout.solrofen_view_emoji_preivew, null);
            TextView textView = (TextView) v.findViewById(R.id.txt_gif_face);
            textView.setText(faceUtils.getFaceTextImage2(gifUrl, textView, true, false, false));

            LayoutParams lpGif = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            outLayout.addView(v, lpGif);
        } else {
            // GIF image area is gifW wide and 1.1×gifW tall, centred horizontally in the popup.
            LayoutParams lpGif = new LayoutParams(gifW, (int) (gifW * 1.1));
            lpGif.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            final GenericDraweeHierarchy hierarchy = GenericDraweeHierarchyBuilder.newInstance(getResources())
                    .setFadeDuration(0)
                    .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                    .build();

            final CGImageView gifView = new CGImageView(getContext(), hierarchy);
            outLayout.addView(gifView, lpGif);
            gifView.load(gifUrl);
        }
        outLayout.setBackgroundResource(R.drawable.solrofen_preview_gif_bg);

        preViewGifpopupWindow = new PopupWindow(getContext());
        preViewGifpopupWindow.setContentView(outLayout);
        preViewGifpopupWindow.setWidth(width);
        preViewGifpopupWindow.setHeight((int) (width * 1.1));
        // A focusable popup takes input focus while shown, so outside touches reach the popup
        // rather than the grid.
        preViewGifpopupWindow.setFocusable(true);
        // Transparent background; the visible frame comes from the layout background set above.
        preViewGifpopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        preViewGifpopupWindow.setOnDismissListener(() -> preClickTime = System.currentTimeMillis());

        int[] location = new int[2];
        view.getLocationInWindow(location);//获取在当前窗口内的绝对坐标
        int x = location[0];
        int y = location[1] - width;

        preViewGifpopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, x, y);
    }

    /**
     * Receives each GIF picked from a grid; static emoji go into the EditText instead.
     */
    public interface DynamicEmojiSelectListener {
        void onDynamicEmojiSelected(EmoticonHandler.GifEmotionData data);
    }
}
