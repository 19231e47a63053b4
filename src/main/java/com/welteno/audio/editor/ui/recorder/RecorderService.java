package com.welteno.audio.editor.ui.recorder;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import androidx.core.app.ServiceCompat;
import androidx.core.content.ContextCompat;

import com.welteno.audio.editor.R;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * Foreground service that records one take from the microphone into a temporary 16-bit mono WAV
 * (RecorderActivity copies that file for WAV and encodes it for the other formats). It reports
 * state, a meter (elapsed time, size, levels) and the finished take to the bound activity, always
 * on the main thread.
 *
 * <p>The hold and end calls are named as RecorderActivity uses them: {@link #stop()} holds the
 * take (the record button, which shows the pause icon while recording) and {@link #pause()} ends
 * it (the stop button and a long press on record).</p>
 */
public class RecorderService extends Service {

    public enum RecorderState { IDLE, RECORDING, PAUSED, STOPPED }

    public interface RecorderCallback {
        void onStateChanged(RecorderState state);

        void onMeter(MeterUpdate meter);

        void onRecordingCompleted(File wavFile, long durationMs, List<Float> waveform);

        void onError(String message);
    }

    /** One meter reading: recorded time, WAV size so far and one level (0..1) per waveform point. */
    public static final class MeterUpdate {
        public final long durationMs;
        public final long sizeBytes;
        public final List<Float> samples;

        MeterUpdate(long durationMs, long sizeBytes, List<Float> samples) {
            this.durationMs = durationMs;
            this.sizeBytes = sizeBytes;
            this.samples = samples;
        }
    }

    public class LocalBinder extends Binder {
        public RecorderService getService() {
            return RecorderService.this;
        }
    }

    private static final String CHANNEL_ID = "recorder";
    private static final int NOTIFICATION_ID = 3101;
    private static final int WAV_HEADER_BYTES = 44;
    // One waveform point per 50 ms of audio.
    private static final int POINT_MS = 50;
    private static final long METER_INTERVAL_MS = 100;
    // Peaks below this share of full scale count as silence for skip-silence.
    private static final float SILENCE_LEVEL = 0.02f;

    private final IBinder binder = new LocalBinder();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // Guards waveform and dataBytes, and is what a held capture thread waits on.
    private final Object lock = new Object();
    private final List<Float> waveform = new ArrayList<>();

    private RecorderCallback callback;
    private volatile RecorderState state = RecorderState.IDLE;
    private volatile boolean finishRequested;
    private volatile boolean discardRequested;
    private long dataBytes;
    private int sampleRate;
    private Thread captureThread;

    private final Runnable meterRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isRecording()) {
                return;
            }
            if (callback != null) {
                callback.onMeter(snapshotMeter());
            }
            mainHandler.postDelayed(this, METER_INTERVAL_MS);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A service started with startForegroundService must enter the foreground on every start;
        // one with no take running (e.g. start() was refused) leaves it again at once.
        enterForeground();
        if (!isRecording()) {
            leaveForeground();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Nobody is left to receive the take, so a running capture is dropped.
        requestEnd(true);
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public void setCallback(RecorderCallback callback) {
        this.callback = callback;
    }

    public RecorderState getState() {
        return state;
    }

    /** True while a take is open, held or not. */
    public boolean isRecording() {
        return state == RecorderState.RECORDING || state == RecorderState.PAUSED;
    }

    public void start(RecordingConfig config) {
        if (isRecording()) {
            return;
        }
        // A discarded take's capture thread is let finish before the shared state is reused.
        Thread previous = captureThread;
        if (previous != null) {
            try {
                previous.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            postError(getString(R.string.recorder_permission_error));
            return;
        }
        int pointBytes = Math.max(2, config.sampleRate * POINT_MS / 1000 * 2);
        int minBuffer = AudioRecord.getMinBufferSize(config.sampleRate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord record;
        RandomAccessFile out;
        File file;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, config.sampleRate,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                    Math.max(minBuffer, pointBytes * 4));
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                record.release();
                postError(getString(R.string.recorder_error_failed));
                return;
            }
            File dir = new File(getCacheDir(), "recorder");
            dir.mkdirs();
            file = new File(dir, "rec_" + System.currentTimeMillis() + ".wav");
            try {
                out = new RandomAccessFile(file, "rw");
            } catch (Exception e) {
                record.release();
                throw e;
            }
            try {
                out.setLength(0);
                // The header is written for real once the data length is known.
                out.write(new byte[WAV_HEADER_BYTES]);
            } catch (Exception e) {
                record.release();
                out.close();
                throw e;
            }
        } catch (Exception e) {
            postError(getString(R.string.recorder_error_failed));
            return;
        }

        NoiseSuppressor noiseSuppressor = null;
        AutomaticGainControl gainControl = null;
        if (config.noiseSuppression && NoiseSuppressor.isAvailable()) {
            noiseSuppressor = NoiseSuppressor.create(record.getAudioSessionId());
            if (noiseSuppressor != null) noiseSuppressor.setEnabled(true);
        }
        if (config.autoGain && AutomaticGainControl.isAvailable()) {
            gainControl = AutomaticGainControl.create(record.getAudioSessionId());
            if (gainControl != null) gainControl.setEnabled(true);
        }

        synchronized (lock) {
            waveform.clear();
            dataBytes = 0;
        }
        sampleRate = config.sampleRate;
        finishRequested = false;
        discardRequested = false;
        setState(RecorderState.RECORDING);
        enterForeground();
        try {
            record.startRecording();
        } catch (IllegalStateException e) {
            record.release();
            if (noiseSuppressor != null) noiseSuppressor.release();
            if (gainControl != null) gainControl.release();
            try {
                out.close();
            } catch (IOException ignored) {
            }
            file.delete();
            setState(RecorderState.IDLE);
            leaveForeground();
            postError(getString(R.string.recorder_error_failed));
            return;
        }
        final NoiseSuppressor ns = noiseSuppressor;
        final AutomaticGainControl agc = gainControl;
        captureThread = new Thread(() -> capture(record, out, file, config, pointBytes, ns, agc),
                "recorder");
        captureThread.start();
        mainHandler.post(meterRunnable);
    }

    /** Holds the take (RecorderActivity's record button while recording). */
    public void stop() {
        if (state != RecorderState.RECORDING) {
            return;
        }
        setState(RecorderState.PAUSED);
    }

    public void resume() {
        if (state != RecorderState.PAUSED) {
            return;
        }
        synchronized (lock) {
            state = RecorderState.RECORDING;
            lock.notifyAll();
        }
        setState(RecorderState.RECORDING);
    }

    /**
     * Ends the take (RecorderActivity's stop button): the capture thread finishes the WAV and
     * hands it over through onRecordingCompleted.
     */
    public void pause() {
        if (!isRecording()) {
            return;
        }
        requestEnd(false);
    }

    /** Drops the take without any callback. */
    public void discard() {
        if (!isRecording()) {
            return;
        }
        requestEnd(true);
        setState(RecorderState.IDLE);
    }

    private void requestEnd(boolean discard) {
        synchronized (lock) {
            if (discard) {
                discardRequested = true;
            } else {
                finishRequested = true;
            }
            lock.notifyAll();
        }
    }

    private void capture(AudioRecord record, RandomAccessFile out, File file, RecordingConfig config,
                         int pointBytes, NoiseSuppressor ns, AutomaticGainControl agc) {
        byte[] buffer = new byte[pointBytes];
        long keepSilentBytes = (long) config.silenceKeepSeconds * config.sampleRate * 2;
        long silentBytes = 0;
        boolean failed = false;
        try {
            while (!finishRequested && !discardRequested) {
                if (state == RecorderState.PAUSED) {
                    // The microphone is released while the take is held.
                    record.stop();
                    synchronized (lock) {
                        while (state == RecorderState.PAUSED && !finishRequested && !discardRequested) {
                            lock.wait();
                        }
                    }
                    if (finishRequested || discardRequested) {
                        break;
                    }
                    record.startRecording();
                    continue;
                }
                int n = record.read(buffer, 0, buffer.length);
                if (n < 0) {
                    throw new IOException("AudioRecord.read returned " + n);
                }
                if (n == 0) {
                    Thread.sleep(5);
                    continue;
                }
                float peak = peakOf(buffer, n);
                if (config.skipSilence && peak < SILENCE_LEVEL) {
                    silentBytes += n;
                    if (silentBytes > keepSilentBytes) {
                        continue;
                    }
                } else {
                    silentBytes = 0;
                }
                out.write(buffer, 0, n);
                synchronized (lock) {
                    dataBytes += n;
                    waveform.add(peak);
                }
            }
        } catch (Exception e) {
            failed = true;
        }
        try {
            record.stop();
        } catch (IllegalStateException ignored) {
        }
        record.release();
        if (ns != null) ns.release();
        if (agc != null) agc.release();

        long bytes;
        List<Float> points;
        synchronized (lock) {
            bytes = dataBytes;
            points = new ArrayList<>(waveform);
        }
        try {
            writeWavHeader(out, bytes, config.sampleRate);
            out.close();
        } catch (IOException e) {
            failed = true;
        }
        final boolean discarded = discardRequested;
        final boolean ok = !failed;
        final long durationMs = bytes * 1000L / (config.sampleRate * 2L);
        if (discarded || !ok) {
            file.delete();
        }
        mainHandler.post(() -> {
            if (discarded) {
                // A new take may already run once a discard has returned the state to IDLE.
                if (!isRecording()) {
                    mainHandler.removeCallbacks(meterRunnable);
                    leaveForeground();
                }
                return;
            }
            mainHandler.removeCallbacks(meterRunnable);
            leaveForeground();
            if (!ok) {
                setState(RecorderState.IDLE);
                if (callback != null) callback.onError(getString(R.string.recorder_error_failed));
                return;
            }
            // The take is handed over first: the screen shows STOPPED as a take ready to play only
            // once it holds the take, and otherwise resets its timer as if nothing was recorded.
            if (callback != null) callback.onRecordingCompleted(file, durationMs, points);
            setState(RecorderState.STOPPED);
        });
    }

    private MeterUpdate snapshotMeter() {
        synchronized (lock) {
            long durationMs = dataBytes * 1000L / (Math.max(1, sampleRate) * 2L);
            return new MeterUpdate(durationMs, WAV_HEADER_BYTES + dataBytes, new ArrayList<>(waveform));
        }
    }

    private static float peakOf(byte[] pcm, int length) {
        int peak = 0;
        for (int i = 0; i + 1 < length; i += 2) {
            int sample = (short) ((pcm[i] & 0xFF) | (pcm[i + 1] << 8));
            peak = Math.max(peak, Math.abs(sample));
        }
        return Math.min(1f, peak / 32768f);
    }

    // Canonical 44-byte PCM header: mono, 16-bit, little-endian.
    private static void writeWavHeader(RandomAccessFile out, long dataBytes, int sampleRate)
            throws IOException {
        int byteRate = sampleRate * 2;
        out.seek(0);
        out.writeBytes("RIFF");
        out.writeInt(Integer.reverseBytes((int) (36 + dataBytes)));
        out.writeBytes("WAVE");
        out.writeBytes("fmt ");
        out.writeInt(Integer.reverseBytes(16));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeInt(Integer.reverseBytes(sampleRate));
        out.writeInt(Integer.reverseBytes(byteRate));
        out.writeShort(Short.reverseBytes((short) 2));
        out.writeShort(Short.reverseBytes((short) 16));
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes((int) dataBytes));
    }

    private void setState(RecorderState newState) {
        state = newState;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (callback != null) callback.onStateChanged(newState);
        } else {
            mainHandler.post(() -> {
                if (callback != null) callback.onStateChanged(newState);
            });
        }
    }

    private void postError(String message) {
        mainHandler.post(() -> {
            if (callback != null) callback.onError(message);
        });
    }

    private void enterForeground() {
        NotificationManager manager = getSystemService(NotificationManager.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager != null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.module_name_recorder), NotificationManager.IMPORTANCE_LOW));
        }
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_mic)
                .setContentTitle(getString(R.string.module_name_recorder))
                .setContentText(getString(R.string.recorder_status_recording))
                .setOngoing(true)
                .build();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForeground(NOTIFICATION_ID, notification,
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
            } else {
                startForeground(NOTIFICATION_ID, notification);
            }
        } catch (RuntimeException e) {
            // The platform refuses the foreground (e.g. the manifest declares no microphone
            // service type); the take still records while the screen stays open.
        }
    }

    private void leaveForeground() {
        ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE);
        stopSelf();
    }
}
