/*
 * Immutable name and value pair, both fixed in the constructor and read through plain getters.
 */
package cn.v5.peiwan.bug;

/**
 * One name/value line of the system information a bug report shows.
 */
public class SystemInfo {
    private final String name;
    private final String value;

    public SystemInfo(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
