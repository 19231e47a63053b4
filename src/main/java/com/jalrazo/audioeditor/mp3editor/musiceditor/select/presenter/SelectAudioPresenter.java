/*
 * Presenter for the audio list page of the picker. initData reads the caller code from the
 * fragment arguments, builds the list source for that code, and relays the source's start, finish
 * and error to the view, turning a null list into an empty one. startPlay and stopPlay keep at
 * most one preview going: they mark the playing audio with state 2 and a stopped one with state 1,
 * refresh the list, and release the player. A tapped item goes through onAudioPicked, which opens
 * an editor, sends an event back to the caller, or adds the audio to the shared selection cache
 * for merge and mix. Taps are routed only after initData has stored a known caller code.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.select.presenter;

import android.os.Bundle;
import android.widget.Toast;

import com.jalrazo.audioeditor.mp3editor.musiceditor.MusicEditorApplication;
import com.jalrazo.audioeditor.mp3editor.musiceditor.R;
import com.jalrazo.audioeditor.mp3editor.musiceditor.base.source.AsyncSource;
import com.jalrazo.audioeditor.mp3editor.musiceditor.compress.CompressActivity;
import com.jalrazo.audioeditor.mp3editor.musiceditor.compress.event.CompressSelectAudioEvent;
import com.jalrazo.audioeditor.mp3editor.musiceditor.convert.ConvertActivity;
import com.jalrazo.audioeditor.mp3editor.musiceditor.convert.event.ConvertSelectAudioEvent;
import com.jalrazo.audioeditor.mp3editor.musiceditor.mute.MuteActivity;
import com.jalrazo.audioeditor.mp3editor.musiceditor.mute.event.MuteSelectAudioEvent;
import com.jalrazo.audioeditor.mp3editor.musiceditor.play.player.AudioPlayer;
import com.jalrazo.audioeditor.mp3editor.musiceditor.remove.RemoveActivity;
import com.jalrazo.audioeditor.mp3editor.musiceditor.remove.event.RemoveSelectAudioEvent;
import com.jalrazo.audioeditor.mp3editor.musiceditor.reverse.ReverseActivity;
import com.jalrazo.audioeditor.mp3editor.musiceditor.reverse.event.ReverseSelectAudioEvent;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.ISelectAudioView;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Audio;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.cache.AudioSelectedCache;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.event.SelectAudioEvent;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.util.SelectAudioSourceFactory;
import com.jalrazo.audioeditor.mp3editor.musiceditor.speed.SpeedActivity;
import com.jalrazo.audioeditor.mp3editor.musiceditor.speed.event.SpeedSelectAudioEvent;
import com.jalrazo.audioeditor.mp3editor.musiceditor.split.SplitActivity;
import com.jalrazo.audioeditor.mp3editor.musiceditor.split.event.SplitSelectAudioEvent;
import com.jalrazo.audioeditor.mp3editor.musiceditor.tag.TagActivity;
import com.jalrazo.audioeditor.mp3editor.musiceditor.tag.event.TagSelectAudioEvent;
import com.jalrazo.audioeditor.mp3editor.musiceditor.trim.TrimActivity;
import com.jalrazo.audioeditor.mp3editor.musiceditor.trim.event.TrimAdvancedSelectAudioEvent;
import com.jalrazo.audioeditor.mp3editor.musiceditor.trim.event.TrimSelectAudioEvent;
import com.jalrazo.audioeditor.mp3editor.musiceditor.volume.VolumeActivity;
import com.jalrazo.audioeditor.mp3editor.musiceditor.volume.event.VolumeSelectAudioEvent;

import java.util.ArrayList;
import java.util.List;

public class SelectAudioPresenter {
    /**
     * Created only by initData, and only for a caller code other than 10001; otherwise it stays
     * null.
     */
    private AsyncSource<Void, List<Audio>> selectAudioSource;
    /**
     * Preview player; a new one is built on each startPlay, and releasePlay sets it back to null.
     */
    private AudioPlayer audioPlayer;

    private ISelectAudioView selectAudioView;
    /**
     * The last audio passed to startPlay. It is not cleared on stop, so onPause and the player
     * callbacks may call stopPlay on it again, which only re-marks state 1, refreshes and finds no
     * player to release.
     */
    private Audio currentAudio;
    /**
     * Caller code stored by initData. It is 0 until then, and 0 matches no case in onAudioPicked,
     * so taps do nothing.
     */
    private int from;

    public SelectAudioPresenter(ISelectAudioView selectAudioView) {
        this.selectAudioView = selectAudioView;

    }

    /**
     * Relays the source's lifecycle to the view; onFinish swaps a null list for an empty one, so
     * the view always gets a list.
     */
    private AsyncSource.AsyncSourceListener<List<Audio>> selectAudioSourceListener = new AsyncSource.AsyncSourceListener<List<Audio>>() {
        @Override
        public void onStart() {
            selectAudioView.onInitStart();
        }

        @Override
        public void onFinish(List<Audio> audioList) {
            if (audioList == null) {
                audioList = new ArrayList<>();
            }

            selectAudioView.onInitSuccess(audioList);
        }

        @Override
        public void onError() {
            selectAudioView.onInitFailure();
        }
    };

    public void initData(Bundle arguments) {
        if (arguments == null) {
            return;
        }

        // A missing key yields 10001, the same as an explicit no-caller code, so both return below
        // without loading anything.
        from = arguments.getInt("FROM", 10001);

        // 10001: no caller given
        if (10001 == from) {
            return;
        }

        // The listener is attached before execute so the start, finish and error calls of this
        // load reach the view.
        selectAudioSource = SelectAudioSourceFactory.create(from);
        selectAudioSource.setAsyncSourceListener(selectAudioSourceListener);
        selectAudioSource.execute();
    }

    public void startPlay(Audio audio) {
        if (audio == null) {
            return;
        }

        // Stops the previous preview first so its row drops back to state 1. For example, with A
        // playing and B tapped: A gets 1, list refresh, then B gets 2, list refresh.
        if (currentAudio != null) {
            stopPlay(currentAudio);
        }

        currentAudio = audio;
        currentAudio.setState(2);
        selectAudioView.refreshAudioList();

        // A no-op when stopPlay above has already released the player or none exists yet.
        releasePlay();

        audioPlayer = new AudioPlayer();
        audioPlayer.setPath(audio.getPath());
        audioPlayer.setCallback(new AudioPlayer.Callback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onPrepared() {
                // Playback starts only once the player reports prepared, which the prepared() call
                // at the end of startPlay asks for.
                audioPlayer.play();
            }

            @Override
            public void onError(int msgId) {
                // Once the view is finishing, the callback returns early and leaves the closing
                // screen's list alone.
                if (selectAudioView.isFinishing()) {
                    return;
                }

                // Acts on whatever audio is current when the callback fires, resetting its row and
                // releasing the player.
                stopPlay(currentAudio);
            }

            @Override
            public void onCompletion() {
                if (selectAudioView.isFinishing()) {
                    return;
                }

                stopPlay(currentAudio);
            }
        });
        // The callback is set before preparation is asked for; playback then begins from
        // onPrepared.
        audioPlayer.prepared();
    }

    private void releasePlay() {
        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
        }
    }

    public void stopPlay(Audio audio) {
        if (audio == null) {
            return;
        }

        // State 1 is the stopped mark, the counterpart of state 2 set in startPlay.
        audio.setState(1);
        selectAudioView.refreshAudioList();

        releasePlay();
    }

    /**
     * With nothing played yet, currentAudio is null and stopPlay returns at once.
     */
    public void onPause() {
        stopPlay(currentAudio);
    }

    public void onAudioListItemClicked(Audio audio) {
        if (audio == null) {
            return;
        }
        // Hands the view's doFinish in as the finish action, so the shared routing can close this
        // page.
        onAudioPicked(from, audio, selectAudioView::doFinish);
    }

    /**
     * Routes a picked audio by the caller code; the file browser picks through here too. finish closes the picker.
     */
    static void onAudioPicked(int from, Audio audio, Runnable finish) {
        // 1xxxx opens the editor, 2xxxx returns the audio to the caller through an event
        switch (from) {
            // Each single-audio code either starts its editor (1xxxx) or sends its event (2xxxx),
            // then runs finish. Codes not listed, such as the video codes 10005 and 20005, do
            // nothing and leave the picker open.
            case 10002:
                TrimActivity.start(MusicEditorApplication.applicationContext(), audio);
                finish.run();
                break;
            case 20001:
                new TrimSelectAudioEvent(audio).send();
                finish.run();
                break;
            case 20002:
                new TrimAdvancedSelectAudioEvent(audio).send();
                finish.run();
                break;
            case 10004:
                ConvertActivity.start(MusicEditorApplication.applicationContext(), audio);
                finish.run();
                break;
            case 20004:
                new ConvertSelectAudioEvent(audio).send();
                finish.run();
                break;
            case 10013:
                MuteActivity.start(MusicEditorApplication.applicationContext(), audio);
                finish.run();
                break;
            case 20013:
                new MuteSelectAudioEvent(audio).send();
                finish.run();
                break;
            case 10011:
                SpeedActivity.start(MusicEditorApplication.applicationContext(), audio);
                finish.run();
                break;
            case 20011:
                new SpeedSelectAudioEvent(audio).send();
                finish.run();
                break;
            case 10012:
                RemoveActivity.start(MusicEditorApplication.applicationContext(), audio);
                finish.run();
                break;
            case 20012:
                new RemoveSelectAudioEvent(audio).send();
                finish.run();
                break;
            case 10010:
                ReverseActivity.start(MusicEditorApplication.applicationContext(), audio);
                finish.run();
                break;
            case 20010:
                new ReverseSelectAudioEvent(audio).send();
                finish.run();
                break;
            case 10009:
                SplitActivity.start(MusicEditorApplication.applicationContext(), audio);
                finish.run();
                break;
            case 20009:
                new SplitSelectAudioEvent(audio).send();
                finish.run();
                break;
            case 10007:
                CompressActivity.start(MusicEditorApplication.applicationContext(), audio);
                finish.run();
                break;
            case 20007:
                new CompressSelectAudioEvent(audio).send();
                finish.run();
                break;
            case 10003:
            case 20003:
                // merge: multi-select without limit
                AudioSelectedCache.instance().addItem(audio);
                new SelectAudioEvent(true).send();
                break;
            case 10006:
            case 20006:
                // mix: at most two audios
                if (AudioSelectedCache.instance().size() >= 2) {
                    Toast.makeText(MusicEditorApplication.applicationContext(),
                            R.string.select_mix_maximum_two_audio, Toast.LENGTH_LONG).show();
                    return;
                }

                AudioSelectedCache.instance().addItem(audio);
                new SelectAudioEvent(true).send();
                break;
            case 10008:
                TagActivity.start(MusicEditorApplication.applicationContext(), audio);
                finish.run();
                break;
            case 20008:
                new TagSelectAudioEvent(audio).send();
                finish.run();
                break;
            case 10014:
                VolumeActivity.start(MusicEditorApplication.applicationContext(), audio);
                finish.run();
                break;
            case 20014:
                new VolumeSelectAudioEvent(audio).send();
                finish.run();
                break;
        }
    }
}
