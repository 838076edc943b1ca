/*
 * Runs the app's start-up sequence each time an instance is built: the constructor gathers handler
 * and utility instances from their factories, then initializeAfterInject performs the steps in a
 * fixed order. Emoji extraction and the beauty-setting fetch are handed to background calculation
 * threads. Session setup, IM service properties, CPU capacity, log trimming and emoji loading run
 * on the calling thread. A static lock and flag keep one emoji extraction running at a time across
 * all instances. The stored config is the state these steps read and update.
 */
package me.torrenor.mobilecg.actions;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import me.torrenor.mobilecg.IMService;
import me.torrenor.mobilecg.actions.interfaces.IInitializeAction;
import me.torrenor.mobilecg.handler.ConfigHandler;
import me.torrenor.mobilecg.handler.DBHandler;
import me.torrenor.mobilecg.handler.PhoneHandler;
import me.torrenor.mobilecg.handler.TemplateHandler;
import me.torrenor.mobilecg.handler.interfaces.IConfig;
import me.torrenor.mobilecg.handler.interfaces.IDBHandler;
import me.torrenor.mobilecg.handler.interfaces.IPhoneHandler;
import me.torrenor.mobilecg.handler.interfaces.ITemplateData;
import me.torrenor.mobilecg.model.BeautySetup;
import me.torrenor.mobilecg.model.CommonResult;
import me.torrenor.mobilecg.net.INetHandler;
import me.torrenor.mobilecg.net.NetHandler;
import me.torrenor.mobilecg.net.NetHandlerRetryInvocationHandler;
import me.torrenor.mobilecg.util.BackgroundExecutor;
import me.torrenor.mobilecg.util.Device;
import me.torrenor.mobilecg.util.FaceUtils;
import me.torrenor.mobilecg.util.FileHandler;
import me.torrenor.mobilecg.util.FileUtils;
import me.torrenor.mobilecg.util.ImageUtils;
import me.torrenor.mobilecg.util.LanguageUtils;
import me.torrenor.mobilecg.util.NetworkUtils;
import me.torrenor.mobilecg.util.ZipUtils;
import me.torrenor.mobilecg.util.interfaces.IDevice;
import me.torrenor.mobilecg.util.interfaces.IFaceUtils;
import me.torrenor.mobilecg.util.interfaces.IFile;
import me.torrenor.mobilecg.util.interfaces.IFileHandler;
import me.torrenor.mobilecg.util.interfaces.IImageUtils;
import me.torrenor.mobilecg.util.interfaces.ILanguageUtils;
import me.torrenor.mobilecg.util.interfaces.INetwork;

import static me.torrenor.mobilecg.util.Utils.debug;

public class InitializeAction implements IInitializeAction {

    /**
     * Static, so the guard spans every instance; all reads and writes of downloadingEmoji happen
     * inside a synchronized block on this object.
     */
    private final static Object DownloadEmojiLock = new Object();
    private static boolean downloadingEmoji = false;

    /**
     * Compared with the version saved in config; a saved value other than 12 makes checkEmoji_
     * extract the bundled archive again.
     */
    private static final int emojiVersion = 12;

    private Context context_;

    IDBHandler dbHandler;

    IMService mIMService;

    IPhoneHandler mPhoneHandler;

    INetwork network;

    IDevice mDevice;

    ILanguageUtils languageUtils;

    IImageUtils imageUtils;

    INetHandler netHandler;

    ITemplateData templateHandler;

    IFile fileUtils;

    IFaceUtils faceUtils;

    IFileHandler mFileHandler;

    IConfig config;

    /**
     * Returns a new instance on every call, so each call repeats the whole start-up sequence,
     * including the background tasks.
     */
    public static InitializeAction getInstance_(Context context) {
        return new InitializeAction(context);
    }

    private InitializeAction(Context context) {
        super();
        context_ = context;
        init_();
    }

    private void init_() {
        // Every dependency must be assigned before initializeAfterInject runs at the end, since
        // its steps use config, netHandler, mFileHandler and the rest.
        templateHandler = TemplateHandler.getInstance_(context_);
        faceUtils = FaceUtils.getInstance_(context_);
        fileUtils = FileUtils.getInstance_(context_);
        mFileHandler = FileHandler.getInstance_(context_);
        mDevice = Device.getInstance(context_);
        dbHandler = DBHandler.getInstance_(context_);
        mIMService = IMService.getInstance_(context_);
        mPhoneHandler = PhoneHandler.getInstance_(context_);
        languageUtils = LanguageUtils.getInstance_(context_);
        imageUtils = ImageUtils.getInstance_(context_);
        netHandler = NetHandler.getInstance_(context_);
        // Replaces the handler with the proxy built by NetHandlerRetryInvocationHandler; the cast
        // requires that proxy to implement INetHandler, and every later network call, including
        // init and getBeautySetup, goes through it.
        netHandler = (INetHandler) NetHandlerRetryInvocationHandler.newInstance(netHandler);
        network = NetworkUtils.getInstance(context_);
        config = ConfigHandler.getInstance_(context_);
        initializeAfterInject();
    }

    @Override
    public void initializeAfterInject() {
        // Only schedules the extraction and returns at once, so the steps below, including
        // loadEmoji, do not wait for it.
        checkEmoji();

        String session = config.getSessionId();
        // The network handler gets the stored session before checkBeautySetting can issue its
        // request.
        netHandler.init(session);

        setIMServiceProperty();

        phoneCapacity();

        cleanLogFile();

        faceUtils.loadEmoji();

        checkBeautySetting();
    }

    private boolean emojiNotExist() {
        // True when the saved version differs from 12 or the marker file 1.png is absent from the
        // emoji directory; either case forces re-extraction.
        return ((config.getEmojiVersion() != emojiVersion) || !(new File(mFileHandler.getFileDirByType(IFileHandler.DataDir.EMOJI), "1.png").exists()));
    }

    @Override
    public void checkEmoji() {
        BackgroundExecutor.execute(() -> checkEmoji_(), BackgroundExecutor.ThreadType.CALCULATION);
    }

    void checkEmoji_() {
        debug("Download emoji start");
        // Check and set of the flag happen under one lock, so a second caller arriving while an
        // extraction runs logs and returns without waiting.
        synchronized (DownloadEmojiLock) {
            if (downloadingEmoji) {
                debug("Download emoji downloading");
                return;
            }
            downloadingEmoji = true;
        }

        if (emojiNotExist()) {
            InputStream is = null;

            try {
                ZipUtils zipUtils = ZipUtils.getInstance();
                is = context_.getAssets().open("emoji.zip");
                zipUtils.unzipFileCache(
                        is,
                        mFileHandler.getFileDirByType(IFileHandler.DataDir.EMOJI)
                );
                /**
                 * 本次下载成功后需要更新emojiVersion
                 */
                config.setEmojiVersion(emojiVersion);
                debug("check emoji and unzip over");
            } catch (Exception e) {
                // Any failure leaves the saved version unchanged, so emojiNotExist stays true and
                // the next start tries again.
                debug("Unzip emoji failed:" + e.getMessage());
                e.printStackTrace();
            } finally {
                // The stream is null if opening the asset failed, so closing is skipped then.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        debug("Download emoji checkover");

        // Cleared after the work whether or not extraction was needed, so later calls can run the
        // check again.
        synchronized (DownloadEmojiLock) {
            downloadingEmoji = false;
        }
    }

    private void cleanLogFile() {

        File file = new File(mFileHandler.getCacheDirByType(IFileHandler.CacheDir.LOG), "debug.log");
        // Limit is 8 × 1024 × 1024 = 8,388,608 bytes; the log is deleted only when strictly
        // larger, so a file of exactly that size is kept.
        if (file.exists() && file.length() > 1024 * 1024 * 8) {
            fileUtils.deleteFile(file.getAbsolutePath());
        }
    }

    private void setIMServiceProperty() {

        // Reads is_encrypt from the default shared preferences, falling back to false when the key
        // has never been written.
        boolean isEncrypt = PreferenceManager.getDefaultSharedPreferences(context_.getApplicationContext()).getBoolean("is_encrypt", false);
        debug("IS_ENCRYPT " + isEncrypt);
        mIMService.setEncrypt(isEncrypt);

        mIMService.setLocalIp(mDevice.getIpAddress());
    }

    private void phoneCapacity() {
        debug("CPU current level:" + config.getCpuCapacity());
        if (!config.isPhoneLocal() && System.currentTimeMillis() < (config.getPhoneLastUpdate() + 24 * 60 * 60 * 1000L)) {
            // the capacity is refreshed on every start regardless
        }
        // The CPU capacity is measured and stored on every call.
        int cpuLevel = mPhoneHandler.getLocalCpuCapacity();
        config.setCpuCapacity(cpuLevel);
        debug("CPU level:" + config.getCpuCapacity());
        /**
         * 如果美颜开关是从未设置过，根据手机硬件设置开关，大于等于3打开
         */
        if (config.isFaceBeautyDefault()) {
            config.setFaceBeautyDefault(false);
            config.setFaceBeautyEnable(config.getCpuCapacity() >= 3);
        }
    }

    void checkBeautySetting() {
        BackgroundExecutor.execute(() -> checkBeautySetting_(), BackgroundExecutor.ThreadType.CALCULATION);
    }

    void checkBeautySetting_() {
        debug("checkBeautySetting");
        // The request is made only when no beauty setting has been stored and the stored session
        // id is null or empty.
        if (!config.isFaceBeautySet() && TextUtils.isEmpty(config.getSessionId())) {
            String country = languageUtils.getCurrentLanguage();
            CommonResult<BeautySetup> beautySetupResult = netHandler.getBeautySetup(country);
            // Settings are applied only for a non-null result whose code is 2000 and whose data is
            // present; otherwise nothing is stored and the set flag stays false, so a later start
            // asks again.
            if (beautySetupResult != null && beautySetupResult.getResultCode() == 2000 && beautySetupResult.getData() != null) {
                debug("checkBeautySetting receive setting from server");
                config.setFaceBeautyLightLevel(beautySetupResult.getData().getLight());
                config.setFaceBeautyColorLevel(beautySetupResult.getData().getColor());
                config.setFaceBeautyEpoLevel((beautySetupResult.getData().getEpo()));
                // The strength from the server goes to the template at the index held in config.
                templateHandler.setTemplateStength(config.getFaceBeautyTemplateIndex(), beautySetupResult.getData().getStrength());
                // Setting this flag last means a later call skips the request once all values are
                // stored.
                config.setFaceBeautySetFlag(true);
            } else {
                debug("checkBeautySetting acquire setting fail");
            }
        }
    }
}
