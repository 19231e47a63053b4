/*
 * Bundles the fourteen arguments of one trim-and-render request into a Runnable, so the call can
 * be handed to a thread or executor and performed later. The constructor only stores each argument
 * in a final field. run() passes them unchanged, in the same order and with host first, to
 * TrimRenderListener.renderTrimmed.
 */
package com.welteno.audio.editor.ui.multitrack;

import com.welteno.audio.editor.ui.multitrack.MultiTrackEditActivity.TrimRenderListener;

public final class ClipEditTask implements Runnable {
    public final TrimRenderListener host;
    public final String inputPath;
    public final long startMs;
    public final long endMs;
    public final int trackIndex;
    public final long offsetMs;
    public final String outputPath;
    public final String effectName;
    public final long durationMs;
    public final float volume;
    public final float fadeInMs;
    public final float fadeOutMs;
    public final long positionMs;
    public final long lengthMs;

    /**
     * Nothing is checked here. Null paths, negative times or an end before the start are stored as
     * given, and they only reach renderTrimmed when run() executes.
     */
    public ClipEditTask(
            TrimRenderListener host,
            String inputPath,
            long startMs,
            long endMs,
            int trackIndex,
            long offsetMs,
            String outputPath,
            String effectName,
            long durationMs,
            float volume,
            float fadeInMs,
            float fadeOutMs,
            long positionMs,
            long lengthMs
    ) {
        this.host = host;
        this.inputPath = inputPath;
        this.startMs = startMs;
        this.endMs = endMs;
        this.trackIndex = trackIndex;
        this.offsetMs = offsetMs;
        this.outputPath = outputPath;
        this.effectName = effectName;
        this.durationMs = durationMs;
        this.volume = volume;
        this.fadeInMs = fadeInMs;
        this.fadeOutMs = fadeOutMs;
        this.positionMs = positionMs;
        this.lengthMs = lengthMs;
    }

    @Override
    public final void run() {
        TrimRenderListener.renderTrimmed(
                host,
                inputPath,
                startMs,
                endMs,
                trackIndex,
                offsetMs,
                outputPath,
                effectName,
                durationMs,
                volume,
                fadeInMs,
                fadeOutMs,
                positionMs,
                lengthMs
        );
    }
}
