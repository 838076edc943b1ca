/*
 * Builds the home tab: it inflates the layout, binds views and click handlers, then starts two
 * background requests whose results are stored in AppConfig. The banner request fills the carousel
 * and installs a tap listener that opens an item's link in WebActivity. The price request caches
 * product prices that orderClick reads later. Taps on the zone and count buttons update gameZone
 * and gameNum and swap backgrounds so one button per group looks selected. orderClick joins the
 * cached products with gameDivision, gameZone and gameNum to open the order screen.
 */
package cn.v5.peiwan;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.v5.peiwan.base.AppConfig;
import cn.v5.peiwan.base.ImageUtils;
import cn.v5.peiwan.model.BannerItem;
import cn.v5.peiwan.model.ProductPriceV3;
import cn.v5.peiwan.model.ProductV3;
import cn.v5.peiwan.net.HttpRequest;
import cn.v5.peiwan.net.RetrofitFactory;
import cn.v5.peiwan.web.WebActivity;
import cn.v5.peiwan.widget.RecyclerBanner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.torrenor.mobilecg.sdk.CGSDKClientImpl;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 首页
 */
public class HomePagerV3 extends Fragment {

    /**
     * Zone labels that gameZone holds and that are passed on to the order screen; the first one is
     * the default.
     */
    private static final String SERVER_WECHAT = "微信大区";
    private static final String SERVER_QQ = "QQ大区";

    @BindView(R.id.btn_server_wechat)
    ImageButton btnServerWechat;
    @BindView(R.id.btn_server_qq)
    ImageButton btnServerQQ;
    @BindView(R.id.text_selected_game_division)
    TextView textSelectedGameDivision;
    @BindView(R.id.btn_game_num_1)
    RelativeLayout btnNum1;
    @BindView(R.id.btn_game_num_2)
    RelativeLayout btnNum2;
    @BindView(R.id.btn_game_num_3)
    RelativeLayout btnNum3;

    /**
     * gameZone only ever holds one of the two zone constants, and gameNum is 1, 2 or 3. Both track
     * the last button tapped in their group; before any tap they are the first zone and 1.
     */
    private String gameZone = SERVER_WECHAT;
    private int gameNum = 1;
    RecyclerBanner banner;
    /**
     * orderClick goes on only when this is non-empty, and it looks up the product whose division
     * equals this text.
     */
    String gameDivision;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_home_v3, null);
        // Binding comes before the banner lookup and the requests, so the @BindView fields and
        // @OnClick handlers are ready first.
        ButterKnife.bind(this, view);
        banner = (RecyclerBanner) view.findViewById(R.id.game_banner);
        // A do-nothing tap listener stays in place until initBanner receives data and replaces it.
        banner.setOnPagerClickListener(entity -> {
        });

        // Both requests subscribe on the io scheduler and deliver on the main thread, so their
        // callbacks can touch views. Their completion order is not fixed.
        initBanner();
        loadSysGameInfo();

        return view;
    }

    private void initBanner() {
        RetrofitFactory.createAuthedRetrofit()
                .create(HttpRequest.class)
                .getSystemBanner()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // Only status 2000 counts as success. Any other status leaves the banner empty
                    // with the placeholder listener, and errors are only printed.
                    if (result.getStatus() == 2000) {
                        AppConfig.setBannerInfo(result.getResult());
                        // The carousel is read back from AppConfig right after storing it, so the
                        // banner shows the cached copy.
                        banner.setDatas(AppConfig.getBannerInfo().getCarousel());
                        banner.setOnPagerClickListener(entity -> {
                            BannerItem item = (BannerItem) entity;
                            // Tapping an item whose link is null or empty does nothing.
                            if (!TextUtils.isEmpty(item.getLink())) {
                                WebActivity.start(getContext(), item.getLink());
                            }
                        });
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                });
    }

    private void loadSysGameInfo() {
        RetrofitFactory.createAuthedRetrofit()
                .create(HttpRequest.class)
                .getProductPriceV3()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // On success the prices are only cached for orderClick; nothing on screen
                    // changes.
                    if (result.getStatus() == 2000) {
                        ProductPriceV3 productPriceV3 = result.getResult();
                        AppConfig.setProductPriceV3(productPriceV3);
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                });
    }

    /**
     * Keeps only the map's values, in the map's iteration order, as spinner entries. A map {a=x,
     * b=y} yields entries x and y in whatever order the map iterates.
     */
    private ArrayAdapter<String> createAdapterFromMap(Map<String, String> config) {
        List<String> dataList = new ArrayList<>();
        for (String key : config.keySet()) {
            dataList.add(config.get(key));
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, dataList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the SDK client's message service on every resume, not just the first one.
        CGSDKClientImpl.getInstance().startMessageService();
    }

    public void joinToCoach() {
        JoinCoachActivity.start(getActivity(), JoinCoachActivity.class);
    }

    private void initImageButtonUI(ImageButton btn, @RawRes int image) {
        // Sets one static background decoded from a raw resource, with no pressed state.
        btn.setBackground(ImageUtils.decodeToDrawable(btn, image));
    }

    private void initImageButtonUI(ImageButton btn, int margin, int width, int height, @RawRes int image, @RawRes int hightImage) {
        // The cast needs the button's parent to be a RelativeLayout, or it throws
        // ClassCastException.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) btn.getLayoutParams();
        layoutParams.leftMargin = margin;
        layoutParams.rightMargin = margin;
        layoutParams.width = width;
        layoutParams.height = height;
        btn.setLayoutParams(layoutParams);
        btn.setBackground(ImageUtils.decodeToDrawable(btn, image));
        // Down and move events show hightImage. Every other action, such as up or cancel, restores
        // image, so the highlight lasts only while the finger is on the button.
        btn.setOnTouchListener((view, evnet) -> {
            ImageButton bv = (ImageButton) view;
            switch (evnet.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    bv.setBackground(ImageUtils.decodeToDrawable(view, hightImage));
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    bv.setBackground(ImageUtils.decodeToDrawable(view, hightImage));
                    break;
                }
                default: {
                    bv.setBackground(ImageUtils.decodeToDrawable(view, image));
                    break;
                }
            }
            // Returning false leaves the event unconsumed, so normal click handling still runs.
            return false;
        });
    }

    @OnClick(R.id.select_game_division)
    public void selectGameDivision() {
        // Opens the division picker with request code 100.
        GameLevelListView.start(getActivity(), 100);
    }

    @OnClick({R.id.btn_server_wechat, R.id.btn_server_qq})
    public void selectServer(View v) {
        // Any view other than the first zone button is treated as the second zone.
        if (v.getId() == R.id.btn_server_wechat) {
            btnServerWechat.setBackground(getResources().getDrawable(R.drawable.server_wechat_hl));
            btnServerQQ.setBackground(getResources().getDrawable(R.drawable.server_qq));
            gameZone = SERVER_WECHAT;
        } else {
            btnServerWechat.setBackground(getResources().getDrawable(R.drawable.server_wechat));
            btnServerQQ.setBackground(getResources().getDrawable(R.drawable.server_qq_hl));
            gameZone = SERVER_QQ;
        }
    }

    @OnClick({R.id.btn_game_num_1, R.id.btn_game_num_2, R.id.btn_game_num_3})
    public void selectGameNum(View v) {
        if (v.getId() == R.id.btn_game_num_1) {
            btnNum1.setBackground(getResources().getDrawable(R.drawable.shape_round_yellow));
            btnNum2.setBackground(getResources().getDrawable(R.drawable.shape_round_gray));
            btnNum3.setBackground(getResources().getDrawable(R.drawable.shape_round_gray));
            gameNum = 1;
        } else if (v.getId() == R.id.btn_game_num_2) {
            btnNum1.setBackground(getResources().getDrawable(R.drawable.shape_round_gray));
            btnNum2.setBackground(getResources().getDrawable(R.drawable.shape_round_yellow));
            btnNum3.setBackground(getResources().getDrawable(R.drawable.shape_round_gray));
            gameNum = 2;
        } else {
            btnNum1.setBackground(getResources().getDrawable(R.drawable.shape_round_gray));
            btnNum2.setBackground(getResources().getDrawable(R.drawable.shape_round_gray));
            btnNum3.setBackground(getResources().getDrawable(R.drawable.shape_round_yellow));
            gameNum = 3;
        }
    }

    @OnClick(R.id.order_button)
    public void orderClick() {
        // An empty or null division shows a short prompt, and no screen opens.
        if (!TextUtils.isEmpty(gameDivision)) {
            List<ProductV3> products = AppConfig.getProductPriceV3().getProducts();
            //获得productid, priceV3
            ProductV3 selectProduct = null;
            // The first product whose division equals gameDivision wins, and later matches are
            // ignored.
            for (ProductV3 productV3 : products) {
                if (productV3.getDivision().equals(gameDivision)) {
                    selectProduct = productV3;
                    break;
                }
            }

            Log.d("Peiwan", "selectProduct = " + selectProduct.getId() + ", price = " + selectProduct.getFeeStr() + ", zone = " + gameZone + ", division = " + gameDivision + ", num = " + gameNum);
            // Passes the product's id and fee string together with the chosen zone, division and
            // count.
            OrderActivityV3.start(getActivity(), selectProduct.getId(), selectProduct.getFeeStr(), gameZone, gameDivision, gameNum);
        } else {
            Toast.makeText(getContext(), "请选择游戏段位", Toast.LENGTH_SHORT).show();
        }
    }
}
