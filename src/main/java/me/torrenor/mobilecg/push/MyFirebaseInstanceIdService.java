package me.torrenor.mobilecg.push;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import me.torrenor.mobilecg.handler.ConfigHandler;
import me.torrenor.mobilecg.handler.PushHandler;
import me.torrenor.mobilecg.handler.interfaces.IConfig;
import me.torrenor.mobilecg.handler.interfaces.IPushHandler;
import me.torrenor.mobilecg.util.Utils;

/**
 * Receives Firebase instance ID token refreshes. The token is stored for every provider. Only the
 * upload depends on the provider value.
 */
public class MyFirebaseInstanceIdService extends FirebaseInstanceIdService {

    IPushHandler pushHandler;

    /**
     * Called when the InstanceID token is updated. Stores the new token and,
     * if Google push is the active provider, uploads it.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        Utils.debug("Push on Google token:" + refreshedToken);

        pushHandler = PushHandler.getInstance_(this);
        IConfig config = ConfigHandler.getInstance_(this);
        // This store happens before the provider check, so a provider other than "1" still keeps
        // the newest Google token.
        config.setPushGoogleToken(refreshedToken);

        // Upload the token only when Google push is the configured provider.
        if (config.getPushProvider().equals("1")) {
            config.setTokenUploaded(false); // to enforce the token update
            pushHandler.updateToken();
        }
        // super is called last, after the token has been stored and any upload has been requested.
        super.onTokenRefresh();
    }
}
