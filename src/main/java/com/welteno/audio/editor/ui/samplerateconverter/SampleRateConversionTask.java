/*
 * Holds the arguments for one sample-rate conversion and, when run, passes them unchanged to the
 * static SampleRateConverterActivity.applySelectedAudio. This lets the call be handed to anything
 * that accepts a Runnable.
 */
package com.welteno.audio.editor.ui.samplerateconverter;

import android.graphics.Bitmap;

public final class SampleRateConversionTask implements Runnable {
    /**
     * All fields are public and final, so the values are fixed at construction and the task keeps
     * no other state; running it again repeats the same call with the same arguments.
     */
    public final SampleRateConverterActivity activity;
    public final String sourcePath;
    public final long startPosition;
    public final long endPosition;
    public final int sourceSampleRate;
    public final int targetSampleRate;
    public final int channelCount;
    public final String outputPath;
    public final String outputName;
    public final Bitmap coverBitmap;

    public SampleRateConversionTask(
            SampleRateConverterActivity activity,
            String sourcePath,
            long startPosition,
            long endPosition,
            int sourceSampleRate,
            int targetSampleRate,
            int channelCount,
            String outputPath,
            String outputName,
            Bitmap coverBitmap
    ) {
        this.activity = activity;
        this.sourcePath = sourcePath;
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        this.sourceSampleRate = sourceSampleRate;
        this.targetSampleRate = targetSampleRate;
        this.channelCount = channelCount;
        this.outputPath = outputPath;
        this.outputName = outputName;
        this.coverBitmap = coverBitmap;
    }

    @Override
    public void run() {
        // Arguments are positional and must follow applySelectedAudio's parameter order; the two
        // rates and the channel count are all ints, so swapping them would still compile but pass
        // the wrong values.
        SampleRateConverterActivity.applySelectedAudio(
                activity,
                sourcePath,
                startPosition,
                endPosition,
                sourceSampleRate,
                targetSampleRate,
                channelCount,
                outputPath,
                outputName,
                coverBitmap
        );
    }
}
