/*
 * Scene type ids; only the slide scene, value 1, is defined.
 */
package me.torrenor.mobilecg.constant;

public interface SceneConstant {
    final int SLIDE_SCENE = 1;
}
