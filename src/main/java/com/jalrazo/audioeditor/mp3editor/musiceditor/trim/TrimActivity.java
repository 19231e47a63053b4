/*
 * Shows one audio file as a scrollable waveform and lets the user set a trim range by dragging a
 * green start marker and a red end marker, nudging them with buttons, and previewing playback.
 * When initAudio runs, it starts two background threads: one prepares a MediaPlayer and the other
 * parses the file into a CheapSoundFile. finishOpeningSoundFile then sizes the waveform and places
 * the markers on the main thread. All positions are waveform pixels between 0 and mMaxPos, and
 * mOffset is the horizontal scroll. updateDisplay is the single redraw step: it moves the playback
 * cursor, eases or flings the scroll, and lays out both markers. Toolbar clicks and
 * audio-selection events are handed to TrimPresenter.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.trim;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrazo.audioeditor.mp3editor.musiceditor.R;
import com.jalrazo.audioeditor.mp3editor.musiceditor.base.BaseActivity;
import com.jalrazo.audioeditor.mp3editor.musiceditor.base.event.Bus;
import com.jalrazo.audioeditor.mp3editor.musiceditor.common.CommonException;
import com.jalrazo.audioeditor.mp3editor.musiceditor.common.DurationFormatter;
import com.jalrazo.audioeditor.mp3editor.musiceditor.common.view.CommonDialog;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Audio;
import com.jalrazo.audioeditor.mp3editor.musiceditor.trim.event.TrimSelectAudioEvent;
import com.jalrazo.audioeditor.mp3editor.musiceditor.trim.presenter.TrimPresenter;
import com.semantive.waveformandroid.waveform.soundfile.CheapSoundFile;
import com.semantive.waveformandroid.waveform.view.MarkerView;
import com.semantive.waveformandroid.waveform.view.WaveformView;

import java.io.File;
import java.io.FileInputStream;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Receives touch callbacks from the two MarkerViews and the WaveformView, and serves as the
 * ITrimView that TrimPresenter drives.
 */
public class TrimActivity extends BaseActivity implements ITrimView, MarkerView.MarkerListener,
        WaveformView.WaveformListener {

    private TrimPresenter trimPresenter;
    private Handler mHandler;

    private ImageView backView;
    private ImageView saveView;
    private ImageView myCreationsView;

    private ImageView selectAudioView;

    private TextView titleView;
    private TextView infoView;
    private ImageView playLeftView;
    private ImageView playRightView;

    private ImageView greenMinusView;
    private TextView greenValueView;
    private ImageView greenPlusView;

    private ImageView redMinusView;
    private TextView redValueView;
    private ImageView redPlusView;

    private ImageView playView;
    private CheckBox playOnlySelectedCheckbox;

    /**
     * Label refresher that reposts itself every 100 ms on mHandler until the activity is
     * finishing. It calls setText only when a marker moved since the last tick. Resetting
     * mLastDisplayed*Pos to -1 forces a rewrite on the next tick.
     */
    private Runnable mTimerRunnable = new Runnable() {
        public void run() {
            if (isFinishing()) {
                return;
            }
            // Refresh the marker time labels only when the positions have changed
            if (isSoundFileLoadSuccess()) {
                if (mStartPos != mLastDisplayedStartPos) {
                    String time = formatTime(mStartPos);
                    if (!TextUtils.isEmpty(time)) {
                        greenValueView.setText(time);
                    }
                    mLastDisplayedStartPos = mStartPos;
                }
                if (mEndPos != mLastDisplayedEndPos) {
                    String time = formatTime(mEndPos);
                    if (!TextUtils.isEmpty(time)) {
                        redValueView.setText(time);
                    }
                    mLastDisplayedEndPos = mEndPos;
                }
            }
            // Reposts even before the sound file has loaded, so the labels fill in on the first
            // tick after loading succeeds.
            mHandler.postDelayed(mTimerRunnable, 100);
        }
    };

    private LinearLayout mLoadingLayout;
    private AbsoluteLayout mWaveformLayout;
    private WaveformView mWaveformView;
    private MarkerView mStartMarker;
    private MarkerView mEndMarker;

    /**
     * Measured width of the waveform view in pixels, refreshed on every waveformDraw. Half of it
     * is used to centre a position on screen.
     */
    private int mWidth;
    /**
     * Rightmost valid pixel position. It stays 0 until a sound file is loaded, so trap clamps
     * everything to 0 before then.
     */
    private int mMaxPos;
    /**
     * Start marker position in pixels. The marker handlers keep it no greater than mEndPos.
     */
    private int mStartPos;
    private int mEndPos;
    private boolean mTouchDragging;
    private float mTouchStart;
    private int mTouchInitialOffset;
    private int mTouchInitialStartPos;
    private int mTouchInitialEndPos;
    private long mWaveformTouchStartMsec;
    private float mDensity;

    private File mFile;
    private String mFilename;
    private CheapSoundFile mSoundFile;
    private String mCaption = "";
    private int mLastDisplayedStartPos;
    private int mLastDisplayedEndPos;
    /**
     * Current scroll in pixels. updateDisplay moves it toward mOffsetGoal a step at a time rather
     * than jumping.
     */
    private int mOffset;
    private int mOffsetGoal;
    /**
     * Fling speed in pixels. Each updateDisplay call reduces it by 80 until it reaches 0.
     */
    private int mFlingVelocity;
    /**
     * Playback window in file milliseconds. mPlayEndMsec stops playback when the
     * play-only-selected box is checked.
     */
    private int mPlayStartMsec;
    private int mPlayEndMsec;
    private MediaPlayer mPlayer;
    private boolean mIsPlaying;
    /**
     * File millisecond that the player's position 0 corresponds to. It is nonzero only when just a
     * byte range of the file was handed to the player.
     */
    private int mPlayStartOffset;

    @Override
    protected void initUI() {
        // All views are looked up before loadUI runs, because loadUI's enableDisableButtons sets
        // playView's image.
        setContentView(R.layout.activity_trim);

        backView = (ImageView) findViewById(R.id.back_view);
        backView.setOnClickListener(onClickListener);

        saveView = (ImageView) findViewById(R.id.save_view);
        saveView.setOnClickListener(onClickListener);

        myCreationsView = (ImageView) findViewById(R.id.my_creations_view);
        myCreationsView.setOnClickListener(onClickListener);

        selectAudioView = (ImageView) findViewById(R.id.select_audio_view);
        selectAudioView.setOnClickListener(onClickListener);

        greenMinusView = (ImageView) findViewById(R.id.green_minus_view);
        greenMinusView.setOnClickListener(greenClickListener);

        greenValueView = (TextView) findViewById(R.id.green_value_view);

        greenPlusView = (ImageView) findViewById(R.id.green_plus_view);
        greenPlusView.setOnClickListener(greenClickListener);

        redMinusView = (ImageView) findViewById(R.id.red_minus_view);
        redMinusView.setOnClickListener(redClickListener);

        redValueView = (TextView) findViewById(R.id.red_value_view);

        redPlusView = (ImageView) findViewById(R.id.red_plus_view);
        redPlusView.setOnClickListener(redClickListener);

        titleView = (TextView) findViewById(R.id.title_view);

        infoView = (TextView) findViewById(R.id.info_view);

        playLeftView = (ImageView) findViewById(R.id.play_left_view);
        playLeftView.setOnClickListener(mRewindListener);

        playView = (ImageView) findViewById(R.id.play_view);
        playView.setOnClickListener(mPlayListener);

        playRightView = (ImageView) findViewById(R.id.play_right_view);
        playRightView.setOnClickListener(mFwdListener);

        playOnlySelectedCheckbox = (CheckBox) findViewById(R.id.play_only_selected_checkbox);

        loadUI();
    }

    /**
     * Marker insets come from screen density. At density 2.0 each inset is 24 px, and
     * updateDisplay shifts each marker left by twice that.
     */
    protected void loadUI() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mDensity = metrics.density;
        mMarkerLeftInset = (int) (12 * mDensity);
        mMarkerRightInset = (int) (12 * mDensity);

        enableDisableButtons();

        mWaveformLayout = (AbsoluteLayout) findViewById(R.id.waveform_layout);
        mWaveformView = (WaveformView) findViewById(R.id.waveform_view);
        mWaveformView.setListener(this);

        mLoadingLayout = (LinearLayout) findViewById(R.id.loading_layout);

        // The -1 values differ from every real position, so the timer rewrites both labels the
        // first time the file is ready.
        mMaxPos = 0;
        mLastDisplayedStartPos = -1;
        mLastDisplayedEndPos = -1;

        mStartMarker = (MarkerView) findViewById(R.id.green_marker_view);
        mStartMarker.setListener(this);

        mEndMarker = (MarkerView) findViewById(R.id.red_marker_view);
        mEndMarker.setListener(this);
        // Runs with zero offsets and positions, placing both markers before any file is loaded.
        updateDisplay();
    }

    @Override
    protected void initData() {
        // The handler must exist before the presenter is initialised, because initAudio and
        // loadSoundFile post to it.
        mHandler = new Handler(Looper.getMainLooper());

        trimPresenter = new TrimPresenter(this);
        trimPresenter.initData(getIntent());

        // Registered after the presenter exists, since each event is forwarded to it.
        Bus.registerEventFor(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTrimSelectAudioEvent(TrimSelectAudioEvent event) {
        trimPresenter.onTrimSelectAudioEvent(event);
    }

    @Override
    public void doFinish() {
        finish();
    }

    @Override
    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Ignored while a previous load is still running. Otherwise it releases the old player, resets
     * the labels and caption to zero placeholders, and starts a new load. isSoundFileLoading is
     * cleared again in loadFailed or finishOpeningSoundFile.
     */
    @Override
    public void initAudio(Audio audio) {
        if (isSoundFileLoading) {
            return;
        }
        isSoundFileLoading = true;
        if (mPlayer != null) {
            mPlayer.release();
        }
        mPlayer = null;
        mIsPlaying = false;

        mFilename = audio.getPath();
        mSoundFile = null;

        // Removing before posting leaves exactly one timer chain running, even when a new audio
        // replaces an old one.
        mHandler.removeCallbacks(mTimerRunnable);
        mHandler.postDelayed(mTimerRunnable, 100);


        greenValueView.setText(DurationFormatter.format(0));
        redValueView.setText(DurationFormatter.format(0));
        // Placeholder caption built from the presenter's audio extension with zero rate, bitrate
        // and duration. finishOpeningSoundFile rebuilds it with real values.
        mCaption = new StringBuffer()
                .append(trimPresenter.getAudio().getExtension())
                .append(getString(R.string.audio_comma))
                .append(0)
                .append(getString(R.string.audio_hz))
                .append(0)
                .append(getString(R.string.audio_kbps))
                .append(DurationFormatter.format(0))
                .append(getString(R.string.audio_seconds))
                .toString();
        infoView.setText(mCaption);

        mWaveformView.setDuration(audio.getDuration());
        loadSoundFile();
    }

    @Override
    public float getStartTime() {
        if (isWaveformInitialized()) {
            return mWaveformView.pixelsToMillisecs(mStartPos) / 1000F;
        }
        return -1;
    }

    @Override
    public float getEndTime() {
        if (isWaveformInitialized()) {
            return mWaveformView.pixelsToMillisecs(mEndPos) / 1000F;
        }
        return -1;
    }

    private boolean isSoundFileLoading;

    /**
     * The two threads run independently. The player thread only assigns mPlayer, and onPlay
     * returns early while mPlayer is still null. The parse thread posts either
     * finishOpeningSoundFile or loadFailed back to the main thread, because only that thread
     * touches views.
     */
    private void loadSoundFile() {
        mLoadingLayout.setVisibility(View.VISIBLE);
        mWaveformLayout.setVisibility(View.GONE);

        mFile = new File(mFilename);

        Thread loadPlayerThread = new Thread() {
            public void run() {
                try {
                    MediaPlayer player = new MediaPlayer();
                    player.setDataSource(mFile.getAbsolutePath());
                    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    player.prepare();
                    // If the activity began finishing while the player was being prepared, the
                    // player is released here because onDestroy may already have run.
                    mPlayer = player;
                    if (isFinishing() && mPlayer != null) {
                        mPlayer.release();
                        mPlayer = null;
                    }
                } catch (Exception e) {
                    CommonException.crash(e);
                }
            }
        };
        loadPlayerThread.start();

        mLoadingLayout.setVisibility(View.VISIBLE);

        // Load the sound file in a background thread
        Thread loadThread = new Thread() {
            public void run() {
                try {
                    mSoundFile = CheapSoundFile.create(mFile.getAbsolutePath(),
                            new CheapSoundFile.ProgressListener() {
                                @Override
                                public boolean reportProgress(double fractionComplete) {
                                    return true;
                                }
                            });
                } catch (final Exception e) {
                    CommonException.crash(e);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadFailed();
                        }
                    });
                    return;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            finishOpeningSoundFile();
                        } catch (Exception e) {
                            CommonException.crash(e);
                            loadFailed();
                        }
                    }
                });
            }
        };
        loadThread.start();
    }

    /**
     * Clears the loading flag so another initAudio call can start a load, then hides both layouts
     * and offers the failure dialog.
     */
    private void loadFailed() {
        isSoundFileLoading = false;
        if (isFinishing()) {
            return;
        }
        mLoadingLayout.setVisibility(View.GONE);
        mWaveformLayout.setVisibility(View.GONE);
        showLoadFailed();
    }

    private void showLoadFailed() {
        if (isFinishing()) {
            return;
        }
        try {
            // The dialog cannot be dismissed by backing out. Cancel closes this screen, and OK
            // opens TrimAdvancedActivity with the same audio and then closes this one. Any
            // exception while showing it is swallowed.
            new CommonDialog(this).title(R.string.trim_failure_dialog_title)
                    .message(R.string.trim_failure_dialog_message)
                    .cancelable(false)
                    .addCancelClickListener(new CommonDialog.CancelClickListener() {
                        @Override
                        public void onClick(CommonDialog dialog) {
                            doFinish();
                        }
                    })
                    .addOkClickListener(new CommonDialog.OKClickListener() {
                        @Override
                        public void onClick(CommonDialog dialog) {
                            TrimAdvancedActivity.start(TrimActivity.this, trimPresenter.getAudio());
                            doFinish();
                        }
                    })
                    .show();
        } catch (Exception e) {
        }
    }

    /**
     * Runs on the main thread after parsing. A file counts as loaded only if it has frames and
     * both its sample rate and average bitrate are positive. If a getter throws, its value stays 0
     * and the file is rejected.
     */
    private void finishOpeningSoundFile() {
        isSoundFileLoading = false;
        if (isFinishing()) {
            return;
        }
        if (isSoundFileLoadSuccess()) {

            int sampleRate = 0;
            try {
                sampleRate = mSoundFile.getSampleRate();
            } catch (Exception e) {
                CommonException.crash(e);
            }

            int avgBitrate = 0;
            try {
                avgBitrate = mSoundFile.getAvgBitrateKbps();
            } catch (Exception e) {
                CommonException.crash(e);
            }

            if (sampleRate <= 0 || avgBitrate <= 0) {
                mLoadingLayout.setVisibility(View.GONE);
                mWaveformLayout.setVisibility(View.GONE);
                showLoadFailed();
                return;
            }

            mLoadingLayout.setVisibility(View.GONE);
            mWaveformLayout.setVisibility(View.VISIBLE);

            // The sound file must be set before heights are recomputed and before maxPos is read,
            // since both depend on it.
            mWaveformView.setSoundFile(mSoundFile);
            mWaveformView.recomputeHeights(mDensity);

            mMaxPos = mWaveformView.maxPos();
            mLastDisplayedStartPos = -1;
            mLastDisplayedEndPos = -1;

            mTouchDragging = false;

            // Scroll and fling restart from the far left for the new file, and the markers are
            // placed by resetPositions.
            mOffset = 0;
            mOffsetGoal = 0;
            mFlingVelocity = 0;
            resetPositions();


            // The caption lists the parsed file type, or the audio's extension when that is empty,
            // followed by sample rate, bitrate and formatted duration, each joined by a resource
            // string.
            StringBuffer sb = new StringBuffer();
            String filetype = "";
            try {
                filetype = mSoundFile.getFiletype();
            } catch (Exception e) {
                CommonException.crash(e);
            }
            if (TextUtils.isEmpty(filetype)) {
                sb.append(trimPresenter.getAudio().getExtension());
            } else {
                sb.append(filetype);
            }
            mCaption = sb.append(getString(R.string.audio_comma))
                    .append(sampleRate)
                    .append(getString(R.string.audio_hz))
                    .append(avgBitrate)
                    .append(getString(R.string.audio_kbps))
                    .append(formatTime(mMaxPos))
                    .append(getString(R.string.audio_seconds))
                    .toString();
            infoView.setText(mCaption);

            updateDisplay();
        } else {
            loadFailed();
        }
    }

    /**
     * A parsed file with zero frames counts as a failed load.
     */
    private boolean isSoundFileLoadSuccess() {
        return mSoundFile != null && mSoundFile.getNumFrames() > 0;
    }

    @Override
    public boolean isWaveformInitialized() {
        return mWaveformView != null && mWaveformView.isInitialized();
    }

    /**
     * Records the current width, then calls updateDisplay only while the scroll is easing toward
     * its goal, audio is playing, or a fling is running. updateDisplay invalidates the view, so
     * these steps advance once per call and stop when all three have settled.
     */
    public void waveformDraw() {
        mWidth = mWaveformView.getMeasuredWidth();
        if (mOffsetGoal != mOffset) {
            updateDisplay();
        } else if (mIsPlaying) {
            updateDisplay();
        } else if (mFlingVelocity != 0) {
            updateDisplay();
        }
    }

    /**
     * Saves the finger's x and the current offset so moves are applied relative to them. It also
     * stops any fling and notes the time so a quick release can be treated as a tap.
     */
    public void waveformTouchStart(float x) {
        mTouchDragging = true;
        mTouchStart = x;
        mTouchInitialOffset = mOffset;
        mFlingVelocity = 0;
        mWaveformTouchStartMsec = System.currentTimeMillis();
    }

    /**
     * Scroll moves opposite to the finger. With an initial offset of 100 and the finger moving
     * from 300 to 250, the offset becomes 150, clamped to 0..mMaxPos.
     */
    public void waveformTouchMove(float x) {
        mOffset = trap((int) (mTouchInitialOffset + (mTouchStart - x)));
        updateDisplay();
    }

    /**
     * A release within 300 ms counts as a tap at waveform pixel mTouchStart + mOffset. While
     * playing, it seeks there; otherwise it starts playback from there with force set.
     */
    public void waveformTouchEnd() {
        mTouchDragging = false;
        mOffsetGoal = mOffset;

        long elapsedMsec = System.currentTimeMillis() - mWaveformTouchStartMsec;
        if (elapsedMsec < 300) {
            if (mIsPlaying) {
                int seekMsec = mWaveformView.pixelsToMillisecs((int) (mTouchStart + mOffset));
                // Grouped as (inside the play window) OR (play-only-selected unchecked). Outside
                // the window with the box checked, playback stops.
                if (seekMsec >= mPlayStartMsec &&
                        seekMsec < mPlayEndMsec ||
                        !playOnlySelectedCheckbox.isChecked()) {
                    // Player time is file time minus mPlayStartOffset. A tap at 8000 ms with a
                    // range loaded from 5000 ms seeks to 3000.
                    mPlayer.seekTo(seekMsec - mPlayStartOffset);
                } else {
                    stopPlay();
                }
            } else {
                onPlay((int) (mTouchStart + mOffset), true);
            }
        }
    }

    public void waveformFling(float x) {
        mTouchDragging = false;
        mOffsetGoal = mOffset;
        // Negated because a leftward swipe must scroll right. updateDisplay then applies and
        // decays this velocity.
        mFlingVelocity = (int) (-x);
        updateDisplay();
    }

    /**
     * Both marker positions are saved so a move is measured from where the drag began, whichever
     * marker it is.
     */
    public void markerTouchStart(MarkerView marker, float x) {
        mTouchDragging = true;
        mTouchStart = x;
        mTouchInitialStartPos = mStartPos;
        mTouchInitialEndPos = mEndPos;
    }

    /**
     * Shifts the dragged marker by the finger's travel and clamps it to the waveform. The start
     * marker cannot pass the end marker, and the end marker cannot go before the start. With start
     * 200 and end 300, dragging start by +150 gives 350, which is capped to 300.
     */
    public void markerTouchMove(MarkerView marker, float x) {
        float delta = x - mTouchStart;

        if (marker == mStartMarker) {
            mStartPos = trap((int) (mTouchInitialStartPos + delta));
            if (mStartPos > mEndPos) {
                mStartPos = mEndPos;
            }
        } else {
            mEndPos = trap((int) (mTouchInitialEndPos + delta));
            if (mEndPos < mStartPos) {
                mEndPos = mStartPos;
            }
        }

        updateDisplay();
    }

    /**
     * Once released, the scroll eases so the moved marker sits at the centre of the view.
     */
    public void markerTouchEnd(MarkerView marker) {
        mTouchDragging = false;
        if (marker == mStartMarker) {
            setOffsetGoalStart();
        } else {
            setOffsetGoalEnd();
        }
    }

    /**
     * Called from the UI, the waveform callbacks and onPlay. It works in three stages: move the
     * playback cursor, advance the scroll, then position the two markers.
     */
    synchronized private void updateDisplay() {
        if (mIsPlaying) {
            if (mPlayer != null) {
                // Adding mPlayStartOffset converts player time to file time. The cursor is drawn
                // there, and the scroll goal keeps it centred.
                int now = mPlayer.getCurrentPosition() + mPlayStartOffset;
                int frames = mWaveformView.millisecsToPixels(now);
                mWaveformView.setPlayback(frames);
                setOffsetGoalNoUpdate(frames - mWidth / 2);
                // The end of the window stops playback only when the play-only-selected box is
                // checked; otherwise playback continues past the end marker.
                if (now >= mPlayEndMsec && playOnlySelectedCheckbox.isChecked()) {
                    stopPlay();
                }
            }
        }

        if (!mTouchDragging) {
            int offsetDelta;

            // Each call moves the scroll by a thirtieth of the velocity and lowers the speed by
            // 80. With a velocity of 400, the step is 13 and the velocity drops to 320. Once the
            // speed is within 80 of zero, it snaps to 0.
            if (mFlingVelocity != 0) {
                offsetDelta = mFlingVelocity / 30;
                if (mFlingVelocity > 80) {
                    mFlingVelocity -= 80;
                } else if (mFlingVelocity < -80) {
                    mFlingVelocity += 80;
                } else {
                    mFlingVelocity = 0;
                }

                mOffset += offsetDelta;

                // The upper clamp is applied before the lower one. On a waveform shorter than half
                // the view, mMaxPos - mWidth/2 is negative, and the next check still brings the
                // offset back to 0.
                if (mOffset + mWidth / 2 > mMaxPos) {
                    mOffset = mMaxPos - mWidth / 2;
                    mFlingVelocity = 0;
                }
                if (mOffset < 0) {
                    mOffset = 0;
                    mFlingVelocity = 0;
                }
                mOffsetGoal = mOffset;
            } else {
                // Eases toward the goal by a tenth of the remaining distance, with a minimum step
                // of 1 pixel. For example, 100 px away gives a step of 10, and 5 px away gives a
                // step of 1.
                offsetDelta = mOffsetGoal - mOffset;

                if (offsetDelta > 10) {
                    offsetDelta = offsetDelta / 10;
                } else if (offsetDelta > 0) {
                    offsetDelta = 1;
                } else if (offsetDelta < -10) {
                    offsetDelta = offsetDelta / 10;
                } else if (offsetDelta < 0) {
                    offsetDelta = -1;
                } else {
                    offsetDelta = 0;
                }

                mOffset += offsetDelta;
            }
        }

        mWaveformView.setParameters(mStartPos, mEndPos, mOffset);
        mWaveformView.invalidate();

        // Converts a waveform position to screen x. At density 2.0, with start 300 and offset 100,
        // the start marker goes to 300 - 100 - 48 = 152.
        int startX = mStartPos - mOffset - mMarkerLeftInset * 2;
        int endX = mEndPos - mOffset - mMarkerRightInset * 2;

        AbsoluteLayout.LayoutParams startLayoutParams = new AbsoluteLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                startX,
                0);
        mStartMarker.setLayoutParams(startLayoutParams);

        AbsoluteLayout.LayoutParams endLayoutParams = new AbsoluteLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                endX,
                0);
        mEndMarker.setLayoutParams(endLayoutParams);
    }

    /**
     * Pixels are converted to seconds and then to whole milliseconds for DurationFormatter. Before
     * the waveform is ready it returns an empty string, which the timer does not display.
     */
    private String formatTime(int pixels) {
        if (isWaveformInitialized()) {
            double time = mWaveformView.pixelsToSeconds(pixels);
            return DurationFormatter.format((int) (time * 1000));
        }
        return "";
    }

    /**
     * Must be called after every change to mIsPlaying, because the play button's icon is set only
     * here.
     */
    private void enableDisableButtons() {
        if (mIsPlaying) {
            playView.setImageResource(R.mipmap.trim_play_pause);
        } else {
            playView.setImageResource(R.mipmap.trim_play_play);
        }
    }

    /**
     * Insets each marker 17% from its edge, measured on the screen width or on the whole waveform
     * if that is narrower. A 1080 px screen gives start 183 and end 897; a 600 px waveform gives
     * start 102 and end 498.
     */
    private void resetPositions() {
        int width = getScreenWidth();
        if (mMaxPos > width) {
            mStartPos = (int) (width * 0.17f);
            mEndPos = width - mStartPos;
        } else {
            mStartPos = (int) (mMaxPos * 0.17f);
            mEndPos = mMaxPos - mStartPos;
        }
    }

    /********************
     * Play
     ********************/

    private ImageView.OnClickListener mPlayListener = new ImageView.OnClickListener() {
        // Plays from the start marker. If audio is already playing, onPlay stops it instead.
        public void onClick(View sender) {
            onPlay(mStartPos, false);
        }
    };

    private View.OnClickListener mRewindListener = new View.OnClickListener() {
        public void onClick(View sender) {
            // While playing, it jumps back 5 seconds of player time, but not before the window
            // start in player time. Otherwise it moves the start marker left by getStep seconds.
            if (mIsPlaying && mPlayer != null) {
                int newPos = mPlayer.getCurrentPosition() - 5000;
                if (newPos < mPlayStartMsec - mPlayStartOffset) newPos = mPlayStartMsec - mPlayStartOffset;
                mPlayer.seekTo(newPos);
            } else {
                if (!isWaveformInitialized()) {
                    return;
                }
                mStartPos = trap(mStartPos - mWaveformView.secondsToPixels(getStep()));
                updateDisplay();
            }
        }
    };

    private View.OnClickListener mFwdListener = new View.OnClickListener() {
        public void onClick(View sender) {
            // While playing, it jumps ahead 5 seconds, capped at the window end. Otherwise it
            // moves the start marker right by getStep seconds, but not past the end marker.
            if (mIsPlaying && mPlayer != null) {
                int newPos = mPlayer.getCurrentPosition() + 5000;
                if (newPos > mPlayEndMsec - mPlayStartOffset) newPos = mPlayEndMsec - mPlayStartOffset;
                mPlayer.seekTo(newPos);
            } else {
                if (!isWaveformInitialized()) {
                    return;
                }
                int startPos = trap(mStartPos + mWaveformView.secondsToPixels(getStep()));
                if (startPos >= mEndPos) {
                    startPos = mEndPos;
                }
                mStartPos = startPos;
                updateDisplay();
            }
        }
    };

    private View.OnClickListener greenClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Moves the start marker by one second of waveform. Plus is capped at the end marker,
            // and minus is limited only to the waveform range.
            switch (view.getId()) {
                case R.id.green_minus_view://-
                    if (!isWaveformInitialized()) {
                        return;
                    }
                    mStartPos = trap(mStartPos - mWaveformView.secondsToPixels(1));
                    updateDisplay();
                    break;
                case R.id.green_plus_view://+
                    if (!isWaveformInitialized()) {
                        return;
                    }
                    int startPos = trap(mStartPos + mWaveformView.secondsToPixels(1));
                    if (startPos >= mEndPos) {
                        startPos = mEndPos;
                    }
                    mStartPos = startPos;
                    updateDisplay();
                    break;
            }
        }
    };
    private View.OnClickListener redClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Moves the end marker by one second. Minus cannot go before the start marker, and
            // plus is limited only to the waveform range.
            switch (view.getId()) {
                case R.id.red_minus_view://-
                    if (!isWaveformInitialized()) {
                        return;
                    }
                    int endPos = trap(mEndPos - mWaveformView.secondsToPixels(1));
                    if (endPos < mStartPos) {
                        endPos = mStartPos;
                    }
                    mEndPos = endPos;
                    updateDisplay();
                    break;
                case R.id.red_plus_view://+
                    if (!isWaveformInitialized()) {
                        return;
                    }
                    mEndPos = trap(mEndPos + mWaveformView.secondsToPixels(1));
                    updateDisplay();
                    break;
            }
        }
    };
    /**
     * Clamps a position to 0..mMaxPos. Before loading, mMaxPos is 0, so every position becomes 0.
     */
    private int trap(int pos) {
        if (pos < 0)
            return 0;
        if (pos > mMaxPos)
            return mMaxPos;
        return pos;
    }

    /********************
     * Marker Handling
     ********************/

    private int mMarkerLeftInset;
    private int mMarkerRightInset;

    /**
     * Marker insets declared above are computed in loadUI. This method centres the view on the
     * start marker after it is released.
     */
    private void setOffsetGoalStart() {
        setOffsetGoal(mStartPos - mWidth / 2);
    }

    private void setOffsetGoalEnd() {
        setOffsetGoal(mEndPos - mWidth / 2);
    }

    /**
     * Sets the goal and redraws. updateDisplay itself calls the NoUpdate variant, so it does not
     * call back into itself.
     */
    private void setOffsetGoal(int offset) {
        setOffsetGoalNoUpdate(offset);
        updateDisplay();
    }

    /**
     * Ignored while a finger is down, so automatic scrolling never fights a drag. The goal is
     * clamped so the view's centre does not pass mMaxPos and the offset does not go below 0. With
     * mMaxPos 1000 and width 800, a request for 900 becomes 600.
     */
    private void setOffsetGoalNoUpdate(int offset) {
        if (mTouchDragging) {
            return;
        }

        mOffsetGoal = offset;
        if (mOffsetGoal + mWidth / 2 > mMaxPos)
            mOffsetGoal = mMaxPos - mWidth / 2;
        if (mOffsetGoal < 0)
            mOffsetGoal = 0;
    }

    /**
     * Picks the marker step from the whole duration, rounded down to seconds. One hour or more
     * gives 600 s, 30 minutes 300 s, 5 minutes 60 s, and anything shorter 5 s. A 40-minute file
     * (2400 s) gives 300.
     */
    private int getStep() {
        int duration = (int) mWaveformView.pixelsToSeconds(mWaveformView.maxPos());
        if (duration / 3600 > 0) {
            return 600;
        } else if (duration / 1800 > 0) {
            return 300;
        } else if (duration / 300 > 0) {
            return 60;
        } else {
            return 5;
        }
    }

    /**
     * Play
     */
    @Override
    public synchronized void stopPlay() {
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
            }
        }
        if (mWaveformView != null) {
            mWaveformView.setPlayback(-1);
        }
        mIsPlaying = false;
        enableDisableButtons();
    }

    /**
     * Toggles playback. The end point depends on where play starts: before the start marker it
     * plays up to that marker, after the end marker it plays to the end of the file, and otherwise
     * it plays to the end marker.
     */
    synchronized private void onPlay(int startPosition, boolean force) {
        if (!isWaveformInitialized()) {
            return;
        }
        if (mPlayer == null) {
            // Not initialized yet
            return;
        }
        if (mIsPlaying) {
            stopPlay();
            return;
        }
        try {
            mPlayStartMsec = mWaveformView.pixelsToMillisecs(startPosition);
            if (startPosition < mStartPos) {
                mPlayEndMsec = mWaveformView.pixelsToMillisecs(mStartPos);
            } else if (startPosition > mEndPos) {
                mPlayEndMsec = mWaveformView.pixelsToMillisecs(mMaxPos);
            } else {
                mPlayEndMsec = mWaveformView.pixelsToMillisecs(mEndPos);
            }
            mPlayStartOffset = 0;

            // Loads only the bytes from the seekable frames at the window's ends, so player
            // position 0 equals mPlayStartMsec. If that fails, the whole file is loaded with
            // offset 0. If either byte offset is negative, the player is left as it was and the
            // offset stays 0.
            int startFrame = mWaveformView.secondsToFrames(mPlayStartMsec * 0.001);
            int endFrame = mWaveformView.secondsToFrames(mPlayEndMsec * 0.001);
            int startByte = mSoundFile.getSeekableFrameOffset(startFrame);
            int endByte = mSoundFile.getSeekableFrameOffset(endFrame);
            if (startByte >= 0 && endByte >= 0) {
                try {
                    mPlayer.reset();
                    mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

                    FileInputStream subsetInputStream = new FileInputStream(mFile.getAbsolutePath());
                    try {
                        mPlayer.setDataSource(
                                subsetInputStream.getFD(),
                                startByte,
                                endByte - startByte);
                    } finally {
                        subsetInputStream.close();
                    }
                    mPlayer.prepare();
                    mPlayStartOffset = mPlayStartMsec;
                } catch (Exception e) {
                    CommonException.crash(e);
                    mPlayer.reset();
                    mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mPlayer.setDataSource(mFile.getAbsolutePath());
                    mPlayer.prepare();
                    mPlayStartOffset = 0;
                }
            }
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mediaPlayer) {
                    stopPlay();
                }
            });
            mIsPlaying = true;

            // When the whole file is loaded and the box is checked, or for a tap, it seeks to the
            // window start in player time. When the box is unchecked, it seeks to player position
            // 0. When a range is loaded and the box is checked, the player already begins at the
            // window start.
            if ((mPlayStartOffset == 0 && playOnlySelectedCheckbox.isChecked()) || force) {
                mPlayer.seekTo(mPlayStartMsec - mPlayStartOffset);
            } else if (!playOnlySelectedCheckbox.isChecked()) {
                mPlayer.seekTo(0);
            }
            mPlayer.start();
            updateDisplay();
            enableDisableButtons();
        } catch (Exception e) {
            CommonException.crash(e);
        }
    }

    /**
     * Activity
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopPlay();
    }

    @Override
    public void onDestroy() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mSoundFile = null;
        mWaveformView = null;
        Bus.unregisterEventFor(this);
        super.onDestroy();
    }

    /**
     * Full display width in pixels, used only by resetPositions.
     */
    private int getScreenWidth() {
        Point size = new Point();
        WindowManager w = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        w.getDefaultDisplay().getSize(size);
        return size.x;
    }

    /**
     * Every toolbar button goes through this listener, and the presenter decides what to do from
     * the view id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            trimPresenter.onViewClicked(view.getId());
        }
    };

    /**
     * NEW_TASK lets any Context start this screen. The audio travels in the "AUDIO" extra of the
     * intent.
     */
    public static void start(Context context, Audio audio) {
        Intent intent = new Intent(context, TrimActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("AUDIO", audio);
        context.startActivity(intent);
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
