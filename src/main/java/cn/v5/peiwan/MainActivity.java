/*
 * Each tab is a fragment created once and reused; restorePager picks up fragments the fragment
 * manager kept across recreation by their class-name tags and records the visible one as
 * shownPager. Tabs switch by hiding the current fragment and showing or adding the next, so
 * shownPager always names the one on screen. A local broadcast of new messages lights msgNote
 * unless the chat tab is showing. The receiver and the IM message listener are registered in
 * onCreate and removed in onDestroy.
 */
package cn.v5.peiwan;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import butterknife.ButterKnife;

import cn.v5.peiwan.base.AppConfigHandler;
import cn.v5.peiwan.base.VCloudHelper;
import cn.v5.peiwan.model.User;
import cn.v5.peiwan.net.HttpRequest;
import cn.v5.peiwan.net.RetrofitFactory;

import com.evmeto.gamesdk.DouyuCallback;
import com.evmeto.gamesdk.DouyuGameSdk;
import com.evmeto.gamesdk.DouyuSdkParams;

import me.torrenor.mobilecg.sdk.CGSDKClient;
import me.torrenor.mobilecg.sdk.CGSDKClientImpl;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The main screen: the chat, home and profile tabs. Started with login true it first signs in
 * through the game SDK, then logs in to the app's server and to IM.
 */
public class MainActivity extends FragmentActivity {
    /**
     * Read once in onCreate; true asks for the full sign-in chain.
     */
    private static final String EXTRA_LOGIN = "login";
    /** The login type of a game SDK sign-in; its sid is a token, not a one-time code. */
    private static final String LOGIN_TYPE_DOUYU = "douyu";
    /**
     * Request code under which a division pick returns here; see onActivityResult.
     */
    private static final int REQUEST_GAME_DIVISION = 100;

    ImageButton homeTabChat;
    ImageButton homeTabMain;
    ImageButton homeTabMy;
    View msgNote;

    private ChatPager chatPager;
    private HomePagerV3 homePager;
    private ProfilePager profilePager;
    private Fragment shownPager;

    /**
     * The note it shows stays until the chat tab is selected again.
     */
    private final BroadcastReceiver newMsgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (shownPager != chatPager) {
                msgNote.setVisibility(View.VISIBLE);
            }
        }
    };

    public static void start(Context context, boolean login) {
        Intent starter = new Intent(context, MainActivity.class);
        starter.putExtra(EXTRA_LOGIN, login);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        VCloudHelper.getInstance().initByActivity(this);

        // After recreation these return the kept fragments and the one not hidden becomes
        // shownPager; on a fresh start all three are null and new ones are made.
        chatPager = (ChatPager) restorePager(ChatPager.class.getName());
        homePager = (HomePagerV3) restorePager(HomePagerV3.class.getName());
        profilePager = (ProfilePager) restorePager(ProfilePager.class.getName());
        if (chatPager == null) {
            chatPager = new ChatPager();
        }
        if (homePager == null) {
            homePager = new HomePagerV3();
        }
        if (profilePager == null) {
            profilePager = new ProfilePager();
        }
        VCloudHelper.getInstance().addMessageListener();
        LocalBroadcastManager.getInstance(this).registerReceiver(newMsgReceiver,
                new IntentFilter(VCloudHelper.NEW_MSG_BROADCASE));

        // Sign-in runs only when asked for and no tab was restored: a recreated activity with a
        // visible tab keeps its session and shows that tab.
        if (getIntent().getBooleanExtra(EXTRA_LOGIN, false) && shownPager == null) {
            login();
        } else {
            // The user ID is read from AppConfigHandler so IM and the chat tab work without
            // signing in again; with no restored tab the home tab opens.
            VCloudHelper.getInstance().setLoginUserID(AppConfigHandler.getInstance(this).getUserId());
            onTabSelect(shownPager == chatPager ? homeTabChat : shownPager == profilePager ? homeTabMy : homeTabMain);
        }
    }

    public CGSDKClient.MessageListener getChatPager() {
        return chatPager;
    }

    /**
     * Every button's selection follows v; a view that is none of the three clears all of them and
     * switches nothing.
     */
    public void onTabSelect(View v) {
        homeTabChat.setSelected(v == homeTabChat);
        homeTabMain.setSelected(v == homeTabMain);
        homeTabMy.setSelected(v == homeTabMy);
        if (v == homeTabChat) {
            msgNote.setVisibility(View.GONE);
            showPager(chatPager);
        } else if (v == homeTabMain) {
            showPager(homePager);
        } else if (v == homeTabMy) {
            showPager(profilePager);
        }
    }

    private void showPager(Fragment pager) {
        // Reselecting the shown tab does nothing, which also keeps a restored fragment from being
        // added twice.
        if (pager == shownPager) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (shownPager != null) {
            transaction.hide(shownPager);
        }
        if (pager.isAdded()) {
            transaction.show(pager);
        } else {
            // Tagged with its class name, the key restorePager looks up after recreation.
            transaction.add(R.id.main_pager_container, pager, pager.getClass().getName());
        }
        // commitNow applies the change at once, so isAdded and shownPager agree with the fragment
        // manager before the next switch.
        transaction.commitNow();
        shownPager = pager;
    }

    private Fragment restorePager(String tag) {
        Fragment pager = getSupportFragmentManager().findFragmentByTag(tag);
        if (pager != null && !pager.isHidden()) {
            shownPager = pager;
        }
        return pager;
    }

    /**
     * Game SDK sign-in, then the app's login with its sid, then IM with the user and session the
     * app's server hands out. A failed or cancelled step goes back to the login screen.
     */
    private void login() {
        DouyuGameSdk.getInstance().login(this, new DouyuCallback() {
            @Override
            public void onSuccess(DouyuSdkParams douyuSdkParams) {
                // A missing sid is passed on as null, and the server's answer decides.
                loginServer(douyuSdkParams.get("sid", null));
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                Log.d("Peiwan", "game sdk login error: " + errorCode + ", " + errorMessage);
                backToLogin();
            }
        });
    }

    private void loginServer(String sid) {
        RetrofitFactory.createAuthedRetrofit()
                .create(HttpRequest.class)
                .login(sid, LOGIN_TYPE_DOUYU, 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(user -> {
                    // Stored through AppConfigHandler, the same handler a start without login
                    // reads the user ID from.
                    AppConfigHandler.getInstance(this).setUser(user);
                    loginIm(user);
                    onTabSelect(homeTabMain);
                }, throwable -> {
                    throwable.printStackTrace();
                    backToLogin();
                });
    }

    private void loginIm(User user) {
        // VCloudHelper gets the ID and session before the IM client logs in with the same pair.
        VCloudHelper.getInstance().setLoginUserID(user.getId());
        VCloudHelper.getInstance().setLoginSessioniID(user.getSessionId());
        CGSDKClientImpl.getInstance().handleLoginFromThirdPartener(user.getId(), user.getSessionId(),
                user.getNickName(), user.getAvatar());
    }

    private void backToLogin() {
        LoginActivity.start(this, true);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_GAME_DIVISION && resultCode == Activity.RESULT_OK && data != null) {
            // Writes straight into the home tab's fields; homePager is the fragment created or
            // restored in onCreate.
            homePager.gameDivision = data.getStringExtra(GameLevelListView.EXTRA_DIVISION);
            homePager.textSelectedGameDivision.setText(homePager.gameDivision);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with minusActivityCount in onPause, so this screen adds to the count only while
        // it is in the foreground.
        VCloudHelper.getInstance().addActivityCount();
    }

    @Override
    protected void onPause() {
        super.onPause();
        VCloudHelper.getInstance().minusActivityCount();
    }

    @Override
    protected void onDestroy() {
        // Undoes the registrations made in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(newMsgReceiver);
        VCloudHelper.getInstance().removeMessageListener();
        super.onDestroy();
    }
}
