/*
 * Shows a full-screen dialog for playing one audio item and hands every user action to an
 * AudioPlayDialogPresenter built from the audio, its path and a start second. The dialog binds its
 * views first and then asks the presenter to initialise. Clicks, seek bar changes and dismissal
 * all go to the presenter. The IAudioPlayDialogView setters below write the cover, title,
 * description, times, seek range and position, and the play/pause image into the bound views.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.play.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalrazo.audioeditor.mp3editor.musiceditor.MusicEditorApplication;
import com.jalrazo.audioeditor.mp3editor.musiceditor.R;
import com.jalrazo.audioeditor.mp3editor.musiceditor.common.CommonException;
import com.jalrazo.audioeditor.mp3editor.musiceditor.glide.AudioCover;
import com.jalrazo.audioeditor.mp3editor.musiceditor.play.presenter.AudioPlayDialogPresenter;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Audio;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class AudioPlayDialog extends Dialog implements IAudioPlayDialogView, DialogInterface.OnDismissListener {

    private AudioPlayDialogPresenter audioPlayDialogPresenter;

    private RelativeLayout rootLayout;
    private ImageView coverView;
    private TextView titleView;
    private TextView descriptionView;
    private ImageView playPauseView;
    private SeekBar playSeekBar;
    private TextView startTimeView;
    private TextView endTimeView;

    public AudioPlayDialog(Context context, Audio audio, String audioPath, float startSecond) {
        super(context, R.style.CommonDialogStyle);
        // The presenter must exist before init(), because initData and the listeners call it.
        // Field initialisers such as onClickListener have already run at this point, since Java
        // runs them right after super() and before the rest of the constructor body.
        audioPlayDialogPresenter = new AudioPlayDialogPresenter(this, audio, audioPath, startSecond);
        init();
    }

    private void init() {
        // Views are bound before the presenter initialises, so any setter reached from initData
        // finds its field assigned instead of null.
        initUI();
        initData();
    }

    private void initUI() {
        setContentView(R.layout.audio_play_dialog);
        rootLayout = findViewById(R.id.root_layout);
        rootLayout.setOnClickListener(onClickListener);
        coverView = findViewById(R.id.cover_view);
        titleView = findViewById(R.id.title_view);
        descriptionView = findViewById(R.id.description_view);
        playPauseView = findViewById(R.id.play_pause_view);
        playPauseView.setOnClickListener(onClickListener);
        playSeekBar = findViewById(R.id.play_seek_bar);
        playSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        startTimeView = findViewById(R.id.start_time_view);
        endTimeView = findViewById(R.id.end_time_view);

        // Because the dialog registers itself, every dismissal reaches presenter.onDismiss,
        // whether it comes through doDismiss or any other path.
        setOnDismissListener(this);
    }

    private void initData() {
        audioPlayDialogPresenter.initData();
    }

    @Override
    public void show() {
        // The size is set after super.show() so the shown window is stretched to full width and
        // height.
        super.show();
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(layoutParams);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The root layout and the play/pause button share this listener, and the presenter
            // tells them apart by view id.
            audioPlayDialogPresenter.onViewClicked(view.getId());
        }
    };

    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only progress changes are forwarded. fromUser lets the presenter tell a user drag
            // from a change made through setSeekBarProgress.
            audioPlayDialogPresenter.onProgressChanged(progress, fromUser);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    @Override
    public void doDismiss() {
        // The isShowing check turns a second call into a no-op. An exception from dismiss goes to
        // CommonException.crash instead of propagating.
        if (isShowing()) {
            try {
                dismiss();
            } catch (Exception e) {
                CommonException.crash(e);
            }
        }
    }

    @Override
    public void setCover(String audioUri) {
        // Glide uses the application context and wraps the uri in AudioCover. The default cover
        // image shows until the load completes.
        Glide.with(MusicEditorApplication.applicationContext())
                .load(new AudioCover(audioUri))
                .apply(new RequestOptions()
                            .placeholder(R.mipmap.select_audio_cover_default))
                .into(coverView);
    }

    @Override
    public void setTitle(String title) {
        titleView.setText(title);
    }

    @Override
    public void setDescription(String description) {
        descriptionView.setText(description);
    }

    @Override
    public void setStartTime(String startTime) {
        startTimeView.setText(startTime);
    }

    @Override
    public void setEndTime(String endTime) {
        endTimeView.setText(endTime);
    }

    @Override
    public void setSeekBarMax(int max) {
        playSeekBar.setMax(max);
    }

    @Override
    public void setSeekBarProgress(int progress) {
        playSeekBar.setProgress(progress);
    }

    @Override
    public void setPause() {
        // setPause shows the play_play image and setPlay shows the play_pause image, so the image
        // is the opposite of the state the method is named for.
        playPauseView.setImageResource(R.mipmap.play_play);
    }

    @Override
    public void setPlay() {
        playPauseView.setImageResource(R.mipmap.play_pause);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        audioPlayDialogPresenter.onDismiss();
    }
}
