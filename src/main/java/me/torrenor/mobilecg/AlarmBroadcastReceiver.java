/*
 * Handles alarm broadcasts: fetches the app and missed-call handler singletons, sends the
 * missed-call notification, then sends a heartbeat through the service only while the app is in
 * the background.
 */
package me.torrenor.mobilecg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Keep;

import me.torrenor.mobilecg.handler.MissCallNotificationHandler;
import me.torrenor.mobilecg.handler.interfaces.IMissCallNotificationHandler;
import me.torrenor.mobilecg.util.Utils;

@Keep
public class AlarmBroadcastReceiver extends BroadcastReceiver {
	private void init_() {
		init();
	}

    @Override
    public void onReceive(Context context, Intent intent) {
		// Must precede doReceive, which dereferences the fields set here.
		init_();
        doReceive(context, intent);
    }
    /**
	 * 初始化方法
	 */
	void init() {
		app = MainApp.getInstance();
		missCallNotificationHandler = MissCallNotificationHandler.getInstance_(app);
	}
	MainApp app;
	IMissCallNotificationHandler missCallNotificationHandler;

	
	public void doReceive(Context context, Intent intent) {
		Utils.debug("cgalarm receiver");
		missCallNotificationHandler.sendMissCallNotification();
		// 取得心跳服务
		IMService imService = IMService.getInstance_(context);
		// With no service instance the heartbeat is skipped; the notification has already gone
		// out.
		if(imService == null){
			Utils.debug("cgalarm imservice is null");
			return;
		}
		Utils.debug("cgalarm imservice is no null");
		if(app.wasInBackground) {
			imService.backGroudSendHeartBeat();
		}
	}
}
