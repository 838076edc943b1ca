/*
 * Renders local and peer call video through GLYUVVideoFrame, each side with its own center point.
 * The local path passes true as the second render argument and the peer path passes false. Both
 * map front-camera frames to 0 and all other frames to 1. Construction runs init(), which loads an
 * ImagePackage.
 */
package me.torrenor.mobilecg.activity.view;

import android.content.Context;
import android.graphics.PointF;

import me.torrenor.mobilecg.gameengine.opengl.GLYUVVideoFrame;
import me.torrenor.mobilecg.util.ImagePackage;
import me.torrenor.voip.VoipImage;

public class AbstractLivePreview {
    Context context;
    ImagePackage myImagePackage;
    /**
     * Both points start at the middle (0.5, 0.5). Each one is also the lock its render call holds,
     * so updates made while synchronized on the same point never interleave with a render.
     */
    PointF myCenterPoint = new PointF(0.5f, 0.5f);
    PointF peerCenterPoint = new PointF(0.5f, 0.5f);

    protected AbstractLivePreview(Context context) {
        this.context = context;
        init();
    }

    public static AbstractLivePreview getInstance_(Context context) {
        return new AbstractLivePreview(context);
    }

    void init() {
        myImagePackage = ImagePackage.getInstance_(context);
    }

    public void myFaceShowVideo(GLYUVVideoFrame myVideo,
                                VoipImage myFrame) {
        synchronized (myCenterPoint) {
            myVideo
                    .render(myFrame, true, myFrame.rotation,
                            myFrame.isFrontCamera ? 0 : 1,
                            myCenterPoint, 1f);
        }
    }

    public void peerFaceShowVideo(GLYUVVideoFrame peerVideo,
                                  VoipImage peerFrame) {
        synchronized (peerCenterPoint) {
            peerVideo
                    .render(peerFrame, false, peerFrame.rotation,
                            peerFrame.isFrontCamera ? 0 : 1,
                            peerCenterPoint, 1f);
        }
    }
}
