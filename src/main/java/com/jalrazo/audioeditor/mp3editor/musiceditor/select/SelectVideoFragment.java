/*
 * Lists video items in one pager page and switches between a loading view, the list and an empty
 * view as its presenter reports progress. initData creates the presenter with the fragment's
 * arguments, which carry the FROM code stored by instance. Row clicks, play and stop requests and
 * the pause signal go to that presenter. initUI must have found the views before the presenter's
 * first callback arrives.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.select;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jalrazo.audioeditor.mp3editor.musiceditor.MusicEditorApplication;
import com.jalrazo.audioeditor.mp3editor.musiceditor.R;
import com.jalrazo.audioeditor.mp3editor.musiceditor.base.BaseFragment;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.adapter.VideoListAdapter;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Video;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.presenter.SelectVideoPresenter;

import java.util.List;

public class SelectVideoFragment extends BaseFragment implements ISelectVideoView {

    private LinearLayout loadingLayout;
    private LinearLayout emptyLayout;
    private ListView videoListView;
    private VideoListAdapter videoListAdapter;

    private SelectVideoPresenter selectVideoPresenter;

    /**
     * Rows ask for playback through this listener, and the fragment passes the video item straight
     * to the presenter.
     */
    private VideoListAdapter.VideoPlayListener videoPlayListener = new VideoListAdapter.VideoPlayListener() {
        @Override
        public void startPlay(Video video) {
            selectVideoPresenter.startPlay(video);
        }

        @Override
        public void stopPlay(Video video) {
            selectVideoPresenter.stopPlay(video);
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes the adapter directly because no header rows are added to this
            // list.
            selectVideoPresenter.onVideoListItemClicked(videoListAdapter.getItem(position));
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container.
        return inflater.inflate(R.layout.fragment_select_video, container, false);
    }

    @Override
    protected void initUI() {
        // getView() returns the inflated layout only after onCreateView has finished, so this
        // lookup depends on that order.
        videoListView = (ListView) getView().findViewById(R.id.video_list_view);
        videoListAdapter = new VideoListAdapter(getContext());
        videoListAdapter.setVideoPlayListener(videoPlayListener);
        videoListView.setAdapter(videoListAdapter);
        videoListView.setOnItemClickListener(onItemClickListener);

        loadingLayout = (LinearLayout) getView().findViewById(R.id.loading_layout);
        emptyLayout = (LinearLayout) getView().findViewById(R.id.empty_layout);
    }

    @Override
    protected void initData() {
        selectVideoPresenter = new SelectVideoPresenter(this);
        selectVideoPresenter.initData(getArguments());
    }

    @Override
    public String getTitle() {
        return MusicEditorApplication.applicationContext().getString(R.string.select_audio_gallery);
    }

    @Override
    public void onInitStart() {
        // All three state methods set every view, so exactly one of list, loading and empty shows
        // at once.
        videoListView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
    }

    @Override
    public void onInitSuccess(List<Video> videoList) {
        videoListView.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        videoListAdapter.setData(videoList);
    }

    @Override
    public void onInitFailure() {
        videoListView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void refreshVideoList() {
        // Redraws rows from the adapter's existing list, so changes made to items in place become
        // visible without a new setData.
        videoListAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean isFinishing() {
        // With no host activity the page counts as finishing, so callers treat a detached page as
        // gone.
        if (getActivity() != null) {
            return getActivity().isFinishing();
        }
        return true;
    }

    @Override
    public void doFinish() {
        getActivity().finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Notifies the presenter after the framework's own pause handling, when the page leaves
        // the foreground.
        selectVideoPresenter.onPause();
    }

    public static SelectVideoFragment instance(int from) {
        SelectVideoFragment selectVideoFragment = new SelectVideoFragment();
        Bundle arguments = new Bundle();
        // The Bundle is kept across fragment recreation, so initData finds the same FROM code
        // after a rebuild.
        arguments.putInt("FROM", from);
        selectVideoFragment.setArguments(arguments);
        return selectVideoFragment;
    }
}
