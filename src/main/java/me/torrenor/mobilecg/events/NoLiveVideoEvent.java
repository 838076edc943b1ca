/*
 * Mutable pair of the fileNmae string and an int code. Both are set in the constructor and can be
 * replaced later through their setters. Neither value is validated at any point.
 */
package me.torrenor.mobilecg.events;

public class NoLiveVideoEvent {

    String fileNmae;

    int code;

    public NoLiveVideoEvent(String fileNmae, int code) {
        this.fileNmae = fileNmae;
        this.code = code;
    }

    public String getFileNmae() {
        return fileNmae;
    }

    public void setFileNmae(String fileNmae) {
        this.fileNmae = fileNmae;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
