/*
 * A full-screen dialog that plays part of an audio track: it owns a TrimAdvancedPlayPresenter
 * built from the audio and the start and end times, and it sends that presenter every click, seek
 * bar change and dismissal. The presenter then drives the dialog through the setters for cover,
 * title, description, time labels, seek bar and play/pause icon. The constructor builds the
 * presenter first, then binds the views, then asks the presenter to load data, so the presenter
 * exists before any listener fires and the views exist before any setter runs.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.trim.view;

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
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Audio;
import com.jalrazo.audioeditor.mp3editor.musiceditor.trim.presenter.TrimAdvancedPlayPresenter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class TrimAdvancedPlayDialog extends Dialog implements ITrimAdvancedPlayView,
        DialogInterface.OnDismissListener {

    private TrimAdvancedPlayPresenter trimAdvancedPlayPresenter;

    private RelativeLayout rootLayout;
    private ImageView coverView;
    private TextView titleView;
    private TextView descriptionView;
    private ImageView playPauseView;
    private SeekBar playSeekBar;
    private TextView startTimeView;
    private TextView endTimeView;

    public TrimAdvancedPlayDialog(Context context, Audio audio, int startTime, int endTime) {
        super(context, R.style.CommonDialogStyle);
        // The presenter must exist before init(), because initData() and every listener bound in
        // initUI() call into it.
        trimAdvancedPlayPresenter = new TrimAdvancedPlayPresenter(this, audio, startTime, endTime);
        init();
    }

    private void init() {
        // Views are bound before initData() because the presenter's initData may call setters such
        // as setTitle, which would hit null views otherwise.
        initUI();
        initData();
    }

    private void initUI() {
        setContentView(R.layout.audio_play_dialog);

        rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
        // A tap on the root layout also reaches the presenter, with root_layout's id.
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

        // Routes every dismissal, whether from doDismiss, back press or anything else, to the
        // presenter's onDismiss.
        setOnDismissListener(this);
    }

    private void initData() {
        trimAdvancedPlayPresenter.initData();
    }

    @Override
    public void show() {
        super.show();
        // Overrides the style's window size on each show so the dialog fills the screen in both
        // directions.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
    }

    @Override
    public void doDismiss() {
        // Calling it again after the dialog has closed does nothing, and a failing dismiss() goes
        // to CommonException.crash instead of being thrown.
        if (isShowing()) {
            try {
                dismiss();
            } catch (Exception e) {
                CommonException.crash(e);
            }
        }
    }

    @Override
    public void setCover(String cover) {
        // Glide is given the application context, so the request follows the application's
        // lifecycle rather than the dialog's; the placeholder shows until the cover loads or if it
        // fails.
        Glide.with(MusicEditorApplication.applicationContext()).load(new AudioCover(cover))
                .apply(new RequestOptions().placeholder(R.mipmap.select_audio_cover_default))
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
    public void setStartTime(String time) {
        startTimeView.setText(time);
    }

    @Override
    public void setEndTime(String time) {
        endTimeView.setText(time);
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
        // The icon shows the action a tap would take: in the paused state it shows play.
        playPauseView.setImageResource(R.mipmap.play_play);
    }

    @Override
    public void setPlay() {
        // While playing, the icon offers pause.
        playPauseView.setImageResource(R.mipmap.play_pause);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        trimAdvancedPlayPresenter.onDismiss();
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The presenter tells the two clickable views apart only by id: the root layout and
            // the play/pause view.
            trimAdvancedPlayPresenter.onViewClicked(v.getId());
        }
    };

    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener =
            new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // fromUser is false when the presenter itself moves the bar through
                    // setSeekBarProgress, which lets it tell user drags from its own updates.
                    trimAdvancedPlayPresenter.onProgressChanged(progress, fromUser);
                }

                // Touch start and stop are ignored; seeking is handled on each progress change.
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            };

}
