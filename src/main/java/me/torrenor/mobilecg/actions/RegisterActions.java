/*
 * Completes a login whose user id and session come from outside. The values are stored in the
 * config handler and a CGUser row is saved; then the retrying net handler is initialized with the
 * session id, and the push provider and MessageService are started. Unlike the other actions,
 * getInstance_ builds a new object on every call and wires its handlers in the constructor.
 */
package me.torrenor.mobilecg.actions;

import android.content.Context;
import android.content.Intent;

import me.torrenor.mobilecg.MessageService;
import me.torrenor.mobilecg.actions.interfaces.IRegisterActions;
import me.torrenor.mobilecg.database.entity.CGUser;
import me.torrenor.mobilecg.handler.ConfigHandler;
import me.torrenor.mobilecg.handler.DBHandler;
import me.torrenor.mobilecg.handler.PushHandler;
import me.torrenor.mobilecg.handler.interfaces.IConfig;
import me.torrenor.mobilecg.handler.interfaces.IDBHandler;
import me.torrenor.mobilecg.net.INetHandler;
import me.torrenor.mobilecg.net.NetHandler;
import me.torrenor.mobilecg.net.NetHandlerRetryInvocationHandler;

/**
 * 包含所有注册或者登录的逻辑.
 *
 */
public class RegisterActions implements IRegisterActions {
    public IDBHandler dbHandler;
    public INetHandler netHandler;
    IConfig configHandler;

    private Context context;

    private RegisterActions(Context context) {
        // The context is kept as passed, not converted to the application context.
        this.context = context;
        init_();
    }

    public static RegisterActions getInstance_(Context context) {
        return new RegisterActions(context);
    }

    private void init_() {
        dbHandler = DBHandler.getInstance_(context);
        netHandler = NetHandler.getInstance_(context);
        // Wrap the net handler so failed calls are retried.
        netHandler = (INetHandler) NetHandlerRetryInvocationHandler.newInstance(netHandler);
        configHandler = ConfigHandler.getInstance_(context);
    }

    /**
     * The third-party id is stored as both uid and third id, and login success is set before the
     * row is written and the services start.
     */
    public void handleLoginFromThirdPartener(String thirdUserId, String sessionId, String nickname, String avatar) {

        // Set uid, session id, nickname and avatar in config handler, and then you can get them when you need.
        configHandler.setUid(thirdUserId);
        configHandler.setThirdId(thirdUserId);
        configHandler.setNickname(nickname);
        configHandler.setAvatarUrl(avatar);
        configHandler.setSessionId(sessionId);
        configHandler.setLoginSuccess(true);

        // Update the CGUser table.
        dbHandler.addCGUser(new CGUser(thirdUserId, configHandler.getAppId(), sessionId, nickname, avatar));

        // Init net, start push service and message service.
        netHandler.init(sessionId);
        PushHandler.getInstance_(context).initPushProvider();
        Intent intent = new Intent(context, MessageService.class);
        context.startService(intent);
    }
}
