/*
 * Holds app-wide constants and a process-wide, in-memory cache of configuration objects. The cache
 * is five static fields with plain getters and setters, so whatever code loads configuration must
 * call a setter before readers use the matching getter; until then each getter returns null.
 * getGameTypesArr derives the list of game names from the cached GameConfig list. Values live only
 * as long as the process, since nothing here persists them.
 */
package cn.v5.peiwan.base;

import cn.v5.peiwan.model.BannerInfo;
import cn.v5.peiwan.model.GameConfig;
import cn.v5.peiwan.model.GameConfigV2;
import cn.v5.peiwan.model.GameProduct;
import cn.v5.peiwan.model.ProductPriceV3;

import java.util.List;

public class AppConfig {

    // 配置文件
    private static List<GameConfig> gameConfigs;
    /**
     * Like gameConfigs above, each of these starts null and changes only through its setter, which
     * replaces the whole reference.
     */
    private static List<GameProduct> gameProducts;
    private static GameConfigV2 gameConfigV2;
    private static BannerInfo bannerInfo;
    private static ProductPriceV3 productPriceV3;

    // 游戏相关常量
    public static final String GAME_SEX_MALE = "god";
    public static final String GAME_SEX_FEMALE = "goddess";
    public static final String[] ROLE = {"prophet","witch","hunter","guard","civilians" ,"werewolf"};

    public static final String GAME_TYPE = "game_type";
    public static final String GAME_TYPE_FUN = "amusement";
    public static final String GAME_TYPE_UP = "scores";
    /**
     * Joins the two type values with a comma, giving "amusement,scores".
     */
    public static final String GAME_TYPE_FUN_UP = GAME_TYPE_FUN+","+GAME_TYPE_UP;

    //游戏Zone
    public static final String GAME_ZONE_QQ = "qq";
    public static final String GAME_ZONE_WECHAT = "wechat";


    //Order
    public static final  int ORDER_ITEM_TYPE = 10000;

    //payment status
    public static final  String PAYMENT_STATUS_PAYED = "支付成功";
    public static final  String PAYMENT_STATUS_CANCEL = "支付失败";
    public static final  String PAYMENT_STATUS_FINISH = "交易结束";

    // CHATGAME定义的消息类型
    public static final String TORRENOR_NOTIFY_MESSAGE_ACTION_TYPE = "wolf_game_action";
    public static final String TORRENOR_NOTIFY_MESSAGE_GAME_CHECK = "wolf_game_check";
    public static final String TORRENOR_NOTIFY_MESSAGE_GAME_NOTIFY = "wolf_game_notify";
    public static final String TORRENOR_NOTIFY_MESSAGE_ROOM_MATCH = "wolf_room_match";
    public static final String TORRENOR_NOTIFY_MESSAGE_MATCH_TYPE = "wolf_game_match";
    public static final String TORRENOR_NOTIFY_MESSAGE_ORDER_ITEM = "msg_order_info";
    public static final String TORRENOR_NOTIFY_MESSAGE_USER_DEFINE =
            "chat_user_define_group";

    public static final String TORRENOR_APP_ID = "YOUR_TORRENOR_APP_ID";

    /**
     * SocialNetworkHelper.login dispatches on exactly these two values, and loginedProcess sends
     * the same value to the server as the login type; they equal GAME_ZONE_WECHAT and
     * GAME_ZONE_QQ.
     */
    public static final String WECHAT = "wechat";
    public static final String QQ = "qq";

    /**
     * Read by SocialNetworkHelper when creating the QQ instance and both WeChat API objects, and
     * copied into every WeChat PayReq.
     */
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

    // 微信分享朋友圈url
    public static final String WX_SHARE_URL = "http://a.app.qq.com/o/simple.jsp?pkgname=com.v5.werewolfkill";

    //测试服地址
    public static final boolean IsTest = true;

    //默认头像
    public static final String  ICON_URL = "http://cdn.example/icon_jpeg.jpeg";


    //直播列表
    public static final String LIVE_URL = "http://live.example/douyu/room_list";




    /**
     * Returns null until setGameConfigs has been called.
     */
    public static List<GameConfig> getGameConfigs() {
        return gameConfigs;
    }

    public static void setGameConfigs(List<GameConfig> gameConfigs) {
        AppConfig.gameConfigs = gameConfigs;
    }




    /**
     * Builds an array holding each config's game name, in list order, and never returns null: a
     * null or empty cache gives a zero-length array. For example, two cached configs named A and B
     * give {A, B}.
     */
    public static String[] getGameTypesArr() {
        String[] types = null;
        if (gameConfigs != null && gameConfigs.size() > 0) {
            types = new String[gameConfigs.size()];
            // getGameConfigs() reads the same static field that was size-checked above, so the
            // loop bound and the array length agree unless the field is replaced during the loop.
            for (int i = 0; i < getGameConfigs().size(); i++) {
                types[i] = getGameConfigs().get(i).getGameName();
            }
        } else  {
            types = new String[]{};
        }
        return types;
    }

    public static List<GameProduct> getGameProducts() {
        return gameProducts;
    }

    public static void setGameProducts(List<GameProduct> gameProducts) {
        AppConfig.gameProducts = gameProducts;
    }


    public static GameConfigV2 getGameConfigV2() {
        return gameConfigV2;
    }

    public static void setGameConfigV2(GameConfigV2 gameConfigV2) {
        AppConfig.gameConfigV2 = gameConfigV2;
    }


    public static BannerInfo getBannerInfo() {
        return bannerInfo;
    }

    public static void setBannerInfo(BannerInfo bannerInfo) {
        AppConfig.bannerInfo = bannerInfo;
    }

    public static ProductPriceV3 getProductPriceV3() {
        return productPriceV3;
    }

    public static void setProductPriceV3(ProductPriceV3 productPriceV3) {
        AppConfig.productPriceV3 = productPriceV3;
    }

}
