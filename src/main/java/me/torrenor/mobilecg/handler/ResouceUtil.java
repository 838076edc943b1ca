/*
 * Wraps an Android Context to look up string resources, either as stored or filled in with
 * String.format arguments; getInstance_ builds a new wrapper on every call.
 */
package me.torrenor.mobilecg.handler;

import android.content.Context;

import me.torrenor.mobilecg.handler.interfaces.IResource;

public class ResouceUtil implements IResource {
    Context context;

    public ResouceUtil(Context context) {
        this.context = context;
    }

    public static ResouceUtil getInstance_(Context context){
        return new ResouceUtil(context);
    }

    @Override
    public String getString(int resid) {
        return context.getResources().getString(resid);
    }

    @Override
    public String getString(int id, Object... args) {
        String text = context.getString(id);
        return String.format(text, args);
    }
}
