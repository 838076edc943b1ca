/*
 * Builder that collects optional handlers, listeners and settings, then applies them in create()
 * to the client returned by CGSDKClientImpl.getInstance(). Each config method stores one value and
 * returns this for chaining, and nothing reaches the client until create() runs. Where a value was
 * never set, create() substitutes a default handler or listener built from the stored application
 * context, the CHINA region, or an empty log filter. The function menu, view holder and emoticon
 * handlers, the push config name and the Xiaomi credentials are passed through even when null.
 */
package me.torrenor.uisdk;

import android.content.Context;

import me.torrenor.mobilecg.sdk.CGSDKClient;
import me.torrenor.mobilecg.sdk.CGSDKClientImpl;
import me.torrenor.mobilecg.sdk.ChatViewHolderHandler;
import me.torrenor.mobilecg.sdk.ContactSelectHandler;
import me.torrenor.mobilecg.sdk.EmoticonHandler;
import me.torrenor.mobilecg.sdk.FileUploadHandler;
import me.torrenor.mobilecg.sdk.FunctionMenuHandler;
import me.torrenor.mobilecg.sdk.LiveShowUILogicHandler;
import me.torrenor.mobilecg.sdk.Region;
import me.torrenor.mobilecg.sdk.UILogicHandler;
import me.torrenor.mobilecg.sdk.defaults.DefaultContactSelectHandler;
import me.torrenor.mobilecg.sdk.defaults.DefaultFileUploadHandler;

public class CGSDKClientCreator {
    private Context context;

    private UILogicHandler uiLogicHandler;
    private LiveShowUILogicHandler liveShowUILogicHandler;
    private CGSDKClient.CallListener callListener;
    private CGSDKClient.GroupVideoListener groupVideoListener;
    private FileUploadHandler fileUploadHandler;
    private String pushConfigName;
    private FunctionMenuHandler functionMenuHandler;
    private ChatViewHolderHandler chatViewHolderHandler;
    private EmoticonHandler emoticonHandler;
    private String xiaomiAppId;
    private String xiaomiAppKey;
    private ContactSelectHandler contactSelectHandler;
    private Region region;
    private String logFilter;

    public CGSDKClientCreator(Context context) {
        // Only the application context is kept, so default handlers built later do not hold a
        // reference to an Activity passed in here.
        this.context = context.getApplicationContext();
    }

    public CGSDKClientCreator configUILogicHandler(UILogicHandler handler) {
        this.uiLogicHandler = handler;
        return this;
    }

    public CGSDKClientCreator configLiveShowUILogicHandler(LiveShowUILogicHandler handler) {
        this.liveShowUILogicHandler = handler;
        return this;
    }

    public CGSDKClientCreator configFileUploadHandler(FileUploadHandler handler) {
        this.fileUploadHandler = handler;
        return this;
    }

    public CGSDKClientCreator configCallListener(CGSDKClient.CallListener callListener) {
        this.callListener = callListener;
        return this;
    }

    public CGSDKClientCreator configGroupVideoListener(CGSDKClient.GroupVideoListener groupVideoListener) {
        this.groupVideoListener = groupVideoListener;
        return this;
    }

    public CGSDKClientCreator configPushConfigName(String configName) {
        this.pushConfigName = configName;
        return this;
    }

    public CGSDKClientCreator configFunctionMenuHandler(FunctionMenuHandler functionMenuHandler) {
        this.functionMenuHandler = functionMenuHandler;
        return this;
    }

    public CGSDKClientCreator configChatViewHolderHandler(ChatViewHolderHandler chatViewHolderHandler) {
        this.chatViewHolderHandler = chatViewHolderHandler;
        return this;
    }

    public CGSDKClientCreator configEmoticonHandler(EmoticonHandler emoticonHandler) {
        this.emoticonHandler = emoticonHandler;
        return this;
    }

    public CGSDKClientCreator configContactSelectHandler(ContactSelectHandler handler) {
        this.contactSelectHandler = handler;
        return this;
    }

    public CGSDKClientCreator configXiaomiPush(String xiaomiAppId, String xiaomiAppKey) {
        this.xiaomiAppId = xiaomiAppId;
        this.xiaomiAppKey = xiaomiAppKey;
        return this;
    }

    public CGSDKClientCreator configRegion(Region region){
        this.region = region;
        return this;
    }

    public CGSDKClientCreator configLogFilter(String logFilter){
        this.logFilter = logFilter;
        return this;
    }

    /**
     * The client comes from CGSDKClientImpl.getInstance() rather than a constructor, so every
     * setter below acts on whatever instance that call returns.
     */
    public CGSDKClient create() {
        CGSDKClient client = CGSDKClientImpl.getInstance();

        // A null field falls back to a default: for example, with no configUILogicHandler call the
        // client gets a DefaultUILogicHandler built on the application context.
        client.setUiLogicHandler(uiLogicHandler!=null?uiLogicHandler:new DefaultUILogicHandler(context));
        client.setFileUploadHandler(fileUploadHandler!=null?fileUploadHandler:new DefaultFileUploadHandler());
        client.setLiveShowUILogicHandler(liveShowUILogicHandler!=null?liveShowUILogicHandler:new DefaultLiveShowUILogicHandler(context));
        // These three are forwarded unchanged, so a handler that was never configured reaches the
        // client as null.
        client.setFunctionMenuHandler(functionMenuHandler);
        client.setChatViewHolderHandler(chatViewHolderHandler);
        client.setEmoticonHandler(emoticonHandler);

        client.setPushConfigName(pushConfigName);

        client.setCallListener(callListener==null?new DefaultCallListener(context):callListener);

        client.setContactSelectHandler(contactSelectHandler!=null? contactSelectHandler:new DefaultContactSelectHandler());
        client.setGroupVideoListener(groupVideoListener!=null?groupVideoListener:new DefaultGroupVideoListener());

        // Both Xiaomi values are passed even if configXiaomiPush was never called, in which case
        // both are null.
        client.configXiaomiPush(xiaomiAppId,xiaomiAppKey);

        // An unset region becomes Region.CHINA and an unset log filter becomes the empty string,
        // so neither setter ever receives null.
        client.setRegion(region!=null?region:Region.CHINA);
        client.setLogFilter(logFilter!=null?logFilter:"");

        return client;
    }

}
