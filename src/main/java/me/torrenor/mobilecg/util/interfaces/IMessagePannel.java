/*
 * Declares a pop-up panel shown inside a given root view. It lists item texts with icons, reports
 * item and cancel clicks through listeners, and is closed by cancelMessagePannel.
 */
package me.torrenor.mobilecg.util.interfaces;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

public interface IMessagePannel {

    void showMessagePannel(ViewGroup rootView, String[] texts, int[] icons,
                           AdapterView.OnItemClickListener clickListener,
                           View.OnClickListener cancelClickListener,
                           String title, View.OnClickListener onTitleClickListener, Style style, boolean canCancel);

    /**
     * Short form that takes no title, title listener, style or cancel flag.
     */
    void showMessagePannel(ViewGroup rootView, String[] texts, int[] icons,
                           AdapterView.OnItemClickListener clickListener,
                           View.OnClickListener cancelClickListener);

    void cancelMessagePannel();

    public static enum Style {
        White, Black
    }
}
