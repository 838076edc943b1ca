/*
 * A checked exception; passing "program" gives the message "program is not init".
 */
package me.torrenor.mobilecg.gameengine.opengl;

public class ParamIsNullException extends Exception {
    public ParamIsNullException(String message) {
        super(String.format("%s is not init", message));
    }
}
