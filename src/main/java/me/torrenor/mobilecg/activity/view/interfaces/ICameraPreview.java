package me.torrenor.mobilecg.activity.view.interfaces;

/**
 * Controls the camera preview surface and the device camera; most setters return this so calls can
 * be chained.
 */
public interface ICameraPreview extends IOpenGLView {
    /**
     * set camera listener
     * 
     * @param l
     */
    public ICameraPreview setPreviewListener(ICameraPreviewData l);

    /**
     * start the real device camera. is async, and maybe need some time to be
     * active(should use preview listener to trigger the event)
     */
    public ICameraPreview startPreview();

    /**
     * stop the real device camera.
     */
    public ICameraPreview stopPreview();

    /**
     * remove preview surface view
     */
    public void removeView();

    /**
     * add preview surface view
     */
    public void addView();

    /**
     * start preview surface view and start real device camera
     */
    public ICameraPreview turnOn();

    /**
     * stop preview surface view and stop real device camera
     */
    public ICameraPreview turnOff();

    /**
     * destroy opengl, and voip listener
     */
    public void destroy();

    /**
     * unlike setVisibility, this method is maybe a quick action, and just use
     * alpha and the performance is better
     * 
     * @param alpha
     *            Alpha value to be applied to the glsurfaceview when rendering.
     *            From 0.0 (completely transparent) to 1 .0 (completely opaque).
     */
    public void setVideoAlpha(float alpha);

    /**
     * set the glsurfaceview is visible. Using this method, this action is
     * reversible.
     * 
     * @param visible
     *            If true, the preview glsurfaceview is added to window.
     *            otherwise, the glsurfaceview is removed from the window.
     */
    public void setVisibility(boolean visible);
}
