/*
 * Runs logcat as a child process that writes filtered, rotating log output into a file in the
 * app's log directory. Creating the single instance calls afterInject, which starts a background
 * thread when Constant.DEBUG_LOG is set. That thread creates the log folder, lists running logcat
 * processes with ps, kills them, and then starts a new logcat whose arguments come from the
 * format, size, count and filter members. The proc field holds the started process so that
 * onDestroy can stop it.
 */
package me.torrenor.mobilecg.handler;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import me.torrenor.mobilecg.MainApp;
import me.torrenor.mobilecg.constant.Constant;
import me.torrenor.mobilecg.sdk.CGSDKClientImpl;
import me.torrenor.mobilecg.util.FileHandler;
import me.torrenor.mobilecg.util.interfaces.IFileHandler;

public class LogService implements Runnable {
    private static final String TAG = "LogService";
    /**
     * Shared single instance, filled lazily by newInstance_ and then returned by getInstance_.
     */
    private static LogService instance_;
    final private static String PS_CMD = "ps logcat";
    final private static String KILL_CMD = "kill";
    final private static String LOGCAT_CMD = "logcat ";
    final private static String FILE_COUNT = "3";
    final private static String FILE_SIZE = "1024";// unit is KB
    final private static String FORMAT = "threadtime";
    /**
     * Space-separated logcat filter specs of the form tag:priority; getFilter appends the SDK's
     * own filter to this string.
     */
    private static final String FLITER = "VCloud:D cocos2d-x_android:D base_native:D HW_MEDIA_DEBUG:V DEBUG:I AndroidRuntime:E HWAudioManager:D VOIP:D Tug:D ";
    private final static String[] EMPTY_STRING_ARRAY = new String[0];
    public static final String LOG_FILE_NAME = "vcloud.log";

    private String mLogPath;
    /**
     * Running logcat child started by run; null until started and again after onDestroy.
     */
    Process proc = null;
    IFileHandler fileHandler;
    MainApp app;
    private final Runtime mRuntime = Runtime.getRuntime();

    private LogService() {
    }

    public static LogService getInstance_() {
        return instance_ == null ? newInstance_() : instance_;
    }

    /**
     * Synchronized so that concurrent first calls build and initialise at most one instance; init_
     * may start the logging thread.
     */
    public synchronized static LogService newInstance_() {
        if (instance_ == null) {
            instance_ = new LogService();
            instance_.init_();
        }
        return instance_;
    }

    private void init_() {
        app = MainApp.getInstance();
        afterInject();
    }

    /**
     * fileHandler is assigned before the thread starts, because getLogFolder reads it inside run.
     */
    public void afterInject() {
        this.fileHandler = FileHandler.getInstance_(app);
        Log.d(TAG, TAG + " init");
        if (Constant.DEBUG_LOG) {
            startWriteLog();
        }
    }

    /**
     * Order matters: mkLogDir sets mLogPath for the command, and older logcat processes are killed
     * first so that one writer is left on the file.
     */
    public void run() {
        mkLogDir();
        String[] ids = queryLogcat();
        killLogcat(ids);
        // Skips the start when a process from an earlier run is still held.
        if (proc == null) {
            try {
                // buildCmd adds no separators, so each piece carries its own spaces; " -r" plus
                // "1024" gives "-r1024", a rotation size in KB, and " -n 3" keeps three rotated
                // files.
                String cmd = buildCmd(LOGCAT_CMD, " -v ", FORMAT, " -f ", mLogPath
                        , " -r", getFileSize(), " -n ", FILE_COUNT, " -s ", getFilter());
                Log.d(TAG, "run logcat " + cmd);
                proc = mRuntime.exec(cmd);
            }
            catch (IOException e) {
                Log.e(TAG, "start logcat error: ", e);
            }
        }
    }

    /**
     * Rotation size in KB; protected so that a subclass can change it.
     */
    protected String getFileSize() {
        return FILE_SIZE;
    }

    private void startWriteLog() {
        Thread thread = new Thread(this);
        thread.start();
    }

    /**
     * Clearing proc lets a later run start logcat again.
     */
    public void onDestroy() {
        Log.d(TAG, "logcat destroy");
        if (proc != null) {
            proc.destroy();
            proc = null;
        }
    }

    /**
     * Creates the folder if absent (the result of mkdirs is not checked) and stores the absolute
     * file path in mLogPath.
     */
    private void mkLogDir() {
        File logDir = new File(getLogFolder());
        if (!logDir.exists()) {
            logDir.mkdirs();
        }
        mLogPath = new File(logDir, getLogFileName()).getAbsolutePath();
    }

    /**
     * Takes the second whitespace-separated field of each ps row as the pid; for a row "shell 1234
     * 1 ... logcat" the split gives "1234".
     */
    private static String[] parseLogCatIds(List<String> lines) {
        if (lines.size() == 0) {
            return EMPTY_STRING_ARRAY;
        }

        final String parttern = "\\s+";
        Pattern p = Pattern.compile(parttern);

        List<String> ids = new ArrayList<String>(lines.size());
        for (String line : lines) {
            String[] output = p.split(line);
            ids.add(output[1]);
        }
        return ids.toArray(new String[0]);
    }

    /**
     * Sends one kill naming every pid, e.g. "kill 1234 5678", and waits for it to exit; an empty
     * array does nothing.
     */
    private void killLogcat(String[] pids) {
        if (pids.length > 0) {
            String killCmd = buildKillCmd(pids);
            try {
                Process p = mRuntime.exec(killCmd);
                try {
                    p.waitFor();
                }
                catch (InterruptedException e) {
                    // ignore
                }
                p.destroy();
            }
            catch (IOException e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Returns the pids of processes named logcat, or an empty array if ps cannot be started or
     * lists none.
     */
    private String[] queryLogcat() {
        Process p = null;
        try {
            p = mRuntime.exec(PS_CMD);
        }
        catch (IOException e) {
            Log.e(TAG, "Query logcat error: ", e);
        }

        if (p == null) {
            return EMPTY_STRING_ARRAY;
        }

        BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
        List<String> lines = new ArrayList<String>();
        String line;

        try {
            // skip the first line
            line = input.readLine();
            while (null != (line = input.readLine())) {
                lines.add(line);
            }
        }
        catch (IOException e) {
            Log.w(TAG, "parse command line error: ", e);
        }
        finally {
            p.destroy();
            try {
                input.close();
            }
            catch (IOException e) {
                // ignore
            }
        }

        return lines.size() == 0 ? EMPTY_STRING_ARRAY : LogService.parseLogCatIds(lines);
    }

    private static String buildKillCmd(String[] pids) {
        return buildCmdWithSpace(KILL_CMD, pids);
    }

    /**
     * Joins the pieces with one space each, as kill expects separate pid arguments.
     */
    private static String buildCmdWithSpace(String cmd, String... stuff) {
        StringBuilder sb = new StringBuilder();
        char space = ' ';
        sb.append(cmd);
        for (String pid : stuff) {
            sb.append(space).append(pid);
        }
        return sb.toString();
    }

    /**
     * Plain concatenation; callers must put spaces into the pieces themselves.
     */
    private static String buildCmd(String cmd, String... stuff) {
        StringBuilder sb = new StringBuilder();
        sb.append(cmd);
        for (String pid : stuff) {
            sb.append(pid);
        }
        return sb.toString();
    }

    protected String getFilter() {
        return FLITER + CGSDKClientImpl.getInternalInstance().getLogFilter();
    }

    protected String getLogFolder() {
        return fileHandler.getFileDirByType(IFileHandler.DataDir.LOG);
    }

    protected String getLogFileName() {
        return LOG_FILE_NAME;
    }
}
