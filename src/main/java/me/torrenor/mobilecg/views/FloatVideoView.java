/*
 * Hosts a floating video preview: it inflates a layout containing a GLSurfaceView, wraps that view
 * in a GLBaseRenderer and hands both to a FloatLivePreview that does the actual display. The
 * constructor creates the preview helper and registers the view with the event sender, so its
 * @Subscribe handlers receive camera-change and connection events. Each handler forwards to the
 * preview's peer-camera refresh. Inflation runs once, through onFinishInflate from XML or through
 * build for code-created instances. The view unregisters from events when detached, and destroy
 * ends the preview.
 */
package me.torrenor.mobilecg.views;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import me.torrenor.mobilecg.R;
import me.torrenor.mobilecg.activity.view.FloatLivePreview;
import me.torrenor.mobilecg.activity.view.interfaces.IFloatLivePreview;
import me.torrenor.mobilecg.events.ConnectionEvent;
import me.torrenor.mobilecg.events.LivePeerCameraChangeEvent;
import me.torrenor.mobilecg.gameengine.opengl.GLBaseRenderer;
import me.torrenor.mobilecg.handler.EventSender;
import me.torrenor.mobilecg.handler.interfaces.IEventSender;
import me.torrenor.mobilecg.util.Utils;

import org.greenrobot.eventbus.Subscribe;

public class FloatVideoView extends RelativeLayout {

    GLSurfaceView glSurfaceView;
    GLBaseRenderer renderer;

    IFloatLivePreview floatLivePreview;

    IEventSender eventSender;

    /**
     * A flag indicating that this View has already been inflated. This is used to prevent initialization
     * from occurring more than once.
     */
    private boolean alreadyInflated_ = false;

    public FloatVideoView(Context context) {
        super(context);
        init_();
    }

    public FloatVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public FloatVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    /**
     * A view created in code is never inflated by the framework, so build calls onFinishInflate
     * itself to load the layout and start the preview.
     */
    public static FloatVideoView build(Context context) {
        FloatVideoView instance = new FloatVideoView(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.solrofen_view_float_video, this);
            onViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * Relies on floatLivePreview having been created in the constructor. The renderer's state
     * listener has empty callbacks, so all rendering behaviour comes from GLBaseRenderer and the
     * preview helper.
     */
    public void onViewChanged(View hasViews) {
        glSurfaceView = (GLSurfaceView) hasViews.findViewById(R.id.glview_video);
        renderer = new GLBaseRenderer(glSurfaceView, new GLBaseRenderer.StateListener() {
            @Override
            public void onDestroyed() {

            }

            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {

            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {

            }

            @Override
            public void onDrawFrame(GL10 gl) {

            }
        }, false);
        floatLivePreview.showPreview(this, renderer, glSurfaceView);
    }

    public void handlePeerCameraChanged(){
        floatLivePreview.handlePeerCameraStateChanged();
    }

    public void handleMyCameraChanged(){
        floatLivePreview.handleMyCameraChanged();
    }


    private void init_() {
        floatLivePreview = new FloatLivePreview();
        // Registering here means events are delivered from construction until onDetachedFromWindow
        // unregisters.
        eventSender = EventSender.getInstance_();
        eventSender.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        Utils.debug("CallService floatVideo exit");
        super.onDetachedFromWindow();
        eventSender.unregister(this);
    }

    public void destroy() {
        floatLivePreview.end();
    }


    @Subscribe
    public void onReceivePeerCameraChanged(LivePeerCameraChangeEvent event) {
        floatLivePreview.handlePeerCameraStateChanged();
    }


    /**
     * A connection event gets the same handling as a peer camera change and re-evaluates the peer
     * camera state.
     */
    @Subscribe
    public void onReceiveConnectionBad(ConnectionEvent connectionEvent) {
        floatLivePreview.handlePeerCameraStateChanged();
    }


}
