/*
 * Static helpers for Android device and app state, logging, string and URL checks, hashing, byte
 * packing and version comparison. Almost every method is stateless. The exceptions are the per-key
 * click timestamp map used by isFastDoubleClick and the public debug flag field. Logging goes
 * through debug and debugFormat, which write to Logcat only when Constant.DEBUG_LOG is set;
 * printUtilLog also requires Constant.UTIL_LOG_OPEN. getSubVersion reads vendor properties through
 * getSystemProperty, which runs the getprop shell command. getMD5Hash reuses readInt to turn a
 * digest into an int.
 */
package me.torrenor.mobilecg.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.view.ViewCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.torrenor.mobilecg.utilscore.Constant;

public class Utils {


    /**
     * Public and non-final, so any caller can change it at runtime.
     */
    public static boolean BUILD_CONFIG_DEBUG_MODE = false;

    /**
     * Works only as an existence probe: returns false only on NameNotFoundException and otherwise
     * discards the returned package info.
     */
    public static boolean isPackageExisted(Context context, String targetPackage) {
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(targetPackage,
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * 获得本机手机号<br/>
     * <small>at Utils</small><br/>
     */
    public static String getMyPhoneNumber(Context context) {
        TelephonyManager mTelephonyMgr;
        mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The platform may return null or an empty string when the SIM does not hold the number.
        return mTelephonyMgr.getLine1Number();
    }

    /**
     * 获得SIM卡所在地区的ISO<br/>
     * <small>at Utils</small><br/>
     */
    public static String getNetworkCountryIso(Context context) {
        TelephonyManager mTelephonyMgr;
        mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return mTelephonyMgr.getNetworkCountryIso();
    }

    /**
     * 获取厂商定制系统的版本（MIUI、EMUI、ColorOS、Flyme），未识别时返回"unknown"<br/>
     * <small>at Utils</small><br/>
     */
    public static String getSubVersion() {
        // Vendor properties are checked in a fixed order and the first non-empty one wins; if none
        // matches, "unknown" is returned.
        String subVer = "unknown";
        String miuiVer = getSystemProperty("ro.miui.ui.version.name");
        // The code property is read whenever the name exists; a null code would be concatenated as
        // the text "null".
        String miuiCode = getSystemProperty("ro.miui.ui.version.code");
        if (!TextUtils.isEmpty(miuiVer)) {
            subVer = "MIUI-" + miuiVer + "-" + miuiCode;
        } else {
            String huaweiVer = getSystemProperty("ro.build.version.emui");
            if (!TextUtils.isEmpty(huaweiVer)) {
                // Underscores become hyphens, e.g. a value "A_1.0" yields "A-1.0".
                subVer = huaweiVer.replace("_", "-");
            } else {
                String oppoVer = getSystemProperty("ro.build.version.opporom");
                if (!TextUtils.isEmpty(oppoVer)) {
                    subVer = "ColorOS-" + oppoVer;
                } else {
                    String meizuVer = getSystemProperty("ro.build.version.incremental");
                    // This build property is present on most builds, so it only counts when its
                    // value contains "Flyme".
                    if (!TextUtils.isEmpty(meizuVer) && meizuVer.contains("Flyme")) {
                        subVer = meizuVer.replace("_", "-");
                    }
                }
            }
        }
        return subVer;
    }

    /**
     * 通过getprop命令读取系统属性，失败返回null<br/>
     * <small>at Utils</small><br/>
     */
    private static String getSystemProperty(String propName) {
        BufferedReader input = null;
        String line;
        try {
            Process process = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException e) {
            return null;
        } finally {
            // Closes the reader even when readLine throws; a second close after the one in the try
            // block is a no-op for BufferedReader.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                }
            }
        }
        return line;
    }

    /**
     * 获取应用版本名，失败返回空字符串<br/>
     * <small>at Utils</small><br/>
     */
    public static String getVersionName(Context context) {
        // Any exception, including NameNotFoundException, is logged and turned into "".
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 获取UUID<br/>
     * <small>at Utils</small><br/>
     */
    public static String getUUID() {
        // Random (version 4) UUID as the usual 36-character hyphenated string.
        return UUID.randomUUID().toString();
    }

    /**
     * 调试用<br/>
     * <small>at Utils</small><br/>
     *
     * @param message
     */
    public static void debug(String message) {
        // When DEBUG_LOG is false the message is dropped.
        if (Constant.DEBUG_LOG)
            Log.d("VCloud", message);
    }

    /**
     * 调试用，不受日志开关限制，直接输出到Logcat<br/>
     * <small>at Utils</small><br/>
     */
    public static void debugForceWriteFile(String message) {
        // Not gated by Constant.DEBUG_LOG, so this always reaches Logcat under the "TorreNor" tag.
        Log.d("TorreNor", message);
    }

    /**
     * 调试用<br/>
     * <small>at Utils</small>
     */
    public static void debugFormat(String msg, Object... args) {
        // String.format runs only when logging is enabled, so when logging is disabled neither its
        // cost nor a format mismatch exception can occur.
        if (Constant.DEBUG_LOG)
            Log.d("VCloud", String.format(msg, args));
    }

    public static void debugThrowable(Throwable throwable) {
        if (Constant.DEBUG_LOG) {
            // The full trace, including causes, is rendered into one string so it goes out as a
            // single Logcat entry.
            StringWriter errors = new StringWriter();
            throwable.printStackTrace(new PrintWriter(errors));
            Log.d("VCloud", errors.toString());
        }
    }

    /**
     * 打印Util.Class内日志
     * <small>at Utils</small>
     */
    public static void printUtilLog(String msg) {
        // Both UTIL_LOG_OPEN here and DEBUG_LOG inside debug must be true for output.
        if (Constant.UTIL_LOG_OPEN) {
            debug(msg);
        }
    }

    /**
     * 打印Util.Class内日志
     * <small>at Utils</small>
     */
    public static void printUtilLog(String msg, Object... args) {
        if (Constant.UTIL_LOG_OPEN) {
            debugFormat(msg, args);
        }
    }

    /**
     * 调试用,取函数栈<br/>
     * <small>at Utils</small>
     */
    public static void printStackTrace() {
        // The captured frames include this helper itself, and the string is built even when
        // logging is off; only the Log call is gated.
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        StringBuilder sb = new StringBuilder();
        sb.append("StackTrace:\n");
        if (elements != null) {
            for (StackTraceElement element : elements) {
                sb.append(element.toString()).append("\n");
            }
        }
        sb.append('\n');
        if (Constant.DEBUG_LOG)
            Log.i("VCloud", sb.toString());
    }

    /**
     * 获取某个PID的进程名字<br/>
     */
    public static String getProcessNameByPid(Context context, int pid) {
        // Returns the name of the first running process whose pid matches, or null if none
        // matches.
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo.pid == pid) {
                return processInfo.processName;
            }
        }
        return null;
    }

    /**
     * Last accepted click time per key. It is only touched inside the static synchronized methods,
     * which all lock on the Utils class.
     */
    private static Map<String, Long> mapLastClickTime = new HashMap<>();

    /**
     * All callers of this overload share the "Default" key, so they throttle each other.
     */
    public static synchronized boolean isFastDoubleClick() {
        return isFastDoubleClick("Default");
    }

    /**
     * 是否快速双击（同一类型两次点击间隔小于800毫秒）
     */
    public static synchronized boolean isFastDoubleClick(String clickKey) {
        // A key that has no entry starts at 0, so the first click for a key always gives a huge
        // gap and is accepted.
        Long lastClickTime = mapLastClickTime.get(clickKey);
        if (lastClickTime == null) {
            lastClickTime = 0L;
        }
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // Example: last accepted at 1000 ms, click at 1500 → gap 500 → rejected without updating
        // the stored time; a click at 1800 → gap 800 → accepted. The window is therefore measured
        // from the last accepted click. A gap of 0 or below also counts as accepted.
        if (0 < timeD && timeD < 800L) {
            return true;
        }
        // Only accepted clicks record their time.
        mapLastClickTime.put(clickKey, time);
        return false;
    }

    /**
     * 获取状态栏的高度<br/>
     * <small>at Utils</small><br/>
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the framework's status_bar_height dimension by name; if the id is not found, 0
        // is returned.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 拼凑缩略图地址<br/>
     * 对http地址，去掉原有的感叹号后缀，再加上"!400"作为缩略图宽度
     *
     * @param url 图片的url
     * @return 处理过的url
     * <br/>
     */
    public static String getThumbUrl(String url) {
        if (isNotNull(url) && url.startsWith("http")) {
            String finalUrl = getNoExclamationString(url);

            finalUrl = finalUrl + "!400";
            return finalUrl;
        }

        return url;
    }

    /**
     * 取出去除感叹号后面的url<br/>
     *
     * @param url url
     * @return 去除感叹号之后的url
     * <br/>
     */
    private static String getNoExclamationString(String url) {
        // Uses the last '!', so only the final suffix is cut; a '!' at index 0 is kept because the
        // test is > 0.
        int exclamationPointPos = url.lastIndexOf('!');    // 感叹号的位置
        if (exclamationPointPos > 0)
            url = url.substring(0, exclamationPointPos);
        return url;
    }

    /**
     * 获取缩略图，指定宽度<br/>
     *
     * @param url url
     * @return 指定宽度的url
     * <br/>
     */
    public static String getThumbUrl(String url, int max) {
        // No scheme or null check here, so any string gets the suffix, e.g. ("a.png!400", 200) →
        // "a.png!200".
        String finalUrl = getNoExclamationString(url);
        finalUrl = finalUrl + "!" + max;
        return finalUrl;
    }

    /**
     * 检查邮箱合法性<br/>
     *
     * @param email 邮箱
     * @return 合法true
     * <br/>
     */
    public static boolean isValidEmail(String email) {
        // Full-string match against the platform EMAIL_ADDRESS pattern; the input must be
        // non-null, because matcher throws NullPointerException on null.
        Pattern pattern = Patterns.EMAIL_ADDRESS;

        Matcher mc = pattern.matcher(email);

        return mc.matches();
    }


    // 验证URL正则表达式
    public static boolean isValidURL(String url) {
        // Null, empty and the text "null" are rejected before the full match against
        // Patterns.WEB_URL.
        if (isNull(url)) {
            return false;
        }

        Pattern webUrlPattern = Patterns.WEB_URL;
        Matcher urlMatcher = webUrlPattern.matcher(url);

        return urlMatcher.matches();
    }

    /**
     * 判定Object为空<br/>
     * 此方法会取出对象的String值再对该String判定是否等于"null"，有时候会舍近求远，所以尽量不要用这个方法<br/>
     */
    public static boolean isNull(Object object) {
        // 空对象
        if (object instanceof String) {
            // A String counts as null when it is empty or equals "null" in any case, e.g. "NULL";
            // any other object counts as null only when the reference is null.
            if (TextUtils.isEmpty((String) object)) {
                return true;
            }

            String str = String.valueOf(object);
            str = str.toLowerCase(Locale.ENGLISH);
            return "null".equals(str);
        }

        return object == null;
    }

    /**
     * 判定Object不为空<br/>
     * 此方法会取出对象的String值再对该String判定是否等于"null"，有时候会舍近求远，所以尽量不要用这个方法<br/>
     */
    public static boolean isNotNull(Object object) {
        return !isNull(object);
    }

    /**
     * 关闭键盘<br/>
     *
     * <p>某些情况下，activity根本获取不到window<br>
     * 所以，添加了直接传递focused view到这个方法的内部，用于获取window token<br>
     * </p>
     */
    public static void autoCloseKeyboard(Activity activity, View v) {
        IBinder wToken = null;

        // The passed view's token is preferred; otherwise the code falls back to the activity
        // window's decor view, returning silently if any link in that chain is missing.
        if ((v != null) && (v.getWindowToken() != null)) {
            wToken = v.getWindowToken();
        } else {
            if (activity == null)
                return;

            Window window = activity.getWindow();
            if (window == null)
                return;

            View view = window.peekDecorView();
            if (view == null)
                return;

            wToken = view.getWindowToken();
        }

        if (wToken != null) {
            // The service is taken from the activity, so activity must be non-null even when the
            // token came from the view.
            InputMethodManager inputmanger = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // No flags are passed; only the window token is used.
            inputmanger.hideSoftInputFromWindow(wToken, 0);
        }
    }

    /**
     * 修复InputMethodManager的内存泄漏<br/>
     * <small>at Utils</small>
     */
    public static void fixInputMethodManagerLeak(Context context) {
        if (context == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm == null) {
            return;
        }

        // Private platform fields of the input method manager that can hold a View, and through it
        // its context. If one of these fields does not exist, getDeclaredField throws; the catch
        // logs it and the loop moves on to the next name.
        String[] arr = new String[]{"mCurRootView", "mServedView", "mNextServedView"};

        for (int i = 0; i < arr.length; i++) {
            String param = arr[i];

            try {
                Field field = imm.getClass().getDeclaredField(param);
                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }
                Object obj = field.get(imm);
                // Fields that are null or hold something other than a View are skipped without
                // stopping the loop.
                if (obj != null && obj instanceof View) {
                    View rootView = (View) obj;
                    // 只清除属于目标context的View引用，遇到其他context的View则停止
                    if (rootView.getContext() == context) {
                        field.set(imm, null);
                    } else {
                        // Returning ends the whole loop, so later fields stay untouched once a
                        // view from another context is found.
                        return;
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * 判断app是否在前台<br/>
     * <small>at Utils</small><br/>
     */
    public static boolean isAppForground(Context context) {
        boolean isAppForeground = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // Above KITKAT_WATCH the check uses process importance instead of the running task list.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            List<ActivityManager.RunningAppProcessInfo> pids = am.getRunningAppProcesses();
            // A null process list is treated as being in the foreground.
            if (pids == null)
                return true;

            for (ActivityManager.RunningAppProcessInfo info : pids) {
                if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    // The break leaves only the package loop; the outer loop continues, but the
                    // flag can only ever become true, so the result is unaffected.
                    for (String process : info.pkgList) {
                        if (process.equals(context.getPackageName())) {
                            isAppForeground = true;
                            break;
                        }
                    }
                }
            }
        } else {
            // Older path: only the top activity of the top task is compared, and at least one task
            // must be returned.
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
            ComponentName componentInfo = taskInfo.get(0).topActivity;
            if (componentInfo.getPackageName().equals(context.getPackageName())) {
                isAppForeground = true;
            }
        }

        return isAppForeground;
    }

    /**
     * 屏幕是否被锁定了<br/>
     *
     * @param c context
     * @return 被锁定 true
     * <br/>
     */
    public static final boolean isScreenLocked(Context c) {
        PowerManager pm = (PowerManager) c.getSystemService(Context.POWER_SERVICE);
        // Screen-off is reported as locked; isScreenOn reflects the power state, not the keyguard,
        // so a screen that is on but locked returns false.
        return !pm.isScreenOn();
    }

    /**
     * 获取MD5<br/>
     * <small>at Utils</small><br/>
     */
    public static String getMD5(String str) {
        String resultString = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // str.getBytes() uses the platform default charset; on any failure the error is logged
            // and null is returned.
            resultString = HexUtil.byteArrayToHexString(md.digest(str.getBytes()));
        } catch (Exception e) {
            debug("getMD5 : " + e.toString());
        }
        return resultString;
    }

    /**
     * 获取MD5之后的Hashcode<br/>
     * <small>at Utils</small><br/>
     */
    public static int getMD5Hash(String str) {
        int hash = -1;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] result = md.digest(str.getBytes());
            // The first 4 digest bytes are read big-endian, e.g. 0x12 0x34 0x56 0x78 → 0x12345678.
            // The fallback -1 can also come from a real digest.
            hash = readInt(new ByteArrayInputStream(result), 4);
        } catch (Exception e) {
            debug("getMD5Hash : " + e.toString());
        }
        return hash;
    }

    /**
     * 唤醒屏幕<br/>
     */
    @SuppressLint("Wakelock")
    public static void notifyScreen(Context context) {
        if (isScreenLocked(context)) {
            try {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.FULL_WAKE_LOCK, "bright");
                // The wake lock turns the screen on and is released automatically after 30000 ms,
                // so no release call is needed.
                wl.acquire(30000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 转成小写<br/>
     * <small>at Utils</small><br/>
     */
    public static String toLowerCase(String str) {
        // Locale.ENGLISH avoids locale-specific case rules such as the Turkish dotted and dotless
        // i.
        return str.toLowerCase(Locale.ENGLISH);
    }

    /**
     * 转成大写<br/>
     * <small>at Utils</small><br/>
     */
    public static String toUpperCase(String str) {
        return str.toUpperCase(Locale.ENGLISH);
    }

    /**
     * 整数数组相加合并<br/>
     *
     * @param data 可变数量的整数数组
     * @return 合并的数组
     * <br/>
     */
    public static Integer[] intArrayPlus(Integer[]... data) {
        int length = 0;
        // First pass sums the lengths to size the result exactly; second pass copies the arrays in
        // argument order, e.g. [1,2],[3] → [1,2,3]. Inner arrays must be non-null.
        for (int i = 0; i < data.length; i++) {
            Integer[] temp = data[i];
            length += temp.length;
        }
        Integer[] all = new Integer[length];
        int dstPos = 0;
        for (int i = 0; i < data.length; ++i) {
            System.arraycopy(data[i], 0, all, dstPos, data[i].length);
            dstPos += data[i].length;
        }
        return all;
    }

    /**
     * 是否允许未知来源应用<br/>
     *
     * @param cr ContentResolver
     * @return 允许 true
     * <br/>
     */
    @SuppressLint("NewApi")
    public static boolean isUnknownSourceOn(ContentResolver cr) {
        // Before JELLY_BEAN_MR1 the setting is read from Settings.Secure, afterwards through
        // Settings.Global under the same key. A missing setting defaults to 0, which gives false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (android.provider.Settings.Secure.getInt(cr, android.provider.Settings.Secure.INSTALL_NON_MARKET_APPS, 0) == 1) {
                return true;
            }
        } else {
            if (android.provider.Settings.Global.getInt(cr, android.provider.Settings.Secure.INSTALL_NON_MARKET_APPS, 0) == 1) {
                return true;
            }
        }

        return false;
    }

    /**
     * 去市场<br/>
     */
    public static void showMarket(Context context) {
        try {
            Uri uri = Uri.parse("market://details?id=" + (context.getPackageName()));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK is needed because context may not be an Activity; if no handler exists, the
            // exception is caught and logged.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 安装APK<br/>
     * <small>at Utils</small><br/>
     */
    public static void installApk(Context c, String apkPath) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        // Unlike showMarket, exceptions from startActivity propagate to the caller.
        i.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        c.startActivity(i);
    }

    /**
     * 发短信<br/>
     *
     * @param context 上下文
     * @param numbers 号码们
     * @param content 内容
     */
    public static void sendSms(Context context, List<String> numbers, String content) {
        StringBuffer sbNumbers = new StringBuffer();
        // Numbers are joined with ';' and the trailing separator is removed, e.g. ["1","2"] →
        // "smsto:1;2". An empty list returns before any intent is built.
        for (String phone : numbers) {
            sbNumbers.append(phone).append(";");
        }

        if (sbNumbers.length() == 0)
            return;

        sbNumbers.deleteCharAt(sbNumbers.length() - 1);

        // 跳转界面发送短信
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("smsto:" + sbNumbers.toString()));
        intent.putExtra("sms_body", content);
        // CLEAR_TASK together with NEW_TASK clears the target task before launching.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Utils.debug("sendSms error : " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 大端序<br/>
     * <small>at Utils</small><br/>
     */
    public static byte[] intToByteArray1(int i) {
        byte[] targets = new byte[4];
        // Most significant byte first, e.g. 0x01020304 → {1,2,3,4}, the same bytes that writeInt
        // produces with len 4.
        targets[0] = (byte) (i >> 24 & 0xFF);
        targets[1] = (byte) (i >> 16 & 0xFF);
        targets[2] = (byte) (i >> 8 & 0xFF);
        targets[3] = (byte) (i & 0xFF);
        return targets;
    }

    /**
     * 手机号加盐后取MD5<br/>
     *
     * @param mobile 手机号
     * @param salt   盐
     * @return MD5字符串
     */
    public static String mobileEncode(String mobile, String salt) {
        // The salt is prepended, so the result is MD5(salt + mobile), or null if hashing fails.
        return Utils.getMD5(salt + mobile);
    }

    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    /**
     * 检测本应用是否有其他进程在运行<br/>
     *
     * @return
     * <br/>
     */
    public static boolean isServiceRunning(String processName) {
        if (TextUtils.isEmpty(processName))
            return false;

        boolean isRunning = false;
        // Lines of ps output containing the app package name are scanned. The result is true when
        // any of those processes has a pid other than the current one. processName is only checked
        // for emptiness.
        int curPid = android.os.Process.myPid();

        debug("Fork cur pid:" + curPid);

        try {
            //  执行linux命令
            Process process = Runtime.getRuntime().exec("ps");
            BufferedReader bufReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = null;
            while ((line = bufReader.readLine()) != null) {
                if (line.contains("me.torrenor.mobilecg")) {
                    String[] cols = line.split("\\s+");
                    // Takes the second whitespace-separated column as the pid, which assumes the
                    // ps column layout; a non-numeric value throws NumberFormatException.
                    int pid = Integer.parseInt(cols[1]);

                    if (pid != curPid) {
                        isRunning = true;
                        break;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return isRunning;
    }

    /**
     * 去除电话号码中的'0'<br/>
     *
     * @param localPhone
     * @return
     * <br/>
     */
    public static String removePhoneStartZero(String localPhone) {
        if (TextUtils.isEmpty(localPhone)) {
            return "";
        }

        // Leading '0' characters are skipped, e.g. "0086138" → "86138". If every character is '0',
        // position stays 0 and the string comes back unchanged, e.g. "000" → "000".
        int position = 0;
        for (int i = 0; i < localPhone.length(); i++) {
            char c = localPhone.charAt(i);
            if (c != '0') {
                position = i;
                break;
            }
        }

        return localPhone.substring(position);
    }

    /**
     * 毫秒<br/>
     * <small>at Utils</small><br/>
     */
    public static void sleep(long time) {
        try {
            // Negative durations are raised to 1 ms because Thread.sleep rejects negatives; an
            // interrupt ends the sleep early and is logged.
            if (time < 0) {
                time = 1;
            }
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 版本相比较<br/>
     * <small>at Utils</small><br/>
     *
     * @param ver1 版本1
     * @param ver2 版本2
     * @return 小于0:1<2,大于0:1>2 ，等于0:相等
     * <br/>
     */
    public static int compareVersionsFloat(String ver1, String ver2) {
        Utils.debugFormat("Utils compareVersionsFloat >> ver1:%s, ver2:%s", ver1, ver2);

        // Each string is parsed as one float, so "1.10" becomes 1.1 and ranks below "1.9"; a
        // non-numeric string throws NumberFormatException.
        float ver1Float = Float.valueOf(ver1);
        float ver2Float = Float.valueOf(ver2);
        return Float.compare(ver1Float, ver2Float);
    }

    /**
     * 版本相比较<br/>
     * <small>at Utils</small><br/>
     *
     * @param v1 版本1
     * @param v2 版本2
     * @return 小于0:1<2,大于0:1>2 ，等于0:相等
     * <br/>
     */
    public static int compareVersion(String v1, String v2) {
        // Each version is packed into one int and the two are subtracted, e.g. "1.2" vs "1.10" →
        // 0x01020000 − 0x010A0000 < 0.
        return getVersion(v1) - getVersion(v2);
    }

    private static int getVersion(String version) {
        String[] values = version.split("\\.");

        int[] intValues = new int[4];

        for (int i = 0; i < intValues.length; i++) {

            if (values.length > i) {

                intValues[i] = Integer.parseInt(values[i]);

                // Each part is clamped to 0..255 so it fits in one byte.
                if (intValues[i] > 255) {

                    intValues[i] = 255;
                }

                if (intValues[i] < 0) {

                    intValues[i] = 0;
                }
            } else {
                intValues[i] = 0;
            }
        }

        int rlt = 0;

        for (int i = 0; i < 4; i++) {
            rlt += intValues[i] << (3 - i) * 8;
        }

        return rlt;
    }

    /**
     * 是否为字母<br/>
     *
     * @param ch
     * @return
     * <br/>
     */
    public static boolean isLetter(char ch) {
        final int codePoint = (int) ch;
        // True only for ASCII A–Z and a–z; accented letters and letters from other scripts return
        // false.
        return ((65 <= codePoint && codePoint <= 90) || (97 <= codePoint && codePoint <= 122));
    }

    /**
     * 传入所需内存大小<br/>
     *
     * @param needSize 所需内存大小
     * @return 够用true
     * <br/>
     */
    public static boolean hasEnoughMemory(int needSize) {
        // Heap the VM can still grow into (maxMemory − totalMemory), ignoring free space inside
        // the already allocated heap; it is logged in KB but compared with needSize in bytes.
        long memoryCanUse = Runtime.getRuntime().maxMemory() - Runtime.getRuntime().totalMemory();
        Utils.debugFormat("FreeMemory:%d ", memoryCanUse / 1024);
        return memoryCanUse > needSize;
    }

    public static Point getScreenSize(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Pixel size of the default display, as width by height.
        return new Point(dm.widthPixels, dm.heightPixels);
    }

    /**
     * 获取图片的uri地址<br/>
     *
     * @param context 上下文
     * @param res     资源
     * @return uri
     * <br/>
     */
    public static Uri getResourceUri(Context context, int res) {
        Uri uri = null;
        try {
            Context packageContext = context.createPackageContext(context.getPackageName(), Context.CONTEXT_RESTRICTED);
            Resources resources = packageContext.getResources();

            final String appPkg = packageContext.getPackageName();
            final String pkg = resources.getResourcePackageName(res);

            final String type = resources.getResourceTypeName(res);
            final String name = resources.getResourceEntryName(res);

            Uri.Builder uriBuilder = new Uri.Builder();
            uriBuilder.scheme(ContentResolver.SCHEME_ANDROID_RESOURCE);
            uriBuilder.encodedAuthority(appPkg);
            uriBuilder.appendEncodedPath(type);
            if (!appPkg.equals(pkg)) {
                uriBuilder.appendEncodedPath(pkg + ":" + name);
            } else
                uriBuilder.appendEncodedPath(name);

            uri = uriBuilder.build();
        } catch (Exception ex) {
        }

        return uri;
    }

    /**
     * 到字节数组中读取int数值<br/>
     *
     * @param inputStream 输入流
     * @param len         长度
     * @return 对应的int
     * @throws IOException
     * <br/>
     */
    public static int readInt(InputStream inputStream, int len) throws IOException {
        // Reads len bytes big-endian, e.g. 0x00 0x01 0x02 with len 3 → 258. read() returns −1 at
        // end of stream and that value is added as is, so the stream must supply at least len
        // bytes; with len above 4 the earliest bytes shift out.
        int ret = 0;
        for (int i = 0; i < len; i++) {
            int r = inputStream.read();

            ret += r << (len - i - 1) * 8;
        }
        return ret;
    }

    /**
     * 往输出流中写入int型数据<br/>
     *
     * @param outputStream 输出流
     * @param value        值
     * @param len          长度
     * @throws IOException
     * <br/>
     */
    public static void writeInt(OutputStream outputStream, int value, int len) throws IOException {
        for (int i = 0; i < len; i++) {
            // Writes the low len bytes of value, most significant first, e.g. (258, 2) → 0x01 then
            // 0x02.
            int r = (value >> (len - i - 1) * 8) & 0xFF;
            outputStream.write(r);
        }
    }

    /**
     * 通过文件名判断文件类型<br/>
     *
     * @param fileName 文件名
     * @return MIME类型
     * <br/>
     */
    public static String getMimeType(String fileName) {
        if (fileName == null)
            return "*/*";
        if (fileName.endsWith(".jpg") || fileName.endsWith(".jpeg") || fileName.endsWith(".image")) {
            return "image/jpeg";
        } else if (fileName.endsWith(".png")) {
            return "image/png";
        } else if (fileName.endsWith(".video")) {
            return "video/mp4";
        } else if (fileName.endsWith(".audio")) {
            return "audio/x-mpeg";
        }
        return "*/*";
    }

    /**
     * Is layout RTL
     *
     * @param view A view
     * @return True if layout is RTL
     * <br/>
     */
    public static boolean getLayoutDirectionisRTL(View view) {
        boolean isRtl = false;
        if (view != null) {
            // With a view, the result is RTL when the view's resolved direction is RTL, or when
            // the first character of the default locale's display name is right-to-left (plain or
            // Arabic class).
            isRtl = ((ViewCompat.getLayoutDirection(view) == ViewCompat.LAYOUT_DIRECTION_RTL)
                    || Character.getDirectionality(Locale.getDefault().getDisplayName().charAt(0)) == Character.DIRECTIONALITY_RIGHT_TO_LEFT
                    || Character.getDirectionality(Locale.getDefault().getDisplayName().charAt(0)) == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC);
        } else {
            // Without a view, only the language code "ar" counts as RTL.
            Set<String> lang = new HashSet<>();
            lang.add("ar");
            Set<String> RTL = Collections.unmodifiableSet(lang);
            isRtl = RTL.contains(Locale.getDefault().getLanguage());
        }

        return isRtl;
    }

    /**
     * 获取两点间的距离<br/>
     *
     * @param pointA 点a
     * @param pointB 点b
     * @return 两点间的距离
     * <br/>
     */
    public static int getDistance(Point pointA, Point pointB) {
        int line1 = Math.abs(pointA.x - pointB.x);
        int line2 = Math.abs(pointA.y - pointB.y);
        // Euclidean distance truncated toward zero, e.g. (0,0)-(3,4) → 5 and (0,0)-(1,1) → 1.
        return (int) Math.pow(Math.pow(line1, 2) + Math.pow(line2, 2), 0.5);
    }
}
