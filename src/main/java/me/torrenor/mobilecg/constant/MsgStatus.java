/*
 * Int message states: -1 sending, 1 sent, 2 received, 3 read, 4 error, 5 downloading and -2
 * destroyed. No state uses 0, so an unset default of 0 matches none of them.
 */
package me.torrenor.mobilecg.constant;

public class MsgStatus {//消息的状态
    public final static int SENDING = -1;
    public final static int SENDED = 1;
    public final static int RECEIVED = 2;
    public final static int READED = 3;
    public final static int ERROR = 4;
    public final static int DOWNLOADING = 5;//附件正在下载
    public final static int DESTROY = -2;
}
