/*
 * Hosts the volume-adjust screen. Its clicks, seek-bar moves and bus events all go to a
 * VolumePresenter, which calls back through the IVolumeView setters to fill in the labels and
 * slider. The presenter is created in initData from the launching intent. The slider's progress,
 * offset by 20, is the gain in dB that getDB hands to the save flow. The activity registers on the
 * event bus in initData and unregisters in onDestroy, so VolumeSelectAudioEvent can swap the audio
 * while the screen is alive.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.volume;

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
import com.jalrazo.audioeditor.mp3editor.musiceditor.volume.event.VolumeSelectAudioEvent;
import com.jalrazo.audioeditor.mp3editor.musiceditor.volume.presenter.VolumePresenter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VolumeActivity extends AudioPlayActivity implements IVolumeView {

    private ImageView backView;
    private TextView titleView;
    private TextView durationView;
    private TextView pathView;
    private SeekBar volumeSeekBar;
    private TextView volumeView;
    private TextView playView;
    private ImageView myCreationsView;
    private ImageView selectAudioView;
    private ImageView saveView;

    /**
     * Assigned in initData, and read lazily by every listener and by the event handler, so it must
     * exist before any of them fire.
     */
    private VolumePresenter volumePresenter;

    @Override
    protected void initUI() {
        super.initUI();

        setContentView(R.layout.activity_volume);

        backView = (ImageView) findViewById(R.id.back_view);
        // All five clickable views share this one listener, and the presenter tells them apart by
        // view id.
        backView.setOnClickListener(onClickListener);

        saveView = (ImageView) findViewById(R.id.save_view);
        saveView.setOnClickListener(onClickListener);

        titleView = (TextView) findViewById(R.id.title_view);
        durationView = (TextView) findViewById(R.id.duration_view);
        pathView = (TextView) findViewById(R.id.path_view);

        volumeSeekBar = (SeekBar) findViewById(R.id.volume_seek_bar);
        // SeekBar also calls this listener for programmatic setProgress calls, so the presenter's
        // initial progress refreshes the dB label too.
        volumeSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);

        volumeView = (TextView) findViewById(R.id.volume_view);

        playView = (TextView) findViewById(R.id.play_view);
        playView.setOnClickListener(onClickListener);

        myCreationsView = (ImageView) findViewById(R.id.my_creations_view);
        myCreationsView.setOnClickListener(onClickListener);


        selectAudioView = (ImageView) findViewById(R.id.select_audio_view);
        selectAudioView.setOnClickListener(onClickListener);

    }


    @Override
    protected void initData() {
        super.initData();

        // The field is assigned before initData runs because initAudio sets the seek-bar progress,
        // which can fire the seek-bar listener back into volumePresenter.
        volumePresenter = new VolumePresenter(this);
        volumePresenter.initData(getIntent());

        // Lets VolumeSelectAudioEvent reach onVolumeSelectAudioEvent; paired with the unregister
        // in onDestroy.
        Bus.registerEventFor(this);
    }

    private View.OnClickListener onClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    volumePresenter.onViewClicked(view.getId());
                }
            };

    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener =
            new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // fromUser is ignored, so drags and presenter-driven changes update the label
                    // the same way.
                    volumePresenter.onProgressChanged(progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            };

    /**
     * Delivered on the main thread so the presenter can update views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVolumeSelectAudioEvent(VolumeSelectAudioEvent event) {
        volumePresenter.onVolumeSelectAudioEvent(event);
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
    public void setSeekBarMax(int max) {
        volumeSeekBar.setMax(max);
    }

    @Override
    public void setSeekBarProgress(int progress) {
        volumeSeekBar.setProgress(progress);
    }

    @Override
    public void setVolume(String volume) {
        volumeView.setText(volume);
    }

    // The seek bar's midpoint (20) stands for 0 dB
    @Override
    public int getDB() {
        // This offset must match the one in VolumePresenter.onProgressChanged, or the saved gain
        // and the shown label disagree.
        return volumeSeekBar.getProgress() - 20;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops bus events from reaching a destroyed activity and its views.
        Bus.unregisterEventFor(this);
    }




    public static void start(Context context, Audio audio) {
        Intent intent = new Intent(context, VolumeActivity.class);
        // Callers may pass a non-Activity context, such as the application context, and Android
        // requires this flag to start an activity from one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The key "AUDIO" and the Serializable read in VolumePresenter.initData must stay in step.
        intent.putExtra("AUDIO", audio);
        context.startActivity(intent);
    }
}
