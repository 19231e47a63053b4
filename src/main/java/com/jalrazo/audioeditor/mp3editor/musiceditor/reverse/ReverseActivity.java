/*
 * Shows one audio item's title, duration and path, plays it through the inherited
 * AudioPlayActivity, and forwards every button tap to a ReversePresenter, which decides what each
 * tap does. The presenter fills the labels only through the IReverseView setters below, and it may
 * close the screen through doFinish when the launching intent carries no audio. The shared click
 * listener hands view ids to the presenter created in initData, so taps rely on initData having
 * run. Bus registration in initData and removal in onDestroy bracket the time a
 * ReverseSelectAudioEvent can swap the shown audio.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.reverse;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrazo.audioeditor.mp3editor.musiceditor.R;
import com.jalrazo.audioeditor.mp3editor.musiceditor.base.event.Bus;
import com.jalrazo.audioeditor.mp3editor.musiceditor.play.AudioPlayActivity;
import com.jalrazo.audioeditor.mp3editor.musiceditor.reverse.event.ReverseSelectAudioEvent;
import com.jalrazo.audioeditor.mp3editor.musiceditor.reverse.presenter.ReversePresenter;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Audio;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReverseActivity extends AudioPlayActivity implements IReverseView {

    private ImageView backView;

    private ImageView saveView;

    private TextView titleView;

    private TextView durationView;

    private TextView pathView;

    private TextView playView;

    private ImageView myCreationsView;

    private ImageView selectAudioView;

    private ReversePresenter reversePresenter;

    @Override
    protected void initUI() {
        super.initUI();

        // The layout must be inflated before the findViewById lookups below, or each lookup
        // returns null and setOnClickListener throws.
        setContentView(R.layout.activity_reverse);

        backView = (ImageView) findViewById(R.id.back_view);
        // All five clickable views share one listener; the presenter tells them apart by view id.
        backView.setOnClickListener(onClickListener);
        saveView = (ImageView) findViewById(R.id.save_view);
        saveView.setOnClickListener(onClickListener);

        titleView = (TextView) findViewById(R.id.title_view);
        durationView = (TextView) findViewById(R.id.duration_view);
        pathView = (TextView) findViewById(R.id.path_view);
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

        // The presenter is created before the bus registration, so the event handler never
        // forwards to a null presenter.
        reversePresenter = new ReversePresenter(this);
        reversePresenter.initData(getIntent());

        Bus.registerEventFor(this);
    }

    /**
     * MAIN delivery runs the handler on the UI thread, where the presenter's calls to the TextView
     * setters must happen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReverseSelectAudioEvent(ReverseSelectAudioEvent reverseSelectAudioEvent) {
        reversePresenter.onReverseSelectAudioEvent(reverseSelectAudioEvent);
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
    protected void onDestroy() {
        super.onDestroy();

        // Matches the registration in initData, so a destroyed screen stops receiving
        // ReverseSelectAudioEvent.
        Bus.unregisterEventFor(this);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            reversePresenter.onViewClicked(v.getId());
        }
    };

    public static void start(Context context, Audio audio) {
        Intent intent = new Intent(context, ReverseActivity.class);
        // NEW_TASK lets a non-activity context, such as the application context used by the
        // presenters, start this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Stored under "AUDIO", the key ReversePresenter.initData reads back with
        // getSerializableExtra.
        intent.putExtra("AUDIO", audio);
        context.startActivity(intent);
    }
}
