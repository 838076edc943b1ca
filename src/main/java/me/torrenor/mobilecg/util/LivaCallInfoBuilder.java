/*
 * Fills one LiveCallInfo through chained setters, each returning the builder; every getInstance
 * call starts a fresh builder and a fresh LiveCallInfo.
 */
package me.torrenor.mobilecg.util;

import me.torrenor.mobilecg.net.protocol.LiveCallInfo;
import me.torrenor.mobilecg.net.protocol.PushInfo;
import me.torrenor.mobilecg.net.protocol.UDPServerInfo;

public class LivaCallInfoBuilder {
    private LiveCallInfo info;

    public static LivaCallInfoBuilder getInstance(){
        return new LivaCallInfoBuilder();
    }

    private LivaCallInfoBuilder() {
        info=new LiveCallInfo();
    }

    public LivaCallInfoBuilder setPushInfo(String[] urls){
        PushInfo pushInfo = new PushInfo();
        pushInfo.setUrlArr(urls);
        info.setPushInfo(pushInfo);
        return this;
    }

    public LivaCallInfoBuilder setRoomId(String id){
        info.setRoomId(id);
        return this;
    }

    public LivaCallInfoBuilder setSsrc(int ssrc){
        info.setSsrc(ssrc);
        return this;
    }

    public LivaCallInfoBuilder setUdpServerInfo(UDPServerInfo[] array){
        info.setUdpServer(array);
        return this;
    }

    /**
     * Returns the same object the setters wrote to, not a copy, so setter calls after build still
     * change it.
     */
    public LiveCallInfo build(){
        return info;
    }

}
