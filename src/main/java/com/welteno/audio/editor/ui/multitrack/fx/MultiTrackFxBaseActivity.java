/*
 * Provides the shared screen for editing one effect on one track of a multitrack session, and
 * plays a rendered preview of that track. It finds the track through the render job that
 * TrackFxRegistry holds under the session id, then lets a subclass add its controls and switch its
 * effect on or off. Pressing play either reuses a preview file that is still valid or renders a
 * new one through FxRenderMode. Render callbacks are posted to the main thread and checked against
 * a render token, so results from an older render are dropped. A settings change deletes the
 * preview, bumps the token and notifies the registry; if playback is running, it re-renders either
 * at once or after a delay.
 */
package com.welteno.audio.editor.ui.multitrack.fx;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welteno.audio.editor.R;
import com.welteno.audio.editor.databinding.ActivityMultitrackFxDetailBinding;
import com.welteno.audio.editor.engine.AudioEngine;
import com.welteno.audio.editor.model.TrackData;
import com.welteno.audio.editor.model.TrackFxSettings;
import com.welteno.audio.editor.ui.common.AdAwareActivity;

import java.io.File;
import java.util.Locale;
import java.util.function.IntConsumer;

public abstract class MultiTrackFxBaseActivity extends AdAwareActivity {

    public static final String EXTRA_SESSION_ID = "session_id";

    /**
     * Step for the rewind and forward buttons; seekTo clamps the result to the seek bar's range.
     */
    private static final int SEEK_STEP_MS = 15000;

    protected ActivityMultitrackFxDetailBinding binding;
    protected TrackData track;
    protected TrackFxSettings fxSettings;

    /**
     * Render callbacks, progress polling and delayed restarts are all posted to the main looper
     * through this handler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private MediaPlayer mediaPlayer;

    /**
     * This screen owns the rendered preview file and deletes it when the preview is invalidated or
     * replaced by a newer render.
     */
    private String previewPath;

    /**
     * True only while previewPath was rendered from the current settings; invalidatePreview clears
     * it.
     */
    private boolean previewValid;

    /**
     * Play state is kept here rather than asked of the MediaPlayer, which may be null or released.
     */
    private boolean isPlaying;

    // Incremented on every new render or settings change; results from older renders are discarded.
    private int renderToken;

    /**
     * Key used both to look up the render job and to notify the registry of changes.
     */
    protected String sessionId;

    protected abstract int getPageTitle();

    protected abstract boolean isFxEnabled();
    protected abstract void setFxEnabled(boolean enabled);

    protected abstract void buildContent();

    protected abstract FxRenderMode.FxType getRenderMode();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityMultitrackFxDetailBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        sessionId = getIntent().getStringExtra(EXTRA_SESSION_ID);
        // Without a job or its track data the screen has nothing to edit, so it closes before any
        // view is wired.
        TrackFxRegistry.RenderJob job = TrackFxRegistry.getJob(sessionId);
        if (job == null || job.data == null) {
            finish();
            return;
        }
        track = job.data;
        fxSettings = track.getFxSettings();

        binding.tvTitle.setText(getPageTitle());
        binding.btnBack.setOnClickListener(v -> finish());

        // The effect is switched on when the page opens; notifyFxChanged at the end of onCreate
        // reports that state to the registry.
        setFxEnabled(true);
        updateEnabledIcon();
        binding.ivEnabled.setOnClickListener(v -> {
            setFxEnabled(!isFxEnabled());
            // The preview is invalidated before notifying, so the next play renders with the new
            // on/off state.
            invalidatePreview();
            updateEnabledIcon();
            notifyFxChanged();
        });

        // Playback controls are wired before the subclass adds its content, and the registry is
        // notified once the initial state is in place.
        setupPlayback();
        buildContent();
        notifyFxChanged();
    }

    @Override
    protected void onDestroy() {
        // Releasing the player also removes pending progress and restart callbacks, so none run
        // after the activity is gone.
        releasePlayer();
        super.onDestroy();
    }

    private void updateEnabledIcon() {
        binding.ivEnabled.setImageResource(
                isFxEnabled() ? R.drawable.ic_edit_enabled : R.drawable.ic_disabled);
    }

    protected void markSettingsChanged() {
        invalidatePreview();
        notifyFxChanged();
    }

    protected void markSettingsChangedAndRestartIfPlaying() {
        // Any pending delayed restart is cancelled so that it does not start a second render after
        // this immediate one.
        handler.removeCallbacks(delayedRestartRunnable);
        boolean wasPlaying = isPlaying;
        markSettingsChanged();
        if (!wasPlaying) {
            return;
        }
        restartPlaybackIfPlaying();
    }

    protected void markSettingsChangedAndRestartIfPlayingDelayed(long delayMs) {
        // Each call reposts the restart, so a burst of changes gives a single restart delayMs
        // after the last one; a negative delay counts as zero.
        markSettingsChanged();
        handler.removeCallbacks(delayedRestartRunnable);
        if (isPlaying) {
            handler.postDelayed(delayedRestartRunnable, Math.max(0L, delayMs));
        }
    }

    private void setupPlayback() {
        // The track end is clamped to the int range, and the bar's max is at least 1. For example,
        // an end of 0 gives max 1 and a total of 00:00.
        int durationMs = (int) Math.min(Integer.MAX_VALUE,
                Math.max(0L, track.getTrackEndMs()));
        binding.seekPlayback.setMax(Math.max(1, durationMs));
        binding.tvCurrentTime.setText(formatDuration(0));
        binding.tvTotalTime.setText(formatDuration(durationMs));

        binding.seekPlayback.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek the player; otherwise progressRunnable's own setProgress
                // calls would seek the player back to where it already is.
                if (fromUser) {
                    binding.tvCurrentTime.setText(formatDuration(progress));
                    if (mediaPlayer != null) {
                        try {
                            mediaPlayer.seekTo(progress);
                        } catch (Exception ignored) {
                        }
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        binding.btnSkipStart.setOnClickListener(v -> seekTo(0));
        binding.btnSkipEnd.setOnClickListener(v -> seekTo(binding.seekPlayback.getMax()));
        binding.btnRewind.setOnClickListener(v ->
                seekTo(binding.seekPlayback.getProgress() - SEEK_STEP_MS));
        binding.btnForward.setOnClickListener(v ->
                seekTo(binding.seekPlayback.getProgress() + SEEK_STEP_MS));
        binding.btnPlayPause.setOnClickListener(v -> togglePlayback());
    }

    private void seekTo(int posMs) {
        int target = Math.max(0, Math.min(binding.seekPlayback.getMax(), posMs));
        binding.seekPlayback.setProgress(target);
        binding.tvCurrentTime.setText(formatDuration(target));
        if (mediaPlayer != null) {
            try {
                mediaPlayer.seekTo(target);
            } catch (Exception ignored) {
            }
        }
    }

    private void togglePlayback() {
        if (isPlaying) {
            pausePlayback();
            return;
        }
        // The cached preview is reused only if it is still valid and its file still exists on
        // disk; otherwise a new render starts.
        if (previewValid && previewPath != null && new File(previewPath).exists()) {
            playPreview();
        } else {
            renderAndPlay();
        }
    }

    private void pausePlayback() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.pause();
            } catch (Exception ignored) {
            }
        }
        isPlaying = false;
        if (isUiAlive()) {
            binding.btnPlayPause.setImageResource(R.drawable.ic_play);
        }
    }

    private void playPreview() {
        try {
            releasePlayer();
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(previewPath);
            mediaPlayer.prepare();
            // The preview can be shorter than the bar's max, which comes from trackEndMs. For
            // example, progress 60000 with a 45000 ms file seeks to 44999.
            int seekPos = Math.min(binding.seekPlayback.getProgress(),
                    Math.max(0, mediaPlayer.getDuration() - 1));
            mediaPlayer.seekTo(seekPos);
            // When playback ends, the button and the position go back to the start.
            mediaPlayer.setOnCompletionListener(mp -> {
                isPlaying = false;
                if (isUiAlive()) {
                    binding.btnPlayPause.setImageResource(R.drawable.ic_play);
                    binding.seekPlayback.setProgress(0);
                    binding.tvCurrentTime.setText(formatDuration(0));
                }
            });
            mediaPlayer.start();
            // isPlaying is set only after start() returns, so if prepare or start fails the screen
            // stays in the paused state.
            isPlaying = true;
            binding.btnPlayPause.setImageResource(R.drawable.ic_pause);
            handler.post(progressRunnable);
        } catch (Exception e) {
            // Any failure in opening or starting the preview shows the generic effect error.
            Toast.makeText(this, R.string.msg_effect_error, Toast.LENGTH_SHORT).show();
        }
    }

    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isUiAlive()) {
                return;
            }
            if (isPlaying && mediaPlayer != null) {
                try {
                    int pos = mediaPlayer.getCurrentPosition();
                    binding.seekPlayback.setProgress(pos);
                    binding.tvCurrentTime.setText(formatDuration(pos));
                } catch (Exception ignored) {
                }
                // Polls every 200 ms; the loop stops once playback is paused or releasePlayer
                // removes it.
                handler.postDelayed(this, 200);
            }
        }
    };

    /**
     * A single instance is kept so that removeCallbacks can cancel a restart that is already
     * posted.
     */
    private final Runnable delayedRestartRunnable = this::restartPlaybackIfPlaying;

    protected void restartPlaybackIfPlaying() {
        if (!isPlaying) {
            return;
        }
        handler.removeCallbacks(delayedRestartRunnable);
        // releasePlayer clears isPlaying, so the render that follows starts fresh playback from
        // the seek bar's position.
        releasePlayer();
        binding.btnPlayPause.setImageResource(R.drawable.ic_play);
        renderAndPlay();
    }

    private void renderAndPlay() {
        // Every callback compares its captured token with the current one; a newer render or a
        // settings change makes this render stale.
        final int token = ++renderToken;
        showLoading(getString(R.string.msg_effects_rendering) + " 0%");
        FxRenderMode.renderWithFx(this, track, getRenderMode(),
                new AudioEngine.ProcessCallback() {
            @Override
            public void onProgress(int percent) {
                // Progress is reported by posting to the main thread; views and state are only
                // touched there.
                handler.post(() -> handleProgress(token, percent));
            }

            @Override
            public void onSuccess(String outputPath) {
                handler.post(() -> handleSuccess(token, outputPath));
            }

            @Override
            public void onError(String errorMessage) {
                handler.post(() -> handleError(token, errorMessage));
            }
        });
    }

    private void handleProgress(int token, int percent) {
        if (!isUiAlive()) {
            return;
        }
        if (token != renderToken) {
            return;
        }
        showLoading(getString(R.string.msg_effects_rendering) + " " + percent + "%");
    }

    private void handleSuccess(int token, String outputPath) {
        if (!isUiAlive()) {
            return;
        }
        if (token != renderToken) {
            // Nothing will reference a stale render's file, so it is deleted at once.
            new File(outputPath).delete();
            return;
        }
        hideLoading();
        // The old preview is deleted unless the render wrote to the same path.
        if (previewPath != null && !previewPath.equals(outputPath)) {
            new File(previewPath).delete();
        }
        previewPath = outputPath;
        previewValid = true;
        playPreview();
    }

    private void handleError(int token, String errorMessage) {
        if (!isUiAlive()) {
            return;
        }
        if (token != renderToken) {
            return;
        }
        hideLoading();
        Toast.makeText(this,
                errorMessage != null ? errorMessage : getString(R.string.msg_effect_error),
                Toast.LENGTH_SHORT).show();
    }

    private void invalidatePreview() {
        // Bumping the token makes the result of any render still in flight be discarded.
        renderToken++;
        previewValid = false;
        if (previewPath != null) {
            new File(previewPath).delete();
            previewPath = null;
        }
    }

    private boolean isUiAlive() {
        // binding is null until onCreate inflates the layout.
        return binding != null && !isFinishing() && !isDestroyed();
    }

    private void notifyFxChanged() {
        TrackFxRegistry.notifyJob(sessionId);
    }

    private void releasePlayer() {
        handler.removeCallbacks(progressRunnable);
        handler.removeCallbacks(delayedRestartRunnable);
        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
            } catch (Exception ignored) {
            }
        }
        mediaPlayer = null;
        isPlaying = false;
    }

    private void showLoading(String text) {
        if (!isUiAlive()) {
            return;
        }
        binding.tvLoadingText.setText(text);
        binding.loadingOverlay.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        if (!isUiAlive()) {
            return;
        }
        binding.loadingOverlay.setVisibility(View.GONE);
    }

    private String formatDuration(int ms) {
        // Negative input shows as 00:00, and minutes are not capped. For example, 75500 ms becomes
        // "01:15" and 6000000 ms becomes "100:00".
        int totalSeconds = Math.max(0, ms) / 1000;
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    protected int dp(int value) {
        float density = getResources().getDisplayMetrics().density;
        // Converts dp to pixels, rounding to the nearest pixel; for example, 16 dp at density 2.75
        // gives 44.
        return Math.round(value * density);
    }

    protected TextView createSectionTitle(String text, int topPadding) {
        TextView tv = new TextView(this);
        tv.setText(text);
        tv.setTextColor(0xFFFFFFFF);
        tv.setTextSize(14f);
        // topPadding is already in pixels, so callers pass dp(...).
        tv.setPadding(dp(16), topPadding, dp(16), dp(14));
        return tv;
    }

    /** A titled 0..max slider in the page's content; each user change goes to setter. */
    protected SeekBar addSlider(String title, int max, int value, IntConsumer setter) {
        // The title and the slider are appended in call order to the page's content container.
        binding.contentContainer.addView(createSectionTitle(title, dp(16)));
        SeekBar seekBar = new SeekBar(this);
        seekBar.setMax(max);
        seekBar.setProgress(value);
        seekBar.setPadding(dp(16), 0, dp(16), 0);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    // The setter sees every value during a drag, but re-rendering and the registry
                    // notice wait until the drag is released.
                    setter.accept(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            // One change per drag, so the edit screen records one undo step and one render.
            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                markSettingsChangedAndRestartIfPlaying();
            }
        });
        binding.contentContainer.addView(seekBar);
        return seekBar;
    }
}
