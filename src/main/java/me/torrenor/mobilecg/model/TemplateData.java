/*
 * Holds one filter template's fixed identity, set once by the constructor: index, name, alias,
 * icon resource name and color. It also holds list state that the list can change in place through
 * setters: select, enable, strength and showBorder.
 */
package me.torrenor.mobilecg.model;

import me.torrenor.mobilecg.KeepAll;

/**
 * One beauty filter template in the template list: its engine index, labels, icon string resource
 * name, list state (selected, enabled, border shown), strength and tile color.
 */
@KeepAll
public class TemplateData {

    /**
     * The number the template is known by outside this class; it has no setter, so it never
     * changes after construction.
     */
    private int index;
    private String name;
    private String alias;
    private String resName;
    private boolean select;
    private boolean enable;
    /**
     * Mutable, unlike the identity fields, so a strength the user adjusts is kept on the same
     * item.
     */
    private int strength;
    private int color;
    /**
     * Not a constructor argument, so a new template starts with its border hidden even when select
     * is passed as true.
     */
    private boolean showBorder;

    public TemplateData(int index, String name, String alias, String resName, boolean select,
                        boolean enable, int strength, int color) {
        this.index = index;
        this.name = name;
        this.alias = alias;
        this.resName = resName;
        this.select = select;
        this.enable = enable;
        this.strength = strength;
        this.color = color;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    /**
     * Name of the string resource shown as the template's icon text.
     */
    public String getResName() {
        return resName;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public int getStrength() {
        return strength;
    }

    public void setStrength(int strength) {
        this.strength = strength;
    }

    public int getColor() {
        return color;
    }

    /**
     * False until the user picks a template; the border shows only on a selected template.
     */
    public boolean isShowBorder() {
        return showBorder;
    }

    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
    }
}
