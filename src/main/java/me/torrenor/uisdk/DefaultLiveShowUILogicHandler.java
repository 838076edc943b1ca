/*
 * Opens the live show screen for a room by building an Intent with the room id, the role (anchor
 * or audience) and the orientation, then starting it from the stored context. Both entry points go
 * through getLiveShowActivity and startActivity, so a subclass can override either one to change
 * the screen or how it is launched.
 */
package me.torrenor.uisdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import me.torrenor.mobilecg.call.LiveState;
import me.torrenor.mobilecg.constant.ExtraInfo;
import me.torrenor.mobilecg.sdk.LiveShowUILogicHandler;
import me.torrenor.uisdk.activity.LiveVideoActivity;

/**
 * Opens the live show page: as its anchor (startLiveShow) or in its audience (playLiveShow).
 */
public class DefaultLiveShowUILogicHandler implements LiveShowUILogicHandler {
    /**
     * Any Context may be passed; when it is not an Activity, startActivity adds the new-task flag
     * before launching.
     */
    protected Context context;

    public DefaultLiveShowUILogicHandler(Context context) {
        this.context = context;
    }

    @Override
    public Class<? extends Activity> getLiveShowActivity() {
        return LiveVideoActivity.class;
    }

    /**
     * CGSDKClientImpl passes the show's orientation (LiveState.VERTICAL or HORIZONTAL) as the
     * second argument.
     */
    @Override
    public void startLiveShow(String liveId, int orientation) {
        Intent intent = new Intent(context, getLiveShowActivity());
        intent.putExtra(ExtraInfo.LIVE_SHOW_ROOM_ID, liveId);
        intent.putExtra(ExtraInfo.LIVE_SHOW_ROLE, LiveState.ANCHOR);
        intent.putExtra(ExtraInfo.LIVE_ORIENTATION, orientation);
        startActivity(intent);
    }

    @Override
    public void playLiveShow(String liveId) {
        Intent intent = new Intent(context, getLiveShowActivity());
        intent.putExtra(ExtraInfo.LIVE_SHOW_ROOM_ID, liveId);
        intent.putExtra(ExtraInfo.LIVE_SHOW_ROLE, LiveState.AUDIENCE);
        // Audience viewers always open in vertical orientation, whatever orientation the anchor
        // chose.
        intent.putExtra(ExtraInfo.LIVE_ORIENTATION, LiveState.VERTICAL);
        startActivity(intent);
    }

    protected void startActivity(Intent intent) {
        // Starting an activity from a non-Activity context needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
