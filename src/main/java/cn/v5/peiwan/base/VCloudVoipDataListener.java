/*
 * Sends camera frames from the SDK to the Cocos side through VCloudHelper.sendVideoDataToCocos.
 * Local preview frames go with the first flag true, and decoded remote frames go with false. A
 * decoded frame is sent only when its userId equals the helper's current speaker inner id.
 */
package cn.v5.peiwan.base;

import android.util.Log;

import me.torrenor.mobilecg.handler.interfaces.ICameraVoipDataCallback;
import me.torrenor.voip.VoipImage;

class VCloudVoipDataListener implements ICameraVoipDataCallback {


    @Override
    public void onVoipPreviewDataCallback(final VoipImage image) {
        VCloudHelper.sendVideoDataToCocos(true,
                image.data,
                image.width,
                image.height,
                image.rotation,
                image.isFrontCamera);
    }

    @Override
    public void onVoipDecodedDataCallback(final VoipImage image) {
        // A frame from any other user is dropped, and a group-info lookup for that id is queued so
        // the helper can learn about the speaker.
        if (image.userId == VCloudHelper.getInstance().getCurrentSpeakerInnerId()) {
            VCloudHelper.sendVideoDataToCocos(false,
                    image.data,
                    image.width,
                    image.height,
                    image.rotation,
                    image.isFrontCamera);
        } else {
            Log.w("Peiwan", "VCloudVoipDataListener receive id not current speaker_id ["
                    + image.userId + "], " + VCloudHelper.getInstance().getCurrentSpeakerInnerId());
            VCloudHelper.getInstance().addGetGroupInfoTask(image.userId);
        }
    }

    @Override
    public void remoteVideoChanged(boolean b) {

    }

}
