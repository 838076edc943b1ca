/*
 * Turns scene requests into network calls and chat messages. createNewScene and stopScene check
 * connectivity, call the retry-wrapped network handler, and reduce its reply to scene info or a
 * success flag. The two broadcastSceneUrlInfo overloads pack one page of scene URL data into JSON
 * and pass it to the message actions: one is addressed by the user's own uid, the other by a group
 * id. All collaborators are set up per instance in init_, which the private constructor runs, so
 * every method depends on that setup.
 */
package me.torrenor.mobilecg.actions;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import me.torrenor.mobilecg.actions.interfaces.IDuduMessageActions;
import me.torrenor.mobilecg.actions.interfaces.ISceneActions;
import me.torrenor.mobilecg.handler.ConfigHandler;
import me.torrenor.mobilecg.handler.interfaces.IConfig;
import me.torrenor.mobilecg.net.INetHandler;
import me.torrenor.mobilecg.net.NetHandler;
import me.torrenor.mobilecg.net.NetHandlerRetryInvocationHandler;
import me.torrenor.mobilecg.net.protocol.VideoSceneInfo;
import me.torrenor.mobilecg.net.protocol.VideoSceneResult;
import me.torrenor.mobilecg.util.NetworkUtils;
import me.torrenor.mobilecg.util.Utils;
import me.torrenor.mobilecg.util.interfaces.INetwork;

import org.json.JSONException;
import org.json.JSONObject;

public class SceneActions implements ISceneActions {

    IConfig config;

    IDuduMessageActions duduMessageActions;

    public
    INetHandler netHandler;

    INetwork network;

    Context context_;

    private SceneActions(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Builds a fresh instance on every call, each with its own handler lookups; nothing is cached
     * here.
     */
    public static SceneActions getInstance_(Context context) {
        return new SceneActions(context);
    }

    /**
     * network is assigned last, after this object has already been handed to DuduMessageActions,
     * so it is still null at that point.
     */
    private void init_() {
        netHandler = NetHandler.getInstance_(context_);
        // wrap the network handler so failed requests are retried
        netHandler = (INetHandler) NetHandlerRetryInvocationHandler.newInstance(netHandler);
        config = ConfigHandler.getInstance_(context_);
        duduMessageActions = DuduMessageActions.getInstance_(context_, this);
        network = NetworkUtils.getInstance(context_);
    }

    @Override
    public VideoSceneInfo createNewScene(@NonNull String region, @NonNull String roomId, @Nullable String groupId, int scene) {
        // Stays null when the network is down or the server returns nothing, so callers must treat
        // null as failure.
        VideoSceneInfo videoSceneInfo = null;
        if (!network.isNetworkDown()) {
            Utils.debugFormat("CallSceneDebug createNewScene roomId %s, groupId %s", roomId, groupId);
            VideoSceneResult videoSceneResult = netHandler.createVideoScene(region, roomId, groupId, scene);
            if (videoSceneResult != null) {
                Utils.debug("CallSceneDebug createNewScene server response");
                videoSceneInfo = videoSceneResult.getVideoSceneInfo();
            } else {
                Utils.debug("CallSceneDebug createNewScene fail");
            }
        }
        return videoSceneInfo;
    }

    @Override
    public boolean stopScene(String region, String roomId, VideoSceneInfo videoSceneInfo, String groupId) {
        boolean result = false;
        if (network.isNetworkDown()) {
            Utils.debug("CallSceneDebug stopScene with no network");
        } else {
            // No request is sent without scene info, since the scene id to stop comes from it.
            if (videoSceneInfo == null) {
                Utils.debug("CallSceneDebug stopScene with no videoSceneInfo");
            } else {
                VideoSceneResult videoSceneResult = netHandler.stopVideoScene(region, roomId, videoSceneInfo.getSceneId(), groupId);
                if (videoSceneResult != null) {
                    Utils.debugFormat("CallSceneDebug stopScene with server response result code %d", videoSceneResult.getResultCode());
                    // Only result code 2000 counts as success; any other code, like a missing
                    // response, leaves the result false.
                    result = videoSceneResult.getResultCode() == 2000;
                } else {
                    Utils.debug("CallSceneDebug stopScene server no response");
                }
            }
        }
        return result;
    }

    @Override
    public void broadcastSceneUrlInfo(String sceneId, int page, int total_page, String url) {
        // A null or empty scene id or URL sends nothing; page and total_page are passed through
        // unchecked.
        if (TextUtils.isEmpty(sceneId) || TextUtils.isEmpty(url)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", 20);
            jsonObject.put("page", page);
            jsonObject.put("scene_id", sceneId);
            jsonObject.put("total_page", total_page);
            jsonObject.put("url", url);
            // The user's own uid is both the contact_id field and, below, the target of the status
            // command.
            jsonObject.put("contact_id", config.getUid());

            duduMessageActions.sendStatusCommandStr(config.getUid(), jsonObject.toString());
        } catch (JSONException e) {
            // A JSON failure is only printed; the message is not sent and the caller is not told.
            e.printStackTrace();
        }
    }

    @Override
    public void broadcastSceneUrlInfo(String groupId, String sceneId, int page, int total_page, String url) {
        if (TextUtils.isEmpty(sceneId) || TextUtils.isEmpty(url)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", 20);
            jsonObject.put("page", page);
            jsonObject.put("scene_id", sceneId);
            jsonObject.put("total_page", total_page);
            jsonObject.put("url", url);
            // Same payload as the other overload, but tagged with group_id instead of contact_id
            // and sent as an in-call command to that group; groupId itself is not checked for
            // emptiness.
            jsonObject.put("group_id", groupId);

            duduMessageActions.sendCommandStrInCall(groupId, jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
