/*
 * Lets the user narrow a clip's current trim window in a bottom dialog, using waveform drags, 100
 * ms nudge buttons, zoom, undo/redo and a MediaPlayer preview. Selection values are millisecond
 * offsets from clipStartMs that stay within 0..totalDurationMs and at least 100 ms apart, and
 * Apply converts them back to absolute source positions. While previewing, a main-thread ticker
 * estimates the cursor position from wall-clock time instead of asking the player. Every dismissal
 * runs releaseAll through the dismiss listener, which stops playback, drops the lifecycle
 * observer, releases the player and clears binding and dialog.
 */
package com.welteno.audio.editor.ui.multitrack;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.welteno.audio.editor.R;
import com.welteno.audio.editor.databinding.DialogMultitrackClipTrimBinding;
import com.welteno.audio.editor.model.MultiTrackClip;
import com.welteno.audio.editor.view.WaveformView;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Locale;

public class MultiTrackTrimDialog {

    public interface TrimAppliedListener {
        void onTrimApplied(String clipId, long sourceStartMs, long sourceEndMs);
    }

    private static final int ICON_ENABLED_COLOR = 0xFFDDDDDD;
    private static final int ZOOM_ENABLED_COLOR = 0xFFDDDDDD;
    private static final int ICON_DISABLED_COLOR = 0xFF999999;

    private final Context context;
    private final MultiTrackClip clip;
    private final TrimAppliedListener trimListener;
    private final LifecycleOwner lifecycleOwner;
    /**
     * Bound to the main looper, so the playback ticker runs on the UI thread and may touch views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Holds earlier selections with the newest at the head. pushUndo and onDragEnd trim the oldest
     * entries from the tail to keep at most 30.
     */
    private final Deque<TrimRange> undoStack = new ArrayDeque<>();
    private final Deque<TrimRange> redoStack = new ArrayDeque<>();

    private DialogMultitrackClipTrimBinding binding;
    private Dialog dialog;
    private MediaPlayer mediaPlayer;
    private boolean playing;
    private boolean lifecycleObserved;
    /**
     * clipStartMs and clipEndMs are taken from the clip's trim when show() runs, and
     * totalDurationMs is their difference.
     */
    private long clipStartMs;
    private long clipEndMs;
    private long totalDurationMs;
    private long selectionStartMs;
    private long selectionEndMs;
    /**
     * Wall-clock anchor pair for the ticker: the offset and the time at which playback last
     * started or seeked.
     */
    private long playStartPosMs;
    private long playStartWallMs;
    /**
     * Snapshot taken at drag start so a whole drag can be recorded as one undo entry.
     */
    private boolean dragging;
    private long dragBeginStartMs;
    private long dragBeginEndMs;

    public MultiTrackTrimDialog(Context context,
                                MultiTrackClip clip,
                                TrimAppliedListener trimListener) {
        this.context = context;
        this.clip = clip;
        this.trimListener = trimListener;
        // Without a LifecycleOwner context, the host's pause and destroy events do not affect
        // playback.
        this.lifecycleOwner = context instanceof LifecycleOwner
                ? (LifecycleOwner) context
                : null;
    }

    public void show() {
        clipStartMs = clip.getTrimStartMs();
        clipEndMs = clip.getTrimEndMs();
        totalDurationMs = Math.max(0L, clipEndMs - clipStartMs);

        // Windows of 100 ms or less are refused with a toast and no dialog. The 100 ms minimum
        // selection would not fit, and later code divides by totalDurationMs.
        if (totalDurationMs <= 100L) {
            Toast.makeText(context,
                    R.string.multitrack_clip_too_short,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        selectionStartMs = 0L;
        selectionEndMs = totalDurationMs;

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        binding = DialogMultitrackClipTrimBinding.inflate(dialog.getLayoutInflater());
        dialog.setContentView(binding.getRoot());

        configureWindow();
        setupWaveform();

        // Set before show() so Close, Apply, back and lifecycle-driven dismissals all reach
        // releaseAll.
        dialog.setOnDismissListener(this::onDialogDismiss);

        if (lifecycleOwner != null) {
            lifecycleOwner.getLifecycle().addObserver(lifecycleObserver);
            lifecycleObserved = true;
        }

        dialog.show();
        configureWindow();
    }

    /**
     * onPause stops the preview. onDestroy dismisses a showing dialog, which reaches releaseAll
     * through the dismiss listener, and otherwise releases directly.
     */
    private final DefaultLifecycleObserver lifecycleObserver = new DefaultLifecycleObserver() {
        @Override
        public void onPause(LifecycleOwner owner) {
            pausePlayback();
        }

        @Override
        public void onDestroy(LifecycleOwner owner) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            } else {
                releaseAll();
            }
        }
    };

    private void setupWaveform() {
        updateUndoRedoState();

        // Cuts the clip's full-length waveform down to the trim window, because the view's 0..1
        // range stands for that window only.
        float[] slicedAmplitudes = sliceWaveform(
                clip.getWaveformData(),
                clip.getDurationMs(),
                clipStartMs,
                clipEndMs
        );

        binding.waveformView.setAmplitudes(slicedAmplitudes);
        binding.waveformView.setTotalDurationMs(totalDurationMs);
        binding.waveformView.setShowSelection(true);
        binding.waveformView.setInvertSelection(false);
        binding.waveformView.setSelection(0f, 1f);
        binding.waveformView.setPlaybackProgress(0f);
        binding.waveformView.setPlaybackCursorVisible(true);

        binding.waveformView.setOnZoomChangeListener(zoomLevel -> updateZoomButtons());
        updateSelectionViews();
        updateZoomButtons();

        binding.waveformView.setOnWaveformTouchListener(new WaveformView.OnWaveformTouchListener() {
            @Override
            public void onDragStart() {
                // Playback pauses when a drag begins, and the selection at that moment is kept for
                // onDragEnd.
                pausePlayback();
                dragging = true;
                dragBeginStartMs = selectionStartMs;
                dragBeginEndMs = selectionEndMs;
            }

            @Override
            public void onSelectionChanged(float startFraction, float endFraction) {
                // Turns view fractions into offsets, e.g. 0.25 of 8000 ms is 2000 ms, clamped to
                // the window.
                long startMs = Math.max(0L, Math.min(
                        totalDurationMs,
                        (long) (startFraction * totalDurationMs)
                ));
                long endMs = Math.max(0L, Math.min(
                        totalDurationMs,
                        (long) (endFraction * totalDurationMs)
                ));

                // If the range would be shorter than 100 ms, the side that moved gives way. With
                // start unchanged at 2000 and end at 2050, end becomes 2100; otherwise start is
                // pulled back to 100 ms before end.
                if (endMs - startMs < 100L) {
                    if (startMs == selectionStartMs) {
                        endMs = Math.min(totalDurationMs, startMs + 100L);
                    } else {
                        startMs = Math.max(0L, endMs - 100L);
                    }
                }

                // No undo entry per move event; one entry is recorded in onDragEnd.
                setSelection(startMs, endMs, false);
                // Keeps the playback cursor inside the new selection after each move.
                clampPlaybackPosition();
            }

            @Override
            public void onSeek(float fraction) {
                long positionMs = Math.max(0L, Math.min(
                        totalDurationMs,
                        (long) (fraction * totalDurationMs)
                ));

                binding.waveformView.setPlaybackProgress(
                        positionMs / (float) totalDurationMs
                );

                // Moves the cursor and the player together; seekPlaybackTo also re-anchors the
                // ticker while playing.
                seekPlaybackTo(positionMs);
            }

            @Override
            public void onDragEnd() {
                // Adds one undo entry per drag, holding the pre-drag range, and only if the drag
                // changed the selection; a new edit also clears redo.
                if (dragging && (dragBeginStartMs != selectionStartMs
                        || dragBeginEndMs != selectionEndMs)) {
                    undoStack.push(new TrimRange(dragBeginStartMs, dragBeginEndMs));

                    while (undoStack.size() > 30) {
                        undoStack.removeLast();
                    }

                    redoStack.clear();
                    updateUndoRedoState();
                }

                dragging = false;
            }
        });

        binding.btnTrimUndo.setOnClickListener(this::onUndoClick);
        binding.btnTrimRedo.setOnClickListener(this::onRedoClick);
        binding.btnStartMinus.setOnClickListener(this::onStartMinusClick);
        binding.btnStartPlus.setOnClickListener(this::onStartPlusClick);
        binding.btnEndMinus.setOnClickListener(this::onEndMinusClick);
        binding.btnEndPlus.setOnClickListener(this::onEndPlusClick);
        binding.btnZoomOut.setOnClickListener(this::onZoomOutClick);
        binding.btnZoomIn.setOnClickListener(this::onZoomInClick);
        binding.btnSkipStart.setOnClickListener(this::onSkipStartClick);
        binding.btnSkipEnd.setOnClickListener(this::onSkipEndClick);
        binding.btnDialogPlayPause.setOnClickListener(this::onPlayPauseClick);
        binding.btnClose.setOnClickListener(this::onCloseClick);
        binding.btnApply.setOnClickListener(this::onApplyClick);
    }

    /**
     * Maps times to indexes in proportion. With 1000 values over 10000 ms and a 2000..5000 window,
     * startIndex is 200 and endIndex 500, giving 300 values. endIndex is at least startIndex + 1,
     * so the result is never empty. Null, empty or degenerate input is returned as it is.
     */
    private float[] sliceWaveform(float[] amplitudes,
                                  long durationMs,
                                  long startMs,
                                  long endMs) {
        if (amplitudes == null || amplitudes.length == 0
                || durationMs <= 0L || endMs <= startMs) {
            return amplitudes;
        }

        int startIndex = Math.max(
                0,
                Math.min(
                        amplitudes.length - 1,
                        (int) ((startMs / (float) durationMs) * amplitudes.length)
                )
        );

        int endIndex = Math.max(
                startIndex + 1,
                Math.min(
                        amplitudes.length,
                        (int) ((endMs / (float) durationMs) * amplitudes.length)
                )
        );

        float[] result = new float[endIndex - startIndex];
        System.arraycopy(amplitudes, startIndex, result, 0, result.length);

        return result;
    }

    private void updateSelectionViews() {
        binding.tvStartTime.setText(formatTime(selectionStartMs));
        binding.tvEndTime.setText(formatTime(selectionEndMs));
        binding.tvSelectedDuration.setText(
                context.getString(R.string.dialog_duration)
                        + " "
                        + formatTime(selectionEndMs - selectionStartMs)
        );

        // The view takes fractions of the window, e.g. 2000..6000 of 8000 ms becomes 0.25..0.75.
        binding.waveformView.setSelection(
                selectionStartMs / (float) totalDurationMs,
                selectionEndMs / (float) totalDurationMs
        );
    }

    private void updateUndoRedoState() {
        boolean undoEmpty = undoStack.isEmpty();
        boolean redoEmpty = redoStack.isEmpty();

        binding.btnTrimUndo.setEnabled(!undoEmpty);
        binding.btnTrimRedo.setEnabled(!redoEmpty);

        // An empty stack gets a translucent white tint along with being disabled.
        binding.btnTrimUndo.setImageTintList(
                ColorStateList.valueOf(
                        undoEmpty ? 0x66FFFFFF : ICON_ENABLED_COLOR
                )
        );

        binding.btnTrimRedo.setImageTintList(
                ColorStateList.valueOf(
                        redoEmpty ? 0x66FFFFFF : ICON_ENABLED_COLOR
                )
        );
    }

    private void updateZoomButtons() {
        float zoomLevel = binding.waveformView.getZoomLevel();
        // Small margins around 1 and 50 let float results from repeated scaling by 1.5 count as
        // being at a limit.
        boolean canZoomOut = zoomLevel > 1.001f;
        boolean canZoomIn = zoomLevel < 49.999f;

        binding.btnZoomOut.setEnabled(canZoomOut);
        binding.btnZoomIn.setEnabled(canZoomIn);

        binding.btnZoomOut.setColorFilter(
                canZoomOut ? ZOOM_ENABLED_COLOR : ICON_DISABLED_COLOR
        );

        binding.btnZoomIn.setColorFilter(
                canZoomIn ? ZOOM_ENABLED_COLOR : ICON_DISABLED_COLOR
        );
    }

    private void configureWindow() {
        Window window = dialog.getWindow();

        if (window == null) {
            return;
        }

        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
    }

    private void onUndoClick(View view) {
        undo();
    }

    private void onRedoClick(View view) {
        redo();
    }

    private void onStartMinusClick(View view) {
        nudgeStart(-100L);
    }

    private void onStartPlusClick(View view) {
        nudgeStart(100L);
    }

    private void onEndMinusClick(View view) {
        nudgeEnd(-100L);
    }

    private void onEndPlusClick(View view) {
        nudgeEnd(100L);
    }

    private void onZoomOutClick(View view) {
        // Zoom steps by a factor of 1.5 each way, and the buttons are refreshed from the level the
        // view then reports.
        binding.waveformView.setZoomLevel(
                binding.waveformView.getZoomLevel() / 1.5f
        );
        updateZoomButtons();
    }

    private void onZoomInClick(View view) {
        binding.waveformView.setZoomLevel(
                binding.waveformView.getZoomLevel() * 1.5f
        );
        updateZoomButtons();
    }

    private void onSkipStartClick(View view) {
        binding.waveformView.setPlaybackProgress(
                selectionStartMs / (float) totalDurationMs
        );

        seekPlaybackTo(selectionStartMs);
    }

    private void onSkipEndClick(View view) {
        binding.waveformView.setPlaybackProgress(
                selectionEndMs / (float) totalDurationMs
        );

        // Jumping to the end pauses the preview, since the ticker would stop there anyway.
        seekPlaybackTo(selectionEndMs);
        pausePlayback();
    }

    private void onPlayPauseClick(View view) {
        if (playing) {
            pausePlayback();
        } else {
            startPlayback();
        }
    }

    private void onCloseClick(View view) {
        dialog.dismiss();
    }

    /**
     * Reports absolute source positions, e.g. clipStartMs 5000 with selection 1000..3000 gives
     * 6000..8000. clip and clipStartMs are not cleared by releaseAll, so they can still be read
     * after dismiss().
     */
    private void onApplyClick(View view) {
        pausePlayback();
        dialog.dismiss();

        if (trimListener != null) {
            trimListener.onTrimApplied(
                    clip.getId(),
                    clipStartMs + selectionStartMs,
                    clipStartMs + selectionEndMs
            );
        }
    }

    private void onDialogDismiss(DialogInterface dialog) {
        releaseAll();
    }

    private void onPlaybackCompleted(MediaPlayer player) {
        pausePlayback();
    }

    private void setSelection(long startMs,
                              long endMs,
                              boolean pushUndo) {
        // Start is kept within 0..total-100 and end within start+100..total. show() refuses
        // windows of 100 ms or less, so total-100 is positive.
        long newStartMs = Math.max(0L, Math.min(
                totalDurationMs - 100L,
                startMs
        ));

        long newEndMs = Math.max(newStartMs + 100L, Math.min(
                totalDurationMs,
                endMs
        ));

        // An unchanged result returns early, so a no-op edit adds no undo entry.
        if (newStartMs == selectionStartMs && newEndMs == selectionEndMs) {
            return;
        }

        // The current range is saved before it is overwritten, and a new edit clears redo.
        if (pushUndo) {
            pushUndo();
            redoStack.clear();
        }

        selectionStartMs = newStartMs;
        selectionEndMs = newEndMs;
        updateSelectionViews();
        updateUndoRedoState();
    }

    private void nudgeStart(long deltaMs) {
        // Start stays at least 100 ms before end and never below 0; start 50 with delta -100 gives
        // 0.
        long newStartMs = Math.max(
                0L,
                Math.min(selectionEndMs - 100L, selectionStartMs + deltaMs)
        );

        setSelection(newStartMs, selectionEndMs, true);
    }

    private void nudgeEnd(long deltaMs) {
        long newEndMs = Math.max(
                selectionStartMs + 100L,
                Math.min(totalDurationMs, selectionEndMs + deltaMs)
        );

        setSelection(selectionStartMs, newEndMs, true);
    }

    private void pushUndo() {
        undoStack.push(new TrimRange(selectionStartMs, selectionEndMs));

        while (undoStack.size() > 30) {
            undoStack.removeLast();
        }
    }

    private void undo() {
        if (undoStack.isEmpty()) {
            return;
        }

        // The current range goes onto redo before the older one is restored, so redo can return to
        // it.
        redoStack.push(new TrimRange(selectionStartMs, selectionEndMs));

        TrimRange range = undoStack.pop();
        selectionStartMs = range.startMs;
        selectionEndMs = range.endMs;

        updateSelectionViews();
        updateUndoRedoState();
    }

    private void redo() {
        if (redoStack.isEmpty()) {
            return;
        }

        undoStack.push(new TrimRange(selectionStartMs, selectionEndMs));

        TrimRange range = redoStack.pop();
        selectionStartMs = range.startMs;
        selectionEndMs = range.endMs;

        updateSelectionViews();
        updateUndoRedoState();
    }

    private void startPlayback() {
        try {
            // The player is created once, prepared synchronously and reused. If prepare fails it
            // is released and the exception is rethrown to the outer catch, which shows a toast.
            if (mediaPlayer == null) {
                MediaPlayer player = new MediaPlayer();
                try {
                    player.setDataSource(clip.getFilePath());
                    player.prepare();
                } catch (Exception exception) {
                    player.release();
                    throw exception;
                }
                player.setOnCompletionListener(this::onPlaybackCompleted);
                mediaPlayer = player;
            }

            // Resumes from the cursor clamped into the selection. With selection 1000..3000 and
            // the cursor at 3000, the check below restarts at 1000.
            long positionMs = Math.max(
                    selectionStartMs,
                    Math.min(
                            selectionEndMs,
                            (long) (
                                    binding.waveformView.getPlaybackProgress()
                                            * totalDurationMs
                            )
                    )
            );

            if (positionMs >= selectionEndMs) {
                positionMs = selectionStartMs;
            }

            seekPlaybackTo(positionMs);
            mediaPlayer.start();
            playing = true;
            // Sets the anchors the ticker uses to estimate the position.
            playStartWallMs = System.currentTimeMillis();
            playStartPosMs = positionMs;

            binding.btnDialogPlayPause.setImageResource(
                    R.drawable.ic_pause
            );

            handler.post(playbackTicker);
        } catch (Exception exception) {
            Toast.makeText(
                    context,
                    R.string.multitrack_preview_failed,
                    Toast.LENGTH_SHORT
            ).show();
        }
    }

    /**
     * Works with no player and when already paused. The icon update is skipped once binding has
     * been cleared.
     */
    private void pausePlayback() {
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
            } catch (Exception ignored) {
                // The player may be in an invalid state; nothing to pause then.
            }
        }

        playing = false;

        if (isDialogShowing()) {
            binding.btnDialogPlayPause.setImageResource(
                    R.drawable.ic_play
            );
        }

        // Stops the ticker, including a pending postDelayed run.
        handler.removeCallbacks(playbackTicker);
    }

    private void seekPlaybackTo(long positionMs) {
        seekMediaPlayer(positionMs);

        // While playing, the ticker anchors are reset so elapsed time is measured from the new
        // position.
        if (playing) {
            playStartWallMs = System.currentTimeMillis();
            playStartPosMs = positionMs;
        }
    }

    private void seekMediaPlayer(long positionMs) {
        if (mediaPlayer == null) {
            return;
        }

        try {
            // Adds clipStartMs because the player works in file time, not in window offsets.
            mediaPlayer.seekTo((int) (clipStartMs + positionMs));
        } catch (Exception ignored) {
            // MediaPlayer seeking can fail if called in an invalid state.
        }
    }

    private void clampPlaybackPosition() {
        // Guards the division that converts the clamped position back into a fraction.
        if (totalDurationMs <= 0L) {
            return;
        }

        long positionMs = (long) (
                binding.waveformView.getPlaybackProgress()
                        * totalDurationMs
        );

        long clampedMs = Math.max(
                selectionStartMs,
                Math.min(selectionEndMs, positionMs)
        );

        if (clampedMs != positionMs) {
            binding.waveformView.setPlaybackProgress(
                    clampedMs / (float) totalDurationMs
            );
            seekPlaybackTo(clampedMs);
        }

        binding.waveformView.setPlaybackCursorVisible(true);
    }

    // Estimates the playback position from wall-clock time since playback (re)started.
    private final Runnable playbackTicker = new Runnable() {
        @Override
        public void run() {
            // Ends the loop once paused or after the dialog has gone, so no further repost is
            // queued.
            if (!playing || !isDialogShowing()) {
                return;
            }

            // Start offset 1000 with 450 ms elapsed gives 1450.
            long positionMs = playStartPosMs
                    + (System.currentTimeMillis() - playStartWallMs);

            // Reaching the selection end pins the cursor there and pauses, so the preview covers
            // only the selection.
            if (positionMs >= selectionEndMs) {
                binding.waveformView.setPlaybackProgress(
                        selectionEndMs / (float) totalDurationMs
                );

                pausePlayback();
                return;
            }

            binding.waveformView.setPlaybackProgress(
                    positionMs / (float) totalDurationMs
            );

            // Repeats roughly every 30 ms while playback continues.
            handler.postDelayed(this, 30L);
        }
    };

    /**
     * Pauses first, while binding still exists for the icon update. Clearing binding and dialog at
     * the end makes isDialogShowing false, so later ticker runs and pause calls skip the views.
     */
    private void releaseAll() {
        pausePlayback();

        if (lifecycleOwner != null && lifecycleObserved) {
            lifecycleOwner.getLifecycle().removeObserver(lifecycleObserver);
            lifecycleObserved = false;
        }

        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
            } catch (Exception ignored) {
                // MediaPlayer release is defensive cleanup only.
            }

            mediaPlayer = null;
        }

        binding = null;
        dialog = null;
    }

    private String formatTime(long milliseconds) {
        // Uses minutes, seconds and tenths; 83456 ms gives "1:23.4".
        long totalSeconds = milliseconds / 1000L;
        long minutes = totalSeconds / 60L;
        long seconds = totalSeconds % 60L;
        long tenths = (milliseconds % 1000L) / 100L;

        return String.format(
                Locale.US,
                "%d:%02d.%d",
                minutes,
                seconds,
                tenths
        );
    }

    private boolean isDialogShowing() {
        return binding != null
                && dialog != null
                && dialog.isShowing();
    }

    /**
     * Immutable selection pair stored on the undo and redo stacks.
     */
    private static class TrimRange {
        final long startMs;
        final long endMs;

        TrimRange(long startMs, long endMs) {
            this.startMs = startMs;
            this.endMs = endMs;
        }
    }
}
