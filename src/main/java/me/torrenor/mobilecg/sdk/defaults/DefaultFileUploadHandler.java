/*
 * Uploads a file on a background task. It first hashes the file and asks NetHandler whether the
 * server already holds a file with that MD5. If the server has it, the stored URL is reported at
 * once. Otherwise the file is uploaded, and the HttpUploadListener callbacks are translated into
 * progress, success with original and thumbnail URLs, or failure. Each listener call is guarded,
 * so a null listener is allowed.
 */
package me.torrenor.mobilecg.sdk.defaults;

import com.solrofen.im.HttpUploadListener;
import com.palmwin.proxy.JsonProxy;

import me.torrenor.mobilecg.MainApp;
import me.torrenor.mobilecg.model.FileResult;
import me.torrenor.mobilecg.net.NetHandler;
import me.torrenor.mobilecg.net.protocol.FileExist;
import me.torrenor.mobilecg.sdk.FileUploadHandler;
import me.torrenor.mobilecg.util.BackgroundExecutor;
import me.torrenor.mobilecg.util.ImageUtils;
import me.torrenor.mobilecg.util.Utils;

//默认的文件上传实现类
public class DefaultFileUploadHandler implements FileUploadHandler{

    //先按文件MD5查询服务器是否已有该文件，没有时再上传
    @Override
    public void uploadFile(final String filePath, final boolean isPic, final UploadResultListener listener) {
        // The hash and both network calls run inside a task handed to BackgroundExecutor with the
        // NETWORK thread type.
        BackgroundExecutor.execute(()->{
            final NetHandler netHandler = NetHandler.getInstance_(MainApp.getInstance());
            final ImageUtils imageUtils = ImageUtils.getInstance_(MainApp.getInstance());
            final String fileMd5 = imageUtils.getImageMD5(filePath);
            FileExist fileExist = netHandler.getImageUploaded(fileMd5);
            // The upload is skipped only when a response came back with result code 2000 and exist
            // flag 1. A null response or any other value falls through to a real upload.
            if (fileExist != null && fileExist.getResultCode() == 2000 && fileExist.getExist() == 1) {
                Utils.debug("debug:fileSend uploaded in server cache");
                if (listener != null) {
                    // Pictures get a thumbnail URL derived from the file URL, while other files
                    // get an empty string as the thumbnail.
                    listener.onUploadSuccess(fileExist.getFileUrl(), isPic ? Utils.getThumbUrl(fileExist.getFileUrl()) : "");
                }
            } else {
                Utils.debug("debug:fileSend upload not exist");
                int nStatus = netHandler.upload(filePath, false, new HttpUploadListener() {
                    @Override
                    public void success(int status, Object result, int id) {
                        // The result is turned into a string and parsed as FileResult. Success
                        // needs both a parsed object and a non-null file URL, and anything else
                        // becomes onUploadFail.
                        FileResult fileResult = JsonProxy.fromJson(String.valueOf(result), FileResult.class);
                        if (listener != null) {
                            if (fileResult != null && fileResult.getFileUrl() != null) {
                                Utils.debug("debug:fileSend success");
                                listener.onUploadSuccess(fileResult.getFileUrl(), isPic ? Utils.getThumbUrl(fileResult.getFileUrl()) : "");
                            } else {
                                Utils.debugFormat("debug:fileSend fail %s", fileResult == null ? "null" : fileResult.getResultMsg());
                                listener.onUploadFail();
                            }
                        }
                    }

                    @Override
                    public void error(int status, int responseCode, String errorMsg, int id) {
                        Utils.debug("debug:fileSend error... reupload");
                        if (listener != null) {
                            listener.onUploadFail();
                        }
                    }

                    @Override
                    public void uploadProgress(int status, long total, long curLen, int id) {
                        // Example: a total of 200 with curLen 50 gives 25. With curLen 200 the
                        // value is 100, which drops to 99 below, so onProgress never reports 100.
                        int percent = (int) ((curLen * 100) / total);
                        //100只在上传成功回调后才算完成
                        if (percent == 100) {
                            percent--;
                        }

                        if (listener != null) {
                            listener.onProgress(percent);
                        }
                    }
                });
                // A return of -1 from upload is reported to the listener as a failure, separately
                // from the error callback.
                if (nStatus == -1) {
                    if (listener != null) {
                        listener.onUploadFail();
                    }
                }
            }
        }, BackgroundExecutor.ThreadType.NETWORK);

    }
}
