/*
 * Rates the device's CPU on a 0–4 scale. getLocalCpuCapacity asks getPhoneInfo for a fresh
 * snapshot: the hardware name and processor count come from /proc/cpuinfo, the highest per-core
 * maximum frequency from sysfs, and manufacturer, model and brand from Build. It first looks the
 * hardware name up in the static cpuConfigs table, which the static initializer at the end of the
 * class fills once. Only when no entry matches does it fall back to a heuristic based on core
 * count and frequency. Nothing is cached, so every call rereads the files.
 */
package me.torrenor.mobilecg.handler;

import android.content.Context;
import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import me.torrenor.mobilecg.handler.interfaces.IPhoneHandler;
import me.torrenor.mobilecg.model.PhoneInfo;
import me.torrenor.mobilecg.net.INetHandler;
import me.torrenor.mobilecg.net.NetHandler;
import me.torrenor.mobilecg.net.NetHandlerRetryInvocationHandler;
import me.torrenor.mobilecg.util.Utils;

public class PhoneHandler implements IPhoneHandler {

    private Context context_;

    INetHandler netHandler;

    /**
     * Lookup table of known hardware names and their levels, tried in insertion order. This field
     * initializer comes before the static block in the source, so it runs first and the list
     * exists when the block adds to it.
     */
    static List<CPUConfig> cpuConfigs = new ArrayList<CPUConfig>();

    private PhoneHandler(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Builds a new handler on every call; instances share only the static table.
     */
    public static PhoneHandler getInstance_(Context context) {
        return new PhoneHandler(context);
    }

    private void init_() {
        netHandler = NetHandler.getInstance_(context_);
        netHandler = (INetHandler) NetHandlerRetryInvocationHandler.newInstance(netHandler);
    }

    /***
     * Returns the CPU capacity level of this phone, from 0 (lowest) to 4 (highest).
     * Known CPUs use their configured level, others are rated by core count and max frequency.
     */
    @Override
    public int getLocalCpuCapacity() {
        PhoneInfo phoneInfo = getPhoneInfo();
        if (phoneInfo.getCpuHardware() != null) {
            for (CPUConfig cpuConfig : cpuConfigs) {
                // The first entry whose is() accepts the hardware string wins, so an earlier entry
                // shadows any later one that would also match.
                if (cpuConfig.is(phoneInfo.getCpuHardware())) {
                    Utils.debugFormat("CPU found:%s,level:%d", phoneInfo.getCpuHardware(), cpuConfig.getCpuLevel());
                    return cpuConfig.getCpuLevel();
                }
            }
        }
        Utils.debugFormat("CPU not found:%s", phoneInfo.getCpuHardware());
        // Fallback heuristic with frequencies in MHz. For example, 4 cores at 1800 MHz fail the
        // >2000 test and pass >=1500, giving 3. 8 cores at 1000 MHz match no branch and keep the
        // starting level 1.
        int level = 1;
        if (phoneInfo.getCpuCount() == 1) {
            if (phoneInfo.getCpuFreq() >= 1200) {
                level = 1;
            } else {
                level = 0;
            }
        } else if (phoneInfo.getCpuCount() <= 2) {
            if (phoneInfo.getCpuFreq() >= 1200) {
                level = 2;
            } else {
                level = 1;
            }
        } else {
            if (phoneInfo.getCpuFreq() > 2000) {
                level = 4;
            } else if (phoneInfo.getCpuFreq() >= 1500) {
                level = 3;
            } else if (phoneInfo.getCpuFreq() >= 1200) {
                level = 2;
            }
        }
        return level;
    }

    private PhoneInfo getPhoneInfo() {
        PhoneInfo phoneInfo = new PhoneInfo();
        int cpuCount = 0;
        String path1 = "/proc/cpuinfo";
        try {
            FileReader fr = new FileReader(path1);
            BufferedReader localBufferedReader = new BufferedReader(fr, 8192);
            while (true) {
                String lineString = localBufferedReader.readLine();
                if (lineString == null) {
                    break;
                }
                // Lines look like "key : value". The key is trimmed before comparing but the value
                // is stored as is, so the hardware name keeps the whitespace after the colon.
                String[] strings = lineString.split(":");
                if ("Hardware".equals(strings[0].trim())) {
                    phoneInfo.setCpuHardware(strings[1]);
                }
                if ("processor".equals(strings[0].trim())) {
                    cpuCount++;
                }
            }
            localBufferedReader.close();
            // Only reached when the whole file was read. On an exception the count is never set,
            // and the frequency loop below uses whatever PhoneInfo already holds.
            phoneInfo.setCpuCount(cpuCount);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        int freq = 0;
        // Reads each core's cpuinfo_max_freq in kHz and keeps the largest value converted to MHz,
        // e.g. 2265600 becomes 2265. The loop stops at the first core whose file can't be read or
        // parsed, so any later cores are ignored.
        for (int cpuIndex = 0; ; cpuIndex++) {
            if (cpuIndex >= phoneInfo.getCpuCount()) {
                break;
            }
            try {
                FileReader fr = new FileReader(String.format("/sys/devices/system/cpu/cpu%d/cpufreq/cpuinfo_max_freq", cpuIndex));
                BufferedReader localBufferedReader = new BufferedReader(fr, 8192);
                String lineString = localBufferedReader.readLine();
                localBufferedReader.close();
                freq = Integer.parseInt(lineString) / 1000;
                if (phoneInfo.getCpuFreq() < freq) {
                    phoneInfo.setCpuFreq(freq);
                }
            } catch (Exception ex) {
                break;
            }
        }
        phoneInfo.setManufacture(Build.MANUFACTURER);
        phoneInfo.setModel(Build.MODEL);
        phoneInfo.setBrand(Build.BRAND);
        Utils.debug("PhoneCPU:" + phoneInfo.toString());
        return phoneInfo;
    }

    static {
        // Hardware patterns with fixed levels. Lookup stops at the first match, so where two
        // patterns could both match, their order here decides the level.
        CPUConfig cpuConfig = new CPUConfig(new String[]{"Qualcomm", "8974"}, 4);
        cpuConfigs.add(cpuConfig);
        cpuConfig = new CPUConfig(new String[]{"universa15422"}, 4);
        cpuConfigs.add(cpuConfig);
        cpuConfig = new CPUConfig(new String[]{"universa15420"}, 4);
        cpuConfigs.add(cpuConfig);
        cpuConfig = new CPUConfig(new String[]{"M76"}, 4);
        cpuConfigs.add(cpuConfig);

        cpuConfig = new CPUConfig(new String[]{"Kirin930"}, 4);
        cpuConfigs.add(cpuConfig);

        cpuConfig = new CPUConfig(new String[]{"MT6595"}, 4);
        cpuConfigs.add(cpuConfig);
        cpuConfig = new CPUConfig(new String[]{"Qualcomm", "APQ8084"}, 4);
        cpuConfigs.add(cpuConfig);
        cpuConfig = new CPUConfig(new String[]{"pisces"}, 3);
        cpuConfigs.add(cpuConfig);
        cpuConfig = new CPUConfig(new String[]{"Qualcomm", "8939"}, 3);
        cpuConfigs.add(cpuConfig);
        cpuConfig = new CPUConfig(new String[]{"Kirin920"}, 3);
        cpuConfigs.add(cpuConfig);
        cpuConfig = new CPUConfig(new String[]{"Kirin925"}, 3);
        cpuConfigs.add(cpuConfig);
        cpuConfig = new CPUConfig(new String[]{"APQ8064"}, 3);
        cpuConfigs.add(cpuConfig);
        cpuConfig = new CPUConfig(new String[]{"Qualcomm", "8226"}, 2);
        cpuConfigs.add(cpuConfig);
        cpuConfig = new CPUConfig(new String[]{"sc8825"}, 1);
        cpuConfigs.add(cpuConfig);
    }
}
