/*
 * Declares the game-leveling server endpoints as a Retrofit service, meant to be built from a
 * Retrofit made by RetrofitFactory. Each method returns an RxJava Observable, so no request is
 * sent until something subscribes. Most replies are wrapped in CommonResult, while login, logout
 * and getUserInfo parse straight into User. The shared headers come from the OkHttp interceptor
 * and not from these declarations, and that includes the client-session value that the order and
 * trainer calls depend on.
 */
package cn.v5.peiwan.net;

import cn.v5.peiwan.model.BannerInfo;
import cn.v5.peiwan.model.CoachInfo;
import cn.v5.peiwan.model.CoachPrice;
import cn.v5.peiwan.model.CommonResult;
import cn.v5.peiwan.model.DouyuPaymentInfo;
import cn.v5.peiwan.model.GameConfigV2;
import cn.v5.peiwan.model.OrderInfo;
import cn.v5.peiwan.model.OrderInfoV3;
import cn.v5.peiwan.model.ProductPriceV3;
import cn.v5.peiwan.model.ServerConfig;
import cn.v5.peiwan.model.ServicesInfo;
import cn.v5.peiwan.model.User;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Methods marked FormUrlEncoded send their Field values as a form body, and Query values go into
 * the URL. Retrofit leaves out a parameter whose String value is null. joinToCoach and
 * applyTrainer both post to trainer/apply; applyTrainer also sends zone, type, coverPicture,
 * division, playTime and nickname. Because every path starts with "/", Retrofit resolves it
 * against the host root, so any path on the base URL is dropped.
 */
public interface HttpRequest {
    /**
     * Returns the whole configs and products lists in one ServerConfig.
     */
    @GET("/gameleveling/server/list/product")
    Observable<CommonResult<ServerConfig>> getServerGameInfo();


    /**
     * This is a POST with no body or parameters, so it differs from getServerGameInfo only in its
     * verb, path and reply type.
     */
    @POST("/gameleveling/server/list/product/v3")
    Observable<CommonResult<ProductPriceV3>> getProductPriceV3();


    /**
     * @param code
     * @param type
     * @param useToken
     * @return
     */
    @FormUrlEncoded
    @POST("/gameleveling/server/user/login")
    Observable<User> login(@Field("code") String code, @Field("type") String type, @Field("useToken") int useToken);

    /**
     * This call takes no arguments; which user it acts on can only come from the request headers.
     */
    @POST("/gameleveling/server/user/logout")
    Observable<User> logout();


    /**
     * userId goes into the query string and is left out when it is null.
     */
    @GET("/gameleveling/server/user/info")
    Observable<User> getUserInfo(@Query("userId") String userId);

    /**
     * 生成订单----v2
     *
     * @param trainerId
     * @param gameType
     * @param num
     * @return
     */
    @FormUrlEncoded
    @POST("/gameleveling/server/order/submit/v2")
    Observable<CommonResult<OrderInfo>> orderPaymentSubmitV2(@Field("trainerId") String trainerId, @Field("gameType") String gameType, @Field("num") int num);

    /**
     * 生成金币订单--v3
     *
     * @param productId
     * @param num
     * @param gameZone
     * @return
     */
    @FormUrlEncoded
    @POST("/gameleveling/server/order/submit/v3")
    Observable<CommonResult<OrderInfoV3>> orderProductV3(@Field("productId") String productId, @Field("num") int num, @Field("gameZone") String gameZone);

    /**
     * 生成订单
     *
     * @param productId
     * @param num
     * @return
     */
    @FormUrlEncoded
    @POST("/gameleveling/server/order/submit")
    Observable<CommonResult<OrderInfo>> orderSubmit(@Field("productId") String productId, @Field("num") int num);


    /**
     * This is a plain GET with no parameters, and its payload is parsed into GameConfigV2.
     */
    @GET("/gameleveling/server/system/config")
    Observable<CommonResult<GameConfigV2>> getSystemConfigV2();


    /**
     * 斗鱼支付
     *
     * @param orderId
     * @return
     */
    @FormUrlEncoded
    @POST("/gameleveling/server/order/payment/douyu")
    Observable<CommonResult<DouyuPaymentInfo>> getDouyuPaymentInfo(@Field("orderId") String orderId);

    /**
     * 查询订单交易状态
     *
     * @param orderId
     * @return
     */
    @GET("/gameleveling/server/order/get/payment/result")
    Observable<CommonResult> getOrderPaymentStatus(@Query("orderId") String orderId);

    /**
     * 获取订单信息--v2
     *
     * @param orderId
     * @return
     */
    @GET("/gameleveling/server/order/getByUser")
    Observable<CommonResult<OrderInfoV3>> getOrderById(@Query("orderId") String orderId);

    /**
     * 评价订单
     *
     * @param orderId
     * @param starLevel
     * @return
     */

    @FormUrlEncoded
    @POST("/gameleveling/server/order/evaluate")
    Observable<CommonResult> doEvaluate(@Field("orderId") String orderId, @Field("starLevel") int starLevel);


    /**
     * 陪练首页
     *
     * @param zone
     * @param type
     * @param page
     * @param pageSize
     * @return
     */
    @GET("/gameleveling/server/trainer/list")
    Observable<CommonResult<List<CoachInfo>>> getCoachList(@Query("zone") String zone, @Query("type") String type, @Query("page") int page, @Query("pageSize") int pageSize);

    /**
     * 陪练详情
     *
     * @param id
     * @return
     */
    @GET("/gameleveling/server/trainer/getById")
    Observable<CommonResult<CoachPrice>> getCoachById(@Query("id") String id);

    /**
     * 申请成为陪练
     *
     * @return
     */
    @FormUrlEncoded
    @POST("/gameleveling/server/trainer/apply")
    Observable<CommonResult> joinToCoach(@Field("gameType") String gameType, @Field("gameProve") String gameProve, @Field("identityCard") String identityCard, @Field("contactPhone") String contactPhone, @Field("wechatNo") String wechatNo, @Field("qqNo") String qqNo);

    /**
     * 陪练订单列表---v2
     *
     * @param page
     * @param pageSize
     * @return
     */
    @GET("/gameleveling/server/order/listByUser")
    Observable<CommonResult<List<OrderInfoV3>>> getOrderList(@Query("page") int page, @Query("pageSize") int pageSize);

    /**
     * banner
     *
     * @return
     */
    @GET("/gameleveling/server/system/banner")
    Observable<CommonResult<BannerInfo>> getSystemBanner();

    /**
     * 随机获取客服信息
     *
     * @return
     */
    @GET("/gameleveling/server/random/operator")
    Observable<CommonResult<ServicesInfo>> getRandomServices();

    /**
     * 通知客服，需要支持
     *
     * @param operatorId
     * @return
     */
    @FormUrlEncoded
    @POST("/gameleveling/server/system/message")
    Observable<CommonResult> sendServiceMessage(@Field("operatorId") String operatorId);


    /**
     * 申请成为陪练
     *
     * @return
     */
    @FormUrlEncoded
    @POST("/gameleveling/server/trainer/apply")
    Observable<CommonResult> applyTrainer(@Field("gameType") String gameType, @Field("zone") String zone, @Field("type") String type,
                                          @Field("gameProve") String gameProve, @Field("identityCard") String identityCard, @Field("contactPhone") String contactPhone,
                                          @Field("wechatNo") String wechatNo, @Field("qqNo") String qqNo, @Field("coverPicture") String coverPicture,
                                          @Field("division") String division, @Field("playTime") String playTime, @Field("nickname") String nickname);
}
