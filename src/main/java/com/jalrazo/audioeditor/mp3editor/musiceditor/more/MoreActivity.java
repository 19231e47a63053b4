/*
 * Shows the menu of extra audio tools and forwards every tap to MorePresenter. initUI binds the
 * back button and nine tool rows to one shared click listener, and initData creates the presenter.
 * The presenter answers through doFinish and getContext. The presenter must exist before the first
 * click is handled, because the listener dereferences it without a check.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.more;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalrazo.audioeditor.mp3editor.musiceditor.R;
import com.jalrazo.audioeditor.mp3editor.musiceditor.base.BaseActivity;
import com.jalrazo.audioeditor.mp3editor.musiceditor.more.presenter.MorePresenter;

public class MoreActivity extends BaseActivity implements IMoreView {

    private ImageView backView;
    private LinearLayout mixAudioLayout;
    private LinearLayout compressAudioLayout;
    private LinearLayout splitAudioLayout;
    private LinearLayout reverseAudioLayout;
    private LinearLayout tagEditorLayout;
    private LinearLayout speedEditorLayout;
    private LinearLayout removePartLayout;
    private LinearLayout mutePartLayout;
    private MorePresenter morePresenter;
    private LinearLayout volumeBoosterLayout;


    @Override
    protected void initUI() {
        setContentView(R.layout.activity_more);
        backView = findViewById(R.id.back_view);
        backView.setOnClickListener(onClickListener);
        mixAudioLayout = findViewById(R.id.mix_audio_layout);
        mixAudioLayout.setOnClickListener(onClickListener);
        compressAudioLayout = findViewById(R.id.compress_audio_layout);
        compressAudioLayout.setOnClickListener(onClickListener);
        tagEditorLayout = findViewById(R.id.tag_editor_layout);
        tagEditorLayout.setOnClickListener(onClickListener);
        splitAudioLayout = findViewById(R.id.split_audio_layout);
        splitAudioLayout.setOnClickListener(onClickListener);
        reverseAudioLayout = findViewById(R.id.reverse_audio_layout);
        reverseAudioLayout.setOnClickListener(onClickListener);
        speedEditorLayout = findViewById(R.id.speed_editor_layout);
        speedEditorLayout.setOnClickListener(onClickListener);
        removePartLayout = findViewById(R.id.remove_part_layout);
        removePartLayout.setOnClickListener(onClickListener);
        mutePartLayout = findViewById(R.id.mute_part_layout);
        mutePartLayout.setOnClickListener(onClickListener);
        volumeBoosterLayout = findViewById(R.id.volume_booster_layout);
        volumeBoosterLayout.setOnClickListener(onClickListener);
    }

    @Override
    protected void initData() {
        // Only this line creates the presenter, so no click may be handled before initData has
        // run.
        morePresenter = new MorePresenter(this);
    }

    /**
     * One listener serves all ten views, and MorePresenter.onViewClicked dispatches on the view
     * id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            morePresenter.onViewClicked(v.getId());
        }
    };

    @Override
    public void doFinish() {
        // Called by the presenter when the back view is tapped.
        finish();
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * No FLAG_ACTIVITY_NEW_TASK is set, so the context should be an Activity, since Android may
     * refuse startActivity from other contexts without that flag.
     */
    public static void start(Context activity) {
        Intent intent = new Intent(activity, MoreActivity.class);
        activity.startActivity(intent);
    }
}
