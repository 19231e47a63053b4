/*
 * Builds the app's home screen, a vertical list of feature cards, and opens the matching activity
 * when a card is chosen. onCreateView inflates the layout and keeps references to its root, the
 * settings button and the RecyclerView. onViewCreated then creates the adapter, wires the settings
 * button and fills the adapter with rows, in that order. On each resume the adapter rebinds its
 * rows and a rating check is posted to run after the current frame. The view references are
 * cleared when the view is destroyed, but the adapter field is kept until the next onViewCreated
 * replaces it.
 */
package com.welteno.audio.editor.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welteno.audio.editor.R;
import com.welteno.audio.editor.adapter.HomeFeatureAdapter;
import com.welteno.audio.editor.ui.audiochorus.AudioChorusActivity;
import com.welteno.audio.editor.ui.audioecho.AudioEchoActivity;
import com.welteno.audio.editor.ui.audiopicker.AudioPickerActivity;
import com.welteno.audio.editor.ui.audiotovideo.AudioToVideoActivity;
import com.welteno.audio.editor.ui.autotune.AutoTuneActivity;
import com.welteno.audio.editor.ui.bassbooster.BassBoosterActivity;
import com.welteno.audio.editor.ui.bitrateconverter.BitrateConverterActivity;
import com.welteno.audio.editor.ui.blankaudio.BlankAudioActivity;
import com.welteno.audio.editor.ui.booster.VolumeBoosterActivity;
import com.welteno.audio.editor.ui.changepitch.ChangePitchActivity;
import com.welteno.audio.editor.ui.changespeed.ChangeSpeedActivity;
import com.welteno.audio.editor.ui.channelsplitter.ChannelSplitterActivity;
import com.welteno.audio.editor.ui.compressor.AudioCompressorActivity;
import com.welteno.audio.editor.ui.converter.FormatConverterActivity;
import com.welteno.audio.editor.ui.effect.AudioEffectActivity;
import com.welteno.audio.editor.ui.equalizer.EqualizerActivity;
import com.welteno.audio.editor.ui.extractor.VideoExtractorActivity;
import com.welteno.audio.editor.ui.fade.FadeActivity;
import com.welteno.audio.editor.ui.insert.AudioInsertActivity;
import com.welteno.audio.editor.ui.karaoke.KaraokeMakerActivity;
import com.welteno.audio.editor.ui.loopaudio.LoopAudioActivity;
import com.welteno.audio.editor.ui.metadataeditor.MetadataEditorActivity;
import com.welteno.audio.editor.ui.noisereduction.NoiseReductionActivity;
import com.welteno.audio.editor.ui.peaklimiter.PeakLimiterActivity;
import com.welteno.audio.editor.ui.recorder.RecorderActivity;
import com.welteno.audio.editor.ui.reverb.ReverbActivity;
import com.welteno.audio.editor.ui.reverseaudio.ReverseAudioActivity;
import com.welteno.audio.editor.ui.ringtonemaker.RingtoneMakerActivity;
import com.welteno.audio.editor.ui.samplerateconverter.SampleRateConverterActivity;
import com.welteno.audio.editor.ui.settings.SettingsActivity;
import com.welteno.audio.editor.ui.silenceremoval.SilenceRemovalActivity;
import com.welteno.audio.editor.ui.spectrumvisualizer.AudioSpectrumActivity;
import com.welteno.audio.editor.ui.splitter.AudioSplitterActivity;
import com.welteno.audio.editor.ui.texttoaudio.TextToAudioActivity;
import com.welteno.audio.editor.ui.tomono.ToMonoActivity;
import com.welteno.audio.editor.ui.tostereo.ToStereoActivity;
import com.welteno.audio.editor.ui.vocalremover.VocalRemoverActivity;
import com.welteno.audio.editor.ui.voicechanger.VoiceChangerActivity;
import com.welteno.audio.editor.ui.volumenormalize.VolumeNormalizeActivity;

import rating.RatingPrefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HomeFragment extends Fragment {

    /**
     * Kept so that onResume can post the rating check onto the view's message queue. It is null
     * before onCreateView and after onDestroyView.
     */
    @Nullable
    private View rootView;
    @Nullable
    private View settingsButton;
    @Nullable
    private RecyclerView featuresView;
    /**
     * Unlike the view fields, this is not cleared in onDestroyView. Each onViewCreated replaces it
     * with a new instance.
     */
    @Nullable
    private HomeFeatureAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the Fragment attaches the returned view itself; passing
        // the container still gives the root its layout params.
        rootView = inflater.inflate(2131558527, container, false);
        // The setup helpers use these references without null checks, so they may only run between
        // this method and onDestroyView.
        settingsButton = rootView.findViewById(R.id.settingsBtn);
        featuresView = rootView.findViewById(R.id.featuresRv);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Dropping the references lets the old view hierarchy be freed while the fragment instance
        // lives on without a view.
        rootView = null;
        settingsButton = null;
        featuresView = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds every row so the cards redraw when the user returns. The check skips this when
        // no adapter has been created yet.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (rootView != null && getActivity() != null) {
            // Posting defers the check until the view has handled its pending work. The runnable
            // checks again because the fragment may have paused or detached before it runs, and
            // requireActivity would throw if it had detached.
            rootView.post(() -> {
                if (getActivity() != null && isResumed()) {
                    RatingPrefs.maybeShowAfterAppOpen(requireActivity());
                }
            });
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: loadFeatures calls setRows on the adapter, which setupRecyclerView
        // creates.
        setupRecyclerView();
        setupListeners();
        loadFeatures();
    }

    private void setupRecyclerView() {
        adapter = new HomeFeatureAdapter(requireContext());
        featuresView.setLayoutManager(new LinearLayoutManager(requireContext()));
        featuresView.setAdapter(adapter);
        // Tells RecyclerView that adapter changes do not alter its own size, so it can skip a full
        // relayout when items change.
        featuresView.setHasFixedSize(true);
    }

    private void setupListeners() {
        // The context is resolved at click time, not when the listener is set.
        settingsButton.setOnClickListener(v -> startActivity(new Intent(requireContext(), SettingsActivity.class)));
    }

    private void loadFeatures() {
        // The rows are built in display order. The first row holds two cards and the other
        // thirteen hold three each, so the list has 14 rows and 2 + 13 × 3 = 41 cards.
        List<HomeFeatureAdapter.FeatureRow> rows = new ArrayList<>();
        // These two cards go to the picker with their own selection mode and preset action and no
        // editor class, so the picker alone decides what follows. For example, the second card
        // passes "multi" and "multi_track".
        rows.add(row(audioPickerCard(2131886368, 2131231377, "#FE7D60", "single", "trim"),
                audioPickerCard(2131886355, 2131231399, "#1DD6CF", "multi", "multi_track")));
        rows.add(row(audioPickerCard(2131886352, 2131231386, "#B568F3", "multi", "merge"),
                audioPickerCard(2131886354, 2131231389, "#6697F5", "multi", "mix"),
                singleAudioPickerCard(2131886364, 2131231465, "#78D970", AudioSplitterActivity.class)));
        rows.add(row(singleAudioPickerCard(2131886349, 2131231378, "#21CAA1", AudioInsertActivity.class),
                singleAudioPickerCard(2131886373, 2131231525, "#E99839", VolumeBoosterActivity.class),
                singleAudioPickerCard(2131886348, 2131231360, "#FE7C93", FormatConverterActivity.class)));
        rows.add(row(singleAudioPickerCard(2131886345, 2131231358, "#FF7166", AudioCompressorActivity.class),
                singleAudioPickerCard(2131886346, 2131231367, "#866BF1", EqualizerActivity.class),
                singleAudioPickerCard(2131886372, 2131231522, "#19C89F", VoiceChangerActivity.class)));
        rows.add(row(singleAudioPickerCard(2131886340, 2131231338, "#348AEE", BitrateConverterActivity.class),
                singleAudioPickerCard(2131886362, 2131231446, "#2ACDCA", SampleRateConverterActivity.class),
                singleAudioPickerCard(2131886339, 2131231337, "#DFB917", BassBoosterActivity.class)));
        rows.add(row(singleAudioPickerCard(2131886359, 2131231440, "#32C967", ReverbActivity.class),
                singleAudioPickerCard(2131886370, 2131231366, "#FE67AB", AudioEffectActivity.class),
                singleAudioPickerCard(2131886342, 2131231348, "#FE8A72", ChangePitchActivity.class)));
        rows.add(row(singleAudioPickerCard(2131886367, 2131231471, "#DC6FED", ToStereoActivity.class),
                singleAudioPickerCard(2131886366, 2131231470, "#5174DF", ToMonoActivity.class),
                singleAudioPickerCard(2131886347, 2131231371, "#2BB2E3", FadeActivity.class)));
        rows.add(row(singleAudioPickerCard(2131886343, 2131231349, "#EC8737", ChangeSpeedActivity.class),
                singleAudioPickerCard(2131886356, 2131231403, "#C5BC34", NoiseReductionActivity.class),
                singleAudioPickerCard(2131886374, 2131231527, "#8463E6", VolumeNormalizeActivity.class)));
        rows.add(row(singleAudioPickerCard(2131886363, 2131231459, "#2BB2E3", SilenceRemovalActivity.class),
                singleAudioPickerCard(2131886344, 2131231351, "#5174DF", ChannelSplitterActivity.class),
                singleAudioPickerCard(2131886338, 2131231333, "#DC6FED", AutoTuneActivity.class)));
        rows.add(row(singleAudioPickerCard(2131886335, 2131231293, "#5174DF", AudioEchoActivity.class),
                singleAudioPickerCard(2131886334, 2131231283, "#FE7D60", AudioChorusActivity.class),
                singleAudioPickerCard(2131886336, 2131231462, "#32C967", AudioSpectrumActivity.class)));
        rows.add(row(singleAudioPickerCard(2131886357, 2131231418, "#FE8A72", PeakLimiterActivity.class),
                singleAudioPickerCard(2131886371, 2131231521, "#FE67AB", VocalRemoverActivity.class),
                singleAudioPickerCard(2131886353, 2131231388, "#348AEE", MetadataEditorActivity.class)));
        rows.add(row(singleAudioPickerCard(2131886350, 2131231376, "#19C89F", KaraokeMakerActivity.class),
                singleAudioPickerCard(2131886361, 2131231442, "#866BF1", RingtoneMakerActivity.class),
                card(2131886358, 2131231436, "#FF7166", RecorderActivity.class)));
        rows.add(row(card(2131886369, 2131231370, "#FE7C93", VideoExtractorActivity.class),
                singleAudioPickerCard(2131886337, 2131231331, "#E99839", AudioToVideoActivity.class),
                card(2131886365, 2131231467, "#21CAA1", TextToAudioActivity.class)));
        rows.add(row(singleAudioPickerCard(2131886360, 2131231441, "#78D970", ReverseAudioActivity.class),
                singleAudioPickerCard(2131886351, 2131231382, "#6697F5", LoopAudioActivity.class),
                card(2131886341, 2131231340, "#B568F3", BlankAudioActivity.class)));
        // The adapter receives the finished list only after every card has been built.
        adapter.setRows(rows);
    }

    private HomeFeatureAdapter.FeatureRow row(@NonNull HomeFeatureAdapter.FeatureItem... items) {
        // Arrays.asList returns a fixed-size list backed by the varargs array, so the row's item
        // list cannot be added to or removed from.
        return new HomeFeatureAdapter.FeatureRow(Arrays.asList(items));
    }

    /**
     * Builds a card that launches targetActivity directly and passes no picker mode or preset.
     * getString throws if the fragment is not attached, so this must run while the fragment is
     * attached to its host.
     */
    private HomeFeatureAdapter.FeatureItem card(int titleRes, int iconRes, @NonNull String color, @NonNull Class<?> targetActivity) {
        return new HomeFeatureAdapter.FeatureItem(getString(titleRes), iconRes, color, targetActivity);
    }

    /**
     * Every card built here opens AudioPickerActivity in "single" mode with the "trim" preset, and
     * carries editorActivity as the screen to open next. Only the editor class differs between
     * these cards.
     */
    private HomeFeatureAdapter.FeatureItem singleAudioPickerCard(int titleRes, int iconRes, @NonNull String color, @NonNull Class<?> editorActivity) {
        return new HomeFeatureAdapter.FeatureItem(
                getString(titleRes),
                iconRes,
                color,
                AudioPickerActivity.class,
                "single",
                "trim",
                editorActivity
        );
    }

    /**
     * Like singleAudioPickerCard, but the caller chooses the mode and action and no editor class
     * is passed. For example, ("multi", "merge") builds the merge card.
     */
    private HomeFeatureAdapter.FeatureItem audioPickerCard(int titleRes, int iconRes, @NonNull String color, @NonNull String selectionMode, @NonNull String editorPresetAction) {
        return new HomeFeatureAdapter.FeatureItem(
                getString(titleRes),
                iconRes,
                color,
                AudioPickerActivity.class,
                selectionMode,
                editorPresetAction
        );
    }
}
