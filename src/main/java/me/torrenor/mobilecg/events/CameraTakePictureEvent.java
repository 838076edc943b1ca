/*
 * Stateless event whose getInstance returns a new object on each call.
 */
package me.torrenor.mobilecg.events;

public class CameraTakePictureEvent {

    public static CameraTakePictureEvent getInstance(){
        return new CameraTakePictureEvent();
    }
}
