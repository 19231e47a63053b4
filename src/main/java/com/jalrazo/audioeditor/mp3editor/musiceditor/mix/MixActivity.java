/*
 * Screen for mixing two chosen audios. It shows the title, duration and path of each, lets the
 * user set a volume for each with a seek bar, lets them pick a duration option, and hands every
 * button tap to a MixPresenter as a view id. The presenter is created in initData and given the
 * launching intent. From then on it reads the controls back through getVolume1, getVolume2 and
 * getDurationId and fills the labels through the setters. A MixSelectAudioEvent posted on the Bus
 * reaches the presenter on the main thread while the activity is registered, which is from
 * initData until onDestroy.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.mix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalrazo.audioeditor.mp3editor.musiceditor.R;
import com.jalrazo.audioeditor.mp3editor.musiceditor.base.BaseActivity;
import com.jalrazo.audioeditor.mp3editor.musiceditor.base.event.Bus;
import com.jalrazo.audioeditor.mp3editor.musiceditor.mix.event.MixSelectAudioEvent;
import com.jalrazo.audioeditor.mp3editor.musiceditor.mix.presenter.MixPresenter;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Audio;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MixActivity extends BaseActivity implements IMixView {

    private ImageView backView;
    private ImageView saveView;

    private TextView audio1TitleView;
    private TextView audio1DurationView;
    private TextView audio1PathView;
    private SeekBar audio1SeekBar;
    private TextView audio1VolumeView;

    private TextView audio2TitleView;
    private TextView audio2DurationView;
    private TextView audio2PathView;
    private SeekBar audio2SeekBar;
    private TextView audio2VolumeView;

    private RadioGroup durationRadioGroup;
    private TextView playView;
    private ImageView myCreationsView;
    private ImageView selectAudioView;

    private MixPresenter mixPresenter;

    /**
     * Shared by the back, save, play, my-creations and select-audio views; the seek bars and the
     * radio group get no click handling here.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mixPresenter.onViewClicked(view.getId());
        }
    };

    /**
     * Mirrors the first seek bar's progress into its volume label. The fromUser flag is ignored,
     * so the label follows programmatic changes as well as drags; progress 75 is passed to the
     * percent_value format as 75.
     */
    private SeekBar.OnSeekBarChangeListener onAudio1SeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            audio1VolumeView.setText(String.format(getString(R.string.percent_value), i));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Same as the first listener, but it updates the second track's label.
     */
    private SeekBar.OnSeekBarChangeListener onAudio2SeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            audio2VolumeView.setText(String.format(getString(R.string.percent_value), i));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Only finds views and attaches listeners; the title, duration and path labels keep their
     * layout text until the presenter calls the setters.
     */
    @Override
    protected void initUI() {
        setContentView(R.layout.activity_mix);
        backView = findViewById(R.id.back_view);
        backView.setOnClickListener(onClickListener);
        saveView = findViewById(R.id.save_view);
        saveView.setOnClickListener(onClickListener);

        audio1TitleView = findViewById(R.id.audio_1_title_view);
        audio1DurationView = findViewById(R.id.audio_1_duration_view);
        audio1PathView = findViewById(R.id.audio_1_path_view);
        audio1SeekBar = findViewById(R.id.audio_1_seek_bar);
        audio1SeekBar.setOnSeekBarChangeListener(onAudio1SeekBarChangeListener);
        audio1VolumeView = findViewById(R.id.audio_1_volume_view);

        audio2TitleView = findViewById(R.id.audio_2_title_view);
        audio2DurationView = findViewById(R.id.audio_2_duration_view);
        audio2PathView = findViewById(R.id.audio_2_path_view);
        audio2SeekBar = findViewById(R.id.audio_2_seek_bar);
        audio2SeekBar.setOnSeekBarChangeListener(onAudio2SeekBarChangeListener);
        audio2VolumeView = findViewById(R.id.audio_2_volume_view);

        durationRadioGroup = findViewById(R.id.duration_radio_group);

        playView = findViewById(R.id.play_view);
        playView.setOnClickListener(onClickListener);
        myCreationsView = findViewById(R.id.my_creations_view);
        myCreationsView.setOnClickListener(onClickListener);
        selectAudioView = findViewById(R.id.select_audio_view);
        selectAudioView.setOnClickListener(onClickListener);
    }

    /**
     * The bus is registered after the presenter has read the intent, so an event delivered to
     * onMixSelectAudioEvent always finds mixPresenter already set.
     */
    @Override
    protected void initData() {
        mixPresenter = new MixPresenter(this);
        mixPresenter.initData(getIntent());
        Bus.registerEventFor(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMixSelectAudioEvent(MixSelectAudioEvent event){
        mixPresenter.onMixSelectAudioEvent(event);
    }

    @Override
    public void doFinish() {
        finish();
    }

    @Override
    public void setAudio1Title(String audio1Title) {
        audio1TitleView.setText(audio1Title);
    }

    @Override
    public void setAudio1Duration(String audio1Duration) {
        audio1DurationView.setText(audio1Duration);
    }

    @Override
    public void setAudio1Path(String audio1Path) {
        audio1PathView.setText(audio1Path);
    }

    @Override
    public void setAudio2Title(String audio2Title) {
        audio2TitleView.setText(audio2Title);
    }

    @Override
    public void setAudio2Duration(String audio2Duration) {
        audio2DurationView.setText(audio2Duration);
    }

    @Override
    public void setAudio2Path(String audio2Path) {
        audio2PathView.setText(audio2Path);
    }

    /**
     * Returns the raw seek bar progress in the bar's own range; any scaling to a player volume is
     * left to the caller.
     */
    @Override
    public int getVolume1() {
        return audio1SeekBar.getProgress();
    }

    @Override
    public int getVolume2() {
        return audio2SeekBar.getProgress();
    }

    /**
     * RadioGroup returns -1 when no button is checked, so callers compare the result against
     * layout ids, not indexes.
     */
    @Override
    public int getDurationId() {
        return durationRadioGroup.getCheckedRadioButtonId();
    }

    /**
     * Unregisters so the bus stops delivering events to this destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Bus.unregisterEventFor(this);
    }

    /**
     * Exposes the activity itself for presenter work that needs an Activity rather than the view
     * interface.
     */
    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * The list travels as a Serializable extra under "AUDIO_LIST". FLAG_ACTIVITY_NEW_TASK lets a
     * context that is not an Activity start the screen.
     */
    public static void start(Context context, ArrayList<Audio> audios){
        Intent intent = new Intent(context, MixActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("AUDIO_LIST", audios);
        context.startActivity(intent);
    }

}
