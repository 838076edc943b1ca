/*
 * Shows the members of one group in a list, lets the user tick members when check mode is on, and
 * places a call when a row's action is tapped. onCreate reads the arguments and fetches the helper
 * singletons. onViewCreated binds the views and listeners, then afterViews styles the adapter,
 * shows a progress dialog and asks groupActions for the members. The answer arrives in
 * getDuduGroupContactsAllResp and is rebuilt on the UI thread into the local lists and their
 * locked tmp copies, then bound to the adapter. Typing in the search field filters the tmp copy on
 * a background thread and binds the result back on the UI thread.
 */
package me.torrenor.mobilecg.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import me.torrenor.mobilecg.R;
import me.torrenor.mobilecg.actions.GroupActions;
import me.torrenor.mobilecg.actions.interfaces.IGroupActions;
import me.torrenor.mobilecg.adapter.ContactListAdapter;
import me.torrenor.mobilecg.database.entity.DuduContact;
import me.torrenor.mobilecg.database.entity.DuduGroup;
import me.torrenor.mobilecg.database.entity.DuduGroupContact;
import me.torrenor.mobilecg.database.entity.GroupContactRecord;
import me.torrenor.mobilecg.database.entity.interfaces.ShowName;
import me.torrenor.mobilecg.fragment.events.IActivityNext;
import me.torrenor.mobilecg.handler.ConfigHandler;
import me.torrenor.mobilecg.handler.interfaces.IConfig;
import me.torrenor.mobilecg.listener.NormalCallback;
import me.torrenor.mobilecg.model.LetterHeader;
import me.torrenor.mobilecg.model.SerializableContactsArray;
import me.torrenor.mobilecg.util.AnimUtils;
import me.torrenor.mobilecg.util.BackgroundExecutor;
import me.torrenor.mobilecg.util.CallUtils;
import me.torrenor.mobilecg.util.ContactUtils;
import me.torrenor.mobilecg.util.DialogHandle;
import me.torrenor.mobilecg.util.ReflectInterfaceProxy;
import me.torrenor.mobilecg.util.UiThreadExecutor;
import me.torrenor.mobilecg.util.interfaces.IAnimUtils;
import me.torrenor.mobilecg.util.interfaces.ICallUtils;
import me.torrenor.mobilecg.util.interfaces.IContactUtils;
import me.torrenor.mobilecg.util.interfaces.IDialogHandle;
import me.torrenor.mobilecg.viewinterfaces.IGroupActionView;
import me.torrenor.mobilecg.views.SlideBarBaseView;

/**
 * Acts both as the adapter's ContactClickListener, which receives action taps in
 * contactActionClick, and as the IGroupActionView that groupActions reports results to.
 */
public class GroupContactsFragment extends BaseFragment implements ContactListAdapter.ContactClickListener, IGroupActionView {
    /**
     * Argument keys read by injectFragmentArguments_; DUDU_CONTACTS_ARG carries a
     * SerializableContactsArray whose uids get select status 2 when the members load.
     */
    public static final String DUDU_CONTACTS_ARG = "dudu_contacts";
    public static final String IS_EXCLUDE_SELF_ARG = "is_exclude_self";
    public static final String IS_CHECK_ARG = "is_check";
    public static final String IS_SHOW_SLIDE_BAR_ARG = "is_show_slide_bar";
    public static final String IS_MAIN_LIST_ARG = "is_main_list";
    public static final String IS_AT_CONTACTS_ARG = "is_at_contacts";
    public static final String IS_MULTI_SELECTED_ARG = "is_multi";
    /**
     * This key holds a whole serialized DuduGroup, and afterViews and reload need it non-null for
     * the creator and the group id.
     */
    public static final String DUDU_GROUP_ARG = "group_id";
    /**
     * Tag shared by every search task, so a new keystroke can cancel the earlier searches by this
     * id.
     */
    private static final String SEARCH_TASK = "GroupContactsFragment.searchTask";

    boolean isCheck = false;
    boolean isMainList = false;
    boolean isExcludeSelf = false;
    boolean isShowSlideBar = false;
    /**
     * Defaults to true and decides whether the adapter's action layout is shown.
     */
    boolean isMultiSelected = true;
    boolean isAtContacts = false;

    SlideBarBaseView mSlideBar;
    ContactListAdapter mContactsAdapter;
    ListView mListContacts;

    /**
     * Maps an index letter to the list row the slide bar found for it; it is replaced with a new
     * map whenever the slide bar is set up, so rows cached earlier are dropped.
     */
    private WeakHashMap<String, Integer> positionsCache = new WeakHashMap<>();

    private boolean isSearching;
    TextView mTextViewEmptyContact;
    TextView mTxtListPostionHint;
    EditText mViewSerach;
    RelativeLayout mSearchDisableIcon;
    ImageView mSearchEnableIcon;

    /**
     * The with-group list may also hold LetterHeader rows and is what the adapter shows, while the
     * without-group list holds only contacts and is what search scans; search reads the tmp copies
     * on a background thread, so they are locked on themselves.
     */
    List<Object> localContactsWithGroup = new ArrayList<Object>();
    List<Object> tmpLocalContactsWithGroup = new ArrayList<Object>();
    List<DuduContact> localContactsWithoutGroup = new ArrayList<DuduContact>();
    List<DuduContact> tmpLocalContactsWithoutGroup = new ArrayList<DuduContact>();
    List<Object> searchWithGroup = new ArrayList<Object>();
    List<Object> searchWithoutGroup = new ArrayList<Object>();
    /**
     * Contacts ticked in check mode, in tap order; processSharedContacts toggles them and
     * getSelectedContacts returns this list as is.
     */
    private List<DuduContact> selectedContacts = new ArrayList<DuduContact>();
    /**
     * True while a member response is being rebuilt into the local lists.
     */
    private boolean loadingData = false;

    IConfig config;
    IContactUtils contactUtils;
    ICallUtils mCallUtils;
    IDialogHandle mDialogHandle;
    IAnimUtils mAnim;

    DuduGroup duduGroup;

    SerializableContactsArray duduContacts;

    IGroupActions groupActions;

    private Context context;

    private static final char FIRST_LETTER = 'A';
    private static final char OTHER_CHAR = '#';

    IActivityNext nextButtonEvent;

    private NormalCallback loadedCallback;

    private View contentView_;

    /**
     * Looks up views in the inflated content and returns null before onCreateView or after
     * onDestroyView, which is why the binding code checks several results for null.
     */
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments and singletons are set up before super.onCreate so they are ready when the
        // view is created; getActivity is already non-null here because the fragment is attached.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the base class wins; otherwise the contacts layout is inflated without
        // attaching it, since the framework adds the returned view to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.solrofen_fragment_contacts, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Dropping the root makes findViewById return null once the view is gone, instead of
        // reaching stale views.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        injectFragmentArguments_();
        init();
        // The next-button interface is built over the host activity through ReflectInterfaceProxy,
        // and enableNextButton drives it in check mode.
        nextButtonEvent = (IActivityNext) ReflectInterfaceProxy.newInstance(IActivityNext.class, this.getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChanged();
    }

    /**
     * Binds the fields and listeners, then runs afterViews, which uses mListContacts, mViewSerach
     * and both search icons without null checks, so the layout must contain them.
     */
    public void onViewChanged() {
        mTextViewEmptyContact = (TextView) findViewById(R.id.txt_empty);
        {
            View view_search_enable = findViewById(R.id.search_enable);
            mSearchEnableIcon = (ImageView) view_search_enable;
        }
        mListContacts = (ListView) findViewById(R.id.lstContcts);
        mSearchDisableIcon = (RelativeLayout) findViewById(R.id.search_disable);
        mTxtListPostionHint = (TextView) findViewById(R.id.list_position);
        mViewSerach = (EditText) findViewById(R.id.edit_search);
        mSlideBar = (SlideBarBaseView) findViewById(R.id.slideBarBaseViewContacts);
        {
            View view_relative_title_right = findViewById(R.id.relative_title_right);
            if (view_relative_title_right != null) {
                view_relative_title_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ClickAddContact();
                    }
                });
            }
        }

        if (mListContacts != null) {
            mListContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    contactListItemClick(position, view);
                }
            });
        }

        {
            // Every change to the search text reaches onSearch after the edit, so a paste or a
            // deletion takes the same path as typing.
            final TextView target = (TextView) findViewById(R.id.edit_search);
            if (target != null) {
                target.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        onSearch(s, target);
                    }
                });
            }
        }

        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            // Only keys that are present overwrite the field defaults, so a missing key leaves,
            // for example, isMultiSelected true.
            if (args_.containsKey(IS_EXCLUDE_SELF_ARG)) {
                isExcludeSelf = args_.getBoolean(IS_EXCLUDE_SELF_ARG);
            }
            if (args_.containsKey(IS_CHECK_ARG)) {
                isCheck = args_.getBoolean(IS_CHECK_ARG);
            }
            if (args_.containsKey(IS_SHOW_SLIDE_BAR_ARG)) {
                // 滑动条始终不显示, 此参数不读取
            }
            if (args_.containsKey(IS_MAIN_LIST_ARG)) {
                isMainList = args_.getBoolean(IS_MAIN_LIST_ARG);
            }
            if (args_.containsKey(IS_AT_CONTACTS_ARG)) {
                isAtContacts = args_.getBoolean(IS_AT_CONTACTS_ARG);
            }
            if (args_.containsKey(IS_MULTI_SELECTED_ARG)) {
                isMultiSelected = args_.getBoolean(IS_MULTI_SELECTED_ARG);
            }
            if (args_.containsKey(DUDU_GROUP_ARG)) {
                // Cast from Serializable; a value of another type fails here with a
                // ClassCastException.
                duduGroup = (DuduGroup) args_.getSerializable(DUDU_GROUP_ARG);
            }
            if (args_.containsKey(DUDU_CONTACTS_ARG)) {
                duduContacts = (SerializableContactsArray) args_.getSerializable(DUDU_CONTACTS_ARG);
            }
        }
    }

    /**
     * Styles the adapter for either the main list or the other mode, hooks it to the list, then
     * starts loading; the progress dialog opens first and is closed by bindTheListAndAdapter_ or
     * the response handler when data arrives.
     */
    void afterViews() {
        mContactsAdapter.init();

        if (!isMainList) {
            mContactsAdapter.setContactItemBackgroundColor(R.drawable.solrofen_selector_btn_white);
            mContactsAdapter.setViewSplitColor(R.color.solrofen_bg_black_30);
            mContactsAdapter.setIndicatorBackgroundColor(R.color.solrofen_bg_main);
            mContactsAdapter.setIndicatorTextColor(R.color.solrofen_A2);
        } else {
            mContactsAdapter.setRightThumbVisible(true);
            mContactsAdapter.setContactNameTextColor(R.color.solrofen_bg_white);
            mContactsAdapter.setContactItemBackgroundColor(R.drawable.solrofen_selector_btn_white);
            mContactsAdapter.setViewSplitColor(R.color.solrofen_bg_white_30);
            mContactsAdapter.setIndicatorBackgroundColor(R.color.solrofen_bg_black_30);
            mContactsAdapter.setIndicatorTextColor(R.color.solrofen_bg_white);
        }

        mContactsAdapter.setActionLayoutVisible(isMultiSelected);
        mContactsAdapter.setRightThumbText(R.string.solrofen_font_img_contact_video);
        mContactsAdapter.setShowNickname(false);

        // In check mode rows show the tickable action image; otherwise that image is hidden and
        // the right thumb takes clicks and touches.
        if (isCheck) {
            mContactsAdapter.setImageContactActionBackgroundEnabled(true);
            mContactsAdapter.setImageContactActionVisible(true);
        } else {
            mContactsAdapter.setImageContactActionVisible(false);
            mContactsAdapter.setSoundEffectsEnabled(false);
            mContactsAdapter.setRightThumbOnClickListenerEnabled(true);
            mContactsAdapter.setRightThumbOnTouchListenerEnabled(true);
        }

        // The loaded callback runs once the adapter is styled, but before it is attached to the
        // list and before any member data is requested.
        if (loadedCallback != null) {
            loadedCallback.onCallback();
        }

        // duduGroup must have come in through the arguments; without it this line throws.
        mContactsAdapter.setGroupCreator(duduGroup.getGroupCreator());
        mContactsAdapter.setIsAtContacts(isAtContacts);
        mListContacts.setAdapter(mContactsAdapter);
        mContactsAdapter.setContactClickListener(this);
        loadLocalContactsStart();
        // The result comes back through this fragment's getDuduGroupContactsAllResp.
        groupActions.loadGroupContacts(duduGroup.getGroupId(), 0);
//        不管是何种显示状态进来,都不显示slide bar
        showSlideBar(false);
        // The enabled search icon shows while the field has focus or holds text, and the disabled
        // one shows only when the field has lost focus and is empty.
        mViewSerach.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && TextUtils.isEmpty(mViewSerach.getText().toString())) {
                    mSearchEnableIcon.setVisibility(View.GONE);
                    mSearchDisableIcon.setVisibility(View.VISIBLE);
                } else {
                    mSearchEnableIcon.setVisibility(View.VISIBLE);
                    mSearchDisableIcon.setVisibility(View.GONE);
                }
            }
        });
        // Run at setup so check mode starts with Next disabled, because nothing is selected yet.
        enableNextButton();
    }

    /**
     * Fetches the shared helper instances; mContactsAdapter is obtained here so afterViews can
     * style it once the views exist.
     */
    private void init() {
        context = getActivity();
        config = ConfigHandler.getInstance_(context);
        groupActions = GroupActions.getInstance_(context, this);
        mAnim = AnimUtils.getInstance_(getContext());
        contactUtils = ContactUtils.getInstance_();
        mCallUtils = CallUtils.getInstance_(getContext());
        mDialogHandle = DialogHandle.getInstance_();
        mContactsAdapter = ContactListAdapter.getInstance_(getContext());
    }

    /**
     * Showing the bar resets the letter cache and wires the flip listener, while hiding it only
     * sets the bar to GONE; afterViews always passes false.
     */
    private void showSlideBar(boolean show) {
        if (show) {
            positionsCache = new WeakHashMap<>();
            mSlideBar.setTextColor(getResources().getColor(R.color.solrofen_A1), getResources().getColor(R.color.solrofen_col_next_disable));
            mSlideBar.setIndexs(SlideBarBaseView.SPECIAL_CHAR_INDEX);
            mSlideBar.setFlipListener(new SlideBarFlipListener());
        } else {
            mSlideBar.setVisibility(View.GONE);
        }
    }

    /**
     * Moves the list to the first row for the letter under the finger and shows that letter as a
     * hint; for example, a first flip to C finds row 7 through findIndexOf and caches it, and a
     * later flip to C uses the cache.
     */
    class SlideBarFlipListener implements SlideBarBaseView.onSlideBarBaseViewFlipListener {
        @Override
        public void onFlip(int currentIndex, String currentChar) {
            mTxtListPostionHint.setVisibility(View.VISIBLE);
            mTxtListPostionHint.setText(currentChar);
            Integer position = positionsCache.get(currentChar);
            if (position != null) {
                mListContacts.setSelection(position);
            } else {
                if (mContactsAdapter.getData() != null) {
                    int index = mContactsAdapter.findIndexOf(currentChar);
                    // -1 means no row has this letter, so the list stays where it is and nothing
                    // is cached.
                    if (index != -1) {
                        positionsCache.put(currentChar, index);
                        mListContacts.setSelection(index);
                    }
                }
            }
        }

        @Override
        public void onFlipUp() {
            mTxtListPostionHint.setVisibility(View.GONE);
        }
    }

    public void setLoadedCallback(NormalCallback loadedCallback) {
        this.loadedCallback = loadedCallback;
    }

    /**
     * Needs the views bound; header views shift adapter positions, which is why the click handlers
     * subtract getHeaderViewsCount.
     */
    public void addHeaderView(View v) {
        mListContacts.addHeaderView(v);
    }

    /**
     * Converts the list position to an adapter index; taps on header rows give a negative index
     * and are ignored, as is every tap outside check mode.
     */
    void contactListItemClick(int position, View view) {
        position = position - mListContacts.getHeaderViewsCount();
        if (isCheck && position >= 0) {
            processSharedContacts(view, position);
            enableNextButton();
        }
    }

    private void enableNextButton() {
        if (isCheck) {
            nextButtonEvent.onNextBtnEnable(selectedContacts.size() > 0);
        }
    }

    /**
     * 处理分享至选中因素
     */
    private void processSharedContacts(View itemView, int pos) {
        // Casts the row at pos to DuduContact, which holds while the shown list has no
        // LetterHeader rows.
        DuduContact data = (DuduContact) mContactsAdapter.getItem(pos);
        // Membership uses DuduContact.equals, so tapping a selected row removes it and tapping it
        // again adds it back at the end; the adapter gets the new state for the same row view.
        if (selectedContacts.contains(data)) {
            selectedContacts.remove(data);
            mContactsAdapter.performContactSelect(itemView, pos, false);
        } else {
            selectedContacts.add(data);
            mContactsAdapter.performContactSelect(itemView, pos, true);
        }
    }

    /**
     * Only the full member list response is acted on; the other group-action results are ignored
     * by this screen.
     */
    @Override
    public void createGroupResult(int status, DuduGroup group, int maxContactsInGroup) {
    }

    @Override
    public void quitGroupResult(int status, String duGroupId) {
    }

    @Override
    public void deleteGroupResult(int status, String duGroupId) {
    }

    @Override
    public void addGroupContactResult(int contactsCount, int maxContactsIngroup) {
    }

    @Override
    public void approveGroupContactResult(GroupContactRecord contantRecord, String duGroupId, int status, int maxContactsInGroup) {
    }

    @Override
    public void removeGroupContactResult(int status) {
    }

    @Override
    public void getDuduGroupContactsResp(DuduGroupContact[] dudugroupContacts, int contactsCount) {
    }

    @Override
    public void getDuduGroupContactsAllResp(DuduGroupContact[] dudugroupContacts, int contactsCount) {
        // The response is posted to the UI thread, where the lists and the adapter are changed.
        UiThreadExecutor.runTask(() -> getDuduGroupContactsAllResp_(dudugroupContacts, contactsCount));
    }

    @Override
    public void getDuduGroupContactsWithGroupResp(Object[] dudugroupContacts) {
    }

    @Override
    public void setNeedValidationResp(String duGroupId, int status, boolean needValidation) {
    }

    @Override
    public void modifyGroupAvatarResp(String duGroupId, int status) {
    }

    @Override
    public void modifyGroupNameAndDescriptionResp(String duGroupId, int status) {
    }

    @Override
    public void applyJoinGroupResult(int status) {
    }

    /**
     * Rebuilds both local lists from the response and skips the current user when isExcludeSelf is
     * set. A member whose uid appears in duduContacts gets select status 2 but stays in the list;
     * for example, members a, b and c with a prior set holding b give three rows with b marked.
     */
    void getDuduGroupContactsAllResp_(DuduGroupContact[] dudugroupContacts, int contactsCount) {
        mDialogHandle.closeProgressDialog();
        loadingData = true;
        localContactsWithGroup.clear();
        localContactsWithoutGroup.clear();
        // With a null array the local lists are left empty and nothing is rebound.
        if (dudugroupContacts != null) {
            for (DuduGroupContact contact : dudugroupContacts) {
                DuduContact tempDuduContact = contact.getContact();
                // Compares the member's uid with the uid from config, so the member's uid must be
                // non-null.
                if (isExcludeSelf && tempDuduContact.getDuduUid().equals(config.getUid())) {
                    continue;
                }
                if (duduContacts != null) {
                    DuduContact[] contactsAlreadySelected = duduContacts.getContactsArray();
                    if (contactsAlreadySelected != null) {
                        for (DuduContact groupContact : contactsAlreadySelected) {
                            if (tempDuduContact.getDuduUid().equals(groupContact.getDuduUid())) {
                                tempDuduContact.setSelectStatus(2);
                            }
                        }
                    }
                }
                localContactsWithoutGroup.add(tempDuduContact);
                localContactsWithGroup.add(tempDuduContact);
            }
            // Letter headers go only into the with-group list, so the without-group list stays
            // contacts-only for search.
            if (isShowSlideBar) {
                contactUtils.addIndicator(localContactsWithGroup, localContactsWithoutGroup.toArray(new ShowName[]{}));
            }

            // The tmp copies are refilled under their own locks, so a background search never
            // reads them half filled.
            synchronized (tmpLocalContactsWithoutGroup) {
                tmpLocalContactsWithoutGroup.clear();
                tmpLocalContactsWithoutGroup.addAll(localContactsWithoutGroup);
            }

            synchronized (tmpLocalContactsWithGroup) {
                tmpLocalContactsWithGroup.clear();
                tmpLocalContactsWithGroup.addAll(localContactsWithGroup);
            }

            bindTheListAndAdapter(localContactsWithGroup);
            loadingData = false;
        }
    }

    /**
     * Collects the letters of the LetterHeader rows in list order and tells the slide bar which
     * indexes have entries; null input leaves the bar unchanged.
     */
    private void changeIndexLetters(List<Object> contacts) {
        if (contacts == null) {
            return;
        }
        List<String> letters = new ArrayList<String>();
        for (Object data : contacts) {
            if (data instanceof LetterHeader) {
                letters.add(((LetterHeader) data).getLetter());
            }
        }
        mSlideBar.setUsedIndexs(letters);
    }

    private void loadLocalContactsStart() {
        mDialogHandle.showProgressDialog(getActivity(), R.string.solrofen_tip_dialog_waiting);
    }

    /**
     * Posts the binding to the UI thread so that background searches can call it directly.
     */
    void bindTheListAndAdapter(List<Object> cacheWithGroup) {
        UiThreadExecutor.runTask(() -> bindTheListAndAdapter_(cacheWithGroup));

    }

    void bindTheListAndAdapter_(List<Object> cacheWithGroup) {
        mDialogHandle.closeProgressDialog();

        // An empty list shows the empty-contacts text instead of a blank list.
        if (cacheWithGroup.size() < 1) {
            mTextViewEmptyContact.setVisibility(View.VISIBLE);
        } else {
            mTextViewEmptyContact.setVisibility(View.GONE);
        }

        mContactsAdapter.setData(cacheWithGroup);
    }

    /**
     * Each text change cancels pending searches first. An empty field restores the full cached
     * list and hides nicknames, while any keyword turns nicknames on and starts a background
     * filter.
     */
    void onSearch(Editable text, TextView textView) {
        String keyword = text.toString();
        BackgroundExecutor.cancelAll(SEARCH_TASK, true);
        if (TextUtils.isEmpty(keyword)) {
            isSearching = false;
            mContactsAdapter.setShowNickname(false);
            synchronized (tmpLocalContactsWithGroup) {
                bindTheListAndAdapter(tmpLocalContactsWithGroup);
            }
        } else {
            isSearching = true;
            mContactsAdapter.setShowNickname(true);
            doSearch(keyword);
        }
    }

    void doSearch(String keyword) {
        BackgroundExecutor.execute(() -> doSearch_(keyword), SEARCH_TASK, SEARCH_TASK,
                BackgroundExecutor.ThreadType.CALCULATION);
    }

    /**
     * Each run fills a fresh list, so a run never changes the list the adapter is showing.
     */
    void doSearch_(String keyword) {
        List<Object> result = new ArrayList<Object>();
        synchronized (tmpLocalContactsWithoutGroup) {
            for (DuduContact contact : tmpLocalContactsWithoutGroup) {
                // fitSearch decides each match, and matches keep the member order; for example, if
                // only the first and third of three members fit, the result holds those two in
                // that order.
                if (contact.fitSearch(keyword)) {
                    result.add(contact);
                }
            }
        }
        // The result reference is stored under the fragment's lock before its binding is posted.
        synchronized (this) {
            searchWithoutGroup = result;
            bindTheListAndAdapter(result);
        }
    }

    public void ClickAddContact() {
    }

    @Override
    public void contactActionClick(int position, View sender) {
        position = position - mListContacts.getHeaderViewsCount();
        // Positions are checked against the rows the adapter is showing, so while a search is
        // showing, a tapped row is looked up in the search result; the bounds check keeps header
        // rows and out-of-range indexes from throwing.
        if (position < mContactsAdapter.getCount() && position >= 0) {
            Object currentContact = mContactsAdapter.getItem(position);
            if (currentContact instanceof DuduContact) {
                DuduContact duduContact = (DuduContact) currentContact;
                // Only contact rows place a call, using the tapped member's uid.
                mCallUtils.requestCallFromOtherActivity(duduContact.getDuduUid());
            }
        }
    }

    /**
     * Asks for the members again; the answer rebuilds the lists through
     * getDuduGroupContactsAllResp, as on the first load.
     */
    public void reload() {
        groupActions.loadGroupContacts(duduGroup.getGroupId(), 0);
    }

    /**
     * Returns the list itself, not a copy, so later taps change what the caller holds.
     */
    public List<DuduContact> getSelectedContacts() {
        return selectedContacts;
    }
}
