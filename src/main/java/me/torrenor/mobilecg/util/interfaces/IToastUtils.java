/*
 * Declares toast variants: plain text or a text id, a configurable form with type, duration,
 * vertical offset and shake, and custom and top-positioned forms.
 */
package me.torrenor.mobilecg.util.interfaces;

import me.torrenor.mobilecg.util.ToastUtils;

/**
 * Toast (pop-up) util functions.
 */
public interface IToastUtils {

    void toast(String text);

    void toast(int toastTextId);

    void toast(String text, ToastUtils.ToastType type, int duration, int offsetY, boolean shake);

    void toastCostumeUp(String text);

    void toastCostumeWaiting(String text);

    void toastTop(String text, int duration);

    void toastTopDelay(String text, int duration, int offsetY);
}
