/*
 * Screen for converting one audio file to another format. It binds the layout's views and forwards
 * every click id to a ConvertPresenter. The presenter drives the screen back through the
 * IConvertView setters and radio-group controls. The presenter is built in initData from the
 * launching intent, and the event bus delivers later audio selections to it on the main thread.
 * Bus registration in initData is paired with unregistration in onDestroy.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.convert;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalrazo.audioeditor.mp3editor.musiceditor.R;
import com.jalrazo.audioeditor.mp3editor.musiceditor.base.event.Bus;
import com.jalrazo.audioeditor.mp3editor.musiceditor.convert.event.ConvertSelectAudioEvent;
import com.jalrazo.audioeditor.mp3editor.musiceditor.convert.presenter.ConvertPresenter;
import com.jalrazo.audioeditor.mp3editor.musiceditor.play.AudioPlayActivity;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Audio;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConvertActivity extends AudioPlayActivity implements IConvertView {

    private ImageView backView;
    private ImageView saveView;
    private TextView titleView;
    private TextView durationView;
    private TextView pathView;
    private RadioGroup outputFormatRadioGroup;
    private RadioButton mp3RadioButton;
    private RadioButton aacRadioButton;
    private RadioButton m4aRadioButton;
    private RadioButton wavRadioButton;
    private TextView playView;
    private ImageView myCreationsView;
    private ImageView selectAudioView;

    /**
     * Null until initData runs, yet both the click listener and the bus handler dereference it.
     */
    private ConvertPresenter convertPresenter;

    @Override
    protected void initUI() {
        super.initUI();

        // setContentView must come before the findViewById calls below, which return null without
        // a content view.
        setContentView(R.layout.activity_convert);

        backView = findViewById(R.id.back_view);
        backView.setOnClickListener(onClickListener);

        saveView = findViewById(R.id.save_view);
        saveView.setOnClickListener(onClickListener);

        titleView = findViewById(R.id.title_view);
        durationView = findViewById(R.id.duration_view);
        pathView = findViewById(R.id.path_view);
        outputFormatRadioGroup = findViewById(R.id.output_format_radio_group);
        mp3RadioButton = findViewById(R.id.mp3_radio_button);
        aacRadioButton = findViewById(R.id.aac_radio_button);
        m4aRadioButton = findViewById(R.id.m4a_radio_button);
        wavRadioButton = findViewById(R.id.wav_radio_button);

        playView = findViewById(R.id.play_view);
        playView.setOnClickListener(onClickListener);

        myCreationsView = findViewById(R.id.my_creations_view);
        myCreationsView.setOnClickListener(onClickListener);

        selectAudioView = findViewById(R.id.select_audio_view);
        selectAudioView.setOnClickListener(onClickListener);
    }

    /**
     * One listener is shared by the five clickable views; the presenter tells them apart by view
     * id and ignores ids it does not handle.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            convertPresenter.onViewClicked(v.getId());
        }
    };

    @Override
    protected void initData() {
        super.initData();

        // The presenter's initData writes the title, duration and path into the views bound in
        // initUI and toggles the radio buttons; if the intent carries no audio it finishes the
        // activity instead.
        convertPresenter = new ConvertPresenter(this);
        convertPresenter.initData(getIntent());

        // Registered only after the presenter exists, so a delivered event never reaches a null
        // presenter.
        Bus.registerEventFor(this);
    }

    /**
     * MAIN thread mode makes the bus deliver on the UI thread, which the presenter needs because
     * it updates views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConvertSelectAudioEvent(ConvertSelectAudioEvent event) {
        convertPresenter.onConvertSelectAudioEvent(event);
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
    public void showAllRadioButton() {
        mp3RadioButton.setVisibility(View.VISIBLE);
        aacRadioButton.setVisibility(View.VISIBLE);
        m4aRadioButton.setVisibility(View.VISIBLE);
        wavRadioButton.setVisibility(View.VISIBLE);

        // Re-checking MP3 resets the default each time the presenter refreshes the audio, so a
        // choice made for the previous file does not carry over.
        outputFormatRadioGroup.check(R.id.mp3_radio_button);
    }

    @Override
    public void hideMP3RadioButton() {
        mp3RadioButton.setVisibility(View.GONE);
        // A hidden button would otherwise stay checked, so the selection moves to AAC; the other
        // hide methods leave MP3 checked, and it is still visible in their cases.
        outputFormatRadioGroup.check(R.id.aac_radio_button);
    }

    @Override
    public void hideAACRadioButton() {
        aacRadioButton.setVisibility(View.GONE);
    }

    @Override
    public void hideM4ARadioButton() {
        m4aRadioButton.setVisibility(View.GONE);
    }

    @Override
    public void hideWAVRadioButton() {
        wavRadioButton.setVisibility(View.GONE);
    }

    @Override
    public int getOutputFormatId() {
        // Returns -1 when nothing is checked; the presenter maps any id it does not recognise, -1
        // included, to mp3.
        return outputFormatRadioGroup.getCheckedRadioButtonId();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Balances the registration in initData so the bus stops calling into a destroyed
        // activity.
        Bus.unregisterEventFor(this);
    }

    public static void start(Context context, Audio audio) {
        Intent intent = new Intent(context, ConvertActivity.class);
        // NEW_TASK lets callers start this screen from a non-Activity context such as the
        // application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The "AUDIO" key must match the one ConvertPresenter.initData reads with
        // getSerializableExtra.
        intent.putExtra("AUDIO", audio);
        context.startActivity(intent);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

}
