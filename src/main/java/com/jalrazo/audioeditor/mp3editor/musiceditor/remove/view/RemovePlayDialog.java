/*
 * Binds the preview layout and lets the presenter drive it. The constructor makes the presenter
 * first, then finds the views, then calls the presenter's initData, which fills the cover, texts,
 * seek bar and button through the IRemovePlayView setters. Taps on the root and the play button
 * are passed on by view id, seek bar moves with their fromUser flag, and a dismissal reaches the
 * presenter's onDismiss.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.remove.view;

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
import com.jalrazo.audioeditor.mp3editor.musiceditor.remove.presenter.RemovePlayPresenter;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Audio;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * Full-screen dialog that previews an audio with a range cut out. Playback decisions are left to
 * RemovePlayPresenter; this class binds views and shows whatever the presenter sets through
 * IRemovePlayView.
 */
public class RemovePlayDialog extends Dialog implements
        IRemovePlayView,
        DialogInterface.OnDismissListener {

    private RelativeLayout rootLayout;
    private ImageView coverView;
    private TextView titleView, descriptionView;
    private ImageView playPauseView;
    private SeekBar playSeekBar;
    private TextView startTimeView, endTimeView;

    private RemovePlayPresenter removePlayPresenter;

    public RemovePlayDialog(Context context, Audio audio, int startTime, int endTime) {
        super(context, R.style.CommonDialogStyle);
        // Built before init(), since initData at the end of init calls into it.
        removePlayPresenter = new RemovePlayPresenter(this, audio, startTime, endTime);
        init();
    }

    private void init(){
        initUI();
        // Must follow initUI: the presenter's first calls land on the setters below, which need
        // the views found.
        initData();
    }

    private void initUI(){
        setContentView(R.layout.audio_play_dialog);
        rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
        // The listener fields at the end of the class are set by their initializers before the
        // constructor body runs, so they are not null here.
        rootLayout.setOnClickListener(onClickListener);
        coverView = (ImageView) findViewById(R.id.cover_view);
        titleView = (TextView) findViewById(R.id.title_view);
        descriptionView = (TextView) findViewById(R.id.description_view);
        playPauseView = (ImageView) findViewById(R.id.play_pause_view);
        playPauseView.setOnClickListener(onClickListener);
        playSeekBar = (SeekBar) findViewById(R.id.play_seek_bar);
        playSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        startTimeView = (TextView) findViewById(R.id.start_time_view);
        endTimeView = (TextView) findViewById(R.id.end_time_view);
        // Registered on this dialog itself, so dismissal from any path, including doDismiss, ends
        // in the presenter's onDismiss.
        setOnDismissListener(this);
    }

    private void initData(){
        removePlayPresenter.initData();
    }

    @Override
    public void show() {
        // The size is set after super.show(), so the window fills the screen.
        super.show();
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(layoutParams);
    }

    @Override
    public void doDismiss() {
        if(isShowing()){
            // A failure in dismiss is handed to CommonException.crash instead of being thrown to
            // the caller.
            try{
                dismiss();
            }catch (Exception e){
                CommonException.crash(e);
            }
        }
    }

    @Override
    public void setCover(String cover) {
        // Loads through the application context so the request is not tied to this dialog's
        // context; AudioCover compares by path, so the same file hits Glide's cache, and the
        // default cover shows while loading.
        Glide.with(MusicEditorApplication.applicationContext())
                .load(new AudioCover(cover))
                .apply(
                        new RequestOptions()
                                .placeholder(R.mipmap.select_audio_cover_default)
                )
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

    /**
     * Shows the play icon, the action the next tap would take; setPlay does the reverse.
     */
    @Override
    public void setPause() {
        playPauseView.setImageResource(R.mipmap.play_play);
    }

    @Override
    public void setPlay() {
        playPauseView.setImageResource(R.mipmap.play_pause);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        removePlayPresenter.onDismiss();
    }

    private View.OnClickListener onClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View view) {
            removePlayPresenter.onViewClicked(view.getId());
        }

    };

    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // setSeekBarProgress also fires this with fromUser false, so the presenter can tell
            // its own updates from drags.
            removePlayPresenter.onProgressChanged(progress, fromUser);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

}
