/*
 * Mutable holder for one emoji-panel tab, where only the selection flag can change after
 * construction. Nothing here keeps a single tab selected; callers update each entry's flag
 * themselves.
 */
package me.torrenor.mobilecg.model;

import me.torrenor.mobilecg.KeepAll;
import me.torrenor.mobilecg.sdk.EmoticonHandler;

/**
 * One tab of the emoji panel's tab bar: its id, kind ("small_emo" or "gif"), emoticons and whether
 * it is the selected tab.
 */
@KeepAll
public class FaceSwitch {

    /**
     * Has no getter; it is stored only.
     */
    private int id;
    private String name;
    /**
     * The wildcard type lets tabs of any EmoticonData subtype sit in one list of FaceSwitch.
     */
    private EmoticonHandler.EmoticonTab<? extends EmoticonHandler.EmoticonData> tab;
    private boolean select;

    public FaceSwitch(int id, String name,
                      EmoticonHandler.EmoticonTab<? extends EmoticonHandler.EmoticonData> tab,
                      boolean select) {
        this.id = id;
        this.name = name;
        this.tab = tab;
        this.select = select;
    }

    public String getName() {
        return name;
    }

    public EmoticonHandler.EmoticonTab<? extends EmoticonHandler.EmoticonData> getTab() {
        return tab;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
