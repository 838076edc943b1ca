/*
 * Contract for items that are shown by name, with full and initial pinyin forms.
 */
package me.torrenor.mobilecg.database.entity.interfaces;

public interface ShowName {
    String getShowName();

    String getPinyin();

    String getPinyinInitial();
}
