/*
 * Captures the twelve arguments of one trim result, including a float sample array, in a Runnable
 * so they can be applied at a later point. The constructor stores each argument in a final field.
 * run() passes them in the same order, with host first, to TrimRenderListener.applyTrimResult.
 */
package com.welteno.audio.editor.ui.multitrack;

import com.welteno.audio.editor.ui.multitrack.MultiTrackEditActivity.TrimRenderListener;

public final class SampleEditTask implements Runnable {
    public final TrimRenderListener host;
    public final String inputPath;
    public final String outputPath;
    public final String name;
    public final long startMs;
    public final long endMs;
    public final float[] samples;
    public final float volume;
    public final float fadeInMs;
    public final float fadeOutMs;
    public final long startOffsetMs;
    public final long durationMs;

    public SampleEditTask(
            TrimRenderListener host,
            String inputPath,
            String outputPath,
            String name,
            long startMs,
            long endMs,
            float[] samples,
            float volume,
            float fadeInMs,
            float fadeOutMs,
            long startOffsetMs,
            long durationMs
    ) {
        this.host = host;
        this.inputPath = inputPath;
        this.outputPath = outputPath;
        this.name = name;
        this.startMs = startMs;
        this.endMs = endMs;
        // The caller's array reference is stored, not a copy, so any changes made to that array
        // before run() executes are what applyTrimResult receives.
        this.samples = samples;
        this.volume = volume;
        this.fadeInMs = fadeInMs;
        this.fadeOutMs = fadeOutMs;
        this.startOffsetMs = startOffsetMs;
        this.durationMs = durationMs;
    }

    @Override
    public final void run() {
        TrimRenderListener.applyTrimResult(
                host,
                inputPath,
                outputPath,
                name,
                startMs,
                endMs,
                samples,
                volume,
                fadeInMs,
                fadeOutMs,
                startOffsetMs,
                durationMs
        );
    }
}
