/*
 * Saves and reads the logged-in user's fields through UserSP, a private SharedPreferences store,
 * behind a lazily created singleton. getInstance keeps only the application context, falling back
 * to MainApplication.getApp() when given null, so the singleton never holds an Activity.
 * SocialNetworkHelper calls setUser after a successful server login. After that the getters return
 * the saved values; before any login they return empty strings.
 */
package cn.v5.peiwan.base;

import android.content.Context;
import android.util.Log;

import cn.v5.peiwan.model.User;

public class AppConfigHandler {

    private static AppConfigHandler instance = null;

    private SystemSP systemSP;
    private UserSP userSP ;

    private AppConfigHandler(Context context){
        init(context);
    }

    public static AppConfigHandler getInstance(Context context) {

        // Double-checked creation: the outer check avoids locking once the instance exists, and
        // the inner check stops two threads that both passed the outer check from building two
        // instances.
        if(instance == null) {

            synchronized(AppConfigHandler.class) {
                if(instance == null) {
                    if(context != null) {
                        instance = new AppConfigHandler(context.getApplicationContext());
                    } else {
                        instance = new AppConfigHandler(MainApplication.getApp());
                    }
                }
            }

        }

        return instance;
    }

    private void init(Context context) {
        userSP = new UserSP(context);
        systemSP = new SystemSP(context);
    }



    /**
     * Writes id, session, avatar, nickname and sex one key at a time; a user already saved is
     * overwritten field by field.
     */
    public void setUser(User user) {
        userSP.id().put(user.getId());
        userSP.session().put(user.getSessionId());
        userSP.avatar().put(user.getAvatar());
        userSP.nickname().put(user.getNickName());
        userSP.sex().put(user.getSex());
        Log.d("Peiwan", "set user: " + user.toString());
    }


    /**
     * Replaces only the session key; id, avatar and nickname keep their saved values.
     */
    public void setSession(String session) {
        userSP.session().put(session);
    }

    /**
     * Returns "" when no session has been saved, because of the default declared in UserSP.
     */
    public String getSession() {
        return userSP.session().get();
    }

    public String getUserId() {
        return userSP.id().get();
    }

    public String getAvatar() {
        return userSP.avatar().get();
    }

    public String getNickname() {
        return userSP.nickname().get();
    }
}
