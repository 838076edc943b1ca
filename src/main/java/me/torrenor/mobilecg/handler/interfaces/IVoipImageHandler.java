/*
 * Declares moving VoipImage data to and from file paths, and only convertToImage declares
 * IOException.
 */
package me.torrenor.mobilecg.handler.interfaces;

import java.io.IOException;

import me.torrenor.voip.VoipImage;

public interface IVoipImageHandler {
    void convertToImage(String path, VoipImage image) throws IOException;

    VoipImage readFromFile(String path);

    void writeToFile(String path, VoipImage image);
}
