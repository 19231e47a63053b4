/*
 * Sets up the creation screen. It reads the from value from the launching intent, hands the view
 * thirteen fragments in a fixed order, then selects the page that from points at. It also routes
 * the back button to closing the screen, and forwards play events that carry an audio to the
 * view's player. Constructing it reports that the screen was created.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.creation.presenter;

import android.content.Intent;

import com.jalrazo.audioeditor.mp3editor.musiceditor.R;
import com.jalrazo.audioeditor.mp3editor.musiceditor.base.BaseFragment;
import com.jalrazo.audioeditor.mp3editor.musiceditor.creation.CompressFragment;
import com.jalrazo.audioeditor.mp3editor.musiceditor.creation.ConvertFragment;
import com.jalrazo.audioeditor.mp3editor.musiceditor.creation.ICreationView;
import com.jalrazo.audioeditor.mp3editor.musiceditor.creation.MergeFragment;
import com.jalrazo.audioeditor.mp3editor.musiceditor.creation.MixFragment;
import com.jalrazo.audioeditor.mp3editor.musiceditor.creation.MuteFragment;
import com.jalrazo.audioeditor.mp3editor.musiceditor.creation.RemoveFragment;
import com.jalrazo.audioeditor.mp3editor.musiceditor.creation.ReverseFragment;
import com.jalrazo.audioeditor.mp3editor.musiceditor.creation.SpeedFragment;
import com.jalrazo.audioeditor.mp3editor.musiceditor.creation.SplitFragment;
import com.jalrazo.audioeditor.mp3editor.musiceditor.creation.TagFragment;
import com.jalrazo.audioeditor.mp3editor.musiceditor.creation.TrimFragment;
import com.jalrazo.audioeditor.mp3editor.musiceditor.creation.VideoFragment;
import com.jalrazo.audioeditor.mp3editor.musiceditor.creation.VolumeFragment;
import com.jalrazo.audioeditor.mp3editor.musiceditor.creation.event.PlayEvent;
import com.jalrazo.audioeditor.mp3editor.musiceditor.report.CreationReporter;

import java.util.ArrayList;
import java.util.List;

public class CreationPresenter {

    private ICreationView creationView;

    private int               from;

    public CreationPresenter(ICreationView creationView){
        this.creationView = creationView;

        // Reported once per presenter, at construction, before initData runs.
        CreationReporter.reportCreationCreated();
    }

    public void initData(Intent intent) {
        // Without an intent there is nothing to read, so the screen closes and no pages are set
        // up.
        if (intent == null){
            creationView.doFinish();
            return;
        }

        // An intent without a "FROM" extra gets 10001, which falls through to the final else and
        // opens page 0.
        from = intent.getIntExtra("FROM", 10001);

        // The order here fixes the page indices used below: Trim is 0, Merge 1, Convert 2, and so
        // on up to Volume at 12.
        List<BaseFragment> fragmentList = new ArrayList<>();
        fragmentList.add(TrimFragment.instance());
        fragmentList.add(MergeFragment.instance());
        fragmentList.add(ConvertFragment.instance());
        fragmentList.add(VideoFragment.instance());
        fragmentList.add(MixFragment.instance());
        fragmentList.add(CompressFragment.instance());
        fragmentList.add(TagFragment.instance());
        fragmentList.add(SplitFragment.instance());
        fragmentList.add(ReverseFragment.instance());
        fragmentList.add(SpeedFragment.instance());
        fragmentList.add(RemoveFragment.instance());
        fragmentList.add(MuteFragment.instance());
        fragmentList.add(VolumeFragment.instance());
        // Pages are handed over first, so the index chosen below exists when setCurrentItem runs.
        creationView.onInitFinish(fragmentList);

        // Values 10003 to 10014 select pages 1 to 12, the page being from minus 10002. For
        // example, 10005 selects page 3, which is VideoFragment. Every other value, including
        // 10001 and 10002, selects page 0.
        if (10003 == from){
            creationView.setCurrentItem(1);
        } else if (10004 == from){
            creationView.setCurrentItem(2);
        } else if (10005 == from){
            creationView.setCurrentItem(3);
        } else if (10006 == from){
            creationView.setCurrentItem(4);
        } else if (10007 == from){
            creationView.setCurrentItem(5);
        } else if (10008 == from){
            creationView.setCurrentItem(6);
        } else if (10009 == from){
            creationView.setCurrentItem(7);
        } else if (10010 == from){
            creationView.setCurrentItem(8);
        } else if (10011 == from){
            creationView.setCurrentItem(9);
        } else if (10012 == from){
            creationView.setCurrentItem(10);
        } else if (10013 == from){
            creationView.setCurrentItem(11);
        } else if (10014 == from){
            creationView.setCurrentItem(12);
        } else {
            creationView.setCurrentItem(0);
        }
    }

    public void onViewClicked(int viewId) {
        if (viewId == R.id.back_view){
            onBackClicked();
        }
    }

    private void onBackClicked() {
        creationView.doFinish();
    }

    public void onPlayEvent(PlayEvent event) {
        // Events without an audio are dropped, so startPlay only ever receives a non-null audio.
        if (event == null || event.getAudio() == null){
            return;
        }

        creationView.startPlay(event.getAudio());
    }

}
