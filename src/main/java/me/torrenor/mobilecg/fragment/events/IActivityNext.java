/*
 * Single callback that tells the receiver whether to enable its next button.
 */
package me.torrenor.mobilecg.fragment.events;

public interface IActivityNext {
    void onNextBtnEnable(boolean enable);
}
