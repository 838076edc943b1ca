/*
 * Gives empty bodies for start, progress and end of OnVideoPlayCallback, so a subclass overrides
 * only the calls it needs.
 */
package me.torrenor.mobilecg.adapter;

import me.torrenor.mobilecg.listener.OnVideoPlayCallback;

public class OnVideoPlayCallbackAdapter implements OnVideoPlayCallback {
    @Override
    public void start() {

    }

    @Override
    public void progress(int progress) {

    }

    @Override
    public void end(String fileName) {

    }
}
