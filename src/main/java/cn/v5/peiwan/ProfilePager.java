/*
 * Shows the profile tab. On view creation it binds the layout's views and fills the header with
 * the avatar and nickname stored in AppConfigHandler, and it wires four click handlers. Two
 * handlers open other activities. connectService asks the server for a service contact and opens a
 * chat with it. logout confirms through the game SDK's exit dialog, then sends a logout request
 * and returns to the login screen. Both network calls run on the I/O scheduler and deliver results
 * on the main thread, so their callbacks may touch views.
 */
package cn.v5.peiwan;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.v5.peiwan.base.AppConfigHandler;
import cn.v5.peiwan.base.ImageUtils;
import cn.v5.peiwan.base.VCloudHelper;
import cn.v5.peiwan.model.ServicesContact;
import cn.v5.peiwan.net.HttpRequest;
import cn.v5.peiwan.net.RetrofitFactory;
import cn.v5.peiwan.widget.GlideCircleTransform;

import com.bumptech.glide.Glide;
import com.evmeto.gamesdk.DouyuCallback;
import com.evmeto.gamesdk.DouyuGameSdk;
import com.evmeto.gamesdk.DouyuSdkParams;

import me.torrenor.mobilecg.sdk.CGSDKClientImpl;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The annotated fields below are filled by ButterKnife.bind in onCreateView and are null before
 * that call.
 */
public class ProfilePager extends Fragment {

    @BindView(R.id.layout_profile_user)
    RelativeLayout profileImageBackground;

    @BindView(R.id.profile_my_billing)
    RelativeLayout myBilling;

    @BindView(R.id.profile_join_to)
    RelativeLayout joinToCoach;

    @BindView(R.id.image_profile_user)
    ImageView profileImage;

    @BindView(R.id.text_profile_user_name)
    TextView profileName;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_profile, null);
        // Binding must come before init, because init reads the bound fields.
        ButterKnife.bind(this, view);
        init(view);
        return view;
    }

    private void init(View view) {
        // The header background is decoded from a raw resource each time the view is created.
        profileImageBackground.setBackground(ImageUtils.decodeToDrawable(profileImageBackground, R.raw.my_profile_photo));
        AppConfigHandler instance = AppConfigHandler.getInstance(getActivity());
        String avatar = instance.getAvatar();
        String name = instance.getNickname();
        profileName.setText(name);
        // The avatar loads asynchronously: the placeholder shows until the image arrives, and
        // GlideCircleTransform is applied to the loaded image.
        Glide.with(getActivity()).load(avatar).placeholder(R.drawable.place_holder).transform(new GlideCircleTransform(getActivity())).into(profileImage);
    }

    @OnClick(R.id.profile_my_billing)
    public void showMyBilling() {
        OrderListV3Activity.start(getActivity(), OrderListV3Activity.class);
    }

    @OnClick(R.id.profile_join_to)
    public void showJoinToCoach() {
        JoinCoachActivity.start(getActivity(), JoinCoachActivity.class);
    }

    @OnClick(R.id.profile_connect_service)
    public void connectService() {
        RetrofitFactory.createAuthedRetrofit()
                .create(HttpRequest.class).getRandomServices()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(servicesInfoCommonResult -> {
                    // Only a status of 2000 opens the chat; any other status is dropped without
                    // notice, and errors are only printed.
                    if (servicesInfoCommonResult.getStatus() == 2000) {
                        CGSDKClientImpl.getInstance().enterSingleChat(servicesInfoCommonResult.getResult().getCgId());
                        // The contact is saved after the chat is entered, with the logged-in
                        // user's id as its owner.
                        ServicesContact contact = new ServicesContact();
                        contact.setUid(servicesInfoCommonResult.getResult().getCgId());
                        contact.setName(servicesInfoCommonResult.getResult().getName());
                        contact.setOwnerId(VCloudHelper.getInstance().getLoginUserID());
                        VCloudHelper.getInstance().createOrUpdateServiceContace(contact);
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                });
    }

    @OnClick(R.id.profile_logout)
    public void logout() {
        // Nothing happens until the dialog reports success; onError is empty, so an error leaves
        // the user on this screen.
        DouyuGameSdk.getInstance().showExitDialog(getActivity(), new DouyuCallback() {
            @Override
            public void onSuccess(DouyuSdkParams douyuSdkParams) {
                // The request runs in the background while the lines after it already open the
                // login screen and finish the activity, so local logout state is cleared only
                // later, when the server replies.
                RetrofitFactory.createAuthedRetrofit()
                        .create(HttpRequest.class)
                        .logout()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(user -> {
                            // The chat client, the cloud helper and the stored session are cleared
                            // in that order, only on a successful reply; on error none of them is
                            // cleared.
                            CGSDKClientImpl.getInstance().logout();
                            VCloudHelper.getInstance().logout();
                            AppConfigHandler.getInstance(getActivity()).setSession(null);
                        }, throwable -> {
                            throwable.printStackTrace();
                        });
                LoginActivity.start(getActivity(), true);
                getActivity().finish();
            }

            @Override
            public void onError(String s, String s1) {

            }
        });
    }
}
