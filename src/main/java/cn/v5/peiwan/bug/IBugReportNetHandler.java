package cn.v5.peiwan.bug;

import me.torrenor.mobilecg.net.protocol.BaseResult;

/**
 * 日志上传业务接口
 */
public interface IBugReportNetHandler {
    /**
     * 上传日志
     */
    public BaseResult uploadLog(String log, String desc);
}
