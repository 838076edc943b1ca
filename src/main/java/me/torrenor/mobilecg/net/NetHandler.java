/*
 * Wraps the app's HTTP API behind INetHandler, using a lazily built singleton whose init_ sets up
 * one OkHttp client, one Retrofit instance for the host URL, and four Retrofit client proxies.
 * Most request methods build a parameter map or multipart parts, run the Retrofit call
 * synchronously on the caller's thread, and return the decoded body. If the body is absent or a
 * caught exception is thrown, they return null, false or another fallback. The listener-based
 * upload instead goes through the IM service with a hand-built header map. Upload failures flip a
 * flag that switches between the main and the alternate upload server URL.
 */
package me.torrenor.mobilecg.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.solrofen.im.HttpUploadListener;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import me.torrenor.mobilecg.IMService;
import me.torrenor.mobilecg.actions.HostAction;
import me.torrenor.mobilecg.actions.interfaces.IHost;
import me.torrenor.mobilecg.handler.ConfigHandler;
import me.torrenor.mobilecg.handler.interfaces.IConfig;
import me.torrenor.mobilecg.model.BeautySetup;
import me.torrenor.mobilecg.model.CommonResult;
import me.torrenor.mobilecg.net.client.CGBaseClient;
import me.torrenor.mobilecg.net.client.CGCountryCodeClient;
import me.torrenor.mobilecg.net.client.CGGroupClient;
import me.torrenor.mobilecg.net.client.CGUploadFileClient;
import me.torrenor.mobilecg.net.client.converters.FastJsonConverterFactory;
import me.torrenor.mobilecg.net.client.interceptors.CGHttpHeaderInterceptor;
import okhttp3.logging.HttpLoggingInterceptor;
import me.torrenor.mobilecg.net.protocol.AvailableServerResult;
import me.torrenor.mobilecg.net.protocol.BaseResult;
import me.torrenor.mobilecg.net.protocol.BlockUploadResult;
import me.torrenor.mobilecg.net.protocol.ChatRoomInfo;
import me.torrenor.mobilecg.net.protocol.ContactResult;
import me.torrenor.mobilecg.net.protocol.CountryCodeResult;
import me.torrenor.mobilecg.net.protocol.CreateChatRoomResult;
import me.torrenor.mobilecg.net.protocol.CreateGroupVideoResult;
import me.torrenor.mobilecg.net.protocol.DeviceTraversingResult;
import me.torrenor.mobilecg.net.protocol.FileExist;
import me.torrenor.mobilecg.net.protocol.GroupResult;
import me.torrenor.mobilecg.net.protocol.InviteContactResult;
import me.torrenor.mobilecg.net.protocol.LiveVideoInfo;
import me.torrenor.mobilecg.net.protocol.LiveVideoListResult;
import me.torrenor.mobilecg.net.protocol.MediaLibConfig;
import me.torrenor.mobilecg.net.protocol.MessagesRetrieveResult;
import me.torrenor.mobilecg.net.protocol.RtmpServerResult;
import me.torrenor.mobilecg.net.protocol.UploadFileResult;
import me.torrenor.mobilecg.net.protocol.UserRegisterResult;
import me.torrenor.mobilecg.net.protocol.VideoSceneResult;
import me.torrenor.mobilecg.util.Device;
import me.torrenor.mobilecg.util.LanguageUtils;
import me.torrenor.mobilecg.util.Utils;
import me.torrenor.mobilecg.util.interfaces.IDevice;
import me.torrenor.mobilecg.util.interfaces.ILanguageUtils;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import org.apache.http.conn.ssl.SSLSocketFactory;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public class NetHandler implements INetHandler {

    /**
     * Header names shared with other code. Within this class only upload(path, isAvatar, listener)
     * uses them, to fill the header map it passes to the IM service. CONTENT_TYPE and
     * HEADER_CONTENT_TYPE hold the same text, so either one keys the same header.
     */
    public static final String HEADER_CLIENT_SESSION = "client-session";

    public static final String HEADER_CLIENT_VERSION = "client-version";

    public static final String HEADER_GROUP_REGION_CODE = "x-group-region-code";

    public static final String HEADER_ROOM_REGION_CODE = "x-room-region-code";

    public static final String HEADER_TRANSACTION_ID = "x-transaction-id";

    public static final String HEADER_API_VERSION = "api-version";

    public static final String CONTENT_TYPE = "Content-Type";

    public static final String HEADER_CONTENT_TYPE = "Content-Type";

    public static final String HEADER_CONTENT_DISPOSITION = "Content-Disposition";

    public static final String HEADER_CONNECTION = "Connection";

    public static final String HEADER_CONTENT_LENGTH = "Content-Length";

    public static final String HEADER_DEVICE_ID = "device-id";

    public static final String HEADER_APP_ID = "app-id";

    public static final String HEADER_REGION_CODE = "Region-Code";

    public static final String HEADER_HOST = "Host";

    public static final String HEADER_VALUE_CONNECTION = "Keep-Alive";

    public static final String HEADER_CONTENT_ENCODING = "Content-Encoding";

    public static final String HEADER_ACCEPT_ENCODING = "Accept-Encoding";

    public static final String HEADER_VALUE_ENCODING = "gzip, deflate";

    /**
     * Both timeouts are in milliseconds (20000 ms is 20 s) and are read only when initRetrofit
     * builds the OkHttp client. Because they are non-final statics, a changed value takes effect
     * only on the next initRetrofit call, and it then applies to every instance.
     */
    protected static int CONNECTION_TIMEOUT = 20000;

    protected static int READ_TIMEOUT = 20000;

    /**
     * Form and query keys for the request maps. Some keys share a value: PARAMS_USERID and
     * PARAMS_USER_ID are both "user_id", and PARAMS_GROUP_DESC and PARAMS_DESP are both "desc".
     * Putting either key of a pair into the same map replaces the other's entry.
     */
    private static final String PARAMS_COUNTRY_CODE = "countrycode";

    private static final String PARAMS_MOBILE = "mobile";

    private static final String PARAMS_DEVICE_TYPE = "device_type";

    private static final String PARAMS_APP_ID = "app_id";

    private static final String PARAMS_USERID_ = "userId";

    private static final String PARAMS_USERID = "user_id";

    private static final String PARAMS_AUTHCODE = "authcode";

    private static final String PARAMS_OS_VERSION = "os_version";

    private static final String PARAMS_USER_ID = "user_id";

    private static final String PARAMS_ACCOUNT = "account";

    private static final String PARAMS_PHONE = "phone";

    private static final String PARAMS_SEX = "sex";

    private static final String PARAMS_SCORE = "score";

    private static final String PARAMS_NICKNAME = "nickname";

    private static final String PARAMS_MEMBER = "member";

    private static final String PARAMS_GROUP_DESC = "desc";

    private static final String PARAMS_CERT = "cert";

    private static final String PARAMS_KEY = "key";

    private static final String PARAMS_PUBLIC_KEY = "public_key";

    private static final String PARAMS_HASHED = "hashed";

    private static final String PARAMS_SOURCE = "source";

    private static final String PARAMS_VERSION = "version";

    private static final String PARAMS_GROUP_ID = "groupId";

    private static final String PARAMS_NAME = "name";

    private static final String PARAMS_ENABLE_VALIDATE = "enable_validate";

    private static final String PARAMS_DEVICE_TOKEN = "device_token";

    private static final String PARAMS_PROVIDER = "provider";

    private static final String PARAMS_DESP = "desc";

    private static final String PARAMS_AVATAR_URL = "avatar_url";

    private static final String PARAMS_ID = "id";

    private static final String PARAMS_TYPE = "type";

    private static final String PARAMS_TIMEZONE = "timezone";

    private static final String PARAMS_LANGUAGE = "language";

    private static final String PARAMS_NICKNAME_ = "nickName";

    private static final String MD5_PREFIX = "app_prefix.example";

    private static final String PARAMS_GROUP_NO_DISTURB = "no_disturb";

    private static final String PARAMS_GROUP_TOP = "top";

    private static final String PARAMS_CONTENT = "content";

    private static final String PARAMS_FILE = "file";

    private static final String PARAMS_PAGE = "page";

    private static final String PARAMS_PAGESIZE = "pageSize";

    private static final String PARAMS_IS_PUBLIC = "is_public";

    private static final String PARAMS_FRIEND_ID = "friend_id";

    private static final String PARAMS_CONTACT = "contact";

    private static final String PARAMS_CONTACT_NAME = "contact_name";

    private static final String PARAMS_TO_USERID = "toUserId";

    private static final String PARAMS_ADD_MESSAGE = "msg";

    private static final String PARAMS_PUBLISH_TIME = "publish_time";

    private static final String PARAMS_ENTITY_ID = "entity_id";

    /**
     * Paths appended to the upload server URL from hostAction.getUploadUrl. The listener upload
     * picks UPLOAD_URL_AVATAR when isAvatar is true and UPLOAD_URL otherwise.
     */
    private static final String UPLOAD_URL = "/api/file/upload";

    private static final String UPLOAD_URL_AVATAR = "/api/user/avatar/upload";

    private static final String UPLOAD_URL_VIDEO = "/api/video/upload";

    /**
     * Built in initRetrofit from the host URL as it was at that moment. It is the factory for all
     * four client proxies below.
     */
    protected Retrofit retrofit;

    /**
     * Assigned only inside the synchronized newInstance_, so at most one NetHandler is built per
     * process.
     */
    private static NetHandler instance_;

    /**
     * Always the application context, so the long-lived singleton never keeps an Activity alive.
     */
    protected Context context_;
    /**
     * Collaborators are null until init_ runs. initRetrofit reads hostAction, and init_ reads
     * device for clientVersion, so these must be assigned before either of those steps.
     */
    protected IHost hostAction;
    protected IDevice device;
    protected ILanguageUtils languageUtils;
    protected IConfig configHandler;

    /**
     * Carries the listener-based file upload, which bypasses Retrofit.
     */
    IMService mIMService;

    /**
     * Cached session id. It is set by init(session) or filled lazily from shared preferences by
     * getSessionId.
     */
    private String mSession;

    private String clientVersion;

    /**
     * Chooses which upload URL hostAction returns. It starts on the main server (true), and
     * switchUploadServer flips it after each upload failure, so consecutive failures alternate
     * between the two servers.
     */
    private boolean userMainUploadServer = true;

    /**
     * Retrofit proxies. They stay null until initRetrofit runs, so any request made before init_
     * completes would throw a NullPointerException.
     */
    CGGroupClient mGroupClient;
    CGUploadFileClient mUploadClient;
    CGBaseClient mBaseRequestClient;
    CGCountryCodeClient mCGCountryCodeClient;

    /**
     * Protected so that subclasses can reuse the setup. The instance is not usable until init_ has
     * run, and newInstance_ takes care of that.
     */
    protected NetHandler(Context context) {
        context_ = context.getApplicationContext();
    }

    /**
     * Singleton: newInstance_ is synchronized so only one thread builds and initializes the
     * instance. getInstance_ always goes through newInstance_, so other threads wait until init_
     * has finished.
     */
    public static synchronized NetHandler newInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new NetHandler(context.getApplicationContext());
            instance_.init_();
        }
        return instance_;
    }

    /**
     * The order matters. Every collaborator, including hostAction and device, is fetched first,
     * then clientVersion is built from device, and initRetrofit runs last because it reads
     * hostAction.getHostUrl().
     */
    protected void init_() {
        this.hostAction = HostAction.getInstance_(context_);
        this.device = Device.getInstance(context_);
        this.languageUtils = LanguageUtils.getInstance_(context_);
        this.mIMService = IMService.getInstance_(context_);
        this.configHandler = ConfigHandler.getInstance_(context_);
        // The client version is "torrenor-" plus the device version name. For version name 3.2.1
        // this gives "torrenor-3.2.1". The upload headers send this value.
        clientVersion = "torrenor-" + device.getVersionName();
        // Runs last because it needs hostAction for the base URL and creates the client proxies
        // that every request method uses.
        initRetrofit();
    }

    public static NetHandler getInstance_(Context context) {
        // Goes through the synchronized newInstance_, which creates the instance when none exists
        // yet and otherwise returns the existing one.
        return newInstance_(context);
    }


    /*创建retrofit的接口
    *
    * */
    public void initRetrofit() {
        // A single OkHttp client serves all Retrofit calls. CGHttpHeaderInterceptor is added as an
        // application interceptor, so it runs once per call before any network-level step.
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder().connectTimeout(CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS).readTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS)
                .hostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER).addInterceptor(new CGHttpHeaderInterceptor());// 设置一些请求头


        HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor();
        // The network interceptor logs only request and response lines, not headers or bodies.
        logInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        okHttpClientBuilder.addNetworkInterceptor(logInterceptor);// 打印出Http请求和返回
        OkHttpClient okHttpClient = okHttpClientBuilder.build();


        // The base URL is captured once here. A later change of host only affects requests after
        // initRetrofit is called again, which replaces retrofit and all four client proxies.
        retrofit = new Retrofit.Builder().baseUrl(hostAction.getHostUrl()).addConverterFactory(FastJsonConverterFactory.create()) //这是一个json的实现
                .client(okHttpClient).build();

        // The country-code client gets its own proxy but shares the same OkHttp client and base
        // URL as the others.
        mCGCountryCodeClient = retrofit.create(CGCountryCodeClient.class);

        mUploadClient = retrofit.create(CGUploadFileClient.class);
        mBaseRequestClient = retrofit.create(CGBaseClient.class);
        mGroupClient = retrofit.create(CGGroupClient.class);
    }


    @Override
    public void init(String session) {
        this.mSession = session;
    }

    /**
     * Registers a user with a multipart request built from the text fields and an optional avatar
     * file, then returns the server's body. It returns null if the HTTP status is not successful
     * or if anything throws.
     */
    public UserRegisterResult postForUserRegisterResult(String sessionid, String mobile, String country, String nickname, String filepath, String sex, String verifyCode, String language) {

        UserRegisterResult registerResult = null;


        try {
            Map<String, RequestBody> stringMap = new HashMap<String, RequestBody>();

            stringMap.put(PARAMS_MOBILE, RequestBody.create(MEDIA_TYPE_MULTI_PART_FORM_DATA, mobile));
            // device_type is always "2" and app_id is always "0" for registration, whatever the
            // caller passes.
            stringMap.put(PARAMS_DEVICE_TYPE, RequestBody.create(MEDIA_TYPE_MULTI_PART_FORM_DATA, "2"));
            stringMap.put(PARAMS_APP_ID, RequestBody.create(MEDIA_TYPE_MULTI_PART_FORM_DATA, "0"));
            stringMap.put(PARAMS_COUNTRY_CODE, RequestBody.create(MEDIA_TYPE_MULTI_PART_FORM_DATA, country));
            stringMap.put(PARAMS_AUTHCODE, RequestBody.create(MEDIA_TYPE_MULTI_PART_FORM_DATA, verifyCode));
            stringMap.put(PARAMS_NICKNAME, RequestBody.create(MEDIA_TYPE_MULTI_PART_FORM_DATA, nickname));
            stringMap.put(PARAMS_SEX, RequestBody.create(MEDIA_TYPE_MULTI_PART_FORM_DATA, sex));
            stringMap.put(PARAMS_LANGUAGE, RequestBody.create(MEDIA_TYPE_MULTI_PART_FORM_DATA, language));

            MultipartBody.Part body = null;

            // The file part is attached only when the path is non-empty by Utils.isNull and the
            // file exists. Otherwise body stays null and is passed to the client as is.
            if (!Utils.isNull(filepath) && new File(filepath).exists()) {
                File file = new File(filepath);
                // 创建 RequestBody，用于封装构建RequestBody
                RequestBody fileRB = RequestBody.create(MEDIA_TYPE_MULTI_PART_FORM_DATA, file);
                // MultipartBody.Part，这里的partName是用file

                body = MultipartBody.Part.createFormData(PARAMS_FILE, file.getName(), fileRB);
            }

            // Country is passed separately from the form maps and also appears inside them as
            // countrycode.
            Call<UserRegisterResult> resultCall = mBaseRequestClient.registerUserInfo(country, stringMap, body);
            // execute() blocks the calling thread until the response or a timeout (20 s connect,
            // 20 s read). On Android it must run off the main thread.
            Response<UserRegisterResult> registerResultResponse = resultCall.execute();
            // For a non-2xx status Retrofit leaves body() null, so the method returns null without
            // an exception.
            registerResult = registerResultResponse.body();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return registerResult;
    }

    /**
     * Binds the device and mobile number and returns the registration-style result. Unlike
     * registration it sends a plain string map, and app_id comes from the caller.
     */
    public UserRegisterResult postForUserBindResult(String session, String mobile, String type, String osVersion, String language, String country, String appId, String code, String sex) {
        UserRegisterResult registerResult = null;
        Map<String, String> params = new HashMap<String, String>();
        params.put(PARAMS_MOBILE, mobile);
        params.put(PARAMS_DEVICE_TYPE, "2");
        params.put(PARAMS_APP_ID, appId);
        params.put(PARAMS_AUTHCODE, code);
        params.put(PARAMS_COUNTRY_CODE, country);
        params.put(PARAMS_SEX, sex);
        params.put(PARAMS_LANGUAGE, language);

        try {

            // Country goes to the client both as its own argument and as the countrycode entry in
            // params.
            Call<UserRegisterResult> resultCall = mBaseRequestClient.bindDeviceInfo(country, params);
            Response<UserRegisterResult> registerResultResponse = resultCall.execute();
            registerResult = registerResultResponse.body();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return registerResult;
    }

    @Override
    public String getSessionId() {
        if (Utils.isNull(mSession)) {
            Utils.debug("NetHandler getSessionId is null. Read SessionId From SP");
            SharedPreferences sp = context_.getSharedPreferences("SessionSP", Context.MODE_PRIVATE);
            String mCookieStore_ = sp.getString("session", "");
            mSession = mCookieStore_;
        }
        return mSession;
    }

    @Override
    public String getClientVersion() {
        return clientVersion;
    }

    @Override
    public ContactResult getForUserQueryResult(String uid) {
        ContactResult result = null;
        try {
            Call<ContactResult> resultCall = mBaseRequestClient.queryUserInfo(uid);
            result = resultCall.execute().body();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public GroupResult postForGroupCreateResult(String members, String name, String desp, String avatarUrl, boolean needConfirm) {
        GroupResult groupResult = null;
        Map<String, String> params = new HashMap<String, String>();
        params.put(PARAMS_MEMBER, members);
        params.put(PARAMS_NAME, name);
        // Avatar and description are sent only when Utils.isNotNull accepts them, so the server
        // sees those keys omitted rather than empty.
        if (Utils.isNotNull(avatarUrl))
            params.put(PARAMS_AVATAR_URL, avatarUrl);
        if (Utils.isNotNull(desp))
            params.put(PARAMS_DESP, desp);
        if (needConfirm) {
            params.put(PARAMS_ENABLE_VALIDATE, "yes");
        } else {
            params.put(PARAMS_ENABLE_VALIDATE, "no");
        }
        try {
            Call<GroupResult> resultCall = mBaseRequestClient.createGroup(params);
            groupResult = resultCall.execute().body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return groupResult;
    }

    @Override
    public GroupResult getForGroupQueryResult(String groupId, String exclude) {
        GroupResult result = null;
        try {

            // The id is cut at the first "@" only when that character is past position 0. For
            // example, "123@conf" becomes "123", while "@x" and "123" stay unchanged.
            int atIndex = groupId.indexOf("@");
            String groupShortId = groupId;
            if (atIndex > 0)
                groupShortId = groupId.substring(0, groupId.indexOf("@"));
            Call<GroupResult> resultCall = mBaseRequestClient.queryGroup(groupShortId, exclude);
            Response<GroupResult> groupResultResponse = resultCall.execute();
            result = groupResultResponse.body();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public BaseResult postForGroupQuitResult(String groupId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(PARAMS_GROUP_ID, groupId);
        BaseResult result = null;
        try {
            Call<BaseResult> resultCall = mBaseRequestClient.quitGroup(params);
            result = resultCall.execute().body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public InviteContactResult postForGroupInviteResult(String groupId, String members) {
        InviteContactResult result = null;
        Map<String, String> params = new HashMap<String, String>();
        params.put(PARAMS_GROUP_ID, groupId);
        params.put(PARAMS_MEMBER, members);
        try {
            Call<InviteContactResult> resultCall = mBaseRequestClient.invite2Group(params);
            result = resultCall.execute().body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public BaseResult postForGroupMemberDeleteResult(String groupId, String member) {
        BaseResult result = null;
        Map<String, String> params = new HashMap<String, String>();
        params.put(PARAMS_GROUP_ID, groupId);
        params.put(PARAMS_MEMBER, member);
        try {
            Call<BaseResult> resultCall = mBaseRequestClient.removeGroupMember(params);
            result = resultCall.execute().body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public GroupResult postForGroupContactsApproveResult(String groupId, String members, String inviter) {
        try {
            Call<GroupResult> stringCall = null;
            // An empty or null inviter selects the two-argument client method, so no inviter value
            // is sent at all.
            if (TextUtils.isEmpty(inviter)) {
                stringCall = mBaseRequestClient.approveGroupContact(groupId, members);
            } else {
                stringCall = mBaseRequestClient.approveGroupContact(groupId, members, inviter);
            }

            Response<GroupResult> stringResponse = stringCall.execute();
            return stringResponse.body();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public BaseResult applyJoinGroup(String groupId, String applyMessage) {
        BaseResult result = null;
        Map<String, String> params = new HashMap<String, String>();
        params.put(PARAMS_CONTENT, applyMessage);
        params.put(PARAMS_GROUP_ID, groupId);
        try {
            Call<BaseResult> resultCall = mBaseRequestClient.applyJoinGroup(params);
            result = resultCall.execute().body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public CreateGroupVideoResult postForCreateGroupVideoResult(String groupRegion, String groupId, String roomId, String attr, String relayServer, boolean needAudit) {
        CreateGroupVideoResult result = null;
        try {
            // needAudit is sent as the integer 1 for true and 0 for false.
            Call<CreateGroupVideoResult> resultCall = mGroupClient.applyGroupVideoCall(groupRegion, groupId, roomId, attr, relayServer, needAudit ? 1 : 0);
            Response<CreateGroupVideoResult> resultResponse = resultCall.execute();
            Utils.debugFormat("postForCreateGroupVideoResult code: %d message: %s", resultResponse.code(), resultResponse.message());
            result = resultResponse.body();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public CreateGroupVideoResult postForGetGroupVideoInfoResult(String groupRegion, String groupId, String roomId) {
        Call<CreateGroupVideoResult> resultCall = null;
        try {
            if (TextUtils.isEmpty(roomId)) {
                resultCall = mGroupClient.getGroupVideoCallInfo(groupRegion, groupId);
            } else {
                resultCall = mGroupClient.getGroupVideoCallInfo(groupRegion, groupId, roomId);
            }
            return resultCall.execute().body();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public CreateGroupVideoResult changeContactRoleInGroupVideo(String groupRegion, String groupId, int role, String attr) {
        CreateGroupVideoResult result = null;
        try {
            Call<CreateGroupVideoResult> resultCall = mGroupClient.changeContactRoleInGroupVideo(groupRegion, groupId, role, attr, 1);
            result = resultCall.execute().body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public BaseResult acceptJoinAsActorRequest(String groupId, String userId, String attr) {
        BaseResult result = null;
        try {
            Call<BaseResult> resultCall = mGroupClient.acceptJoinAsActorRequest(groupId, userId, 1, attr);
            result = resultCall.execute().body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public VideoSceneResult createVideoScene(@NonNull String regionCode, @NonNull String roomId, @Nullable String groupId, int scene) {
        try {
            Call<VideoSceneResult> resultCall = null;
            if (TextUtils.isEmpty(groupId)) {
                resultCall = mGroupClient.createVideoScene(regionCode, roomId, scene);
            } else {
                resultCall = mGroupClient.createVideoScene(regionCode, roomId, groupId, scene);
            }
            Response<VideoSceneResult> resultResponse = resultCall.execute();
            Utils.debugFormat("createVideoScene code: %d message: %s", resultResponse.code(), resultResponse.message());
            return resultResponse.body();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public VideoSceneResult stopVideoScene(String regionCode, String roomId, String sceneId, String groupId) {
        try {
            Call<VideoSceneResult> resultCall = null;
            if (TextUtils.isEmpty(groupId)) {
                resultCall = mGroupClient.stopVideoScene(regionCode, roomId, sceneId);
            } else {
                // In the four-argument overload groupId comes before sceneId, the reverse of this
                // method's parameter order.
                resultCall = mGroupClient.stopVideoScene(regionCode, roomId, groupId, sceneId);
            }
            Response<VideoSceneResult> resultResponse = resultCall.execute();
            return resultResponse.body();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public BaseResult postForGroupNeedValidationResult(String groupId, boolean isNeedValidation) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(PARAMS_GROUP_ID, groupId);
        params.put(PARAMS_ENABLE_VALIDATE, isNeedValidation ? "yes" : "no");
        BaseResult result = null;
        try {
            Call<BaseResult> resultCall = mBaseRequestClient.updateGroup(params);
            result = resultCall.execute().body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public BaseResult postForGroupAvatarResult(String groupId, String avatarUrl) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(PARAMS_GROUP_ID, groupId);
        params.put(PARAMS_AVATAR_URL, avatarUrl);
        BaseResult result = null;
        try {
            Call<BaseResult> resultCall = mBaseRequestClient.updateGroup(params);
            result = resultCall.execute().body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public BaseResult postForGroupNameAndDescriptionResult(String groupId, String name, String description) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(PARAMS_GROUP_ID, groupId);
        params.put(PARAMS_NAME, name);
        params.put(PARAMS_GROUP_DESC, description);
        BaseResult result = null;
        try {
            Call<BaseResult> resultCall = mBaseRequestClient.updateGroup(params);
            result = resultCall.execute().body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public MessagesRetrieveResult getForOfflineMessageRetriveResult(String lastMessageId, int length) {
        MessagesRetrieveResult result = null;
        try {
            Call<MessagesRetrieveResult> resultCall = mBaseRequestClient.retriveOfflineMessage(lastMessageId, length);
            result = resultCall.execute().body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public BaseResult postForTokenUpdateResult(String token, String provider) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(PARAMS_APP_ID, configHandler.getAppId());
        params.put(PARAMS_DEVICE_TYPE, "2");
        params.put(PARAMS_DEVICE_TOKEN, token);
        params.put(PARAMS_PROVIDER, provider);
        BaseResult result = null;
        try {
            Call<BaseResult> resultCall = mBaseRequestClient.updateToken(params);
            result = resultCall.execute().body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public int upload(String path, boolean isAvatar, final HttpUploadListener uploadListener) {
        // A one-element array so the IM service can hand back an id through a parameter. It keeps
        // -1 unless the call writes to it.
        int[] doIds = {-1};
        try {
            HashMap<String, String> header_ = new HashMap<String, String>();
            // Logs only whether a session exists, never its value. getSessionId may load the
            // session from preferences at this point.
            Utils.debug("NetHandler.upload " + (Utils.isNull(getSessionId()) ? "without session" : "with session"));
            header_.put(HEADER_CLIENT_SESSION, getSessionId());
            header_.put(HEADER_CLIENT_VERSION, clientVersion);
            header_.put(HEADER_API_VERSION, "2.0.0");
            header_.put(HEADER_CONTENT_TYPE, "multipart/form-data");
            header_.put(HEADER_CONTENT_DISPOSITION, "form-data; name=\"file\";");
            header_.put(HEADER_CONNECTION, "Keep-Alive");
            // Region code and app id are read from the config handler at call time, so each upload
            // carries the current values.
            header_.put(HEADER_REGION_CODE, configHandler.getPhoneCode());
            header_.put(HEADER_APP_ID, configHandler.getAppId());
            // The URL is the current upload server (main or alternate by userMainUploadServer)
            // plus the avatar or general path, for example the upload URL followed by
            // "/api/user/avatar/upload" when isAvatar is true.
            boolean sent = mIMService.httpUpload(hostAction.getUploadUrl(userMainUploadServer) + (isAvatar ? UPLOAD_URL_AVATAR : UPLOAD_URL), path, PARAMS_FILE, header_, true, new HttpUploadListener() {
                @Override
                public void uploadProgress(int id, long progress, long size, int groupId) {
                    uploadListener.uploadProgress(id, progress, size, groupId);
                }

                @Override
                public void success(int id, Object result, int groupId) {

                    Utils.debugFormat("[NetHandler] upload success - path: %s isAvatar: %s " +
                                    "- status: %d result: %s",
                            path, isAvatar, id, String.valueOf(result));
                    uploadListener.success(id, result, groupId);
                }

                @Override
                public void error(int id, int status, String result, int groupId) {

                    Utils.debugFormat("[NetHandler] upload error - path: %s isAvatar: %s " +
                                    "- status: %d response code: %d message: %s",
                            path, isAvatar, id, status, result);
                    // The server is switched before the listener hears of the error, so a retry
                    // started from the listener's error callback already targets the other server.
                    switchUploadServer();
                    uploadListener.error(id, status, result, groupId);
                }
            }, doIds);
            // The id is returned only when httpUpload reports that the upload was sent, otherwise
            // -1.
            return sent ? doIds[0] : -1;
        } catch (Throwable ex) {
            ex.printStackTrace();
            Utils.debug("upload : " + ex.toString());
        }
        return -1;
    }


    /**
     * 旧的上传接口，partName用file
     *
     * @param file 要上传的文件路径
     */
    @Override
    @Deprecated
    public UploadFileResult upload(String file, boolean isAvatar) {
        UploadFileResult uploadFileResult = null;
        try {
            File uploadFile = new File(file);
            // 创建 RequestBody，用于封装构建RequestBody
            RequestBody fileRB = RequestBody.create(MediaType.parse("multipart/form-data"), uploadFile);
            // MultipartBody.Part，这里的partName是用file
            MultipartBody.Part body = MultipartBody.Part.createFormData(PARAMS_FILE, uploadFile.getName(), fileRB);
            // 创建我们的请求对象
            RequestBody description = RequestBody.create(MediaType.parse("multipart/form-data"), isAvatar ? "avatar" : "default");
            Call<UploadFileResult> call = mUploadClient.uploadFile(description, body);
            Response<UploadFileResult> response = call.execute();
            uploadFileResult = response.body();
        } catch (Exception e) {
            Utils.debug("kUpload fail " + e.getMessage());
            e.printStackTrace();
            // Any exception flips the upload server for the next attempt. A non-2xx reply without
            // an exception does not flip it.
            switchUploadServer();
        }
        return uploadFileResult;
    }


    @Override
    public BlockUploadResult uploadFileBlock(String uploadId, byte[] data, int number, int chunks, String fileExtend, String missionId) {
        BlockUploadResult result = null;
        try {
            Map<String, RequestBody> bodyMap = new HashMap<String, RequestBody>();
            // 创建我们的请求对象
            if (uploadId != null) {
                RequestBody uploadIdRB = RequestBody.create(MediaType.parse("multipart/form-data"), uploadId);
                bodyMap.put("upload_id", uploadIdRB);
            }

            RequestBody numberRB = RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(number));
            bodyMap.put("number", numberRB);
            RequestBody chunksRB = RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(chunks));
            bodyMap.put("chunks", chunksRB);
            // 创建 RequestBody，用于封装构建RequestBody
            RequestBody fileRB = RequestBody.create(MediaType.parse("multipart/form-data"), data);

            // MultipartBody.Part，这里的partName是用file
            MultipartBody.Part body = MultipartBody.Part.createFormData(PARAMS_FILE, "1." + fileExtend, fileRB);

            Call<BlockUploadResult> call = mUploadClient.uploadBlockFile(missionId, bodyMap, body);
            Response<BlockUploadResult> response = call.execute();
            result = response.body();
        } catch (Exception e) {
            Utils.debug("BlockUpload fail " + e.getMessage());
            e.printStackTrace();
            switchUploadServer();
        }
        return result;
    }

    @Override
    public void cancelBlockUpload(String uploadId) {
        try {
            Call<Void> cancelUpload = mBaseRequestClient.cancelBlockUpload(uploadId);
            cancelUpload.execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public AvailableServerResult getForAvailableServersResult() {
        AvailableServerResult result = null;
        try {
            Call<AvailableServerResult> availableServerResultCall = mBaseRequestClient.queryAvailableServer();
            Response<AvailableServerResult> resultResponse = availableServerResultCall.execute();
            Utils.debugFormat("getForAvailableServersResult code: %d message: %s", resultResponse.code(), resultResponse.message());
            result = resultResponse.body();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public CountryCodeResult getForCountryCodeResult() {
        CountryCodeResult result = null;
        try {
            Call<CountryCodeResult> call = mCGCountryCodeClient.get();
            Response<CountryCodeResult> response = call.execute();
            result = response.body();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void sendGroupVideoHeartBeat(String groupId, String roomId) {
        try {
            Call<BaseResult> baseResultCall = mBaseRequestClient.sendGroupVideoHeartBeat(groupId, roomId);
            Response<BaseResult> baseResultResponse = baseResultCall.execute();
            BaseResult baseResult = baseResultResponse.body();
            if (baseResult != null && baseResult.getResultCode() == 2000) {
                return;
            }
            Utils.debugFormat("sendGroupVideoHeartBeat fail %d", baseResult == null ? -1 : baseResult.getResultCode());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public DeviceTraversingResult getDeviceTraversing(String id) {

        // Locale string in language_country form, for example "en" and "US" give "en_US".
        String locale = languageUtils.getCurrentLanguage() + "_" + languageUtils.getCurrentCountry();
        DeviceTraversingResult result = null;
        try {
            Call<DeviceTraversingResult> resultCall = mBaseRequestClient.getDeviceTraversing(id, locale);
            result = resultCall.execute().body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public FileExist getImageUploaded(String md5) {
        Utils.debug("ImageMD5:" + md5);
        FileExist result = null;
        try {
            Call<FileExist> resultCall = mBaseRequestClient.getImageUploaded(md5);
            result = resultCall.execute().body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Toggles between the main and the alternate upload server. The listener upload, the
     * deprecated upload and block uploads call it on failure.
     */
    private void switchUploadServer() {
        userMainUploadServer = !userMainUploadServer;
    }

    @Override
    public String getSettingConfig(String brand, String model, String subVersion) {
        Utils.debugFormat("PermissionSetting brand:%s model:%s subVersion:%s ", brand, model, subVersion);
        String result = "";
        try {
            Call<String> call = mBaseRequestClient.getSettingConfig(brand, model, subVersion);
            result = call.execute().body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public MediaLibConfig getMediaLibConfig(String device, String model, String vendor) {
        Utils.debugFormat("PermissionSetting device:%s model:%s vendor:%s ", device, model, vendor);
        MediaLibConfig config = null;
        try {
            Call<MediaLibConfig> call = mBaseRequestClient.getMediaLibConfig(device, model, vendor);
            Response<MediaLibConfig> response = call.execute();
            Utils.debugFormat("NetHandler getMediaLibConfig code: %d message: %s", response.code(), response.message());
            config = response.body();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return config;
    }

    @Override
    public CommonResult<BeautySetup> getBeautySetup(String country) {
        CommonResult<BeautySetup> result = null;
        try {
            Call<CommonResult<BeautySetup>> beautyCall = mBaseRequestClient.getBeautySetup(country);
            result = beautyCall.execute().body();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public BaseResult updateLocale(Locale newLocale) {
        BaseResult result = null;
        try {
            // Locale.US sends "en" and "US". A locale without a country, such as Locale.ENGLISH,
            // sends an empty country.
            Call<BaseResult> call = mBaseRequestClient.updateLocale(newLocale.getLanguage(), newLocale.getCountry());
            result = call.execute().body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public CreateChatRoomResult createChatRoom() {
        Map<String, String> params = new HashMap<String, String>();
        Call<CreateChatRoomResult> chatRoomResultCall = mBaseRequestClient.createChatRoom(params);
        Response<CreateChatRoomResult> resultResponse = null;
        CreateChatRoomResult result = null;
        try {
            resultResponse = chatRoomResultCall.execute();
            result = resultResponse.body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public LiveVideoInfo createLiveVideo(String id, boolean isOrientalLandscape) {
        Call<LiveVideoInfo> liveVideoCall = mBaseRequestClient.createLiveVideo(id, isOrientalLandscape);
        Response<LiveVideoInfo> resultResponse = null;
        LiveVideoInfo result = null;
        try {
            // Reads mSession directly rather than through getSessionId, so this log never triggers
            // the preferences load.
            Utils.debugFormat("session:%s", Utils.isNull(mSession) ? "empty" : "set");
            resultResponse = liveVideoCall.execute();
            result = resultResponse.body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public LiveVideoListResult getLiveVideoList(String version) {
        LiveVideoListResult returnResult = null;
        try {
            Call<LiveVideoListResult> liveVideoCall = mBaseRequestClient.getLiveVideoResult("yes", version);
            Response<LiveVideoListResult> result = liveVideoCall.execute();
            returnResult = result.body();
        } catch (Exception e) {
            Utils.debug("NetHandler" + e.getMessage());

        }
        return returnResult;
    }

    @Override
    public ChatRoomInfo getChatRoomInfo(String id) {
        Call<ChatRoomInfo> call = mBaseRequestClient.getChatRoomInfo(id);
        Response<ChatRoomInfo> roomInfoResponse = null;
        ChatRoomInfo info = null;
        try {
            roomInfoResponse = call.execute();
            info = roomInfoResponse.body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return info;
    }

    @Override
    public RtmpServerResult getRtmpServer(String chatRoomId) {
        Call<RtmpServerResult> call = mBaseRequestClient.getRtmpServerUrl(chatRoomId);
        RtmpServerResult result = null;
        try {
            Response<RtmpServerResult> response = call.execute();
            result = response.body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean stopLive(String chatRoomId) {
        Call<BaseResult> call = mBaseRequestClient.stopLive(chatRoomId);
        BaseResult result;
        boolean isSuccess = false;
        try {
            Response<BaseResult> resp = call.execute();
            result = resp.body();
            if (result != null && result.getResultCode() == 2000) {
                isSuccess = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    @Override
    public LiveVideoInfo startLineMecrio(String chatRoomId, String userId) {
        Call<LiveVideoInfo> lineCall = mBaseRequestClient.startLineMecrio(chatRoomId, userId);
        LiveVideoInfo info = null;
        try {
            Response<LiveVideoInfo> response = lineCall.execute();
            info = response.body();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return info;
    }

    @Override
    public boolean hangupOneLine(String chatRoomId, String userId) {
        Call<BaseResult> hangupOneLine = mBaseRequestClient.hangupOneLine(chatRoomId, userId);
        boolean result = false;
        try {
            Response<BaseResult> response = hangupOneLine.execute();
            BaseResult body = response.body();
            result = (body != null && body.getResultCode() == 2000);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }


}
