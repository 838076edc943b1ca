/*
 * Gives an ImageButton a pressed look by lowering its background alpha to 170 on down and move,
 * and restoring 255 on any other action such as up or cancel.
 */
package cn.v5.peiwan.base;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

public class WidgetUtils {
    public static void setImageButonEffect(ImageButton bt){
        bt.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                ImageButton bt=(ImageButton)v;

                switch(event.getAction()){
                case MotionEvent.ACTION_DOWN://改变透明度
                    bt.getBackground().setAlpha(170);
                    break;

                case MotionEvent.ACTION_MOVE:
                    bt.getBackground().setAlpha(170);
                    break;

                default:
                    bt.getBackground().setAlpha(255);
                }

                // Returning false leaves the event unconsumed, so the button's own click handling
                // still runs.
                return false;
            }

        });
    }

}
