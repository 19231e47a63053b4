/*
 * Shows the audio items picked so far in a RecyclerView whose adapter is wrapped by a
 * RecyclerViewDragDropManager, so rows can be dragged. Each SelectAudioEvent from the event bus
 * refreshes the list, and an add also scrolls toward its end. An AudioSelectedPresenter created in
 * initData handles taps on the drag view and sets the list height through IAudioSelectedView. Bus
 * registration in onCreateView is matched by removal in onDestroyView, which also releases the
 * drag manager and clears every list reference.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.select;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrazo.audioeditor.mp3editor.musiceditor.MusicEditorApplication;
import com.jalrazo.audioeditor.mp3editor.musiceditor.R;
import com.jalrazo.audioeditor.mp3editor.musiceditor.base.BaseFragment;
import com.jalrazo.audioeditor.mp3editor.musiceditor.base.event.Bus;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.adapter.AudioSelectedListAdapter;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.event.SelectAudioEvent;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.presenter.AudioSelectedPresenter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AudioSelectedFragment extends BaseFragment implements IAudioSelectedView{

    private RecyclerViewDragDropManager audioSelectedListDragDropManager;

    private RecyclerView audioSelectedListView;

    private RecyclerView.LayoutManager audioSelectedListLayoutManager;

    private AudioSelectedListAdapter audioSelectedListAdapter;

    private RecyclerView.Adapter audioSelectedListWrappedAdapter;

    private AudioSelectedPresenter audioSelectedPresenter;

    private ImageView dragView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registering here and unregistering in onDestroyView means a recreated view registers
        // again without registering twice.
        Bus.registerEventFor(this);
        return inflater.inflate(R.layout.fragment_audio_selected, container, false);
    }

    @Override
    protected void initUI() {
        // getView() returns the view inflated in onCreateView; the lookups depend on that view.
        dragView = (ImageView) getView().findViewById(R.id.drag_view);
        dragView.setOnClickListener(onClickListener);

        audioSelectedListView = (RecyclerView) getView().findViewById(R.id.audio_selected_list_view);
        audioSelectedListLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        audioSelectedListView.setLayoutManager(audioSelectedListLayoutManager);
        audioSelectedListDragDropManager = new RecyclerViewDragDropManager();
        audioSelectedListAdapter = new AudioSelectedListAdapter(getContext());
        // The RecyclerView gets the wrapped adapter, not the raw one, so the drag manager sits
        // between the list and the adapter.
        audioSelectedListWrappedAdapter = audioSelectedListDragDropManager.createWrappedAdapter(audioSelectedListAdapter);
        audioSelectedListView.setAdapter(audioSelectedListWrappedAdapter);

        audioSelectedListDragDropManager.attachRecyclerView(audioSelectedListView);
    }

    @Override
    protected void initData() {
        audioSelectedPresenter = new AudioSelectedPresenter(this);
        audioSelectedPresenter.initData();
    }

    @Override
    public String getTitle() {
        String title =
                MusicEditorApplication.applicationContext().getString(R.string.select_audio_title);
        return title;
    }

    @Override
    public void setAudioSelectedListHeight(int height) {
        // The cast requires the list's parent to be a LinearLayout; any other parent would make it
        // throw ClassCastException.
        LinearLayout.LayoutParams layoutParams =
                (LinearLayout.LayoutParams) audioSelectedListView.getLayoutParams();
        // The height is set in pixels, the unit of LayoutParams.
        layoutParams.height = height;
        audioSelectedListView.setLayoutParams(layoutParams);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectAudioEvent(SelectAudioEvent selectAudioEvent) {
        // The refresh runs before the early returns, so null and removal events still redraw the
        // list.
        audioSelectedListAdapter.notifyDataSetChanged();

        if (selectAudioEvent == null) {
            return;
        }

        if (!selectAudioEvent.isAdd()) {
            return;
        }

        // With 5 items the target is position 5, one past the last row index 4, so the scroll
        // heads to the end where an added row lands.
        audioSelectedListView.smoothScrollToPosition(audioSelectedListAdapter.getItemCount());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        Bus.unregisterEventFor(this);

        if (audioSelectedListDragDropManager != null) {
            // Released and nulled so this instance holds no list objects while its view is gone.
            audioSelectedListDragDropManager.release();
            audioSelectedListDragDropManager = null;
        }

        if (audioSelectedListView != null) {
            // Detaches the wrapped adapter from the list before the reference is dropped.
            audioSelectedListView.setAdapter(null);
            audioSelectedListView = null;
        }

        audioSelectedListLayoutManager = null;
        audioSelectedListAdapter = null;
        audioSelectedListWrappedAdapter = null;
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            audioSelectedPresenter.onViewClicked(v.getId());
        }
    };

    public static AudioSelectedFragment instance() {
        AudioSelectedFragment audioSelectedFragment = new AudioSelectedFragment();
        return audioSelectedFragment;
    }
}
