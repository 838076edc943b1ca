/*
 * Mutable bean filled through setters. The three build fields have no getters, so they appear only
 * in toString, which prints the whole object on one line for logging.
 */
package me.torrenor.mobilecg.model;

import me.torrenor.mobilecg.KeepAll;

/**
 * Device facts used to rate the phone's CPU: max frequency in MHz, core count and the Hardware
 * line of /proc/cpuinfo, plus the build's maker, model and brand.
 */
@KeepAll
public class PhoneInfo {

    /**
     * Stored as given; no unit conversion happens here.
     */
    private int cpuFreq;
    private String cpuHardware;
    /**
     * Like cpuFreq, it stays 0 until set, so an object read before it is filled reports 0 cores
     * and a frequency of 0.
     */
    private int cpuCount;
    private String manufacture;
    private String model;
    private String brand;

    public int getCpuFreq() {
        return cpuFreq;
    }

    public void setCpuFreq(int cpuFreq) {
        this.cpuFreq = cpuFreq;
    }

    public String getCpuHardware() {
        return cpuHardware;
    }

    public void setCpuHardware(String cpuHardware) {
        this.cpuHardware = cpuHardware;
    }

    public int getCpuCount() {
        return cpuCount;
    }

    public void setCpuCount(int cpuCount) {
        this.cpuCount = cpuCount;
    }

    public void setManufacture(String manufacture) {
        this.manufacture = manufacture;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    @Override
    public String toString() {
        return "PhoneInfo{" +
                "cpuFreq=" + cpuFreq +
                ", cpuHardware='" + cpuHardware + '\'' +
                ", cpuCount=" + cpuCount +
                ", manufacture='" + manufacture + '\'' +
                ", model='" + model + '\'' +
                ", brand='" + brand + '\'' +
                '}';
    }
}
