/*
 * Two callbacks, each given a room id, for scene creation and preparation.
 */
package me.torrenor.mobilecg.listener;

public interface SceneStatusListener {
    void onSceneCreate(int roomId);
    void onPrepareScene(int roomId);
}
