/*
 * Shows a full-screen dialog for playing one video and passes user actions to a
 * VideoPlayDialogPresenter built from the video and its path. Construction binds the views first
 * and then runs the presenter's initData. Root and button clicks, seek bar progress and dismissal
 * are forwarded to the presenter. The IVideoPlayDialogView setters fill the cover, texts, seek bar
 * and play/pause image.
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
import com.jalrazo.audioeditor.mp3editor.musiceditor.play.presenter.VideoPlayDialogPresenter;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Video;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class VideoPlayDialog extends Dialog implements IVideoPlayDialogView, DialogInterface.OnDismissListener {

    private VideoPlayDialogPresenter videoPlayDialogPresenter;

    private RelativeLayout rootLayout;
    private ImageView coverView;
    private TextView titleView;
    private TextView descriptionView;
    private ImageView playPauseView;
    private SeekBar playSeekBar;
    private TextView startTimeView;
    private TextView endTimeView;

    public VideoPlayDialog(Context context, Video video, String videoPath) {
        super(context, R.style.CommonDialogStyle);
        // The presenter is created before init() because initData and the listeners use it. The
        // listener fields are already set here, since instance initialisers run right after
        // super().
        videoPlayDialogPresenter = new VideoPlayDialogPresenter(this, video, videoPath);
        init();
    }

    private void init() {
        // initUI runs first so the view fields are assigned before the presenter's initData can
        // reach any setter.
        initUI();
        initData();
    }

    private void initUI() {
        setContentView(R.layout.video_play_dialog);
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

        // Every way the dialog closes ends in onDismiss, which notifies the presenter.
        setOnDismissListener(this);
    }

    private void initData() {
        videoPlayDialogPresenter.initData();
    }

    @Override
    public void show() {
        // The window is stretched to MATCH_PARENT after super.show(), when the dialog's window is
        // on screen.
        super.show();
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(layoutParams);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The one listener serves both root_layout and play_pause_view. The view id is what
            // selects the action.
            videoPlayDialogPresenter.onViewClicked(view.getId());
        }
    };

    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The fromUser flag separates user drags from progress set through setSeekBarProgress.
            // Touch start and stop do nothing.
            videoPlayDialogPresenter.onProgressChanged(progress, fromUser);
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
        // The dialog is dismissed only while showing, so repeated calls do nothing. Failures are
        // passed to CommonException.crash.
        if (isShowing()) {
            try {
                dismiss();
            } catch (Exception e) {
                CommonException.crash(e);
            }
        }
    }

    @Override
    public void setCover(String videoUri) {
        // Unlike the audio dialog, Glide loads the uri string as given, with no wrapper. The
        // default audio cover image is the placeholder.
        Glide.with(MusicEditorApplication.applicationContext())
                .load(videoUri)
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
        // The button shows the play_play image when paused and the play_pause image when playing.
        playPauseView.setImageResource(R.mipmap.play_play);
    }

    @Override
    public void setPlay() {
        playPauseView.setImageResource(R.mipmap.play_pause);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        videoPlayDialogPresenter.onDismiss();
    }
}
