/*
 * A screen that converts a chosen video to an audio file; it inherits video playback from
 * VideoPlayActivity and sends all logic to a VideoToAudioPresenter. It binds its views in initUI,
 * then in initData creates the presenter, lets it read the Video from the launch intent, and
 * subscribes to the event bus. VideoSelectVideoEvent messages arrive on the main thread and go to
 * the presenter, and the subscription ends in onDestroy. The presenter updates the screen through
 * the view setters and reads the chosen output format back from the radio group.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalrazo.audioeditor.mp3editor.musiceditor.R;
import com.jalrazo.audioeditor.mp3editor.musiceditor.base.event.Bus;
import com.jalrazo.audioeditor.mp3editor.musiceditor.play.VideoPlayActivity;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Video;
import com.jalrazo.audioeditor.mp3editor.musiceditor.video.event.VideoSelectVideoEvent;
import com.jalrazo.audioeditor.mp3editor.musiceditor.video.presenter.VideoToAudioPresenter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoToAudioActivity extends VideoPlayActivity implements IVideoToAudioView {

    private VideoToAudioPresenter videoToAudioPresenter;

    private ImageView backView;
    private ImageView saveView;
    private TextView titleView;
    private TextView durationView;
    private TextView pathView;
    private RadioGroup outputFormatRadioGroup;
    private TextView playView;
    private ImageView myCreationsView;
    private ImageView selectAudioView;

    @Override
    protected void initUI() {
        super.initUI();
        // The superclass's initUI runs before this layout is set as the content view.
        setContentView(R.layout.activity_video_to_audio);

        backView = (ImageView) findViewById(R.id.back_view);
        backView.setOnClickListener(onClickListener);
        saveView = (ImageView) findViewById(R.id.save_view);
        saveView.setOnClickListener(onClickListener);
        titleView = (TextView) findViewById(R.id.title_view);
        durationView = (TextView) findViewById(R.id.duration_view);
        pathView = (TextView) findViewById(R.id.path_view);
        outputFormatRadioGroup = (RadioGroup) findViewById(R.id.output_format_radio_group);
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
        // Created here, after initUI has bound the views, because the presenter's initData
        // immediately calls setTitle, setDuration, setPath and setDefaultOutputFormat.
        videoToAudioPresenter = new VideoToAudioPresenter(this);
        // If the intent has no "VIDEO" extra, the presenter calls doFinish and the activity
        // closes.
        videoToAudioPresenter.initData(getIntent());
        // Registration follows presenter creation, so a delivered event never finds a null
        // presenter; it is undone in onDestroy.
        Bus.registerEventFor(this);
    }

    /**
     * ThreadMode.MAIN runs this on the main thread, so the presenter can update views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoSelectVideoEvent(VideoSelectVideoEvent event) {
        videoToAudioPresenter.onVideoSelectVideoEvent(event);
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
    public int getOutputFormatId() {
        // RadioGroup returns -1 when nothing is checked; the presenter treats that, like any id it
        // doesn't know, as mp3.
        return outputFormatRadioGroup.getCheckedRadioButtonId();
    }

    @Override
    public void setDefaultOutputFormat() {
        outputFormatRadioGroup.check(R.id.mp3_radio_button);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Bus.unregisterEventFor(this);
    }

    public static void start(Context context, Video video) {
        Intent intent = new Intent(context, VideoToAudioActivity.class);
        // The key "VIDEO" must match the one the presenter reads with getSerializableExtra.
        intent.putExtra("VIDEO", video);
        context.startActivity(intent);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            videoToAudioPresenter.onViewClicked(v.getId());
        }
    };

    @Override
    public Activity getActivity() {
        // Gives the presenter an Activity to build its NameDialog and ProcessingDialog on.
        return this;
    }
}
