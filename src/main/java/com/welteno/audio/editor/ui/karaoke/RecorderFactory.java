/*
 * Builds a MediaRecorder through its Context-taking constructor and returns it to the caller
 * unconfigured.
 */
package com.welteno.audio.editor.ui.karaoke;

import android.content.Context;

public final class RecorderFactory {

    public static android.media.MediaRecorder newRecorder(Context context) {
        return new android.media.MediaRecorder(context);
    }
}
