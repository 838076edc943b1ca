/*
 * Pairs an int command type with a VideoSceneInfo. The constructor takes both and the setters can
 * replace either, but this class neither defines nor checks which commandType values are valid.
 */
package me.torrenor.mobilecg.events;

import me.torrenor.mobilecg.net.protocol.VideoSceneInfo;

public class CallSceneInfo {
    private int commandType;
    private VideoSceneInfo videoSceneInfo;

    public CallSceneInfo(int commandType, VideoSceneInfo videoSceneInfo) {
        this.commandType = commandType;
        this.videoSceneInfo = videoSceneInfo;
    }

    public int getCommandType() {
        return commandType;
    }

    public void setCommandType(int commandType) {
        this.commandType = commandType;
    }

    public VideoSceneInfo getVideoSceneInfo() {
        return videoSceneInfo;
    }

    public void setVideoSceneInfo(VideoSceneInfo videoSceneInfo) {
        this.videoSceneInfo = videoSceneInfo;
    }
}
