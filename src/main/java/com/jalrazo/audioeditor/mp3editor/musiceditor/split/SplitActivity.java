/*
 * Screen for splitting audio. It inflates its layout and forwards each click as a view id, and
 * each seek bar change as a progress value, to SplitPresenter. It implements ISplitView so the
 * presenter can set texts and the seek bar range. The presenter is built in initData and reads the
 * launching intent. After that the activity subscribes to the event bus to receive
 * SplitSelectAudioEvent on the main thread, and it unsubscribes in onDestroy. Playback support is
 * inherited from AudioPlayActivity.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.split;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalrazo.audioeditor.mp3editor.musiceditor.R;
import com.jalrazo.audioeditor.mp3editor.musiceditor.base.event.Bus;
import com.jalrazo.audioeditor.mp3editor.musiceditor.play.AudioPlayActivity;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Audio;
import com.jalrazo.audioeditor.mp3editor.musiceditor.split.event.SplitSelectAudioEvent;
import com.jalrazo.audioeditor.mp3editor.musiceditor.split.presenter.SplitPresenter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SplitActivity extends AudioPlayActivity implements ISplitView {

    private ImageView backView;
    private ImageView saveView;

    private TextView titleView;
    private TextView durationView;
    private TextView pathView;
    private TextView selectedView;
    private SeekBar splitSeekBar;
    private TextView playView;

    private ImageView myCreationsView;
    private ImageView selectAudioView;

    private SplitPresenter splitPresenter;

    /**
     * All clickable views share this listener, and the presenter tells them apart by id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            splitPresenter.onViewClicked(v.getId());
        }
    };

    /**
     * fromUser is not checked, so every change is forwarded, including positions set through
     * setSplitSeekBarProgress.
     */
    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            splitPresenter.onProgressChanged(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    @Override
    protected void initUI() {
        super.initUI();
        setContentView(R.layout.activity_split);
        backView = findViewById(R.id.back_view);
        backView.setOnClickListener(onClickListener);
        saveView = findViewById(R.id.save_view);
        saveView.setOnClickListener(onClickListener);
        titleView = findViewById(R.id.title_view);
        durationView = findViewById(R.id.duration_view);
        pathView = findViewById(R.id.path_view);
        selectedView = findViewById(R.id.selected_view);
        splitSeekBar = findViewById(R.id.split_seek_bar);
        splitSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        playView = findViewById(R.id.play_view);
        playView.setOnClickListener(onClickListener);
        myCreationsView = findViewById(R.id.my_creations_view);
        myCreationsView.setOnClickListener(onClickListener);
        selectAudioView = findViewById(R.id.select_audio_view);
        selectAudioView.setOnClickListener(onClickListener);
    }

    @Override
    protected void initData() {
        super.initData();
        // Both listeners call splitPresenter, so they rely on this assignment having run.
        splitPresenter = new SplitPresenter(this);
        splitPresenter.initData(getIntent());
        // Registration comes after the presenter exists, so a delivered event always finds it set.
        Bus.registerEventFor(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSplitSelectAudioEvent(SplitSelectAudioEvent event) {
        splitPresenter.onSplitSelectAudioEvent(event);
    }

    @Override
    public void doFinish() {
        finish();
    }

    @Override
    public void setTitle(String title) {
        titleView.setText(title);
    }

    @Override
    public void setDuration(String duration) {
        durationView.setText(duration);
    }

    @Override
    public void setPath(String path) {
        pathView.setText(path);
    }

    @Override
    public void setSplitSeekBarMaxProgress(int max) {
        splitSeekBar.setMax(max);
    }

    @Override
    public void setSplitSeekBarProgress(int progress) {
        splitSeekBar.setProgress(progress);
    }

    @Override
    public void setSelected(String selected) {
        selectedView.setText(selected);
    }

    /**
     * Dividing by 1000f keeps fractions; for example, progress 90500 returns 90.5.
     */
    @Override
    public float getSplitTime() {
        // seek bar progress is in milliseconds, result in seconds
        return splitSeekBar.getProgress() / 1000f;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the bus from delivering events to a destroyed activity.
        Bus.unregisterEventFor(this);
    }

    /**
     * Can be called from any Context; FLAG_ACTIVITY_NEW_TASK is set because starting an activity
     * from a non-activity context requires it.
     */
    public static void start(Context context, Audio audio) {
        Intent action = new Intent(context, SplitActivity.class);
        action.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Passes the audio under the "AUDIO" key, the same key SpeedPresenter reads for its
        // screen.
        action.putExtra("AUDIO", audio);
        context.startActivity(action);
    }
}
