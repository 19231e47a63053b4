/*
 * Runs audio pitch, tempo and rate changes through a native library loaded over JNI, and chains
 * them with FFmpeg conversion, effect filtering and format transcoding. Public entry points queue
 * their work on one shared background thread and deliver progress, success and error to the
 * caller's callback by posting to the main-thread handler. The full pipeline first converts any
 * input to 16-bit stereo 44.1 kHz WAV, blocking that thread until FFmpeg reports back. It then
 * runs the synchronous WAV stage, which writes a timestamped intermediate file beside its input
 * and feeds it to a single FFmpeg pass when an effect or a non-WAV format is requested. Otherwise
 * that stage renames or copies the result into place, and intermediate files are deleted once the
 * next stage finishes.
 */
package com.welteno.audio.editor.engine;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Wrapper for SoundTouch library for pitch/tempo/rate manipulation.
 * Provides JNI bridge to native SoundTouch code.
 */
public class SoundTouchProcessor {

    /**
     * Log tag used by the three catch blocks that log pipeline failures.
     */
    private static final String TAG = "SoundTouchProcessor";

    /**
     * One worker thread is shared by all async entry points, so processFileAsync,
     * processFromPcmWav and processWithEffects jobs run one at a time in submission order. The
     * blocking wait in processWithEffects holds this thread and delays any queued job.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Every callback invocation is posted through this handler, so callers receive progress,
     * success and error on the main looper whichever thread produced them.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Estimated progress tick while SoundTouch native work runs (no intermediate callbacks). */
    private static final long SOUND_TOUCH_PROGRESS_INTERVAL_MS = 700;

    static {
        // Runs when the class is first used; the native methods below cannot be called until this
        // library is loaded, and a missing library fails class initialization.
        System.loadLibrary("soundtouch_jni");
    }

    /**
     * Process audio file with SoundTouch (pitch/tempo/rate).
     * @param inputPath Input WAV file path
     * @param outputPath Output WAV file path
     * @param pitchSemitones Pitch shift in semitones
     * @param tempo Tempo multiplier
     * @param rate Playback rate multiplier
     * @param quickMode Quick mode flag passed to the native code
     */
    public static int processFile(String inputPath, String outputPath, float pitchSemitones, float tempo, float rate, boolean quickMode) {
        // The native side takes the quick-mode flag as an int, so true becomes 1 and false 0; the
        // return code is 0 on success and negative on failure, as decoded in processFileAsync.
        return nativeProcessFile(inputPath, outputPath, pitchSemitones, tempo, rate, quickMode ? 1 : 0);
    }

    /**
     * Process audio file async.
     */
    public static void processFileAsync(String inputPath, String outputPath, float pitchSemitones, float tempo, float rate, boolean quickMode, AudioEngine.ProcessCallback callback) {
        // Runs on the shared worker thread; the native call blocks it until the whole file is
        // written.
        executor.execute(() -> {
            int result = processFile(inputPath, outputPath, pitchSemitones, tempo, rate, quickMode);
            // Only 0 counts as success; any other code is turned into a message below.
            if (result == 0) {
                mainHandler.post(() -> { if (callback != null) callback.onSuccess(outputPath); });
            } else {
                String errMsg = "SoundTouch processing error: " + result;
                // Known negative codes get a readable message; any other nonzero code, for example
                // -7, keeps the generic text with the number appended.
                if (result == -1) errMsg = "Cannot open input file";
                else if (result == -2) errMsg = "Invalid WAV format";
                else if (result == -3) errMsg = "Only 16-bit PCM WAV supported";
                else if (result == -4) errMsg = "Cannot create output file";
                // Copied into a final local because the lambda cannot capture the reassigned
                // errMsg.
                final String finalMsg = errMsg;
                mainHandler.post(() -> { if (callback != null) callback.onError(finalMsg); });
            }
        });
    }

    /**
     * Convert any audio format to standard WAV (PCM 16-bit stereo 44100Hz) using FFmpeg.
     * This ensures SoundTouch can process the file regardless of input format.
     */
    public static void convertToPcmWav(String inputPath, String outputPath, AudioEngine.ProcessCallback callback) {
        // Passes a duration of 0 when the caller has none.
        convertToPcmWav(inputPath, outputPath, callback, 0);
    }

    /** Variant with source duration for smoother FFmpeg progress (see AudioEngine.runFFmpegWithDuration). */
    public static void convertToPcmWav(String inputPath, String outputPath, AudioEngine.ProcessCallback callback, long sourceDurationMs) {
        // Forces 16-bit little-endian PCM, 44100 Hz and two channels, the layout the native
        // processor accepts; -y lets FFmpeg overwrite an existing output file.
        AudioEngine.runFFmpegWithDuration(
                new String[]{
                        "-y",
                        "-i", inputPath,
                        "-acodec", "pcm_s16le",
                        "-ar", "44100",
                        "-ac", "2",
                        outputPath
                },
                callback,
                outputPath,
                sourceDurationMs
        );
    }

    /**
     * Process a PCM WAV file with SoundTouch, optionally apply an effect filter with FFmpeg, then optionally convert format.
     */
    public static void processFromPcmWav(String inputPath, String outputPath,
                                         float pitchSemitones, float tempo, float rate, boolean quickMode,
                                         String effectFilter, String format,
                                         AudioEngine.ProcessCallback callback) {
        // Delegates with a source duration of 0.
        processFromPcmWav(inputPath, outputPath, pitchSemitones, tempo, rate, quickMode,
                effectFilter, format, callback, 0);
    }

    /** processFromPcmWav with source duration for smoother FFmpeg progress. */
    public static void processFromPcmWav(final String inputPath, final String outputPath,
                                         final float pitchSemitones, final float tempo, final float rate, final boolean quickMode,
                                         final String effectFilter, final String format,
                                         final AudioEngine.ProcessCallback callback,
                                         final long sourceDurationMs) {

        // The whole chain runs on the shared worker thread; each outcome is reported once through
        // the main handler before the method returns.
        executor.execute(() -> {
            try {
                File inputFile = new File(inputPath);
                if (!inputFile.exists()) {
                    mainHandler.post(() -> {
                        if (callback != null) callback.onError("Input WAV not found");
                    });
                    return;
                }
                File outDir = inputFile.getParentFile();
                // A path with no parent directory falls back to /tmp for the intermediate file.
                if (outDir == null) outDir = new File("/tmp");

                // The millisecond timestamp becomes part of the intermediate file name.
                final long nowMs = System.currentTimeMillis();
                // Values within 0.01 of neutral count as unchanged: tempo 1.005 skips SoundTouch,
                // while pitch 0.5 or rate 0.98 runs it.
                boolean needSoundTouch = Math.abs(pitchSemitones) > 0.01f
                        || Math.abs(tempo - 1f) > 0.01f
                        || Math.abs(rate - 1f) > 0.01f;
                // A blank or whitespace-only filter string is treated as no effect.
                boolean needEffect = effectFilter != null && !effectFilter.trim().isEmpty();
                // A null format or any casing of "wav" keeps the output as WAV without
                // re-encoding.
                boolean needTranscode = format != null && !"wav".equalsIgnoreCase(format);

                File stOut = null;
                // Starts as the caller's input and is switched to the SoundTouch output if that
                // stage runs, so FFmpeg always reads the latest result.
                String sourceForFFmpeg = inputPath;

                // Step 1: SoundTouch (if needed)
                if (needSoundTouch) {
                    // A one-element array so the progress ticker running on the main thread can
                    // see the flag set here once the native call returns.
                    final boolean[] stDone = {false};
                    startSoundTouchProgress(callback, stDone);
                    // The intermediate is written into the input's directory, or /tmp, under the
                    // timestamped name.
                    stOut = new File(outDir, "st_out_" + nowMs + ".wav");
                    int stResult = processFile(inputPath, stOut.getAbsolutePath(),
                            pitchSemitones, tempo, rate, quickMode);
                    // Stops the estimated progress ticker before the real 50% update is posted.
                    stDone[0] = true;
                    // A zero return is not enough: the output must also exist and be non-empty,
                    // otherwise any partial file is removed and the job fails.
                    if (stResult != 0 || !stOut.exists() || stOut.length() == 0) {
                        final File finalStOut = stOut;
                        if (finalStOut != null && finalStOut.exists()) finalStOut.delete();
                        mainHandler.post(() -> {
                            if (callback != null) callback.onError("SoundTouch processing failed");
                        });
                        return;
                    }
                    sourceForFFmpeg = stOut.getAbsolutePath();
                    mainHandler.post(() -> {
                        // SoundTouch completion counts as the first half of progress; the FFmpeg
                        // stage fills 50 to 100.
                        if (callback != null) callback.onProgress(50);
                    });
                }

                // Step 2+3: Apply effect filter + convert format in single FFmpeg pass
                if (needEffect || needTranscode) {
                    // Builds one FFmpeg command so the filter and the encoder run in a single pass
                    // instead of writing another intermediate.
                    List<String> ffArgs = new ArrayList<>();
                    ffArgs.add("-y");
                    ffArgs.add("-i");
                    ffArgs.add(sourceForFFmpeg);

                    if (needEffect) {
                        ffArgs.add("-af");
                        // The filter string is passed unchanged as one argument to FFmpeg's audio
                        // filter option.
                        ffArgs.add(effectFilter);
                    }

                    if (needTranscode) {
                        // Only mp3, aac and m4a get explicit encoder and 192k bitrate flags; any
                        // other format adds nothing here, leaving the encoder to FFmpeg's default
                        // for the output path.
                        switch (format.toLowerCase(Locale.US)) {
                            case "mp3":
                                ffArgs.add("-acodec");
                                ffArgs.add("libmp3lame");
                                ffArgs.add("-b:a");
                                ffArgs.add("192k");
                                break;
                            case "aac":
                            case "m4a":
                                ffArgs.add("-acodec");
                                ffArgs.add("aac");
                                ffArgs.add("-b:a");
                                ffArgs.add("192k");
                                break;
                        }
                    }

                    // The output path goes last, after all input and codec options.
                    ffArgs.add(outputPath);

                    // Copied into finals so the anonymous callback can capture them.
                    final boolean finalNeedSoundTouch = needSoundTouch;
                    final File finalStOut = stOut;
                    AudioEngine.runFFmpegWithDuration(
                            ffArgs.toArray(new String[0]),
                            new AudioEngine.ProcessCallback() {
                                @Override
                                public void onProgress(int percent) {
                                    int mapped = percent;
                                    if (finalNeedSoundTouch) {
                                        // After SoundTouch the FFmpeg percent is squeezed into the
                                        // upper half: 40% maps to 50 + round(20) = 70, and 100%
                                        // maps to 100; without SoundTouch it passes through
                                        // unchanged.
                                        mapped = 50 + Math.round(percent * 0.5f);
                                    }
                                    final int mf = mapped;
                                    mainHandler.post(() -> {
                                        // Caps at 100 in case FFmpeg reports past completion.
                                        if (callback != null) callback.onProgress(Math.min(100, mf));
                                    });
                                }

                                @Override
                                public void onSuccess(String out) {
                                    // The SoundTouch intermediate is removed on success and on
                                    // error, so only the final output remains.
                                    if (finalStOut != null) finalStOut.delete();
                                    mainHandler.post(() -> {
                                        if (callback != null) callback.onSuccess(out);
                                    });
                                }

                                @Override
                                public void onError(String error) {
                                    if (finalStOut != null) finalStOut.delete();
                                    mainHandler.post(() -> {
                                        if (callback != null) callback.onError(error);
                                    });
                                }
                            },
                            outputPath,
                            sourceDurationMs);
                    // FFmpeg reports the outcome through the callback above, so nothing more is
                    // done here.
                    return;
                }

                // No FFmpeg steps needed — just finalize
                if (stOut != null) {
                    // With SoundTouch output and no FFmpeg step, the intermediate is moved into
                    // place rather than copied; if the rename returns false an error is reported
                    // instead.
                    if (stOut.renameTo(new File(outputPath))) {
                        mainHandler.post(() -> {
                            if (callback != null) callback.onProgress(100);
                        });
                        mainHandler.post(() -> {
                            if (callback != null) callback.onSuccess(outputPath);
                        });
                    } else {
                        mainHandler.post(() -> {
                            if (callback != null) callback.onError("Failed to move output");
                        });
                    }
                } else {
                    // No processing needed — copy input directly
                    java.io.File src = new java.io.File(inputPath);
                    java.io.File dst = new java.io.File(outputPath);
                    // Nothing to process, so the input is copied byte for byte and left in place;
                    // a copy failure throws and is reported by the catch below.
                    copyFile(src, dst);
                    mainHandler.post(() -> {
                        if (callback != null) callback.onProgress(100);
                    });
                    mainHandler.post(() -> {
                        if (callback != null) callback.onSuccess(outputPath);
                    });
                }
            } catch (Exception e) {
                // Any exception, including a failed copy, ends the job with its message sent to
                // onError.
                Log.e(TAG, "processFromPcmWav error", e);
                mainHandler.post(() -> {
                    if (callback != null) callback.onError(e.getMessage());
                });
            }
        });
    }

    /**
     * Synchronous version for sequential pipeline execution.
     * Runs on the calling thread. Callbacks are still posted to main thread.
     * @param deleteInput If true, delete the input file once it is no longer needed
     */
    private static void processFromPcmWavSync(String inputPath, String outputPath,
                                         float pitchSemitones, float tempo, float rate, boolean quickMode,
                                         String effectFilter, String format,
                                         AudioEngine.ProcessCallback callback,
                                         boolean deleteInput) {
        // Delegates with a source duration of 0.
        processFromPcmWavSync(inputPath, outputPath, pitchSemitones, tempo, rate, quickMode,
                effectFilter, format, callback, deleteInput, 0);
    }

    /**
     * Does the same work as the async processFromPcmWav but on the calling thread, with
     * deleteInput controlling whether the input WAV is removed. When SoundTouch runs, the input is
     * deleted right after the native call; when only FFmpeg runs, after FFmpeg reports; when
     * neither runs, it is moved, or copied and then deleted. Unlike the async form it does not
     * first check that the input exists.
     */
    private static void processFromPcmWavSync(String inputPath, String outputPath,
                                         float pitchSemitones, float tempo, float rate, boolean quickMode,
                                         String effectFilter, String format,
                                         AudioEngine.ProcessCallback callback,
                                         boolean deleteInput, long sourceDurationMs) {
        try {
            File inputFile = new File(inputPath);
            File outDir = inputFile.getParentFile();
            if (outDir == null) outDir = new File("/tmp");

            final long nowMs = System.currentTimeMillis();
            boolean needSoundTouch = Math.abs(pitchSemitones) > 0.01f
                    || Math.abs(tempo - 1f) > 0.01f
                    || Math.abs(rate - 1f) > 0.01f;
            boolean needEffect = effectFilter != null && !effectFilter.trim().isEmpty();
            boolean needTranscode = format != null && !"wav".equalsIgnoreCase(format);

            File stOut = null;
            String sourceForFFmpeg = inputPath;

            // Step 1: SoundTouch (if needed)
            if (needSoundTouch) {
                final boolean[] stDone = {false};
                startSoundTouchProgress(callback, stDone);
                stOut = new File(outDir, "st_out_" + nowMs + ".wav");
                int stResult = processFile(inputPath, stOut.getAbsolutePath(),
                        pitchSemitones, tempo, rate, quickMode);
                stDone[0] = true;
                // The input is deleted as soon as the native call returns, whether or not it
                // succeeded, since any result now lives in the intermediate file.
                if (deleteInput) new File(inputPath).delete();
                if (stResult != 0 || !stOut.exists() || stOut.length() == 0) {
                    final File finalStOut = stOut;
                    if (finalStOut != null && finalStOut.exists()) finalStOut.delete();
                    mainHandler.post(() -> {
                        if (callback != null) callback.onError("SoundTouch processing failed");
                    });
                    return;
                }
                sourceForFFmpeg = stOut.getAbsolutePath();
                mainHandler.post(() -> {
                    if (callback != null) callback.onProgress(50);
                });
            }

            // Step 2+3: Apply effect filter + convert format in single FFmpeg pass
            if (needEffect || needTranscode) {
                List<String> ffArgs = new ArrayList<>();
                ffArgs.add("-y");
                ffArgs.add("-i");
                ffArgs.add(sourceForFFmpeg);

                if (needEffect) {
                    ffArgs.add("-af");
                    ffArgs.add(effectFilter);
                }

                if (needTranscode) {
                    switch (format.toLowerCase(Locale.US)) {
                        case "mp3":
                            ffArgs.add("-acodec");
                            ffArgs.add("libmp3lame");
                            ffArgs.add("-b:a");
                            ffArgs.add("192k");
                            break;
                        case "aac":
                        case "m4a":
                            ffArgs.add("-acodec");
                            ffArgs.add("aac");
                            ffArgs.add("-b:a");
                            ffArgs.add("192k");
                            break;
                    }
                }

                ffArgs.add(outputPath);

                final boolean finalNeedSoundTouch = needSoundTouch;
                final File finalStOut = stOut;
                // The input still needs deleting after FFmpeg only when SoundTouch did not run;
                // otherwise it was already removed above.
                final boolean deleteSource = deleteInput && finalStOut == null;
                AudioEngine.runFFmpegWithDuration(
                        ffArgs.toArray(new String[0]),
                        new AudioEngine.ProcessCallback() {
                            @Override
                            public void onProgress(int percent) {
                                int mapped = percent;
                                if (finalNeedSoundTouch) {
                                    mapped = 50 + Math.round(percent * 0.5f);
                                }
                                final int mf = mapped;
                                mainHandler.post(() -> {
                                    if (callback != null) callback.onProgress(Math.min(100, mf));
                                });
                            }

                            @Override
                            public void onSuccess(String out) {
                                if (finalStOut != null) finalStOut.delete();
                                // Once FFmpeg finishes, either way, the source WAV is removed when
                                // the caller asked for it.
                                if (deleteSource) new File(inputPath).delete();
                                mainHandler.post(() -> {
                                    if (callback != null) callback.onSuccess(out);
                                });
                            }

                            @Override
                            public void onError(String error) {
                                if (finalStOut != null) finalStOut.delete();
                                if (deleteSource) new File(inputPath).delete();
                                mainHandler.post(() -> {
                                    if (callback != null) callback.onError(error);
                                });
                            }
                        },
                        outputPath,
                        sourceDurationMs);
                return;
            }

            // No FFmpeg steps needed — just finalize
            File moved = stOut != null ? stOut : inputFile;
            // Moves the SoundTouch result, or the input itself when no stage ran; with no
            // SoundTouch a successful rename consumes the input file even when deleteInput is
            // false.
            if (moved.renameTo(new File(outputPath))) {
                mainHandler.post(() -> {
                    if (callback != null) callback.onProgress(100);
                });
                mainHandler.post(() -> {
                    if (callback != null) callback.onSuccess(outputPath);
                });
            } else {
                // Rename failed — copy to output instead
                copyFile(moved, new File(outputPath));
                // After a copy, the source is deleted. When stOut exists, the input was already
                // removed right after SoundTouch, so only the intermediate file remains.
                if (deleteInput && stOut == null) new File(inputPath).delete();
                // After the copy, the intermediate is no longer needed.
                if (stOut != null) stOut.delete();
                mainHandler.post(() -> {
                    if (callback != null) callback.onProgress(100);
                });
                mainHandler.post(() -> {
                    if (callback != null) callback.onSuccess(outputPath);
                });
            }
        } catch (Exception e) {
            // This catch runs on the caller's thread, which for processWithEffects is the shared
            // worker.
            Log.e(TAG, "processFromPcmWavSync error", e);
            mainHandler.post(() -> {
                if (callback != null) callback.onError(e.getMessage());
            });
        }
    }

    /**
     * Full pipeline: convert any input to WAV, process with SoundTouch, apply effect filter, convert to format.
     */
    public static void processWithEffects(String inputPath, String outputPath,
                                         float pitchSemitones, float tempo, float rate, boolean quickMode,
                                         String effectFilter, String format,
                                         AudioEngine.ProcessCallback callback) {
        // Delegates with a source duration of 0.
        processWithEffects(inputPath, outputPath, pitchSemitones, tempo, rate, quickMode,
                effectFilter, format, callback, 0);
    }

    /** processWithEffects with source duration for smoother progress. */
    public static void processWithEffects(final String inputPath, final String outputPath,
                                         final float pitchSemitones, final float tempo, final float rate, final boolean quickMode,
                                         final String effectFilter, final String format,
                                         final AudioEngine.ProcessCallback callback,
                                         final long sourceDurationMs) {
        // Queued on the shared worker, which this job keeps busy through both the conversion and
        // the whole WAV stage.
        executor.execute(() -> {
            try {
                File inputFile = new File(inputPath);
                if (!inputFile.exists()) {
                    mainHandler.post(() -> {
                        if (callback != null) callback.onError("Input file not found");
                    });
                    return;
                }

                File outDir = inputFile.getParentFile();
                if (outDir == null) outDir = new File("/tmp");

                // Step 1: Convert to standard WAV synchronously
                String pcmPath = new File(outDir, "st_pcm_" + System.currentTimeMillis() + ".wav").getAbsolutePath();
                
                // The flags and lock let this worker thread block until the FFmpeg conversion
                // callback reports; arrays make the flags writable from inside the callback.
                final boolean[] seqDone = {false};
                final boolean[] seqSuccess = {false};
                final Object seqLock = new Object();

                // Conversion uses the same PCM layout as convertToPcmWav but without a source
                // duration, and its progress is ignored, so the caller sees no updates during this
                // step.
                AudioEngine.runFFmpegCommand(
                        new String[]{
                                "-y",
                                "-i", inputPath,
                                "-acodec", "pcm_s16le",
                                "-ar", "44100",
                                "-ac", "2",
                                pcmPath
                        },
                        new AudioEngine.ProcessCallback() {
                            @Override
                            public void onProgress(int percent) {}
                            
                            @Override
                            public void onSuccess(String out) {
                                // Sets both flags and wakes the waiting thread under the lock, so
                                // the wait loop below sees a consistent state.
                                synchronized (seqLock) {
                                    seqSuccess[0] = true;
                                    seqDone[0] = true;
                                    seqLock.notify();
                                }
                            }
                            
                            @Override
                            public void onError(String error) {
                                // Only done is set, so the check after the wait treats this as
                                // failure.
                                synchronized (seqLock) {
                                    seqDone[0] = true;
                                    seqLock.notify();
                                }
                            }
                        },
                        pcmPath);
                
                synchronized (seqLock) {
                    // The 60-second timeout only re-checks the flag; the loop keeps waiting until
                    // a callback sets done, and an interrupt stops the wait early with success
                    // still false.
                    while (!seqDone[0]) {
                        try {
                            seqLock.wait(60000);
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                }

                // Conversion counts as failed if the callback reported an error, the wait was
                // interrupted, or the PCM file is missing or empty. A partial file is then
                // deleted; on success the PCM file goes to the synchronous stage with deleteInput
                // true, so it is removed once consumed.
                if (!seqSuccess[0] || !new File(pcmPath).exists() || new File(pcmPath).length() == 0) {
                    new File(pcmPath).delete();
                    mainHandler.post(() -> {
                        if (callback != null) callback.onError("Failed to convert to WAV");
                    });
                    return;
                }

                // Step 2-4: Process the WAV (synchronously within this executor thread)
                processFromPcmWavSync(pcmPath, outputPath, pitchSemitones, tempo, rate, quickMode,
                        effectFilter, format, callback, true, sourceDurationMs);
            } catch (Exception e) {
                // Catches failures around the conversion; the synchronous stage catches and
                // reports its own errors.
                Log.e(TAG, "processWithEffects error", e);
                mainHandler.post(() -> {
                    if (callback != null) callback.onError(e.getMessage());
                });
            }
        });
    }

    /**
     * Streams src into dst in 8 KB chunks, creating or truncating dst; both streams close even on
     * failure, and any error is rethrown unchecked so the callers' catch blocks report it.
     */
    private static void copyFile(java.io.File src, java.io.File dst) {
        try (java.io.FileInputStream in = new java.io.FileInputStream(src);
             java.io.FileOutputStream out = new java.io.FileOutputStream(dst)) {
            byte[] buf = new byte[8192];
            int len;
            // read returns -1 at end of stream, which also fails the > 0 test and ends the loop.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the version string reported by the native library.
     */
    public static String getVersion() {
        return nativeGetVersion();
    }

    /**
     * Fakes progress while the native call runs, since it gives no intermediate callbacks. It
     * posts 1% at once, then every 700 ms posts 1 plus one point per 500 ms elapsed, capped at 49,
     * so at 7 s it reports 15 and stays below the real 50% sent afterwards. With a null callback
     * nothing is scheduled.
     */
    private static void startSoundTouchProgress(AudioEngine.ProcessCallback callback, boolean[] done) {
        if (callback == null) return;
        mainHandler.post(() -> callback.onProgress(1));
        final long t0 = System.currentTimeMillis();
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checked before each tick and before rescheduling, so the loop ends within one
                // interval of the flag being set.
                if (done[0]) return;
                long elapsed = System.currentTimeMillis() - t0;
                int p = 1 + (int) Math.min(48, elapsed / 500);
                callback.onProgress(p);
                mainHandler.postDelayed(this, SOUND_TOUCH_PROGRESS_INTERVAL_MS);
            }
        }, SOUND_TOUCH_PROGRESS_INTERVAL_MS);
    }

    /**
     * Gives other classes in this package the same main-thread handler used for callbacks here.
     */
    static Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * Native entry point behind processFile; quickSeek receives 1 or 0.
     */
    private static native int nativeProcessFile(String inputPath, String outputPath, float pitchSemitones, float tempo, float rate, int quickSeek);
    private static native String nativeGetVersion();
}
