/*
 * Base for each tab of saved audio results: it shows one folder's audio in a list and switches
 * between loading, list and empty layouts. The folder comes from getPath() and a numeric key from
 * getFrom(), both supplied by the subclass. initData hands the folder and this fragment, as its
 * IAudioListView, to an AudioListPresenter, whose callbacks drive the layout state. The fragment
 * joins the event bus while its view exists and reacts only to delete events carrying its own key.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.creation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jalrazo.audioeditor.mp3editor.musiceditor.R;
import com.jalrazo.audioeditor.mp3editor.musiceditor.base.BaseFragment;
import com.jalrazo.audioeditor.mp3editor.musiceditor.base.event.Bus;
import com.jalrazo.audioeditor.mp3editor.musiceditor.creation.adapter.AudioListAdapter;
import com.jalrazo.audioeditor.mp3editor.musiceditor.creation.event.DeleteAllAudioEvent;
import com.jalrazo.audioeditor.mp3editor.musiceditor.creation.event.DeleteAudioEvent;
import com.jalrazo.audioeditor.mp3editor.musiceditor.creation.presenter.AudioListPresenter;
import com.jalrazo.audioeditor.mp3editor.musiceditor.creation.source.DeleteAllSource;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Audio;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Subclasses supply a title, a key that must differ from the other tabs' keys, and the folder to
 * list.
 */
public abstract class AudioListFragment extends BaseFragment implements IAudioListView {

    private ListView audioListView;
    private AudioListAdapter audioListAdapter;

    private LinearLayout loadingLayout;
    private LinearLayout emptyLayout;

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registration here is undone in onDestroyView, so the fragment only gets events while its
        // view exists.
        Bus.registerEventFor(this);
        return inflater.inflate(R.layout.fragment_audio_list, container, false);
    }

    @Override
    protected void initUI() {
        // getView() is non-null only after onCreateView has returned, so this lookup depends on
        // that order.
        audioListView = (ListView) getView().findViewById(R.id.audio_list_view);
        audioListView.setOnItemClickListener(onItemClickListener);

        audioListAdapter = new AudioListAdapter(getActivity());
        // The adapter asks the fragment for its key on demand instead of storing a copy, so it
        // always sees the subclass value.
        audioListAdapter.setListener(new AudioListAdapter.Listener() {
            @Override
            public int getFrom() {
                return AudioListFragment.this.getFrom();
            }
        });

        audioListView.setAdapter(audioListAdapter);

        loadingLayout = (LinearLayout) getView().findViewById(R.id.loading_layout);
        emptyLayout = (LinearLayout) getView().findViewById(R.id.empty_layout);
    }

    @Override
    protected void initData() {
        // The folder is read once here, so a later change in what getPath() returns does not reach
        // this presenter.
        audioListPresenter = new AudioListPresenter(this, getPath());
        audioListPresenter.initData();
    }

    private AudioListPresenter audioListPresenter;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteAudioEvent(DeleteAudioEvent event) {
        // Events go to every registered tab, so the key check keeps one tab's delete from changing
        // another. For example, an event with key 10007 only changes the list whose getFrom()
        // returns 10007.
        if (event != null && event.getFrom() == getFrom()) {
            audioListAdapter.delete(event.getPosition());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteAllAudioEvent(DeleteAllAudioEvent event) {
        if (event != null && event.getFrom() == getFrom()) {
            // The list is cleared on screen first, and then DeleteAllSource runs on the same
            // folder the list was loaded from.
            audioListAdapter.deleteAll();
            new DeleteAllSource(getPath()).execute();
        }
    }

    public abstract int getFrom();

    public abstract String getPath();

    @Override
    public void onInitStart() {
        // Loading state: only the loading layout is visible, until onInitSuccess or onInitFailure
        // is called.
        audioListView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
    }

    @Override
    public void onInitSuccess(List<Audio> datas) {
        audioListView.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        // The visibility changes come before the adapter gets its data, so the list is already
        // shown when its rows are rebuilt.
        audioListAdapter.setData(datas);
    }

    @Override
    public void onInitFailure() {
        // The failure path reuses the empty layout, so a failed load and a load with nothing to
        // show look the same.
        audioListView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void refreshAudioList() {
        // Used when items have changed in place, because the adapter keeps its current data and
        // only redraws.
        audioListAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean isFinishing() {
        return getActivity().isFinishing();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Bus.unregisterEventFor(this);
    }
}
