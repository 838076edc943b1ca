// Stand-in for the outside APNG library's net.ellerton.japng.error.PngException.
package net.ellerton.japng.error;

/**
 * Malformed or undecodable PNG data; the numeric code of the failure is kept in the message.
 */
public class PngException extends Exception {

    public PngException(int code, String message) {
        super(message + " (code " + code + ")");
    }
}
