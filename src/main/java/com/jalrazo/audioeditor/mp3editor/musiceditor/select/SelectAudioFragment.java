/*
 * Lists audio items in one pager page and switches between a loading view, the list and an empty
 * view as its presenter reports progress. The presenter is created in initData with the fragment's
 * arguments, which hold the FROM code set by instance. It receives row clicks, play and stop
 * requests and the pause signal. Views are looked up in initUI, so they must exist before the
 * presenter's first callback.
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
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.adapter.AudioListAdapter;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Audio;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.presenter.SelectAudioPresenter;

import java.util.List;

public class SelectAudioFragment extends BaseFragment implements ISelectAudioView {

    private LinearLayout loadingLayout;
    private LinearLayout emptyLayout;
    private ListView audioListView;
    private AudioListAdapter audioListAdapter;

    private SelectAudioPresenter selectAudioPresenter;

    /**
     * Rows ask for playback through this listener, and the fragment only relays the audio item to
     * the presenter.
     */
    private AudioListAdapter.AudioPlayListener audioPlayListener = new AudioListAdapter.AudioPlayListener() {
        @Override
        public void startPlay(Audio audio) {
            selectAudioPresenter.startPlay(audio);
        }

        @Override
        public void stopPlay(Audio audio) {
            selectAudioPresenter.stopPlay(audio);
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes the adapter directly because no header rows are added to this
            // list.
            selectAudioPresenter.onAudioListItemClicked(audioListAdapter.getItem(position));
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_select_audio, container, false);
    }

    @Override
    protected void initUI() {
        // getView() is non-null only once onCreateView has returned, so this must run after it.
        audioListView = (ListView) getView().findViewById(R.id.audio_list_view);
        audioListAdapter = new AudioListAdapter(getContext());
        audioListAdapter.setAudioPlayListener(audioPlayListener);
        audioListView.setAdapter(audioListAdapter);
        audioListView.setOnItemClickListener(onItemClickListener);

        loadingLayout = (LinearLayout) getView().findViewById(R.id.loading_layout);
        emptyLayout = (LinearLayout) getView().findViewById(R.id.empty_layout);
    }

    @Override
    protected void initData() {
        selectAudioPresenter = new SelectAudioPresenter(this);
        selectAudioPresenter.initData(getArguments());
    }

    @Override
    public String getTitle() {
        return MusicEditorApplication.applicationContext().getString(R.string.select_audio_gallery);
    }

    @Override
    public void onInitStart() {
        // Each of the three state methods sets all three views, so exactly one of list, loading
        // and empty is visible at a time.
        audioListView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
    }

    @Override
    public void onInitSuccess(List<Audio> audioList) {
        audioListView.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        audioListAdapter.setData(audioList);
    }

    @Override
    public void onInitFailure() {
        audioListView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean isFinishing() {
        // A detached fragment has no activity, so it reports itself as finishing and callers treat
        // the page as gone.
        if (getActivity() != null) {
            return getActivity().isFinishing();
        }
        return true;
    }

    @Override
    public void refreshAudioList() {
        // Redraws rows from the adapter's current list without replacing it, so changes made to
        // items in place show up.
        audioListAdapter.notifyDataSetChanged();
    }

    @Override
    public void doFinish() {
        getActivity().finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Tells the presenter once the page has left the foreground, after the framework's own
        // pause handling.
        selectAudioPresenter.onPause();
    }

    public static SelectAudioFragment instance(int from) {
        SelectAudioFragment selectAudioFragment = new SelectAudioFragment();
        Bundle arguments = new Bundle();
        // Arguments survive fragment recreation, so the FROM code is still present when initData
        // reads them again.
        arguments.putInt("FROM", from);
        selectAudioFragment.setArguments(arguments);
        return selectAudioFragment;
    }
}
