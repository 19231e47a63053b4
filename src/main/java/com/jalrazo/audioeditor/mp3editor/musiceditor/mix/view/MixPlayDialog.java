/*
 * Shows a full-screen dialog that previews a mix and serves as the passive view for
 * MixPlayPresenter. The constructor builds the presenter from the two Audio objects, the mix
 * folder path and the start and end times. It then binds the layout and asks the presenter to load
 * its data. Clicks and seek bar moves go to the presenter by view id and progress. The presenter
 * drives the screen back through the IMixPlayView setters and doDismiss, and every dismissal ends
 * in onDismiss, which notifies it.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.mix.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalrazo.audioeditor.mp3editor.musiceditor.R;
import com.jalrazo.audioeditor.mp3editor.musiceditor.common.CommonException;
import com.jalrazo.audioeditor.mp3editor.musiceditor.mix.presenter.MixPlayPresenter;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Audio;

public class MixPlayDialog extends Dialog implements IMixPlayView, DialogInterface.OnDismissListener {

    private RelativeLayout rootLayout;
    private ImageView playPauseView;
    private SeekBar playSeekBar;
    private TextView startTimeView;
    private TextView endTimeView;
    private MixPlayPresenter mixPlayPresenter;

    public MixPlayDialog(Context context, Audio audio, Audio audio2,
                         String mixFolderPath, int startTime, int endTime) {
        super(context, R.style.CommonDialogStyle);
        // The presenter is created before init because initData calls it right away. The listener
        // fields are already set here, since Java runs field initializers after super returns and
        // before the rest of the constructor body.
        mixPlayPresenter = new MixPlayPresenter(this, audio, audio2, mixFolderPath, startTime, endTime);
        init();
    }

    private void init() {
        initUI();
        // Views are bound first, so any setter the presenter calls from initData finds non-null
        // fields.
        initData();
    }

    private void initUI() {
        setContentView(R.layout.mix_play_dialog);
        rootLayout = findViewById(R.id.root_layout);
        rootLayout.setOnClickListener(onClickListener);
        playPauseView = findViewById(R.id.play_pause_view);
        playPauseView.setOnClickListener(onClickListener);
        playSeekBar = findViewById(R.id.play_seek_bar);
        playSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        startTimeView = findViewById(R.id.start_time_view);
        endTimeView = findViewById(R.id.end_time_view);
        setOnDismissListener(this);
    }

    private void initData() {
        mixPlayPresenter.initData();
    }

    @Override
    public void show() {
        super.show();
        // getAttributes returns the window's current layout params. Widening them to MATCH_PARENT
        // and passing them back through setAttributes makes the dialog fill the screen.
        getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().getAttributes().height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(getWindow().getAttributes());
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both the root layout and the play/pause button report here, and the presenter tells
            // them apart only by id.
            mixPlayPresenter.onViewClicked(v.getId());
        }
    };

    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // setProgress from setSeekBarProgress also lands here, with fromUser false, so the
            // presenter receives programmatic updates as well as drags.
            mixPlayPresenter.onProgressChanged(progress, fromUser);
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
        // The isShowing guard makes repeated calls do nothing, and an exception from dismiss goes
        // to CommonException.crash instead of reaching the presenter.
        if (isShowing()) {
            try {
                dismiss();
            } catch (Exception e) {
                CommonException.crash(e);
            }
        }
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
        playPauseView.setImageResource(R.mipmap.play_play);
    }

    @Override
    public void setPlay() {
        playPauseView.setImageResource(R.mipmap.play_pause);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs on every dismissal path, including back press and doDismiss, so the presenter hears
        // about each one.
        mixPlayPresenter.onDismiss();
    }
}
