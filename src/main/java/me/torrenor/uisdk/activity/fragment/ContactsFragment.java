/*
 * A fragment that lists grouped contacts and, depending on its arguments, either opens a chat when
 * a contact row is tapped or toggles contacts in a selection list whose emptiness drives the
 * hosting activity's next button. onCreate builds the helpers and reads the arguments before
 * registering a local broadcast receiver, and onViewCreated binds the views and then calls
 * afterViews, which styles the adapter, shows a progress dialog and asks the contacts actions to
 * load data. Loaded results arrive through getDuduContactWithGroupResp and are copied into
 * localContactsWithGroup under that list's lock. The adapter is then fed on the UI thread. Typing
 * in the search box filters that same list on a background task, and the slide bar scrolls to
 * letter headers through a per-letter position cache.
 */
package me.torrenor.uisdk.activity.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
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
import java.util.Arrays;
import java.util.List;
import java.util.WeakHashMap;

import me.torrenor.mobilecg.MainApp;
import me.torrenor.mobilecg.actions.ContactsActions;
import me.torrenor.mobilecg.actions.interfaces.IContactsActions;
import me.torrenor.mobilecg.actions.interfaces.IContactsListView;
import me.torrenor.mobilecg.adapter.ContactListAdapter;
import me.torrenor.mobilecg.database.entity.DuduContact;
import me.torrenor.mobilecg.fragment.BaseFragment;
import me.torrenor.mobilecg.fragment.events.IActivityNext;
import me.torrenor.mobilecg.model.LetterHeader;
import me.torrenor.mobilecg.model.SerializableContactsArray;
import me.torrenor.mobilecg.sp.UserInfoSP_;
import me.torrenor.mobilecg.util.AnimUtils;
import me.torrenor.mobilecg.util.BackgroundExecutor;
import me.torrenor.mobilecg.util.CallUtils;
import me.torrenor.mobilecg.util.DialogHandle;
import me.torrenor.mobilecg.util.ReflectInterfaceProxy;
import me.torrenor.mobilecg.util.UiThreadExecutor;
import me.torrenor.mobilecg.util.Utils;
import me.torrenor.mobilecg.util.interfaces.IAnimUtils;
import me.torrenor.mobilecg.util.interfaces.ICallUtils;
import me.torrenor.mobilecg.util.interfaces.IDialogHandle;
import me.torrenor.mobilecg.views.SlideBarBaseView;
import me.torrenor.uisdk.R;
import me.torrenor.uisdk.activity.ChatActivity;

@SuppressWarnings("deprecation")
public class ContactsFragment extends BaseFragment implements ContactListAdapter.ContactClickListener, IContactsListView {

    /**
     * Argument keys read by injectFragmentArguments_; each key is optional, and a missing key
     * leaves the field's default below.
     */
    public static final String DUDU_CONTACTS_ARG = "dudu_contacts";
    public static final String IS_MAIN_LIST_ARG = "is_main_list";
    public static final String IS_EXCLUDE_SECRETARY_ARG = "is_exclude_secretary";
    public static final String IS_CHECK_ARG = "is_check";

    private View contentView_;
    MainApp mApp;
    UserInfoSP_ userInfoSp;
    /**
     * Contacts handed in by the caller; afterViews copies them into unSelectableContacts before
     * the first load request.
     */
    SerializableContactsArray duduContacts;
    boolean isCheck = false;
    boolean isMainList = false;
    boolean isExcludeSecretary = true;

    /**
     * Maps a slide-bar letter to its adapter position so repeat flips skip findIndexOf; afterViews
     * replaces it with a fresh map.
     */
    private WeakHashMap<String, Integer> positionsCache = new WeakHashMap<String, Integer>();
    /**
     * Full grouped result of the last load, shared by the response handler, the empty-search
     * restore and doSearch_, which all lock on this list.
     */
    List<Object> localContactsWithGroup = new ArrayList<Object>();
    List<Object> searchWithoutGroup = new ArrayList<Object>();
    /**
     * Contacts toggled in check mode; its size decides the next button state, and the same list is
     * passed to every load request.
     */
    private List<DuduContact> selectedContacts = new ArrayList<DuduContact>();
    private final List<DuduContact> unSelectableContacts = new ArrayList<DuduContact>();
    /**
     * True only while a load response is copied and bound, so a refresh broadcast arriving then
     * does not start another load.
     */
    private boolean loadingData = false;
    /**
     * Gets its single action in init_, which runs before onCreate registers the receiver with it.
     */
    private final IntentFilter intentFilter1_ = new IntentFilter();
    private final BroadcastReceiver localContactsReceiverReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            localContactsReceiver(intent);
        }
    };
    IDialogHandle mDialogHandle;
    ICallUtils mCallUtils;
    IAnimUtils mAnim;
    ContactListAdapter mContactsAdapter;
    IContactsActions contactActions;

    // Views
    TextView mTxtListPostionHint;
    EditText mViewSerach;
    ListView mListContacts;
    SlideBarBaseView mSlideBar;
    TextView mTextViewEmptyContact;
    ImageView mSearchEnableIcon;
    RelativeLayout mSearchDisableIcon;
    IActivityNext nextButtonEvent;

    private Context context;

    /**
     * init_ runs before super.onCreate so arguments, helpers and the filter action exist first;
     * the receiver registered here is unregistered in onDestroy.
     */
    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        LocalBroadcastManager lbm_1 = LocalBroadcastManager
                .getInstance(getActivity());
        lbm_1.registerReceiver(localContactsReceiverReceiver_, intentFilter1_);

    }

    /**
     * Returns null before onCreateView or after onDestroyView, because contentView_ is only set
     * between those two calls.
     */
    public View findViewById(int id) {
        return contentView_ == null ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the base class is used as is; the contacts layout is inflated only
        // when the base class returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);

        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.solrofen_fragment_contacts,
                    container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        contentView_ = null;
        super.onDestroyView();
    }

    /**
     * Order matters: the filter action must be added here before onCreate registers the receiver,
     * and the arguments must be read before afterViews uses isCheck and isMainList.
     */
    private void init_(Bundle savedInstanceState) {
        userInfoSp = new UserInfoSP_(this.getActivity());
        injectFragmentArguments_();
        mApp = MainApp.getInstance();
        mDialogHandle = DialogHandle.getInstance_();
        mCallUtils = CallUtils.getInstance_(getActivity());
        mAnim = AnimUtils.getInstance_(getActivity());
        mContactsAdapter = ContactListAdapter.getInstance_(getActivity());
        contactActions = ContactsActions.getInstance_(getActivity(), this);
        intentFilter1_.addAction("me.torrenor.open_contact_refresh_all");
        // Built from the hosting activity through ReflectInterfaceProxy; enableNextButton is its
        // only caller here.
        nextButtonEvent = (IActivityNext) ReflectInterfaceProxy.newInstance(IActivityNext.class, this.getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChanged(this);
    }

    /**
     * Looks up every view, attaches the row click and search listeners, and only then runs
     * afterViews, which dereferences mListContacts, mSlideBar and mViewSerach without null checks.
     */
    public void onViewChanged(ContactsFragment hasViews) {
        mSlideBar = (SlideBarBaseView) hasViews
                .findViewById(R.id.slideBarBaseViewContacts);
        mTxtListPostionHint = (TextView) hasViews
                .findViewById(R.id.list_position);
        mTextViewEmptyContact = (TextView) hasViews.findViewById(R.id.txt_empty);
        mViewSerach = (EditText) hasViews.findViewById(R.id.edit_search);
        mSearchEnableIcon = (ImageView) hasViews.findViewById(R.id.search_enable);
        mSearchDisableIcon = (RelativeLayout) hasViews.findViewById(R.id.search_disable);
        mListContacts = (ListView) hasViews.findViewById(R.id.lstContcts);

        if (mListContacts != null) {
            mListContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    contactListItemClick(position, view);
                }
            });
        }

        // This is the same edit_search view as mViewSerach; each finished edit runs onSearch with
        // the whole current text.
        final TextView view = (TextView) hasViews.findViewById(R.id.edit_search);
        if (view != null) {
            view.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    onSearch(s, view);
                }
            });
        }
        afterViews();
    }

    /**
     * Each value is read only when its key is present, so an absent bundle keeps isCheck false,
     * isMainList false and isExcludeSecretary true.
     */
    private void injectFragmentArguments_() {
        Bundle args_ = this.getArguments();
        if (args_ != null) {
            if (args_.containsKey(IS_CHECK_ARG)) {
                isCheck = args_.getBoolean(IS_CHECK_ARG);
            }
            if (args_.containsKey(IS_MAIN_LIST_ARG)) {
                isMainList = args_.getBoolean(IS_MAIN_LIST_ARG);
            }
            if (args_.containsKey(DUDU_CONTACTS_ARG)) {
                this.duduContacts = (SerializableContactsArray) args_
                        .getSerializable(DUDU_CONTACTS_ARG);
            }
            if (args_.containsKey(IS_EXCLUDE_SECRETARY_ARG)) {
                isExcludeSecretary = args_
                        .getBoolean(IS_EXCLUDE_SECRETARY_ARG);
            }
        }
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager lbm_1 = LocalBroadcastManager
                .getInstance(getActivity());
        lbm_1.unregisterReceiver(localContactsReceiverReceiver_);
        super.onDestroy();
    }

    /**
     * Styling is chosen by isMainList and row behaviour by isCheck; the adapter must be configured
     * and attached before the load request, whose response calls setData on it.
     */
    void afterViews() {
        context = getActivity();
        mContactsAdapter.init();
        if (!isMainList) {
            mContactsAdapter
                    .setContactItemBackgroundColor(R.drawable.solrofen_selector_btn_white);
            mContactsAdapter.setViewSplitColor(R.color.solrofen_bg_black_30);
            mContactsAdapter.setIndicatorBackgroundColor(R.color.solrofen_bg_main);
            mContactsAdapter.setIndicatorTextColor(R.color.solrofen_A1);
        } else {
            mContactsAdapter.setRightThumbVisible(true);
            mContactsAdapter.setContactNameTextColor(R.color.solrofen_bg_white);
            mContactsAdapter
                    .setContactItemBackgroundColor(R.drawable.solrofen_selector_btn_white);
            mContactsAdapter.setViewSplitColor(R.color.solrofen_bg_white_30);
            mContactsAdapter.setIndicatorBackgroundColor(R.color.solrofen_bg_black_30);
            mContactsAdapter.setIndicatorTextColor(R.color.solrofen_bg_white);
        }
        mContactsAdapter.setRightThumbText(R.string.solrofen_font_img_contact_video);
        mContactsAdapter.setShowNickname(false);
        // In check mode the action image gets a background; otherwise it is hidden and the right
        // thumb gets click and touch listeners enabled in the adapter.
        if (isCheck) {
            mContactsAdapter.setImageContactActionBackgroundEnabled(true);

        } else {
            mContactsAdapter.setImageContactActionVisible(false);
            mContactsAdapter.setSoundEffectsEnabled(false);
            mContactsAdapter.setRightThumbOnClickListenerEnabled(true);
            mContactsAdapter.setRightThumbOnTouchListenerEnabled(true);
        }
        mListContacts.setAdapter(mContactsAdapter);
        mContactsAdapter.setContactClickListener(this);
        // The progress dialog opened here is closed by the response handler and again by
        // bindTheListAndAdapter_.
        loadLocalContactsStart();
        if (duduContacts != null) {
            DuduContact[] contactsAlreadySelected = duduContacts
                    .getContactsArray();
            if (contactsAlreadySelected != null) {
                unSelectableContacts.addAll(Arrays.asList(contactsAlreadySelected));
            }
        }
        // Asks for the grouped list with the current selection and the unselectable contacts; the
        // reply comes back through getDuduContactWithGroupResp.
        contactActions.loadDuduContactsWithGroup(selectedContacts,
                unSelectableContacts, isExcludeSecretary);
        positionsCache = new WeakHashMap<String, Integer>();
        mSlideBar.setTextColor(getResources().getColor(
                R.color.solrofen_A1), getResources().getColor(R.color.solrofen_col_next_disable));
        mSlideBar.setIndexs(SlideBarBaseView.SPECIAL_CHAR_INDEX);
        mSlideBar.setFlipListener(new SlideBarFlipListener());
        // The collapsed search icon shows only when the box loses focus while empty; focus or any
        // text shows the expanded icon.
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

        // With nothing selected yet this reports false to the activity in check mode, and does
        // nothing otherwise.
        enableNextButton();

    }

    public void contactListItemClick(int position, View view) {
        // Header views count as list positions, so they are subtracted to index the adapter's
        // data; with one header, list position 3 becomes adapter index 2.
        position = position - mListContacts.getHeaderViewsCount();
        if (isCheck) {
            processSharedContacts(view, position);
            enableNextButton();

        } else {
            // The fast double click guard applies only to opening chats, not to toggling
            // selections.
            if (!Utils.isFastDoubleClick()) {
                processNormalContacts(position);
            }
        }
    }

    private void enableNextButton() {
        if (isCheck) {
            nextButtonEvent.onNextBtnEnable(selectedContacts.size() > 0);
        }
    }

    /**
     * Rows that are not DuduContact, such as letter headers, are ignored, and a contact whose uid
     * Utils.isNull rejects opens no chat.
     */
    private void processNormalContacts(int position) {
        Object temp = mContactsAdapter.getItem(position);
        if (!(temp instanceof DuduContact)) {
            return;
        }
        DuduContact contact = (DuduContact) temp;
        String uid = contact.getDuduUid();
        if (!Utils.isNull(uid)) {
            Intent intent = new Intent(context, ChatActivity.class);
            intent.putExtra("from", uid);
            startActivity(intent);
        }
    }

    private void processSharedContacts(View v, int position) {
        Object temp = mContactsAdapter.getItem(position);
        if (temp instanceof DuduContact) {
            DuduContact data = (DuduContact) temp;

            if (data.getSelectStatus() == 2) {
                // Not selectable.

            } else {
                // Toggling relies on DuduContact equality in contains and remove; the adapter is
                // told the new state so the row view updates at once.
                if (selectedContacts.contains(data)) {
                    selectedContacts.remove(data);
                    mContactsAdapter.performContactSelect(v, position, false);

                } else {
                    selectedContacts.add(data);
                    mContactsAdapter.performContactSelect(v, position, true);
                }
            }
        }
    }

    /**
     * Refresh broadcasts reload with the current selection and exclusions unless a response is
     * being applied.
     */
    void localContactsReceiver(Intent intent) {
        if (!loadingData) {
            contactActions.loadDuduContactsWithGroup(selectedContacts, unSelectableContacts,
                    isExcludeSecretary);
        }
    }

    /**
     * Posted to the UI thread because the handler below touches the dialog and views.
     */
    public void getDuduContactWithGroupResp(final Object[] contactsWithGroup) {
        UiThreadExecutor.runTask(new Runnable() {
            public void run() {
                getDuduContactWithGroupResp_(contactsWithGroup);
            }
        });

    }

    /**
     * The shared list is cleared first, so a null or empty response leaves search with nothing to
     * match and shows the empty text.
     */
    public void getDuduContactWithGroupResp_(Object[] contactsWithGroup) {
        mDialogHandle.closeProgressDialog();
        synchronized (localContactsWithGroup) {
            localContactsWithGroup.clear();
        }
        if (contactsWithGroup == null || contactsWithGroup.length == 0) {
            bindTheListAndAdapter(new ArrayList<Object>());
        } else {
            loadingData = true;
            synchronized (localContactsWithGroup) {
                for (Object item : contactsWithGroup) {
                    localContactsWithGroup.add(item);
                }
            }
            // The shared list itself, not a copy, is given to the adapter, so later clears and
            // copies reach the adapter's data.
            bindTheListAndAdapter(localContactsWithGroup);
            loadingData = false;
        }
    }

    private void changeIndexLetters(final List<Object> datas) {
        if (datas != null) {
            final List<String> letters = new ArrayList<String>();
            for (Object temp : datas) {
                if (temp instanceof LetterHeader) {
                    letters.add(((LetterHeader) temp).getLetter());
                }
            }
            mSlideBar.setUsedIndexs(letters);
        }
    }

    private void loadLocalContactsStart() {
        mDialogHandle.showProgressDialog(getActivity(), R.string.solrofen_tip_dialog_waiting);
    }

    /**
     * Binding is posted to the UI thread so callers on the search background task can use it.
     */
    void bindTheListAndAdapter(final List<Object> cacheWithGroup) {
        UiThreadExecutor.runTask(new Runnable() {
            public void run() {
                bindTheListAndAdapter_(cacheWithGroup);
            }
        });
    }

    /**
     * An empty list shows the empty text; any item, even a lone letter header, hides it.
     */
    void bindTheListAndAdapter_(List<Object> cacheWithGroup) {
        mDialogHandle.closeProgressDialog();

        if (cacheWithGroup.size() < 1) {
            mTextViewEmptyContact.setVisibility(View.VISIBLE);
        } else {
            mTextViewEmptyContact.setVisibility(View.GONE);
        }
        mContactsAdapter.setData(cacheWithGroup);
    }

    /**
     * Shows the empty text on the UI thread without changing the adapter's data.
     */
    void showEmptyLayout() {
        UiThreadExecutor.runTask(new Runnable() {
            public void run() {
                showEmptyLayout_();
            }
        });

    }

    void showEmptyLayout_() {
        mTextViewEmptyContact.setVisibility(View.VISIBLE);
    }

    /**
     * Any pending search task is cancelled first, so a slower earlier search cannot overwrite
     * results for newer text.
     */
    void onSearch(Editable text, TextView view) {
        final String keyWord = text.toString();

        BackgroundExecutor.cancelAll("searchTask", true);
        // Clearing the text restores the full grouped list with nicknames hidden; any text shows
        // nicknames and starts a background search.
        if (TextUtils.isEmpty(keyWord)) {
            mContactsAdapter.setShowNickname(false);
            synchronized (localContactsWithGroup) {
                bindTheListAndAdapter(localContactsWithGroup);
            }
            return;
        } else {
            mContactsAdapter.setShowNickname(true);
            doSearch(keyWord);
        }
    }

    void doSearch(final String keyWord) {
        BackgroundExecutor.execute(new Runnable() {
            public void run() {
                doSearch_(keyWord);
            }
        }, "searchTask", "searchTask", BackgroundExecutor.ThreadType.IO);

    }

    /**
     * Keeps only DuduContact items for which fitSearch returns true, so letter headers drop out
     * and results are a flat list in the grouped order.
     */
    void doSearch_(String keyWord) {
        List<Object> results = new ArrayList<Object>();
        synchronized (localContactsWithGroup) {
            for (Object item : localContactsWithGroup) {
                if (item instanceof DuduContact) {
                    if (((DuduContact) item).fitSearch(keyWord)) {
                        results.add(item);
                    }
                }
            }
        }
        // The results are stored and posted for binding while holding the fragment's own lock.
        synchronized (this) {
            searchWithoutGroup = results;
            bindTheListAndAdapter(results);
        }
    }

    @Override
    public void contactActionClick(int position, View view) {
        // Like a row click, this indexes the adapter's current data. The bounds check skips
        // positions outside that data.
        position = position - mListContacts.getHeaderViewsCount();
        if (position < mContactsAdapter.getCount() && position >= 0) {
            Object temp = mContactsAdapter.getItem(position);
            if (temp instanceof DuduContact) {
                DuduContact contact = (DuduContact) temp;
                // Passes the contact's uid to the call helper; non-contact rows do nothing.
                mCallUtils.requestCallFromOtherActivity(contact.getDuduUid());
            }
        }
    }

    /**
     * Shows the touched letter as an overlay hint and scrolls the list to that letter's header.
     */
    class SlideBarFlipListener implements
            SlideBarBaseView.onSlideBarBaseViewFlipListener {

        @Override
        public void onFlip(int index, String mChar) {
            mTxtListPostionHint.setVisibility(View.VISIBLE);
            mTxtListPostionHint.setText(mChar);

            // A cache hit scrolls at once; a miss asks the adapter, and only a found position (not
            // -1) is cached, so flipping to "B" found at index 5 stores "B" to 5 for the next
            // flip.
            Integer indexInList = positionsCache.get(mChar); // try from cache
            // first
            if (indexInList != null) {
                mListContacts.setSelection(indexInList);
            } else {
                // With no adapter data yet there is nothing to search, so the hint is shown
                // without scrolling.
                if (mContactsAdapter.getData() == null) {
                    return;
                }
                indexInList = mContactsAdapter.findIndexOf(mChar);
                if (indexInList != -1) {
                    positionsCache.put(mChar, indexInList);
                    mListContacts.setSelection(indexInList);
                }
            }
        }

        @Override
        public void onFlipUp() {
            // Releasing the slide bar hides the letter hint but keeps the scroll position.
            mTxtListPostionHint.setVisibility(View.GONE);
        }

    }

    /**
     * Returns the live list the fragment keeps toggling, so later taps change what a caller holds.
     */
    public List<DuduContact> getSelectedContacts() {
        return selectedContacts;
    }

}
