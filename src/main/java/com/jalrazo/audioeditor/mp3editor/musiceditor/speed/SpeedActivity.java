/*
 * Screen for changing an audio file's playback speed, built as a passive view. Button clicks and
 * seek bar moves go to a SpeedPresenter, which sends text and seek bar values back through the
 * ISpeedView setters. initUI wires the widgets and listeners. initData then creates the presenter
 * from the launching intent and registers for SpeedSelectAudioEvent, which hands a newly chosen
 * Audio to the presenter. Both listeners dereference speedPresenter, so they must not fire before
 * initData has run.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.speed;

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
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.util.SelectConstants;
import com.jalrazo.audioeditor.mp3editor.musiceditor.speed.event.SpeedSelectAudioEvent;
import com.jalrazo.audioeditor.mp3editor.musiceditor.speed.presenter.SpeedPresenter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SpeedActivity extends AudioPlayActivity implements ISpeedView{
	private SpeedPresenter speedPresenter;

    private ImageView backView;

    private ImageView saveView;

    private TextView titleView;

    private TextView durationView;

    private TextView pathView;

    private SeekBar speedSeekBar;

    private TextView speedView;

    private TextView playView;

    private ImageView myCreationsView;

    private ImageView selectAudioView;
	
	/**
	 * One listener is shared by all five clickable views, and the presenter tells them apart only
	 * by view id, so those ids must stay distinct in the layout.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			speedPresenter.onViewClicked(v.getId());
		}
	};
	
    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // fromUser is dropped, and SeekBar also fires this callback when setProgress changes
            // the value, so the presenter's own calls to setSeekBarProgress come back here too.
            speedPresenter.onProgressChanged(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {}

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {}
    };

	@Override
	protected void initUI() {
		super.initUI();
		setContentView(R.layout.activity_speed);
        backView = findViewById(R.id.back_view);
        backView.setOnClickListener(onClickListener);
        saveView = findViewById(R.id.save_view);
        saveView.setOnClickListener(onClickListener);
        titleView = findViewById(R.id.title_view);
        durationView = findViewById(R.id.duration_view);
        pathView = findViewById(R.id.path_view);
        speedSeekBar = findViewById(R.id.speed_seek_bar);
        speedSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        speedView = findViewById(R.id.speed_view);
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
		// The presenter is created here, not in initUI, so a click or seek event that arrived
		// earlier would reach a null presenter.
		speedPresenter = new SpeedPresenter(this);
		speedPresenter.initData(getIntent());
		// Registration comes only after the presenter exists, because onSpeedSelectAudioEvent
		// forwards straight to it; it is undone in onDestroy.
		Bus.registerEventFor(this);
	}

    /**
     * With MAIN thread mode the presenter can update views directly, even when the event is posted
     * from a background thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSpeedSelectAudioEvent(SpeedSelectAudioEvent event) {
        speedPresenter.onSpeedSelectAudioEvent(event);
    }

    @Override
    public void doFinish() {
        this.finish();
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
        // Set the max before the progress: SeekBar clamps progress to the current max, so a
        // progress above an older, smaller max would be cut down.
        speedSeekBar.setMax(max);
    }

    @Override
    public void setSeekBarProgress(int progress) {
        speedSeekBar.setProgress(progress);
    }

    @Override
    public void setSpeed(String speed) {
        speedView.setText(speed);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Bus.unregisterEventFor(this);
    }

    public static void start(Context context, Audio audio){
        Intent intent = new Intent(context,SpeedActivity.class);
        // NEW_TASK lets callers pass a non-Activity Context, such as an application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Stored under SelectConstants.AUDIO; this putExtra call compiles only if Audio is
        // Parcelable or Serializable.
        intent.putExtra(SelectConstants.AUDIO, audio);
        context.startActivity(intent);
    }
	
}
