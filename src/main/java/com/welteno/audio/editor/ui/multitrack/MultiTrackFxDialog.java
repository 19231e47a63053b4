/*
 * Shows a bottom-anchored dialog where the user switches equalizer, reverb and vocal effects on
 * one track and plays a rendered preview of the result. show() builds the views, wires the
 * controls, and subscribes to TrackFxRegistry under the session key and to the context's
 * lifecycle. Each effect change pauses playback, updates the track, discards the preview file and
 * notifies the listener. Pressing play renders a combined preview through FxRenderMode when no
 * usable preview exists, then plays it with a MediaPlayer while a ticker moves the seek bar every
 * 200 ms. Dismissal undoes every subscription, releases the player and nulls the binding, and late
 * callbacks check isMainDialogShowing() before touching views.
 */
package com.welteno.audio.editor.ui.multitrack;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.welteno.audio.editor.R;
import com.welteno.audio.editor.databinding.DialogMultitrackFxBinding;
import com.welteno.audio.editor.engine.AudioEngine;
import com.welteno.audio.editor.model.TrackData;
import com.welteno.audio.editor.ui.multitrack.fx.FxRenderMode;
import com.welteno.audio.editor.ui.multitrack.fx.TrackFxRegistry;

import java.io.File;
import java.util.Locale;

public class MultiTrackFxDialog {

    /**
     * Every method has an empty default, so callers override only what they need. onEffectsChanged
     * fires on each toggle and enable. The specific callbacks fire only when a whole row is
     * clicked, not the check icon.
     */
    public interface FxChangeListener {
        default void onEffectsChanged(TrackData track) {}
        default void onEqualizerChanged(TrackData track) {}
        default void onReverbChanged(TrackData track) {}
        default void onVocalEffectsChanged(TrackData track) {}
    }

    private final Context context;
    private final TrackData track;
    /**
     * When null, no registry listener is added in show() or removed on dismissal.
     */
    private final String sessionKey;
    private final FxChangeListener listener;

    /**
     * Render progress, render results and registry callbacks are posted through this handler, so
     * all view updates run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private Dialog mainDialog;
    private Dialog progressDialog;
    private TextView progressText;

    private DialogMultitrackFxBinding binding;

    private MediaPlayer mediaPlayer;
    /**
     * Set true only after start() succeeds. The ticker stops rescheduling itself as soon as this
     * is false.
     */
    private boolean playing;

    /**
     * Path of the last rendered preview. previewReady is cleared by every effect change, so the
     * next play renders again instead of replaying stale audio.
     */
    private String previewPath;
    private boolean previewReady;

    private LifecycleOwner lifecycleOwner;
    /**
     * Registered only when the context is itself a LifecycleOwner. It is removed in
     * onDialogDismissed.
     */
    private final DefaultLifecycleObserver lifecycleObserver = new DefaultLifecycleObserver() {
        // Playback is paused whenever the lifecycle owner pauses.
        @Override
        public void onPause(LifecycleOwner owner) {
            pausePlayback();
        }
    };

    /**
     * Held in a field so the same instance is passed to both addListener and removeListener.
     */
    private final TrackFxRegistry.RenderListener dataCallback =
            data -> onTrackDataChanged(data);

    // Keeps the seek bar and time label in step with the preview while it plays.
    private final Runnable playbackTicker = new Runnable() {
        @Override
        public void run() {
            // Returning without reposting ends the loop once the dialog closes, playback pauses or
            // the player is released.
            if (!isMainDialogShowing() || !playing || mediaPlayer == null) {
                return;
            }
            // Errors from reading the position in a bad player state are swallowed, so the ticker
            // still reschedules itself.
            try {
                int current = mediaPlayer.getCurrentPosition();
                binding.seekPlayback.setProgress(current);
                binding.tvCurrentTime.setText(formatTime(current));
            } catch (Exception ignored) {
            }
            handler.postDelayed(this, 200);
        }
    };

    public MultiTrackFxDialog(
            Context context,
            TrackData track,
            String sessionKey,
            FxChangeListener listener) {

        this.context = context;
        this.track = track;
        this.sessionKey = sessionKey;
        this.listener = listener;
    }

    /**
     * Must run before any other method that touches views, because the binding is created here.
     */
    public void show() {
        mainDialog = new Dialog(context);
        binding = DialogMultitrackFxBinding.inflate(mainDialog.getLayoutInflater());

        mainDialog.setContentView(binding.getRoot());
        mainDialog.setCanceledOnTouchOutside(true);
        // All ways of closing the dialog funnel into onDialogDismissed: the close button, an
        // outside touch, or any other dismissal.
        mainDialog.setOnDismissListener(this::onDialogDismissed);

        Window window = mainDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            window.setGravity(Gravity.BOTTOM);
        }

        setupDialogControls();
        bindEffectListeners();
        setupPlaybackControls();

        if (sessionKey != null) {
            TrackFxRegistry.addListener(
                    sessionKey,
                    dataCallback
            );
        }
        if (context instanceof LifecycleOwner) {
            lifecycleOwner = (LifecycleOwner) context;
            lifecycleOwner.getLifecycle().addObserver(lifecycleObserver);
        }

        // Width, height and bottom gravity are applied again once the window is showing, so the
        // full-width bottom placement holds after show().
        mainDialog.show();
        Window mainWindow = mainDialog.getWindow();
        if (mainWindow != null) {
            mainWindow.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            mainWindow.setGravity(Gravity.BOTTOM);
        }
    }

    private void setupDialogControls() {
        binding.btnClose.setOnClickListener(this::closeDialog);
        refreshCheckIcons();
    }

    private void bindEffectListeners() {
        binding.rowEqualizer.setOnClickListener(this::enableEqualizer);
        binding.rowReverb.setOnClickListener(this::enableReverb);
        binding.rowVocalEffects.setOnClickListener(this::enableVocalEffects);

        binding.ivEqualizerCheck.setOnClickListener(this::toggleEqualizer);
        binding.ivReverbCheck.setOnClickListener(this::toggleReverb);
        binding.ivVocalEffectsCheck.setOnClickListener(this::toggleVocalEffects);
    }

    private void setupPlaybackControls() {

        // The track end is clamped to 0..Integer.MAX_VALUE before the int cast. For example, -5
        // becomes 0, and 3,000,000,000 becomes 2147483647.
        int maxDuration = (int) Math.min(
                Integer.MAX_VALUE,
                Math.max(0L, track.getTrackEndMs())
        );

        // A minimum of 1 keeps the seek bar's range valid for an empty track.
        binding.seekPlayback.setMax(Math.max(1, maxDuration));
        binding.seekPlayback.setProgress(0);

        binding.tvCurrentTime.setText(formatTime(0));
        binding.tvTotalTime.setText(formatTime(maxDuration));

        binding.seekPlayback.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onProgressChanged(
                            SeekBar bar,
                            int progress,
                            boolean fromUser) {

                        // While the user drags, only the label follows. The player is sought once,
                        // on release, rather than at every step.
                        if (fromUser) {
                            binding.tvCurrentTime.setText(
                                    formatTime(progress)
                            );
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar bar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar bar) {

                        seekTo(bar.getProgress());
                    }
                });

        binding.btnSkipStart.setOnClickListener(this::skipToStart);

        // Uses the maxDuration computed at setup, not any later change to the track's end.
        binding.btnSkipEnd.setOnClickListener(
                view -> skipToEnd(maxDuration, view)
        );

        binding.btnRewind.setOnClickListener(this::rewind);
        binding.btnForward.setOnClickListener(this::fastForward);
        binding.btnPlayPause.setOnClickListener(this::onPlayPauseClicked);
    }

    /**
     * The icon click flips the effect and reports only onEffectsChanged. The row click in
     * enableEqualizer forces it on and also fires onEqualizerChanged. Both paths pause and drop
     * the preview because the rendered audio no longer matches the settings.
     */
    private void toggleEqualizer(View view) {
        pausePlayback();
        track.setEqualizerEnabled(!track.isEqualizerEnabled());
        setCheckIcon(binding.ivEqualizerCheck, track.isEqualizerEnabled());
        deletePreviewFile();
        notifyTrackChanged();
    }

    private void enableEqualizer(View view) {
        pausePlayback();
        track.setEqualizerEnabled(true);
        setCheckIcon(binding.ivEqualizerCheck, true);
        deletePreviewFile();
        notifyTrackChanged();
        if (listener != null) {
            listener.onEqualizerChanged(track);
        }
    }

    private void toggleReverb(View view) {
        pausePlayback();
        track.setReverbEnabled(!track.isReverbEnabled());
        setCheckIcon(binding.ivReverbCheck, track.isReverbEnabled());
        deletePreviewFile();
        notifyTrackChanged();
    }

    private void enableReverb(View view) {
        pausePlayback();
        track.setReverbEnabled(true);
        setCheckIcon(binding.ivReverbCheck, true);
        deletePreviewFile();
        notifyTrackChanged();
        if (listener != null) {
            listener.onReverbChanged(track);
        }
    }

    private void toggleVocalEffects(View view) {
        pausePlayback();
        track.setVocalEffectsEnabled(!track.isVocalEffectsEnabled());
        setCheckIcon(
                binding.ivVocalEffectsCheck,
                track.isVocalEffectsEnabled()
        );
        deletePreviewFile();
        notifyTrackChanged();
    }

    private void enableVocalEffects(View view) {
        pausePlayback();
        track.setVocalEffectsEnabled(true);
        setCheckIcon(binding.ivVocalEffectsCheck, true);
        deletePreviewFile();
        notifyTrackChanged();
        if (listener != null) {
            listener.onVocalEffectsChanged(track);
        }
    }

    private void skipToStart(View view) {
        seekTo(0);
    }

    private void skipToEnd(int maxDuration, View view) {
        seekTo(maxDuration);
    }

    /**
     * Moves 15 seconds back from the seek bar position, clamped by seekTo. For example, 10000
     * gives -5000, which becomes 0.
     */
    private void rewind(View view) {
        seekTo(binding.seekPlayback.getProgress() - 15000);
    }

    private void fastForward(View view) {
        seekTo(binding.seekPlayback.getProgress() + 15000);
    }

    private void onPlayPauseClicked(View view) {
        togglePlayback();
    }

    private void closeDialog(View view) {
        mainDialog.dismiss();
    }

    /**
     * Cleanup order matters. Subscriptions go first, then the player (which also cancels the
     * ticker) and the progress dialog. Nulling the binding last makes isMainDialogShowing() false
     * for anything still queued on the handler.
     */
    private void onDialogDismissed(DialogInterface dialog) {
        if (sessionKey != null) {
            TrackFxRegistry.removeListener(sessionKey, dataCallback);
        }
        if (lifecycleOwner != null) {
            lifecycleOwner.getLifecycle().removeObserver(lifecycleObserver);
            lifecycleOwner = null;
        }
        releasePlayer();
        dismissProgress();
        binding = null;
    }

    /**
     * The data argument is ignored. The reset reads the current state straight from the track on
     * the main thread.
     */
    private void onTrackDataChanged(TrackData data) {
        handler.post(this::resetEffectsState);
    }

    /**
     * Icons are re-read from the track, and the preview is discarded because another change may
     * have altered the effects.
     */
    private void resetEffectsState() {
        if (!isMainDialogShowing()) {
            return;
        }

        refreshCheckIcons();
        deletePreviewFile();
    }

    private void refreshCheckIcons() {
        setCheckIcon(
                binding.ivEqualizerCheck,
                track.isEqualizerEnabled()
        );

        setCheckIcon(
                binding.ivReverbCheck,
                track.isReverbEnabled()
        );

        setCheckIcon(
                binding.ivVocalEffectsCheck,
                track.isVocalEffectsEnabled()
        );
    }

    private void setCheckIcon(ImageView icon, boolean enabled) {
        icon.setImageResource(
                enabled
                        ? R.drawable.ic_sfa_radio_button_checked
                        : R.drawable.ic_sfa_radio_button_unchecked
        );
    }

    /**
     * There are three cases. If playing, pause. If a ready preview file still exists on disk,
     * replay it. Otherwise render a new one.
     */
    private void togglePlayback() {
        if (playing) {
            pausePlayback();
            return;
        }
        if (previewReady
                && previewPath != null
                && new File(previewPath).exists()) {
            startPlayback();
            return;
        }
        startMixdown();
    }

    // Renders the track with all effects into a preview file, then plays it.
    private void startMixdown() {
        showProgress(
                context.getString(R.string.pop_up_menu_loading_progress_text)
                        + " 0%"
        );
        // COMBINED renders every effect in one pass. Each callback hops to the main thread, where
        // the handlers drop results that arrive after the dialog has closed.
        FxRenderMode.renderWithFx(
                context,
                track,
                FxRenderMode.FxType.COMBINED,
                new AudioEngine.ProcessCallback() {

                    @Override
                    public void onProgress(int percent) {
                        handler.post(() -> updateProgress(percent));
                    }

                    @Override
                    public void onSuccess(String outputPath) {
                        handler.post(() -> finishSuccess(outputPath));
                    }

                    @Override
                    public void onError(String error) {
                        handler.post(() -> showError(error));
                    }
                });
    }

    private void updateProgress(int percent) {
        if (!isMainDialogShowing()) {
            return;
        }

        showProgress(
                context.getString(
                        R.string.pop_up_menu_loading_progress_text
                ) + " " + percent + "%"
        );
    }

    /**
     * The old preview is deleted only when the new output has a different path, so a render that
     * reuses the same path is not removed right after it is written.
     */
    private void finishSuccess(String outputPath) {
        if (!isMainDialogShowing()) {
            return;
        }

        dismissProgress();
        if (previewPath != null
                && !previewPath.equals(outputPath)) {
            new File(previewPath).delete();
        }
        previewPath = outputPath;
        previewReady = true;
        startPlayback();
    }

    /**
     * A null error message falls back to the generic error string.
     */
    private void showError(String error) {
        if (!isMainDialogShowing()) {
            return;
        }

        dismissProgress();
        Toast.makeText(
                context,
                error == null
                        ? context.getString(R.string.inAppAudioPickerError)
                        : error,
                Toast.LENGTH_SHORT
        ).show();
    }

    /**
     * The progress dialog is created once and reused. Its text is updated on every call, but
     * show() runs only when it is hidden. It cannot be cancelled, so it stays up until
     * dismissProgress.
     */
    private void showProgress(String message) {

        if (progressDialog == null) {
            progressDialog = new Dialog(context);
            progressDialog.setContentView(
                    R.layout.progress_dialog_layout
            );
            progressDialog.setCancelable(false);
            progressText = progressDialog.findViewById(
                    R.id.progressText
            );
            Window window = progressDialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(
                        android.R.color.transparent
                );
                window.setDimAmount(0.45f);
            }
        }
        if (progressText != null) {
            progressText.setText(message);
        }

        if (progressDialog.isShowing()) {
            return;
        }

        progressDialog.show();
        Window window = progressDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(
                    android.R.color.transparent
            );
            window.setLayout(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            window.setGravity(Gravity.CENTER);
            window.setDimAmount(0.45f);
        }
    }

    private void dismissProgress() {
        if (progressDialog != null
                && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void startPlayback() {

        try {
            // Each play builds a fresh player. prepare() runs synchronously on the main thread.
            releasePlayer();
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(previewPath);
            mediaPlayer.prepare();

            // Resumes from the seek bar, clamped to the last millisecond of the preview. For
            // example, progress 60000 with a 45000 ms preview gives 44999. A zero duration gives
            // max(0, -1) = 0.
            int seekTo = Math.min(
                    binding.seekPlayback.getProgress(),
                    Math.max(
                            0,
                            mediaPlayer.getDuration() - 1
                    )
            );

            mediaPlayer.seekTo(seekTo);
            mediaPlayer.setOnCompletionListener(
                    this::onPlaybackCompleted
            );
            mediaPlayer.start();
            playing = true;
            binding.btnPlayPause.setImageResource(
                    R.drawable.ic_pause_white_32dp
            );
            handler.post(playbackTicker);

        } catch (Exception e) {
            Toast.makeText(
                    context,
                    R.string.inAppAudioPickerError,
                    Toast.LENGTH_SHORT
            ).show();
        }
    }

    /**
     * The player is kept, but the next play recreates it from previewPath and resumes at the seek
     * bar position. Clearing playing also stops the ticker.
     */
    private void pausePlayback() {

        if (mediaPlayer != null) {
            try {
                mediaPlayer.pause();
            } catch (Exception e) {
                // Ignore
            }
        }

        playing = false;
        if (isMainDialogShowing()) {
            binding.btnPlayPause.setImageResource(
                    R.drawable.ic_play_arrow_black_24dp
            );
        }
    }

    /**
     * The position is rewound to the start on the existing player, so pressing play again starts
     * from 0.
     */
    private void onPlaybackCompleted(MediaPlayer player) {
        playing = false;

        if (isMainDialogShowing()) {
            binding.btnPlayPause.setImageResource(
                    R.drawable.ic_play_arrow_black_24dp
            );
            seekTo(0);
        }
    }

    private void releasePlayer() {
        // Pending ticks are cancelled before release so none reads a released player.
        handler.removeCallbacks(playbackTicker);

        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
            } catch (Exception ignored) {
            }
        }

        mediaPlayer = null;
        playing = false;
        if (isMainDialogShowing()) {
            binding.btnPlayPause.setImageResource(
                    R.drawable.ic_play_arrow_black_24dp
            );
        }
    }

    /**
     * Readiness is cleared even when no path is set, which forces a render on the next play.
     */
    private void deletePreviewFile() {

        previewReady = false;
        if (previewPath != null) {
            new File(previewPath).delete();
            previewPath = null;
        }
    }

    private void notifyTrackChanged() {
        if (listener != null) {
            listener.onEffectsChanged(track);
        }
    }

    /**
     * The target is clamped to 0..max. For example, with max 90000, a value of 100000 becomes
     * 90000. The seek bar and label update even when no player exists.
     */
    private void seekTo(int progress) {
        progress = Math.max(
                0,
                Math.min(binding.seekPlayback.getMax(), progress)
        );
        binding.seekPlayback.setProgress(progress);
        binding.tvCurrentTime.setText(formatTime(progress));
        if (mediaPlayer != null) {
            try {
                mediaPlayer.seekTo(progress);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Minutes are not wrapped into hours. For example, 125999 ms gives "02:05", 3725000 gives
     * "62:05", and negative values give "00:00".
     */
    private String formatTime(int milliseconds) {
        int seconds = Math.max(0, milliseconds) / 1000;
        return String.format(
                Locale.US,
                "%02d:%02d",
                seconds / 60,
                seconds % 60
        );
    }

    /**
     * False once the dialog has been dismissed, because the binding is nulled then. This is the
     * guard every late callback relies on.
     */
    private boolean isMainDialogShowing() {
        return binding != null
                && mainDialog != null
                && mainDialog.isShowing();
    }
}
