/*
 * Advanced trim screen built on AudioPlayActivity. initUI inflates the layout and binds its views.
 * Every click and every seek-bar range change is forwarded to TrimAdvancedPresenter. The presenter
 * then drives the screen back through the ITrimAdvancedView setters below. initData creates that
 * presenter from the launch intent and subscribes the activity to the event bus, and onDestroy
 * unsubscribes it. The handlers read the presenter field, so initData must have run before any
 * click or range change arrives.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.trim;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrazo.audioeditor.mp3editor.musiceditor.R;
import com.jalrazo.audioeditor.mp3editor.musiceditor.base.event.Bus;
import com.jalrazo.audioeditor.mp3editor.musiceditor.common.CommonException;
import com.jalrazo.audioeditor.mp3editor.musiceditor.play.AudioPlayActivity;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Audio;
import com.jalrazo.audioeditor.mp3editor.musiceditor.trim.event.TrimAdvancedSelectAudioEvent;
import com.jalrazo.audioeditor.mp3editor.musiceditor.trim.presenter.TrimAdvancedPresenter;
import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TrimAdvancedActivity extends AudioPlayActivity implements ITrimAdvancedView {

    private ImageView backView;
    private ImageView saveView;

    private TextView titleView;
    private TextView durationView;
    private TextView pathView;
    private TextView startDurationView;
    private RangeSeekBar trimSeekBar;
    private TextView endDurationView;
    private TextView playView;
    private CheckBox playOnlySelectedCheckBox;
    private ImageView myCreationsView;
    private ImageView selectAudioView;

    private TrimAdvancedPresenter trimAdvancedPresenter;

    @Override
    protected void initUI() {
        super.initUI();
        // The layout must be inflated before the findViewById calls that follow, because they
        // search this layout.
        setContentView(R.layout.activity_trim_advanced);

        backView = findViewById(R.id.back_view);
        backView.setOnClickListener(onClickListener);
        saveView = findViewById(R.id.save_view);
        saveView.setOnClickListener(onClickListener);

        titleView = findViewById(R.id.title_view);
        durationView = findViewById(R.id.duration_view);
        pathView = findViewById(R.id.path_view);
        startDurationView = findViewById(R.id.start_duration_view);
        trimSeekBar = findViewById(R.id.trim_seek_bar);
        // The listener ignores the isFromUser flag, so the presenter cannot tell a user's drag
        // from a value set in code.
        trimSeekBar.setOnRangeChangedListener(onRangeChangedListener);
        endDurationView = findViewById(R.id.end_duration_view);
        playView = findViewById(R.id.play_view);
        playView.setOnClickListener(onClickListener);
        // The checkbox has no listener; its state is read only when the presenter calls
        // isPlayOnlySelected.
        playOnlySelectedCheckBox = findViewById(R.id.play_only_selected_checkbox);
        myCreationsView = findViewById(R.id.my_creations_view);
        myCreationsView.setOnClickListener(onClickListener);
        selectAudioView = findViewById(R.id.select_audio_view);
        selectAudioView.setOnClickListener(onClickListener);
    }

    @Override
    protected void initData() {
        super.initData();
        trimAdvancedPresenter = new TrimAdvancedPresenter(this);
        // The intent carries the Audio that start stored under the "AUDIO" extra.
        trimAdvancedPresenter.initData(getIntent());
        // Registration comes after the presenter exists, so the subscriber method always has a
        // presenter to forward to.
        Bus.registerEventFor(this);
    }

    /**
     * ThreadMode.MAIN makes EventBus deliver this on the main thread, so the presenter may update
     * views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTrimAdvancedSelectAudioEvent(TrimAdvancedSelectAudioEvent event) {
        trimAdvancedPresenter.onTrimAdvancedSelectAudioEvent(event);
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
    public void setRangeValue(float min, float max) {
        try {
            // Any exception the widget throws for this range goes to CommonException.crash instead
            // of propagating to the presenter.
            trimSeekBar.setRange(min, max);
        } catch (Exception e) {
            CommonException.crash(e);
        }
    }

    @Override
    public void setTrimValue(float start, float end) {
        trimSeekBar.setValue(start, end);
    }

    @Override
    public void setStartDuration(String startDuration) {
        startDurationView.setText(startDuration);
    }

    @Override
    public void setEndDuration(String endDuration) {
        endDurationView.setText(endDuration);
    }

    @Override
    public boolean isPlayOnlySelected() {
        return playOnlySelectedCheckBox.isChecked();
    }

    /**
     * One listener serves all five clickable views; the presenter picks the action from the view
     * id alone.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            trimAdvancedPresenter.onViewClicked(id);
        }
    };

    private OnRangeChangedListener onRangeChangedListener = new OnRangeChangedListener() {
        @Override
        public void onRangeChanged(RangeSeekBar view, float min, float max, boolean isFromUser) {
            trimAdvancedPresenter.onTrimRangeChanged(min, max);
        }

        @Override
        public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

        }

        @Override
        public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribing stops selection events from reaching a destroyed screen and its presenter.
        Bus.unregisterEventFor(this);
    }

    public static void start(Context context, Audio audio) {
        Intent starter = new Intent(context, TrimAdvancedActivity.class);
        // NEW_TASK lets callers start this screen from a non-activity Context, such as the
        // application context.
        starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // putExtra accepts the Audio only because it is Parcelable or Serializable.
        starter.putExtra("AUDIO", audio);
        context.startActivity(starter);
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
