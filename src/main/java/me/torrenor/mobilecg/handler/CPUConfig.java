/*
 * Matches a CPU model string against a set of keywords and carries the level assigned to that
 * match.
 */
package me.torrenor.mobilecg.handler;

public class CPUConfig {

    private String[] keywords = new String[0];
    private int cpuLevel;

    public CPUConfig(String[] keywords, int cpuLevel) {
        this.keywords = keywords;
        this.cpuLevel = cpuLevel;
    }

    /**
     * Matching ignores case and succeeds only if every keyword occurs in the model; an empty
     * keyword array matches any model.
     */
    public boolean is(String cpuModel) {
        String lowercaseCpuModel = cpuModel.toLowerCase();
        for (String keyword : keywords) {
            if (!lowercaseCpuModel.contains(keyword.toLowerCase())) {
                return false;
            }
        }
        return true;
    }

    public int getCpuLevel() {
        return cpuLevel;
    }

}
