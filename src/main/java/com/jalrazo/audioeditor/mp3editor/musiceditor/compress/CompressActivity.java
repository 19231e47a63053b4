/*
 * Shows the audio being compressed and lets the user pick a channel mode, bitrate and sampling
 * rate. Every click goes to CompressPresenter, and this activity answers the presenter's
 * ICompressView calls. initUI binds the views; initData then builds the presenter, which reads the
 * intent and writes the title, duration, path and default format back through the setters, and
 * subscribes to bus events so a CompressSelectAudioEvent can swap in another audio. Bitrate and
 * sampling rate each span three RadioGroups that act as one group: the change listeners clear the
 * other two groups, and the getters return the first checked id they find, with a fixed fallback.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.compress;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalrazo.audioeditor.mp3editor.musiceditor.R;
import com.jalrazo.audioeditor.mp3editor.musiceditor.base.event.Bus;
import com.jalrazo.audioeditor.mp3editor.musiceditor.compress.event.CompressSelectAudioEvent;
import com.jalrazo.audioeditor.mp3editor.musiceditor.compress.presenter.CompressPresenter;
import com.jalrazo.audioeditor.mp3editor.musiceditor.play.AudioPlayActivity;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Audio;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CompressActivity extends AudioPlayActivity implements ICompressView {

    private ImageView backView;
    private ImageView saveView;
    private TextView titleView;
    private TextView durationView;
    private TextView pathView;
    private RadioGroup channelRadioGroup;
    private RadioGroup bitrateRadioGroup1;
    private RadioGroup bitrateRadioGroup2;
    private RadioGroup bitrateRadioGroup3;
    private RadioGroup samplingRateRadioGroup1;
    private RadioGroup samplingRateRadioGroup2;
    private RadioGroup samplingRateRadioGroup3;
    private TextView playView;
    private ImageView myCreationsView;
    private ImageView selectAudioView;

    private CompressPresenter compressPresenter;

    @Override
    protected void initUI() {
        super.initUI();
        // The layout must be set before any findViewById below, or every lookup returns null.
        setContentView(R.layout.activity_compress);
        backView = (ImageView) findViewById(R.id.back_view);
        backView.setOnClickListener(onClickListener);
        saveView = (ImageView) findViewById(R.id.save_view);
        saveView.setOnClickListener(onClickListener);
        titleView = (TextView) findViewById(R.id.title_view);
        durationView = (TextView) findViewById(R.id.duration_view);
        pathView = (TextView) findViewById(R.id.path_view);
        // The channel choice is a single group with no listener; getChannelId reads its checked id
        // only when asked.
        channelRadioGroup = (RadioGroup) findViewById(R.id.channel_radio_group);
        bitrateRadioGroup1 = (RadioGroup) findViewById(R.id.bitrate_radio_group_1);
        // Each bitrate group gets its own listener, but all three route to onBitrateCheckedChanged
        // so that checking one group clears the others.
        bitrateRadioGroup1.setOnCheckedChangeListener(onBitrate1CheckedChangeListener);
        bitrateRadioGroup2 = (RadioGroup) findViewById(R.id.bitrate_radio_group_2);
        bitrateRadioGroup2.setOnCheckedChangeListener(onBitrate2CheckedChangeListener);
        bitrateRadioGroup3 = (RadioGroup) findViewById(R.id.bitrate_radio_group_3);
        bitrateRadioGroup3.setOnCheckedChangeListener(onBitrate3CheckedChangeListener);
        samplingRateRadioGroup1 = (RadioGroup) findViewById(R.id.sample_rate_radio_group_1);
        samplingRateRadioGroup1.setOnCheckedChangeListener(onSamplingRate1CheckedChangeListener);
        samplingRateRadioGroup2 = (RadioGroup) findViewById(R.id.sample_rate_radio_group_2);
        samplingRateRadioGroup2.setOnCheckedChangeListener(onSamplingRate2CheckedChangeListener);
        samplingRateRadioGroup3 = (RadioGroup) findViewById(R.id.sample_rate_radio_group_3);
        samplingRateRadioGroup3.setOnCheckedChangeListener(onSamplingRate3CheckedChangeListener);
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
        // The presenter's initData calls setTitle, setDuration, setPath and setDefaultOutputFormat
        // straight away, so the views bound in initUI must already exist. If the intent has no
        // audio, the presenter calls doFinish, but registration below still runs and is balanced
        // by the unregister in onDestroy.
        compressPresenter = new CompressPresenter(this);
        compressPresenter.initData(getIntent());
        Bus.registerEventFor(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCompressSelectAudioEvent(CompressSelectAudioEvent event) {
        compressPresenter.onCompressSelectAudioEvent(event);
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
    public int getChannelId() {
        // Returns -1 when nothing is checked; the presenter then treats any id other than the
        // stereo button as mono.
        return channelRadioGroup.getCheckedRadioButtonId();
    }

    @Override
    public int getBitrateId() {
        // RadioGroup reports -1 when no button is checked, so the first group holding a real id
        // wins. If all three are empty, the 32 kbps id is returned so the presenter still maps it
        // to a known bitrate.
        if (bitrateRadioGroup1.getCheckedRadioButtonId() != -1) {
            return bitrateRadioGroup1.getCheckedRadioButtonId();
        } else if (bitrateRadioGroup2.getCheckedRadioButtonId() != -1) {
            return bitrateRadioGroup2.getCheckedRadioButtonId();
        } else if (bitrateRadioGroup3.getCheckedRadioButtonId() != -1) {
            return bitrateRadioGroup3.getCheckedRadioButtonId();
        } else {
            return R.id.bitrate_32_radio_button;
        }
    }

    @Override
    public int getSamplingRateId() {
        // Same scan as getBitrateId; with nothing checked in any group, the 8000 Hz id is the
        // fallback.
        if (samplingRateRadioGroup1.getCheckedRadioButtonId() != -1) {
            return samplingRateRadioGroup1.getCheckedRadioButtonId();
        } else if (samplingRateRadioGroup2.getCheckedRadioButtonId() != -1) {
            return samplingRateRadioGroup2.getCheckedRadioButtonId();
        } else if (samplingRateRadioGroup3.getCheckedRadioButtonId() != -1) {
            return samplingRateRadioGroup3.getCheckedRadioButtonId();
        } else {
            return R.id.sampling_rate_8000_radio_button;
        }
    }

    @Override
    public void setDefaultOutputFormat() {
        // Each clearCheck and the final check also fire the group listeners. The end state is
        // always mono, 32 kbps checked in group 1, and 8000 Hz checked in sampling group 1, with
        // groups 2 and 3 empty.
        channelRadioGroup.check(R.id.mono_radio_button);
        bitrateRadioGroup1.clearCheck();
        bitrateRadioGroup2.clearCheck();
        bitrateRadioGroup3.clearCheck();
        bitrateRadioGroup1.check(R.id.bitrate_32_radio_button);
        samplingRateRadioGroup1.clearCheck();
        samplingRateRadioGroup2.clearCheck();
        samplingRateRadioGroup3.clearCheck();
        samplingRateRadioGroup1.check(R.id.sampling_rate_8000_radio_button);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initData so events stop reaching the destroyed activity.
        Bus.unregisterEventFor(this);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // All clickable views share this listener; the presenter decides the action from the
            // view id and ignores ids it does not know.
            compressPresenter.onViewClicked(view.getId());
        }
    };

    /**
     * True only while onBitrateCheckedChanged is clearing the other bitrate groups.
     */
    private boolean isBitrateCheckedChanged;

    private RadioGroup.OnCheckedChangeListener onBitrate1CheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {
            onBitrateCheckedChanged(radioGroup);
        }
    };

    private RadioGroup.OnCheckedChangeListener onBitrate2CheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {
            onBitrateCheckedChanged(radioGroup);
        }
    };

    private RadioGroup.OnCheckedChangeListener onBitrate3CheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {
            onBitrateCheckedChanged(radioGroup);
        }
    };

    // Keeps a single bitrate checked across the three groups; the flag stops clearCheck() from re-entering.
    private void onBitrateCheckedChanged(RadioGroup radioGroup) {
        // clearCheck fires the cleared group's own listener. For example, checking a button in
        // group 1 clears group 2, and without this early return group 2's callback would clear
        // group 1 and wipe the user's new choice.
        if (isBitrateCheckedChanged) {
            return;
        }

        isBitrateCheckedChanged = true;

        // Groups are matched by layout id; a group with any other id clears nothing.
        if (radioGroup.getId() == R.id.bitrate_radio_group_1) {
            bitrateRadioGroup2.clearCheck();
            bitrateRadioGroup3.clearCheck();
        } else if (radioGroup.getId() == R.id.bitrate_radio_group_2) {
            bitrateRadioGroup1.clearCheck();
            bitrateRadioGroup3.clearCheck();
        } else if (radioGroup.getId() == R.id.bitrate_radio_group_3) {
            bitrateRadioGroup1.clearCheck();
            bitrateRadioGroup2.clearCheck();
        }

        // Reset so the next user change is handled again.
        isBitrateCheckedChanged = false;
    }

    private boolean isSamplingRateCheckedChanged;

    private RadioGroup.OnCheckedChangeListener onSamplingRate1CheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {
            onSamplingRateCheckedChanged(radioGroup);
        }
    };

    private RadioGroup.OnCheckedChangeListener onSamplingRate2CheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {
            onSamplingRateCheckedChanged(radioGroup);
        }
    };

    private RadioGroup.OnCheckedChangeListener onSamplingRate3CheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {
            onSamplingRateCheckedChanged(radioGroup);
        }
    };

    // Keeps a single sampling rate checked across the three groups; the flag stops clearCheck() from re-entering.
    private void onSamplingRateCheckedChanged(RadioGroup radioGroup) {
        // Same guard as for bitrate: the nested callbacks from the clearCheck calls below must not
        // clear the group the user just picked.
        if (isSamplingRateCheckedChanged) {
            return;
        }

        isSamplingRateCheckedChanged = true;

        if (radioGroup.getId() == R.id.sample_rate_radio_group_1) {
            samplingRateRadioGroup2.clearCheck();
            samplingRateRadioGroup3.clearCheck();
        } else if (radioGroup.getId() == R.id.sample_rate_radio_group_2) {
            samplingRateRadioGroup1.clearCheck();
            samplingRateRadioGroup3.clearCheck();
        } else if (radioGroup.getId() == R.id.sample_rate_radio_group_3) {
            samplingRateRadioGroup1.clearCheck();
            samplingRateRadioGroup2.clearCheck();
        }

        isSamplingRateCheckedChanged = false;
    }

    public static void start(Context context, Audio audio) {
        Intent intent = new Intent(context, CompressActivity.class);
        // Android needs this flag when the context is not an Activity, such as the application
        // context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The key must match the one CompressPresenter.initData reads; without this extra the new
        // screen finishes at once.
        intent.putExtra("AUDIO", audio);
        context.startActivity(intent);
    }
}
