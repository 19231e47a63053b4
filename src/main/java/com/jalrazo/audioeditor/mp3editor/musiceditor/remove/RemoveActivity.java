/*
 * Hosts the remove screen. It inflates the layout and forwards every click and range-seek-bar
 * change to a RemovePresenter. Through the IRemoveView setters, the presenter then fills in the
 * title, duration, path, range and start and end labels. The presenter is created in initData and
 * handed the launching Intent, which start() fills with the chosen Audio. The activity joins the
 * event Bus in initData and leaves it in onDestroy, so RemoveSelectAudioEvent reaches the
 * presenter only between those two calls.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.remove;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrazo.audioeditor.mp3editor.musiceditor.R;
import com.jalrazo.audioeditor.mp3editor.musiceditor.base.event.Bus;
import com.jalrazo.audioeditor.mp3editor.musiceditor.common.CommonException;
import com.jalrazo.audioeditor.mp3editor.musiceditor.play.AudioPlayActivity;
import com.jalrazo.audioeditor.mp3editor.musiceditor.remove.event.RemoveSelectAudioEvent;
import com.jalrazo.audioeditor.mp3editor.musiceditor.remove.presenter.RemovePresenter;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Audio;
import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RemoveActivity extends AudioPlayActivity implements IRemoveView{

    private ImageView backView;
    private TextView titleView;
    private TextView durationView;
    private TextView pathView;
    private TextView startDurationView;
    private RangeSeekBar removeSeekBar;
    private TextView endDurationView;
    private TextView playView;
    private ImageView myCreationsView;
    private ImageView saveView;
    private ImageView selectAudioView;

    /**
     * Created in initData; the click, range and event handlers all call into it, so they depend on
     * initData having run.
     */
    private RemovePresenter removePresenter;

    @Override
    protected void initUI() {
        super.initUI();
        // The layout has to be set before the findViewById lookups below, or each of them returns
        // null.
        setContentView(R.layout.activity_remove);
        backView = (ImageView) findViewById(R.id.back_view);
        backView.setOnClickListener(onClickListener);
        saveView = (ImageView) findViewById(R.id.save_view);
        saveView.setOnClickListener(onClickListener);
        titleView = (TextView) findViewById(R.id.title_view);
        durationView = (TextView) findViewById(R.id.duration_view);
        pathView = (TextView) findViewById(R.id.path_view);
        startDurationView = (TextView) findViewById(R.id.start_duration_view);
        removeSeekBar = (RangeSeekBar) findViewById(R.id.remove_seek_bar);
        // Range changes reach the presenter as raw min/max floats; the touch start and stop
        // callbacks below do nothing.
        removeSeekBar.setOnRangeChangedListener(onRangeChangedListener);
        endDurationView = (TextView) findViewById(R.id.end_duration_view);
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
        removePresenter = new RemovePresenter(this);
        // The presenter gets the launching Intent, which start() fills with the selected Audio
        // under the "AUDIO" key.
        removePresenter.initData(getIntent());
        // Registering after the presenter exists means a delivered event never finds
        // removePresenter unset.
        Bus.registerEventFor(this);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            removePresenter.onViewClicked(view.getId());
        }
    };

    private OnRangeChangedListener onRangeChangedListener = new OnRangeChangedListener() {
        @Override
        public void onRangeChanged(RangeSeekBar view, float min, float max, boolean isFromUser) {
            // isFromUser is not passed on, so the presenter treats user drags and programmatic
            // setValue changes the same way.
            removePresenter.onRemoveRangeChanged(min, max);
        }

        @Override
        public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) { }

        @Override
        public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) { }
    };

    /**
     * Delivered on the main thread, so the presenter may update views directly from this call.
     */
    @Subscribe (threadMode = ThreadMode.MAIN)
    public void onRemoveSelectAudioEvent(RemoveSelectAudioEvent event) {
        removePresenter.onRemoveSelectAudioEvent(event);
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
    public void setRemoveRange(float min, float max) {
        try {
            // Any exception thrown by setRange is handed to CommonException.crash instead of
            // propagating out of the view call.
            removeSeekBar.setRange(min, max);
        } catch (Exception e) {
            CommonException.crash(e);
        }

    }

    @Override
    public void setRemoveValue(float minValue, float maxValue) {
        removeSeekBar.setValue(minValue, maxValue);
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
        // Unregistering before the presenter's onDestroy keeps bus events from reaching a
        // presenter that is being torn down.
        Bus.unregisterEventFor(this);
        removePresenter.onDestroy();
    }

    public static void start(Context context, Audio audio) {
        Intent intent = new Intent(context, RemoveActivity.class);
        // NEW_TASK allows callers to start this screen from a non-Activity Context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // putExtra needs Audio to be Parcelable or Serializable for this to compile.
        intent.putExtra("AUDIO", audio);
        context.startActivity(intent);
    }
}
