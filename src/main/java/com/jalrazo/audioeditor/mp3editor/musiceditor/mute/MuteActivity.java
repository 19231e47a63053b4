/*
 * Shows the mute editor, where a range of an audio is chosen for muting. It is the view for
 * MutePresenter, on top of the playback handling inherited from AudioPlayActivity. start puts the
 * Audio in the intent, initData hands that intent to the presenter and subscribes the activity to
 * the event bus, and onDestroy unsubscribes it. Taps and range changes go to the presenter, and
 * MuteSelectAudioEvent posts reach it on the main thread. The presenter fills in title, duration,
 * path and range through the IMuteView setters.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.mute;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrazo.audioeditor.mp3editor.musiceditor.R;
import com.jalrazo.audioeditor.mp3editor.musiceditor.base.event.Bus;
import com.jalrazo.audioeditor.mp3editor.musiceditor.common.CommonException;
import com.jalrazo.audioeditor.mp3editor.musiceditor.mute.event.MuteSelectAudioEvent;
import com.jalrazo.audioeditor.mp3editor.musiceditor.mute.presenter.MutePresenter;
import com.jalrazo.audioeditor.mp3editor.musiceditor.play.AudioPlayActivity;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Audio;
import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MuteActivity extends AudioPlayActivity implements IMuteView {

    private ImageView backView;
    private ImageView saveView;
    private ImageView myCreationsView;
    private ImageView selectAudioView;
    private TextView titleView;
    private TextView durationView;
    private TextView pathView;
    private TextView startDurationView;
    private RangeSeekBar muteSeekBar;
    private TextView endDurationView;
    private TextView playView;
    private MutePresenter mutePresenter;

    @Override
    protected void initUI() {
        // super.initUI runs first, so if the parent sets a content view, this call replaces it.
        super.initUI();
        setContentView(R.layout.activity_mute);
        backView = findViewById(R.id.back_view);
        backView.setOnClickListener(onClickListener);
        saveView = findViewById(R.id.save_view);
        saveView.setOnClickListener(onClickListener);
        titleView = findViewById(R.id.title_view);
        durationView = findViewById(R.id.duration_view);
        pathView = findViewById(R.id.path_view);
        startDurationView = findViewById(R.id.start_duration_view);
        muteSeekBar = findViewById(R.id.mute_seek_bar);
        muteSeekBar.setOnRangeChangedListener(onRangeChangedListener);
        endDurationView = findViewById(R.id.end_duration_view);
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
        mutePresenter = new MutePresenter(this);
        mutePresenter.initData(getIntent());
        // Registering only after the presenter exists keeps onMuteSelectAudioEvent from meeting a
        // null mutePresenter.
        Bus.registerEventFor(this);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Back, save, play, my creations and select audio all share this listener and are told
            // apart by id.
            mutePresenter.onViewClicked(v.getId());
        }
    };

    private OnRangeChangedListener onRangeChangedListener = new OnRangeChangedListener() {
        @Override
        public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
            // isFromUser is dropped, so the presenter cannot tell a drag from a change the bar
            // reports for a programmatic setValue.
            mutePresenter.onMuteRangeChanged(leftValue, rightValue);
        }

        @Override
        public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

        }

        @Override
        public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMuteSelectAudioEvent(MuteSelectAudioEvent event) {
        mutePresenter.onMuteSelectAudioEvent(event);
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
    public void setMuteRange(float min, float max) {
        // An exception from setRange, such as for a range the bar rejects, goes to
        // CommonException.crash instead of propagating; setMuteValue has no such guard.
        try {
            muteSeekBar.setRange(min, max);
        } catch (Exception e) {
            CommonException.crash(e);
        }
    }

    @Override
    public void setMuteValue(float left, float right) {
        muteSeekBar.setValue(left, right);
    }

    @Override
    public void setStartDuration(String duration) {
        startDurationView.setText(duration);
    }

    @Override
    public void setEndDuration(String duration) {
        endDurationView.setText(duration);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering keeps the bus from delivering events to a destroyed activity.
        Bus.unregisterEventFor(this);
    }

    public static void start(Context context, Audio audio) {
        Intent intent = new Intent(context, MuteActivity.class);
        // NEW_TASK lets callers start this screen from a context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The Audio travels under the "AUDIO" key, and putExtra with an object needs Audio to be
        // Parcelable or Serializable.
        intent.putExtra("AUDIO", audio);
        context.startActivity(intent);
    }
}
