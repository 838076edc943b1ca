/*
 * Callbacks that a GLBaseAnimation fires on start, repeat and end, passing itself and its bound
 * view.
 */
package me.torrenor.mobilecg.gameengine.opengl;

public interface GLAnimationListener {
    void onGLAnimationStart(GLBaseAnimation animation, GLBaseView view);

    void onGLAnimationEnd(GLBaseAnimation animation, GLBaseView view);

    void onGLAnimationRepeat(GLBaseAnimation animation, GLBaseView view);
}
