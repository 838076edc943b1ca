/*
 * Three callbacks: show or hide a beauty setting, close it, and react to a costume click.
 */
package me.torrenor.mobilecg.fragment.events;

public interface IBeauty {

    void showOrHideBeautySetting(boolean isShow);

    void beautyClose();

    void costumeClick();
}
