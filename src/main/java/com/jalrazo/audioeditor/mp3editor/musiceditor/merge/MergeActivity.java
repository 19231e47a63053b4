/*
 * Hosts the merge screen: a vertical, drag-reorderable list of audio items with back and save
 * buttons, plus an empty state offering my creations and audio selection. Clicks and row play or
 * stop requests go to MergePresenter, which calls back through IMergeView to finish, fill, extend
 * or redraw the list. The presenter reads the starting Intent in initData. Later selections arrive
 * as MergeSelectAudioEvent over the event bus while the activity is registered.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.merge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrazo.audioeditor.mp3editor.musiceditor.R;
import com.jalrazo.audioeditor.mp3editor.musiceditor.base.BaseActivity;
import com.jalrazo.audioeditor.mp3editor.musiceditor.base.event.Bus;
import com.jalrazo.audioeditor.mp3editor.musiceditor.merge.adapter.MergeListAdapter;
import com.jalrazo.audioeditor.mp3editor.musiceditor.merge.event.MergeSelectAudioEvent;
import com.jalrazo.audioeditor.mp3editor.musiceditor.merge.presenter.MergePresenter;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Audio;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MergeActivity extends BaseActivity implements IMergeView {

    private ImageView backView;
    private ImageView saveView;
    private RecyclerView mergeListView;
    private RecyclerView.LayoutManager mergeListLayoutManager;
    private MergeListAdapter mergeListAdapter;
    private RecyclerView.Adapter mergeListWrappedAdapter;
    private RecyclerViewDragDropManager mergeListDragDropManager;

    private LinearLayout emptyLayout;
    private ImageView myCreationsView;
    private ImageView selectAudioView;

    private MergePresenter mergePresenter;

    @Override
    protected void initUI() {
        setContentView(R.layout.activity_merge);

        backView = findViewById(R.id.back_view);
        backView.setOnClickListener(onClickListener);
        saveView = findViewById(R.id.save_view);
        saveView.setOnClickListener(onClickListener);
        mergeListView = findViewById(R.id.merge_list_view);
        mergeListLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mergeListView.setLayoutManager((LinearLayoutManager) mergeListLayoutManager);
        // The RecyclerView is given the wrapped adapter, not mergeListAdapter, so drag handling
        // sits between the list and the rows. The view is attached to the manager only after that
        // adapter is set.
        mergeListDragDropManager = new RecyclerViewDragDropManager();
        mergeListAdapter = new MergeListAdapter(this);
        // Both listeners are fields set by instance initializers, so they exist before initUI
        // runs.
        mergeListAdapter.setListener(mergeListAdapterListener);
        mergeListAdapter.setAudioPlayListener(audioPlayListener);
        mergeListWrappedAdapter = mergeListDragDropManager.createWrappedAdapter(mergeListAdapter);
        mergeListView.setAdapter(mergeListWrappedAdapter);
        mergeListDragDropManager.attachRecyclerView(mergeListView);

        emptyLayout = findViewById(R.id.empty_layout);
        myCreationsView = findViewById(R.id.my_creations_view);
        myCreationsView.setOnClickListener(onClickListener);
        selectAudioView = findViewById(R.id.select_audio_view);
        selectAudioView.setOnClickListener(onClickListener);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mergePresenter.onViewClicked(v.getId());
        }
    };

    private MergeListAdapter.Listener mergeListAdapterListener = new MergeListAdapter.Listener() {
        @Override
        public void showMergeList() {
            MergeActivity.this.mergeListView.setVisibility(View.VISIBLE);
            MergeActivity.this.emptyLayout.setVisibility(View.GONE);
        }

        @Override
        public void showEmpty() {
            MergeActivity.this.mergeListView.setVisibility(View.GONE);
            MergeActivity.this.emptyLayout.setVisibility(View.VISIBLE);
        }
    };

    private MergeListAdapter.AudioPlayListener audioPlayListener = new MergeListAdapter.AudioPlayListener() {
        @Override
        public void startPlay(Audio audio) {
            mergePresenter.startPlay(audio);
        }

        @Override
        public void stopPlay(Audio audio) {
            mergePresenter.stopPlay(audio);
        }
    };

    @Override
    protected void initData() {
        // The presenter is created before bus registration, so any event delivered afterwards
        // finds it ready. It is also given the launching Intent.
        mergePresenter = new MergePresenter(this);
        mergePresenter.initData(getIntent());
        Bus.registerEventFor(this);
    }

    /**
     * ThreadMode.MAIN delivers on the UI thread, so the presenter's calls back into the adapter
     * run there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMergeSelectAudioEvent(MergeSelectAudioEvent event) {
        mergePresenter.onMergeSelectAudioEvent(event);
    }

    @Override
    public void doFinish() {
        finish();
    }

    @Override
    public void onInitFinish(ArrayList<Audio> audioList) {
        mergeListAdapter.setAudioList(audioList);
    }

    @Override
    public void addAudioList(ArrayList<Audio> audioList) {
        mergeListAdapter.addAudioList(audioList);
    }

    @Override
    public void refreshMergeList() {
        mergeListAdapter.notifyDataSetChanged();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void onPause() {
        super.onPause();
        mergePresenter.onPause();
        // Any drag still in progress is cancelled when the screen leaves the foreground.
        mergeListDragDropManager.cancelDrag();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with the registration in initData, so no events arrive after destruction.
        Bus.unregisterEventFor(this);
        // The null checks let this cleanup run even if the fields were never set. Release happens
        // before the adapter is detached from the view.
        if (null != mergeListDragDropManager) {
            mergeListDragDropManager.release();
            mergeListDragDropManager = null;
        }

        if (null != mergeListView) {
            // Detaching the adapter and nulling the fields drops the view tree's references to
            // both adapters.
            mergeListView.setAdapter(null);
            mergeListView = null;
        }

        mergeListLayoutManager = null;
        mergeListAdapter = null;
        mergeListWrappedAdapter = null;
    }

    public static void start(Context context, ArrayList<Audio> audioList) {
        Intent starter = new Intent(context, MergeActivity.class);
        // NEW_TASK lets any Context start this screen. The list travels as the AUDIO_LIST extra.
        starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        starter.putExtra("AUDIO_LIST", audioList);
        context.startActivity(starter);
    }

}
