/*
 * Gathers bug-report material into one zip and uploads it. uploadLogFiles collects a text file
 * holding the description, optionally every entry in the app's log directory, and each
 * attachment's image path. It zips these into the log cache directory under a name built from the
 * account and device details, then passes the zip to the shared BugReportNetHandler. Both
 * temporary files are deleted in a finally block whatever the outcome. setAccount should be called
 * first, because the account is part of the zip name.
 */
package cn.v5.peiwan.bug;

import android.content.Context;
import android.text.TextUtils;

import cn.v5.peiwan.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import me.torrenor.mobilecg.net.protocol.BaseResult;
import me.torrenor.mobilecg.util.Device;
import me.torrenor.mobilecg.util.FileHandler;
import me.torrenor.mobilecg.util.FileUtils;
import me.torrenor.mobilecg.util.ZipUtils;
import me.torrenor.mobilecg.util.interfaces.IDevice;
import me.torrenor.mobilecg.util.interfaces.IFile;
import me.torrenor.mobilecg.util.interfaces.IFileHandler;
import me.torrenor.mobilecg.util.interfaces.IZip;

/**
 * 日志上传工具
 */
public class LogUploadHandler implements ILogUpLoadHandler {
    private Context context;

    IFileHandler fileHandler;
    IBugReportNetHandler netHandler;
    IDevice device;
    IZip zipUtils;
    private IFile fileUtils;

    public LogUploadHandler(Context context) {
        // Keeps the application context so that this object does not hold on to an activity.
        this.context = context.getApplicationContext();
        init();
    }

    private void init() {
        fileHandler = FileHandler.getInstance_(context);
        netHandler = BugReportNetHandler.getInstance(context);
        device = Device.getInstance(context);
        zipUtils = ZipUtils.getInstance();
        fileUtils = FileUtils.getInstance_(context);
    }

    /**
     * Builds a new handler on each call; only the network handler behind it is shared.
     */
    public static LogUploadHandler getInstance(Context context) {
        return new LogUploadHandler(context);
    }

    /**
     * Returns true only when the server answers with result code 2000. Each of these gives false:
     * an empty file list, an IOException while zipping, a null result from the network handler, or
     * any other code.
     */
    @Override
    public boolean uploadLogFiles(String desc, List<ImageAttach> attachs, boolean uploadSystemLog) {
        File file = null;
        File desc_file = null;
        try {
            List<File> files = new ArrayList<>();
            //save Desc file
            desc_file = saveDescString(desc);
            // saveDescString returns null for empty text, and it may return a file that was never
            // written, so the file's existence is checked before it is added.
            if (null != desc_file && desc_file.exists()) {
                files.add(desc_file);
            }
            //get Log Files List
            if (uploadSystemLog) {
                String logFilePath = fileHandler.getFileDirByType(IFileHandler.DataDir.LOG);
                File logFileDir = new File(logFilePath);
                // listFiles returns null if the directory is missing or unreadable; in that case
                // no log files are added.
                File[] fs = logFileDir.listFiles();
                if (null != fs) {
                    for (File f : fs) {
                        if (f.exists()) {
                            files.add(f);
                        }
                    }
                }
            }

            if (null != attachs && attachs.size() > 0) {
                for (int i = 0; i < attachs.size(); i++) {
                    ImageAttach data = attachs.get(i);
                    files.add(new File(data.getPath()));
                }
            }

            // Nothing to send: there is no description, no logs and no attachments.
            if (files.size() == 0) {
                return false;
            }
            file = new File(fileHandler.getCacheDirByType(IFileHandler.CacheDir.LOG), getFileNameString());

            try {
                zipUtils.zipFiles(files, file);  //把文件打进一个压缩包
                // The description is sent twice, once inside the zip and once as a separate form
                // field.
                BaseResult result = netHandler.uploadLog(file.getAbsolutePath(), desc);
                if (null != result) {
                    switch (result.getResultCode()) {
                        // 2000 表示上传成功
                        case 2000:
                            return true;
                        default:
                            return false;
                    }
                } else {
                    return false;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        } finally {

            // Runs on every return path, so neither the zip nor the description file stays in the
            // cache after the call.
            if (null != file) {
                file.delete();
            }

            if (null != desc_file) {
                desc_file.delete();
            }

        }
    }

    /**
     * Null until setAccount is called; until then the file name contains the text "null" in its
     * place.
     */
    private String account;

    @Override
    public void setAccount(String account) {
        this.account = account;
    }

    /**
     * Fields are joined with underscores, so underscores inside the device strings become hyphens
     * to keep the separators unambiguous; for example, "A_B" becomes "A-B". The millisecond
     * timestamp at the end keeps names distinct between calls.
     */
    private String getFileNameString() {
        String app_ver = context.getResources().getString(R.string.version_name);
        String sys_ver = device.getOsVersion();
        String modelName = device.getDeviceModel().replace("_", "-");
        String deviceName = device.getDeviceDevice().replace("_", "-");
        String manufacturerName = device.getDeviceManufacturer().replace("_", "-");
        StringBuffer sb = new StringBuffer();

        sb.append("Android_")
                .append(account)
                .append("_")
                .append(app_ver)
                .append("_")
                .append(sys_ver)
                .append("_")
                .append(modelName)
                .append("_")
                .append(deviceName)
                .append("_")
                .append(manufacturerName)
                .append("_")
                .append(System.currentTimeMillis())
                .append(".zip");
        return sb.toString();
    }


    /**
     * Writes the text to a fixed file name in the log cache directory, replacing any earlier copy,
     * and returns null for empty text. If the file cannot be opened, the error is printed and the
     * unwritten File is still returned.
     */
    private File saveDescString(String _str) {
        File file = null;
        if (TextUtils.isEmpty(_str)) {
            return file;
        }
        String fileName = fileHandler.getCacheDirByType(IFileHandler.CacheDir.LOG) + "bug_desc.txt";

        file = new File(fileName);

        PrintWriter writer = null;
        try {
            writer = new PrintWriter(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        try {
            if (null != writer) {
                writer.print(_str);
            }
        } finally {
            if (null != writer) {
                writer.close();
            }
        }
        return file;
    }
}
