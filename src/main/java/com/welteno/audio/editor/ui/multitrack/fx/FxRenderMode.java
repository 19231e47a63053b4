/*
 * Renders one track with a chosen subset of its effects into a new mp3 in the app audio directory.
 * renderWithFx copies the track, keeps only the selected effect flags on the copy, and passes that
 * single-track list to AudioEngine.renderTracksTimed. It relays progress, success and error to the
 * caller's callback. A COMBINED render whose source track has any effect enabled also stores the
 * output path on the original track's settings and marks that render valid.
 */
package com.welteno.audio.editor.ui.multitrack.fx;

import app.files.MediaUtils;

import com.welteno.audio.editor.engine.AudioEngine;
import com.welteno.audio.editor.model.TrackData;
import com.welteno.audio.editor.model.TrackFxSettings;

import java.io.File;

public final class FxRenderMode {

    public enum FxType { EQUALIZER, REVERB, VOCAL_EFFECTS, COMBINED }

    public static void renderWithFx(
            android.content.Context context,
            TrackData trackData,
            FxType fxType,
            AudioEngine.ProcessCallback callback) {

        File dir = MediaUtils.getAppAudioDir(context);
        // The millisecond timestamp gives each render a distinct name, for example mt_fx_reverb_
        // followed by the current millis and .mp3.
        File out = new File(dir,
                "mt_fx_" + fxType.name().toLowerCase() + "_" + System.currentTimeMillis() + ".mp3");

        TrackData rt = copyWithFxFlags(trackData, fxType);
        java.util.List<TrackData> list = new java.util.ArrayList<>();
        list.add(rt);
        AudioEngine.renderTracksTimed(list, out.getAbsolutePath(), new AudioEngine.ProcessCallback() {
            @Override public void onProgress(int p) { callback.onProgress(p); }
            @Override public void onSuccess(String path) {
                // The check reads the original track's settings, not the copy's, and only a
                // COMBINED render is stored as the track's cached result.
                if (fxType == FxType.COMBINED && trackData.getFxSettings().hasAnyEnabled()) {
                    trackData.getFxSettings().setRenderedTrackPath(path);
                    trackData.getFxSettings().setRenderValid(true);
                }
                callback.onSuccess(path);
            }
            @Override public void onError(String err) { callback.onError(err); }
        }, rt.getTrackEndMs());
    }

    // Copies the track, keeping only the effects that the given type renders enabled.
    private static TrackData copyWithFxFlags(TrackData src, FxType fxType) {
        TrackData c = src.copy();
        TrackFxSettings dst = c.getFxSettings();
        TrackFxSettings srcFx = src.getFxSettings();
        // With REVERB, for example, the equalizer and vocal flags become false while reverb keeps
        // its source value, so a disabled reverb stays disabled.
        dst.setEqualizerEnabled(fxType == FxType.EQUALIZER || fxType == FxType.COMBINED ? srcFx.isEqualizerEnabled() : false);
        dst.setReverbEnabled(fxType == FxType.REVERB || fxType == FxType.COMBINED ? srcFx.isReverbEnabled() : false);
        dst.setVocalEffectsEnabled(fxType == FxType.VOCAL_EFFECTS || fxType == FxType.COMBINED ? srcFx.isVocalEffectsEnabled() : false);
        return c;
    }
}
