/*
 * Turns typed text into speech audio, either for an in-app preview or for export to a saved file,
 * with optional voice shaping. The play and export buttons both lead into generateAndPlay, which
 * has the TextToSpeech engine write a raw WAV file. The engine's completion callback is posted to
 * the main thread and hands off to onTtsWavReady. That method either uses the raw file as it is or
 * runs it through SoundTouchProcessor with tone, tempo, speed and preset filters, then plays the
 * result or moves it into place, records a project and opens the save screen. The voice grid, the
 * three sliders and the language popup all write the same shared settings fields. Any change to
 * them discards the cached preview file, so the next play renders again. Nothing can be generated
 * until onInit reports the engine ready.
 */
package com.welteno.audio.editor.ui.texttoaudio;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.WindowInsetsControllerCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welteno.audio.editor.R;
import com.welteno.audio.editor.databinding.ActivityTextToAudioBinding;
import com.welteno.audio.editor.engine.AudioEngine;
import com.welteno.audio.editor.engine.SoundTouchProcessor;
import com.welteno.audio.editor.model.AppDatabase;
import com.welteno.audio.editor.model.AudioProject;
import com.welteno.audio.editor.ui.common.AdAwareActivity;
import com.welteno.audio.editor.ui.saveresult.SaveResultActivity;

import dialog.ConversionDialog;
import helpers.PermissionHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.files.MediaUtils;

/**
 * Acts as its own TextToSpeech.OnInitListener, so the engine built at the end of onCreate reports
 * back through onInit at some later time.
 */
public class TextToAudioActivity extends AdAwareActivity implements TextToSpeech.OnInitListener {

    /**
     * String resource used as the export dialog's default name and as the fallback base name when
     * sanitizing file names.
     */
    private static final int MODULE_NAME_RES = 2131886365;
    /**
     * Applied to both the status bar and the navigation bar in setupSystemBars.
     */
    private static final int COLOR_BACKGROUND = 0xFF121218;
    /**
     * Text colour of unselected dropdown rows; COLOR_SELECTED colours the selected row's text and
     * its check icon.
     */
    private static final int COLOR_TEXT_PRIMARY = 0xFFFFFFFF;
    private static final int COLOR_SELECTED = 0xFF14A3FF;

    /**
     * Accent stroke colours for the voice grid, picked by position modulo the array length. With
     * 20 presets and 20 entries each preset gets its own entry; a 21st preset would reuse the
     * first.
     */
    private static final int[] SELECTION_COLORS = new int[] {
            -15424513, -140961, -1211713, -8339074, -7563583,
            -93339, -68698, -5215264, -9517341, -556098,
            -145588, -7019153, -144560, -6898335, -86838,
            -11218737, -12467012, -11698243, -15360827, -1194882
    };

    private ActivityTextToAudioBinding binding;
    /**
     * Every callback from the TTS engine and the audio processor is posted through this handler
     * before it touches views. onDestroy clears its queue so no delayed progress tick runs after
     * teardown.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Single background thread used only for the database insert in saveProject.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private TextToSpeech tts;
    private MediaPlayer mediaPlayer;

    /**
     * Output of the most recent synthesis run, under a new timestamped name each time.
     * onTtsWavReady reads it, and it is deleted once effect processing succeeds or fails.
     */
    private File ttsRawWav;
    /**
     * Cached preview audio together with the settings key it was rendered from. Play reuses the
     * file only while hasReusablePreview finds the key unchanged.
     */
    private File currentPreviewFile;
    private String currentPreviewKey;
    /**
     * Base name chosen in the export dialog, read later by finalizeExport when the rendered file
     * is renamed.
     */
    private String pendingExportBaseName;

    /**
     * Set only when onInit succeeds; until then generateAndPlay refuses to synthesize.
     */
    private boolean ttsReady = false;
    private boolean isPlaying = false;
    /**
     * True while the user wants sound. A render that finishes plays its file only if this is still
     * set, so stopping or pausing mid-render suppresses playback.
     */
    private boolean playIntent = false;
    /**
     * Marks a user drag on any slider, so releasing the thumb re-renders once instead of once per
     * step.
     */
    private boolean pendingSliderRender = false;

    /**
     * Highest percentage shown in the loading overlay for the current run. showLoading resets it,
     * and updateTtsProgress ignores any value below it.
     */
    private int loadingPercent = 0;
    /**
     * Incremented for each render; delayed progress ticks compare against it so ticks from an
     * older run do nothing.
     */
    private int renderToken = 0;
    /**
     * Tone in semitones; the slider covers -12 to +12, while presets may set values outside that
     * range.
     */
    private int toneSemitones = 0;
    private float tempo = 1.0f;
    private float speed = 1.0f;
    private List<VoicePreset> voicePresets;
    /**
     * True while applyVoicePreset moves the sliders, so their listeners do not treat the moves as
     * user edits.
     */
    private boolean suppressPresetChange = false;
    /**
     * Index into voicePresets, or -1 once a slider has been dragged (custom settings, no preset
     * filters).
     */
    private int selectedVoiceIndex = 0;
    /**
     * Kept parallel to languageDisplayNames: the same index names the same entry in both lists.
     */
    private List<Locale> availableLocales = new ArrayList<>();
    private List<String> languageDisplayNames = new ArrayList<>();
    /**
     * Used until populateLanguageSpinner picks a default after the engine initialises.
     */
    private Locale selectedLocale = Locale.US;

    private VoiceAdapter voiceAdapter;
    private PopupWindow dropdownPopup;
    /**
     * Keyboard state seen on the previous layout pass, so focus is cleared only on the
     * shown-to-hidden transition.
     */
    private boolean keyboardVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The setup order matters: voicePresets must exist before setupVoiceList attaches the
        // adapter that reads it. The slider defaults (12, 10, 10) match preset 0 (tone 0, tempo
        // 1.0, speed 1.0), which is selected initially without calling applyVoicePreset.
        super.onCreate(savedInstanceState);

        binding = ActivityTextToAudioBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        initVoicePresets();
        setupSystemBars();
        setupToolbar();
        setupTextInput();
        setupKeyboardFocusHandling();
        setupSliders();
        setupVoiceList();
        setupPlayButton();

        // Initialisation is asynchronous; the result arrives in onInit.
        tts = new TextToSpeech(this, this);
    }

    /**
     * Builds the preset list in grid order, with one icon, semitone shift, tempo, speed and
     * optional filter chain per preset. Preset 0 is fully neutral with no filters, so selecting it
     * produces no processing. A preset such as the one with tone 0 and tempo and speed 1.0 but a
     * filter string still triggers processing through its filters.
     */
    private void initVoicePresets() {
        voicePresets = new ArrayList<>();

        voicePresets.add(new VoicePreset(
                getString(2131886866),
                2131231490,
                0, 1.0f, 1.0f, null));

        voicePresets.add(new VoicePreset(
                getString(2131886858),
                2131231482,
                3, 1.00f, 1.0f,
                "highpass=f=120,equalizer=f=3000:t=h:w=1000:g=3"));

        voicePresets.add(new VoicePreset(
                getString(2131886862),
                2131231486,
                -3, 0.97f, 1.00f,
                "lowpass=f=6000,equalizer=f=200:t=h:w=200:g=4"));

        voicePresets.add(new VoicePreset(
                getString(2131886853),
                2131231477,
                6, 1.12f, 1.00f,
                "highpass=f=200,equalizer=f=3500:t=h:w=1200:g=3,chorus=0.5:0.9:40:0.3:0.2:2"));

        voicePresets.add(new VoicePreset(
                getString(2131886865),
                2131231489,
                -4, 0.85f, 1.00f,
                "lowpass=f=4000,bass=g=4:f=150:w=0.8"));

        voicePresets.add(new VoicePreset(
                getString(2131886867),
                2131231491,
                -1, 0.92f, 1.00f,
                "aecho=0.8:0.7:20:0.5,flanger=delay=2:depth=3:speed=0.5,lowpass=f=5000"));

        voicePresets.add(new VoicePreset(
                getString(2131886863),
                2131231487,
                8, 1.25f, 1.0f,
                "highpass=f=300,equalizer=f=4000:t=h:w=1500:g=4"));

        voicePresets.add(new VoicePreset(
                getString(2131886860),
                2131231484,
                5, 1.05f, 1.0f,
                "highpass=f=150,equalizer=f=2500:t=h:w=800:g=2,chorus=0.6:0.9:50:0.4:0.25:2"));

        voicePresets.add(new VoicePreset(
                getString(2131886855),
                2131231479,
                -6, 0.90f, 1.0f,
                "lowpass=f=4000,equalizer=f=100:t=h:w=150:g=6,equalizer=f=250:t=h:w=200:g=3"));

        voicePresets.add(new VoicePreset(
                getString(2131886854),
                2131231478,
                10, 1.35f, 1.0f,
                "highpass=f=400,equalizer=f=5000:t=h:w=2000:g=5"));

        voicePresets.add(new VoicePreset(
                getString(2131886864),
                2131231488,
                -8, 0.75f, 1.00f,
                "aecho=0.8:0.75:40:0.4,lowpass=f=3000,equalizer=f=150:t=h:w=200:g=5"));
        
        voicePresets.add(new VoicePreset(
                getString(2131886870),
                2131231494,
                1, 0.95f, 1.0f,
                "highpass=f=250,equalizer=f=6000:t=h:w=2000:g=4,tremolo=f=8:d=0.3"));
        
        voicePresets.add(new VoicePreset(
                getString(2131886859),
                2131231483,
                -10, 0.90f, 1.0f,
                "lowpass=f=2500,bass=g=7:f=100:w=1.0,aecho=0.8:0.88:60:0.4"));
        
        voicePresets.add(new VoicePreset(
                getString(2131886852),
                2131231476,
                -1, 1.00f, 1.0f,
                "aecho=0.8:0.9:500|1000:0.3|0.15"));
        
        voicePresets.add(new VoicePreset(
                getString(2131886868),
                2131231492,
                0, 1.0f, 1.0f,
                "highpass=f=300,lowpass=f=3400"));
        
        voicePresets.add(new VoicePreset(
                getString(2131886869),
                2131231493,
                -2, 0.85f, 1.0f,
                "lowpass=f=600,bass=g=6:f=80:w=1.0"));
        
        voicePresets.add(new VoicePreset(
                getString(2131886851),
                2131231475,
                3, 1.00f, 1.0f,
                "flanger=delay=3:depth=4:speed=0.4"));
        
        voicePresets.add(new VoicePreset(
                getString(2131886857),
                2131231481,
                -3, 0.88f, 1.0f,
                "vibrato=f=4:d=0.3"));
        
        voicePresets.add(new VoicePreset(
                getString(2131886856),
                2131231480,
                -14, 0.85f, 1.0f,
                "lowpass=f=2000,bass=g=10:f=80:w=1.0,aecho=0.8:0.88:30:0.3"));
        
        voicePresets.add(new VoicePreset(
                getString(2131886861),
                2131231485,
                7, 1.18f, 1.0f,
                "highpass=f=200,equalizer=f=4500:t=h:w=1500:g=4"));

    }

    /**
     * Indices outside the list are ignored. Otherwise the method selects the preset, copies its
     * values into the shared fields, moves all three sliders to match and updates their labels. It
     * then redraws the grid, drops the cached preview and re-renders if sound is playing or
     * wanted.
     */
    private void applyVoicePreset(int index) {
        if (index < 0 || index >= voicePresets.size()) return;

        selectedVoiceIndex = index;
        VoicePreset p = voicePresets.get(index);
        // While this is set, the slider listeners still overwrite the value fields and labels, but
        // they do not switch to custom or invalidate anything.
        suppressPresetChange = true;

        toneSemitones = p.toneSemitones;
        tempo = p.tempo;
        speed = p.speed;

        // Update tone slider
        binding.seekbarTone.setProgress(toneSemitones + 12);
        binding.tvToneValue.setText(p.toneSemitones > 0 ? "+" + p.toneSemitones : String.valueOf(p.toneSemitones));

        // Update tempo slider
        int tempoProgress = tempo <= 1.0f ? Math.round((tempo - 0.5f) / 0.05f) : 10 + Math.round((tempo - 1.0f) / 0.1f);
        // setProgress fires the slider listener with fromUser false whenever the position changes,
        // which rewrites tempo, speed and toneSemitones from the slider position, so the preset
        // values are copied again below. This inverse of the slider formula gives 1.12 → 10 +
        // (0.12 / 0.1) = 11.2 → 11.
        binding.seekbarTempo.setProgress(Math.max(0, Math.min(20, tempoProgress)));
        binding.tvTempoValue.setText(String.format(Locale.US, "%.1fx", p.tempo));

        // Update speed slider
        int speedProgress = speed <= 1.0f ? Math.round((speed - 0.5f) / 0.05f) : 10 + Math.round((speed - 1.0f) / 0.1f);
        // Uses the same inverse mapping as tempo; every preset's speed is 1.0, which gives
        // progress 10.
        binding.seekbarSpeed.setProgress(Math.max(0, Math.min(20, speedProgress)));
        // The label shows one decimal, so a preset speed or tempo of 1.12 displays as "1.1x".
        binding.tvSpeedValue.setText(String.format(Locale.US, "%.1fx", p.speed));

        toneSemitones = p.toneSemitones;
        tempo = p.tempo;
        speed = p.speed;
        suppressPresetChange = false;
        // Rebinds every grid item so the selection border moves to the new preset.
        voiceAdapter.notifyDataSetChanged();
        // The settings changed, so the old preview no longer matches and is deleted before any
        // re-render.
        invalidatePreview();
        renderPreviewIfPlaying();
    }

    /**
     * Plain value holder for one preset; a null extraFilters means the preset adds no filter
     * chain.
     */
    static class VoicePreset {
        String name;
        int iconResId;
        int toneSemitones;
        float tempo;
        float speed;
        String extraFilters;

        VoicePreset(String name, int iconResId, int toneSemitones, float tempo, float speed, String extraFilters) {
            this.name = name;
            this.iconResId = iconResId;
            this.toneSemitones = toneSemitones;
            this.tempo = tempo;
            this.speed = speed;
            this.extraFilters = extraFilters;
        }
    }

    // ===== VOICE ADAPTER =====

    class VoiceAdapter extends RecyclerView.Adapter<VoiceAdapter.VH> {

        /**
         * Inflates the grid item layout; VH then looks up its root, icon and name views.
         */
        @Override
        public VH onCreateViewHolder(ViewGroup parent, int vt) {
            View v = LayoutInflater.from(parent.getContext()).inflate(2131558546, parent, false);
            return new VH(v);
        }

        /**
         * The border is drawn only on the item at selectedVoiceIndex, so no item is outlined when
         * the index is -1.
         */
        @Override
        public void onBindViewHolder(VH h, int pos) {
            VoicePreset preset = voicePresets.get(pos);
            h.tvName.setText(preset.name);
            h.ivIcon.setImageResource(preset.iconResId);

            boolean selected = pos == selectedVoiceIndex;
            int colorIndex = pos % SELECTION_COLORS.length;
            h.root.setBackground(buildItemBackground(selected, SELECTION_COLORS[colorIndex]));
            // The position is read at click time rather than captured from pos, so a recycled
            // holder still applies the item it currently shows. NO_POSITION (item not laid out
            // yet) is ignored.
            h.itemView.setOnClickListener(v -> {
                int adapterPos = h.getAdapterPosition();
                if (adapterPos == RecyclerView.NO_POSITION) return;
                applyVoicePreset(adapterPos);
            });
        }

        @Override
        public int getItemCount() { return voicePresets.size(); }

        /**
         * Caches the three child views looked up once per inflated item.
         */
        class VH extends RecyclerView.ViewHolder {
            final View root;
            final ImageView ivIcon;
            final TextView tvName;

            VH(View v) {
                super(v);
                root = v.findViewById(R.id.root);
                ivIcon = v.findViewById(R.id.ivIcon);
                tvName = v.findViewById(R.id.tvName);
            }
        }
    }

    /**
     * Rounded 10dp rectangle with a translucent fill; a stroke in the accent colour is added only
     * when selected. The stroke width rounds up, so at density 2.0, 1.4dp gives 2.8 and becomes
     * 3px.
     */
    private GradientDrawable buildItemBackground(boolean selected, int accentColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(0x1AFFFFFF);
        drawable.setCornerRadius(dpToPx(10));
        if (selected) {
            drawable.setStroke((int) Math.ceil(dpToPx(1.4f)), accentColor);
        }
        return drawable;
    }

    /**
     * Scales by screen density; e.g. 8dp at density 2.75 gives 22.0px.
     */
    private float dpToPx(float dp) {
        return dp * getResources().getDisplayMetrics().density;
    }

    private int dpToPxInt(float dp) {
        // Rounds to the nearest pixel for layout sizes: 8dp at density 2.625 is 21.0 and gives 21.
        return Math.round(dpToPx(dp));
    }

    /**
     * Paints both system bars with the background colour and turns off the light-bar appearance
     * for each, so the bar icons use the style meant for a dark background.
     */
    private void setupSystemBars() {
        getWindow().setStatusBarColor(COLOR_BACKGROUND);
        getWindow().setNavigationBarColor(COLOR_BACKGROUND);

        WindowInsetsControllerCompat controller =
                new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());

        controller.setAppearanceLightStatusBars(false);
        controller.setAppearanceLightNavigationBars(false);
    }

    private void setupToolbar() {
        binding.btnBack.setOnClickListener(v -> finish());
        binding.btnExport.setOnClickListener(v -> onExportClicked());
        // Runs once at startup with empty text, so export starts disabled.
        updateExportButtonState();
    }

    private void setupTextInput() {
        binding.etTextInput.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int st, int c, int a) {}
            @Override public void onTextChanged(CharSequence s, int st, int b, int c) {}
            // Fires on every edit, including the clear button. The count uses the untrimmed
            // length, while the export state uses the trimmed text. Any edit discards the cached
            // preview because its key includes the text.
            @Override public void afterTextChanged(Editable s) {
                binding.tvCharCount.setText(getString(2131886806, s.length()));
                updateExportButtonState();
                invalidatePreview();
            }
        });

        binding.btnClearText.setOnClickListener(v -> binding.etTextInput.setText(""));
    }

    /**
     * Detects the soft keyboard by comparing the visible window frame with the root height. With a
     * 2000px root and a 1200px visible frame, 800 exceeds 15% (300), so the keyboard counts as
     * shown. When it goes from shown to hidden, the text field loses focus. The listener is kept
     * in a field so onDestroy can remove it.
     */
    private void setupKeyboardFocusHandling() {
        final View root = binding.getRoot();
        keyboardLayoutListener = () -> {
            // Layout passes can still arrive after binding is nulled in onDestroy; this skips
            // them.
            if (!isUiAlive()) return;

            Rect r = new Rect();
            root.getWindowVisibleDisplayFrame(r);

            int screenHeight = root.getRootView().getHeight();
            int keypadHeight = screenHeight - r.height();
            boolean isVisible = keypadHeight > screenHeight * 0.15f;

            if (keyboardVisible && !isVisible) {
                binding.etTextInput.clearFocus();
            }

            keyboardVisible = isVisible;
        };

        root.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
    }

    /**
     * Held only so onDestroy can unregister the exact listener instance that was added.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;

    /**
     * Tone runs 0..24 with 12 as zero; tempo and speed run 0..20 with 10 as 1.0x. Every listener
     * updates its value and label for any change, programmatic ones included. Only user changes
     * outside preset application invalidate the preview, switch to custom and mark a pending
     * render. That render waits for the thumb to be released.
     */
    private void setupSliders() {
        binding.seekbarTone.setMax(24);
        binding.seekbarTone.setProgress(12);
        binding.seekbarTone.setOnSeekBarChangeListener(new SimpleSeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar b, int p, boolean f) {
                toneSemitones = p - 12;
                binding.tvToneValue.setText(
                        toneSemitones > 0 ? "+" + toneSemitones : String.valueOf(toneSemitones));
                if (f && !suppressPresetChange) {
                    invalidatePreview();
                    selectCustom();
                    pendingSliderRender = true;
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar b) {
                renderAfterSliderChangeIfPlaying();
            }
        });

        binding.seekbarTempo.setMax(20);
        binding.seekbarTempo.setProgress(10);
        binding.seekbarTempo.setOnSeekBarChangeListener(new SimpleSeekBarListener() {
            @Override public void onProgressChanged(SeekBar b, int p, boolean f) {
                // Slider 0..20 maps to 0.5x..2.0x in two linear halves: p = 0 gives 0.5, p = 10
                // gives 1.0, p = 20 gives 2.0.
                tempo = p <= 10 ? 0.5f + p * 0.05f : 1.0f + (p - 10) * 0.1f;
                binding.tvTempoValue.setText(String.format(Locale.US, "%.1fx", tempo));
                if (f && !suppressPresetChange) { invalidatePreview(); selectCustom(); pendingSliderRender = true; }
            }

            @Override
            public void onStopTrackingTouch(SeekBar b) {
                renderAfterSliderChangeIfPlaying();
            }
        });

        binding.seekbarSpeed.setMax(20);
        binding.seekbarSpeed.setProgress(10);
        binding.seekbarSpeed.setOnSeekBarChangeListener(new SimpleSeekBarListener() {
            @Override public void onProgressChanged(SeekBar b, int p, boolean f) {
                // Same mapping as tempo; e.g. p = 15 gives 1.0 + 5 × 0.1 = 1.5.
                speed = p <= 10 ? 0.5f + p * 0.05f : 1.0f + (p - 10) * 0.1f;
                binding.tvSpeedValue.setText(String.format(Locale.US, "%.1fx", speed));
                if (f && !suppressPresetChange) { invalidatePreview(); selectCustom(); pendingSliderRender = true; }
            }

            @Override
            public void onStopTrackingTouch(SeekBar b) {
                renderAfterSliderChangeIfPlaying();
            }
        });
    }

    /**
     * Sets the index to -1, which drops any preset filters from processing and changes the preview
     * key. It then redraws the grid with no border.
     */
    private void selectCustom() {
        selectedVoiceIndex = -1;
        if (voiceAdapter != null) voiceAdapter.notifyDataSetChanged();
    }

    private void setupVoiceList() {
        voiceAdapter = new VoiceAdapter();
        // Four columns; nested scrolling is off so the grid scrolls with the surrounding layout
        // rather than on its own.
        binding.rvVoices.setLayoutManager(new GridLayoutManager(this, 4));
        binding.rvVoices.setAdapter(voiceAdapter);
        binding.rvVoices.setNestedScrollingEnabled(false);
    }

    /**
     * Stopping also clears playIntent, so a render still in flight finishes silently instead of
     * starting playback.
     */
    private void setupPlayButton() {
        binding.btnPlayPause.setOnClickListener(v -> {
            if (isPlaying) {
                playIntent = false;
                stopPlayback();
            } else {
                playIntent = true;
                generateAndPlay(false);
            }
        });
    }

    /**
     * Checks the text and engine readiness first. A preview reuses a cached file whose key still
     * matches; an export always synthesizes again. Otherwise it stops playback, opens the overlay
     * and schedules timed 5/12/18% ticks, since synthesis reports no progress of its own. It then
     * synthesizes with a neutral rate and pitch, leaving all shaping to onTtsWavReady. The result
     * arrives through the utterance listener keyed by the id.
     */
    private void generateAndPlay(boolean forExport) {
        String text = getInputText();

        if (text.isEmpty()) {
            Toast.makeText(this, 2131886810, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!ttsReady) {
            Toast.makeText(this, 2131886816, Toast.LENGTH_SHORT).show();
            return;
        }

        // The key is built from the settings at the moment play is pressed and compared with the
        // key stored alongside the cached file.
        String previewKey = buildPreviewKey(text);
        if (!forExport && hasReusablePreview(previewKey)) {
            playFile(currentPreviewFile.getAbsolutePath());
            return;
        }

        stopPlayback();
        showLoading(getString(forExport ? 2131886716 : 2131886694) + " 0%");
        // Claims a new token so ticks scheduled by earlier runs are ignored once they fire.
        int token = ++renderToken;
        postTtsProgress(forExport, 5, 250, token);
        postTtsProgress(forExport, 12, 800, token);
        postTtsProgress(forExport, 18, 1500, token);

        // The language is applied again on each run, as well as when it is chosen.
        tts.setLanguage(selectedLocale);
        tts.setSpeechRate(1.0f);
        tts.setPitch(1.0f);

        File dir = MediaUtils.getAppAudioDir(this);
        ttsRawWav = new File(dir, "tts_raw_" + System.currentTimeMillis() + ".wav");

        // The utterance id is the only thing onDone uses to choose between the preview branch and
        // the export branch.
        String uid = forExport ? "export" : "preview";
        int error = tts.synthesizeToFile(text, null, ttsRawWav, uid);

        // A failure to queue synthesis closes the overlay here. The scheduled ticks still fire,
        // but they stop at the overlay visibility check.
        if (error != TextToSpeech.SUCCESS) {
            hideLoading();
            Toast.makeText(this, 2131886252, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Does nothing when the trimmed text is empty or PermissionHelper.checkStoragePermission
     * returns false. After confirmation, the chosen name is sanitized and stored before an export
     * render starts.
     */
    private void onExportClicked() {
        String text = getInputText();
        if (text.isEmpty()) return;
        if (!PermissionHelper.checkStoragePermission(this)) return;

        stopPlayback();

        new ConversionDialog(this, getString(MODULE_NAME_RES), baseName -> {
            pendingExportBaseName = MediaUtils.sanitizeFileName(baseName, getString(MODULE_NAME_RES));
            generateAndPlay(true);
        }).show();
    }

    /**
     * Ignored once the UI is gone or tts has been nulled by onDestroy. On success it enables
     * generation, fills the language list and registers the progress listener. On failure ttsReady
     * stays false, so every later play shows the not-ready toast.
     */
    @Override
    public void onInit(int status) {
        if (!isUiAlive() || tts == null) return;
        if (status == TextToSpeech.SUCCESS) {
            ttsReady = true;
            tts.setSpeechRate(1.0f);
            tts.setPitch(1.0f);
            populateLanguageSpinner();
            tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override public void onStart(String s) {}
                @Override public void onDone(String s) {
                    // Utterance callbacks arrive off the main thread, so the work is posted to the
                    // handler. Ids other than preview and export are ignored.
                    mainHandler.post(() -> {
                        if (!isUiAlive()) return;
                        if ("preview".equals(s)) {
                            onTtsWavReady(false);
                        } else if ("export".equals(s)) {
                            onTtsWavReady(true);
                        }
                    });
                }
                @Override public void onError(String s) {
                    mainHandler.post(() -> {
                        if (!isUiAlive()) return;
                        hideLoading();
                        Toast.makeText(TextToAudioActivity.this, 2131886252, Toast.LENGTH_SHORT).show();
                    });
                }
            });
        } else if (isUiAlive()) {
            Toast.makeText(this, 2131886815, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A missing or empty output file is reported as an error. Otherwise there are three paths: a
     * preview with nothing to apply uses the raw WAV directly as the cached preview, and an export
     * with nothing to apply finalizes the raw WAV. Anything else is processed into a new file, WAV
     * for a preview and MP3 for an export.
     */
    private void onTtsWavReady(boolean isExport) {
        if (ttsRawWav == null || !ttsRawWav.exists() || ttsRawWav.length() == 0) {
            hideLoading();
            Toast.makeText(this, 2131886252, Toast.LENGTH_SHORT).show();
            return;
        }

        // Synthesis is counted as the first 20% of the overall progress.
        updateTtsProgress(isExport, 20);

        String extraFilters = getActiveExtraFilters();
        // Values within 0.01 of 1.0 count as unchanged. Slider steps are 0.05 or more apart, so
        // any moved slider qualifies, and so do preset values such as 0.97.
        boolean needsProcessing = toneSemitones != 0
                || Math.abs(tempo - 1.0f) > 0.01f
                || Math.abs(speed - 1.0f) > 0.01f
                || (extraFilters != null && !extraFilters.isEmpty());

        if (!needsProcessing && !isExport) {
            hideLoading();
            currentPreviewFile = ttsRawWav;
            currentPreviewKey = buildPreviewKey(getInputText());
            // The preview is cached either way, but it plays only if the user still wants sound.
            if (playIntent) {
                playFile(ttsRawWav.getAbsolutePath());
            }
            return;
        }

        if (!needsProcessing && isExport) {
            updateTtsProgress(true, 100);
            // The raw file keeps its .wav extension, so finalizeExport names the export with that
            // extension.
            finalizeExport(ttsRawWav.getAbsolutePath());
            return;
        }

        File dir = MediaUtils.getAppAudioDir(this);
        String ext = isExport ? "mp3" : "wav";
        File output = new File(dir, "tts_proc_" + System.currentTimeMillis() + "." + ext);

        applyVoiceEffects(ttsRawWav.getAbsolutePath(), output.getAbsolutePath(), isExport,
                new AudioEngine.ProcessCallback() {
                    // Maps the processor's 0..100 into 20..99. For example, p = 50 gives 20 +
                    // round(39.5) = 60, and p = 100 gives 99; 100% is shown only by
                    // finalizeExport.
                    @Override public void onProgress(int p) {
                        int displayProgress = isExport
                            ? Math.min(99, 20 + Math.round(p * 0.79f))
                            : Math.min(99, 20 + Math.round(p * 0.79f));
                        mainHandler.post(() -> updateTtsProgress(isExport, displayProgress));
                    }
                    @Override public void onSuccess(String path) {
                        // The raw WAV is deleted as soon as processing succeeds; on a preview, the
                        // processed file becomes the new cache under the current key.
                        ttsRawWav.delete();
                        mainHandler.post(() -> {
                            if (!isUiAlive()) return;
                            if (isExport) {
                                finalizeExport(path);
                            } else {
                                hideLoading();
                                currentPreviewFile = new File(path);
                                currentPreviewKey = buildPreviewKey(getInputText());
                                if (playIntent) {
                                    playFile(path);
                                }
                            }
                        });
                    }
                    // The processor's own message is shown when there is one, otherwise a generic
                    // error string.
                    @Override public void onError(String msg) {
                        ttsRawWav.delete();
                        mainHandler.post(() -> {
                            if (!isUiAlive()) return;
                            hideLoading();
                            Toast.makeText(TextToAudioActivity.this,
                                    msg != null ? msg : getString(2131886252),
                                    Toast.LENGTH_LONG).show();
                        });
                    }
                });
    }
    /**
     * Speed becomes a clamped atempo entry with two decimals (speed 1.5 gives "atempo=1.50"),
     * placed before any preset filter string. The parts are comma-joined, or the chain stays null
     * when there are none. Tone and tempo are passed to SoundTouchProcessor as separate arguments,
     * along with the chain, the output format and the input duration.
     */
    private void applyVoiceEffects(String inputPath, String outputPath,
                                   boolean mp3, AudioEngine.ProcessCallback callback) {
        List<String> afParts = new ArrayList<>();

        if (Math.abs(speed - 1.0f) > 0.01f) {
            afParts.add(String.format(Locale.US, "atempo=%.2f", Math.max(0.5f, Math.min(2.0f, speed))));
        }

        // Extra filters from the selected preset
        String extraFilters = getActiveExtraFilters();
        if (extraFilters != null && !extraFilters.isEmpty()) {
            afParts.add(extraFilters);
        }

        String afChain = null;
        if (!afParts.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < afParts.size(); i++) {
                if (i > 0) sb.append(",");
                sb.append(afParts.get(i));
            }
            afChain = sb.toString();
        }

        String fmt = mp3 ? "mp3" : "wav";
        // Non-positive durations from AudioEngine become 0 before they are passed on.
        long durationMs = getTtsDurationMs(inputPath);
        SoundTouchProcessor.processWithEffects(inputPath, outputPath,
                toneSemitones, tempo, 1.0f, true, afChain, fmt, callback, durationMs);
    }

    private long getTtsDurationMs(String path) {
        long duration = AudioEngine.getDurationMs(path);
        return duration > 0 ? duration : 0;
    }

    /**
     * Returns null for custom settings (index -1), so sliders alone never carry preset filters.
     */
    private String getActiveExtraFilters() {
        if (selectedVoiceIndex >= 0 && selectedVoiceIndex < voicePresets.size()) {
            return voicePresets.get(selectedVoiceIndex).extraFilters;
        }
        return null;
    }

    /**
     * Shows 100%, then renames the rendered file to the sanitized base name with the same
     * extension (mp3 if none is found). If the rename fails, the original path is kept. It then
     * records the project, reports success and opens the result screen; the activity stays open
     * underneath.
     */
    private void finalizeExport(String outputPath) {
        updateTtsProgress(true, 100);
        hideLoading();

        File srcFile = new File(outputPath);
        File targetDir = MediaUtils.getAppAudioDir(this);
        String ext = MediaUtils.getExtension(outputPath);
        if (ext.isEmpty()) ext = "mp3";
        String base = MediaUtils.sanitizeFileName(pendingExportBaseName, getString(MODULE_NAME_RES));
        File finalFile = new File(targetDir, MediaUtils.buildFileName(base, ext));

        // Renaming is skipped when the target path is already the source path.
        if (!srcFile.getAbsolutePath().equals(finalFile.getAbsolutePath())) {
            if (srcFile.renameTo(finalFile)) {
                outputPath = finalFile.getAbsolutePath();
            }
        }

        String savedPath = saveProject(outputPath);
        Toast.makeText(this, 2131886310, Toast.LENGTH_SHORT).show();
        setResult(RESULT_OK);
        openSaveResult(savedPath);
    }

    /**
     * Replaces any open popup, builds a scrollable list of rows and sizes it to the anchor's
     * width. The height is the least of 300dp, the rows' height plus padding, and the space below
     * the anchor. For 5 options at density 2, that gives 5 × 80 + 32 = 432px, under the 600px cap.
     * The popup is focusable and touchable outside, so tapping elsewhere dismisses it.
     */
    private void showDropdownPopup(View anchor, String[] options, int selectedIndex, DropdownItemListener listener) {
        if (dropdownPopup != null && dropdownPopup.isShowing()) {
            dropdownPopup.dismiss();
        }

        FrameLayout rootHost = new FrameLayout(this);
        rootHost.setBackgroundResource(2131231097);
        rootHost.setClipToOutline(true);

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(0, dpToPxInt(8), 0, dpToPxInt(8));
        buildDropdown(content, options, selectedIndex, listener);

        ScrollView scrollView = new ScrollView(this);
        scrollView.setFillViewport(false);
        scrollView.addView(content, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        rootHost.addView(scrollView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        int dropdownWidth = anchor.getWidth();
        int popupHeight = Math.min(dpToPxInt(300),
                Math.min(options.length * dpToPxInt(40) + dpToPxInt(16),
                        getAvailablePopupHeight(anchor)));

        dropdownPopup = new PopupWindow(rootHost, dropdownWidth, popupHeight, true);
        dropdownPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dropdownPopup.setOutsideTouchable(true);
        dropdownPopup.setClippingEnabled(true);
        dropdownPopup.showAsDropDown(anchor, 0, dpToPxInt(8));
    }

    /**
     * Clears the container and adds one 40dp row per option in the order from
     * getDropdownDisplayIndex. The selected row gets a highlight background, coloured text and a
     * visible check icon. Other rows keep the icon INVISIBLE so it still takes space and text
     * widths stay equal.
     */
    private void buildDropdown(LinearLayout container, String[] options,
                               int selectedIndex, DropdownItemListener listener) {
        container.removeAllViews();

        int itemH = dpToPxInt(40);
        int padX = dpToPxInt(20);

        for (int idx = 0; idx < options.length; idx++) {
            int optionIndex = getDropdownDisplayIndex(idx, selectedIndex, options.length);
            boolean isSelected = optionIndex == selectedIndex;

            LinearLayout row = new LinearLayout(this);
            LinearLayout.LayoutParams rowLp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, itemH);
            rowLp.setMargins(dpToPxInt(8), 0, dpToPxInt(8), 0);
            row.setLayoutParams(rowLp);
            row.setBackgroundResource(isSelected
                    ? 2131231098
                    : android.R.color.transparent);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setPadding(padX, 0, padX, 0);
            row.setClickable(true);
            row.setFocusable(true);

            TextView tv = new TextView(this);
            tv.setLayoutParams(new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            tv.setText(options[optionIndex]);
            tv.setTextColor(isSelected ? COLOR_SELECTED : COLOR_TEXT_PRIMARY);
            tv.setTextSize(14);
            tv.setSingleLine(true);
            tv.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);

            ImageView ic = new ImageView(this);
            int icSize = dpToPxInt(18);
            ic.setLayoutParams(new LinearLayout.LayoutParams(icSize, icSize));
            ic.setImageResource(2131231335);
            ic.setColorFilter(COLOR_SELECTED);
            ic.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);

            row.addView(tv);
            row.addView(ic);
            // The listener receives the original option index, not the row's display position.
            row.setOnClickListener(v -> listener.onItemSelected(optionIndex));
            container.addView(row);
        }
    }

    /**
     * Moves the selected option to the top and keeps the rest in their original order. With
     * selectedIndex 2 of 5: rows 0..4 show options 2, 0, 1, 3, 4. An out-of-range selection leaves
     * the order unchanged.
     */
    private int getDropdownDisplayIndex(int idx, int selectedIndex, int optionsLength) {
        if (selectedIndex < 0 || selectedIndex >= optionsLength) return idx;
        if (idx == 0) return selectedIndex;

        int otherIndex = idx - 1;
        return otherIndex < selectedIndex ? otherIndex : idx;
    }

    /**
     * Space from the anchor's bottom edge to the screen bottom, minus an 8dp gap. If nothing is
     * left, it returns the full screen height, and the other limits in showDropdownPopup then cap
     * the popup.
     */
    private int getAvailablePopupHeight(View anchor) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        int anchorBottom = location[1] + anchor.getHeight();
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        int availableHeight = screenHeight - anchorBottom - dpToPxInt(8);
        return availableHeight > 0 ? availableHeight : screenHeight;
    }

    /**
     * Clearing the reference lets later calls see that no popup exists.
     */
    private void dismissDropdownPopup() {
        if (dropdownPopup != null) {
            dropdownPopup.dismiss();
            dropdownPopup = null;
        }
    }

    private interface DropdownItemListener {
        void onItemSelected(int index);
    }

    /**
     * Supplies an empty onStartTrackingTouch, so each slider listener only implements progress
     * changes and release.
     */
    abstract static class SimpleSeekBarListener implements SeekBar.OnSeekBarChangeListener {
        @Override public void onStartTrackingTouch(SeekBar b) {}
    }

    /**
     * Scans every locale the runtime knows, skipping any with an empty language. It keeps those
     * the engine reports available at language, country or variant level, and only the first per
     * language and country pair, displayed in its own language. If none qualify it falls back to
     * US English. It then picks a default and only then wires the selector, so taps before init do
     * nothing.
     */
    private void populateLanguageSpinner() {
        if (!isUiAlive() || tts == null) return;

        availableLocales.clear();
        languageDisplayNames.clear();

        // Check every system locale against the TTS engine
        Locale[] allLocales = Locale.getAvailableLocales();
        for (Locale locale : allLocales) {
            if (locale.getLanguage().isEmpty()) continue;

            // Check if this language is available in TTS
            int result = tts.isLanguageAvailable(locale);
            if (result == TextToSpeech.LANG_AVAILABLE ||
                    result == TextToSpeech.LANG_COUNTRY_AVAILABLE ||
                    result == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE) {

                // Avoid duplicates by language and country
                boolean isDuplicate = false;
                for (Locale existing : availableLocales) {
                    if (existing.getLanguage().equals(locale.getLanguage()) &&
                            existing.getCountry().equals(locale.getCountry())) {
                        isDuplicate = true;
                        break;
                    }
                }

                if (!isDuplicate) {
                    availableLocales.add(locale);
                    languageDisplayNames.add(locale.getDisplayName(locale));
                }
            }
        }

        // If no languages available, default to English
        if (availableLocales.isEmpty()) {
            availableLocales.add(Locale.US);
            languageDisplayNames.add(Locale.US.getDisplayName(Locale.US));
        }

        // Set default language (English or system default)
        int defaultIdx = 0;
        Locale systemLocale = Locale.getDefault();

        // Prefer the system language, otherwise the last English entry
        for (int i = 0; i < availableLocales.size(); i++) {
            if (availableLocales.get(i).getLanguage().equals(systemLocale.getLanguage())) {
                defaultIdx = i;
                break;
            } else if (availableLocales.get(i).getLanguage().equals(Locale.US.getLanguage())) {
                defaultIdx = i;
            }
        }

        selectedLocale = availableLocales.get(defaultIdx);
        tts.setLanguage(selectedLocale);
        // Checked again because the engine queries above happen between the entry check and the
        // first view access.
        if (!isUiAlive()) return;
        binding.tvSelectedLanguage.setText(languageDisplayNames.get(defaultIdx));

        // Setup click listener for manual dropdown
        binding.languageSelector.setOnClickListener(v -> showLanguagePicker());
    }

    /**
     * An unselected or unknown locale falls back to row 0. Picking an entry sets the locale on the
     * engine, updates the label and drops the cached preview. It does not start a new render.
     */
    private void showLanguagePicker() {
        if (!isUiAlive() || tts == null) return;
        if (languageDisplayNames.isEmpty()) {
            Toast.makeText(this, 2131886809, Toast.LENGTH_SHORT).show();
            return;
        }

        int currentIdx = Math.max(0, availableLocales.indexOf(selectedLocale));

        showDropdownPopup(binding.languageSelector, languageDisplayNames.toArray(new String[0]), currentIdx,
                index -> {
                    if (!isUiAlive() || tts == null) return;
                    selectedLocale = availableLocales.get(index);
                    tts.setLanguage(selectedLocale);
                    binding.tvSelectedLanguage.setText(languageDisplayNames.get(index));
                    invalidatePreview();
                    dismissDropdownPopup();
                });
    }

    /**
     * A cache hit needs the file to still exist on disk and its stored key to equal the new one.
     */
    private boolean hasReusablePreview(String previewKey) {
        return currentPreviewFile != null
                && currentPreviewFile.exists()
                && previewKey != null
                && previewKey.equals(currentPreviewKey);
    }

    /**
     * Joins every setting that affects the audio with newlines. Floats are fixed at three
     * decimals, e.g. "hi\nen-US\n0\n0\n1.000\n1.000". Including the voice index means two presets
     * with equal numbers but different filters never share a cache entry.
     */
    private String buildPreviewKey(String text) {
        String languageTag = selectedLocale != null ? selectedLocale.toLanguageTag() : "";
        return text + "\n"
                + languageTag + "\n"
                + selectedVoiceIndex + "\n"
                + toneSemitones + "\n"
                + String.format(Locale.US, "%.3f", tempo) + "\n"
                + String.format(Locale.US, "%.3f", speed);
    }

    /**
     * Deletes the cached file from disk, whether it is a raw WAV or a processed one, then clears
     * both fields, so the next play always renders.
     */
    private void invalidatePreview() {
        if (currentPreviewFile != null && currentPreviewFile.exists()) {
            currentPreviewFile.delete();
        }
        currentPreviewFile = null;
        currentPreviewKey = null;
    }

    /**
     * Resets the percentage floor so a new run can show values starting from 0.
     */
    private void showLoading(String msg) {
        if (!isUiAlive()) return;
        loadingPercent = 0;
        binding.loadingOverlay.setVisibility(View.VISIBLE);
        binding.tvLoadingText.setText(msg);
    }

    private void hideLoading() {
        if (!isUiAlive()) return;
        binding.loadingOverlay.setVisibility(View.GONE);
    }

    /**
     * Clamps to 0..100 and never moves backward: an 18% timed tick that arrives after the
     * processor reported 40% is dropped.
     */
    private void updateTtsProgress(boolean isExport, int progress) {
        if (!isUiAlive()) return;
        int safeProgress = Math.max(0, Math.min(100, progress));
        if (safeProgress < loadingPercent) return;
        loadingPercent = safeProgress;
        String label = getString(isExport ? 2131886716 : 2131886694);
        binding.tvLoadingText.setText(label + " " + safeProgress + "%");
    }

    /**
     * A tick is dropped if a newer render has claimed the token or if the overlay has already
     * closed because the run finished or failed.
     */
    private void postTtsProgress(boolean isExport, int progress, long delayMs, int token) {
        mainHandler.postDelayed(() -> {
            if (!isUiAlive() || token != renderToken) return;
            if (binding.loadingOverlay.getVisibility() != View.VISIBLE) return;
            updateTtsProgress(isExport, progress);
        }, delayMs);
    }

    /**
     * Releases any previous player, then prepares the file synchronously on the main thread and
     * starts it. On completion the flags and the play icon reset. Any exception during setup shows
     * an error toast instead.
     */
    private void playFile(String path) {
        if (!isUiAlive()) return;
        stopMediaPlayer();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            mediaPlayer.setOnCompletionListener(mp -> {
                isPlaying = false;
                playIntent = false;
                if (isUiAlive()) {
                    binding.btnPlayPause.setImageResource(2131231420);
                }
            });
            mediaPlayer.start();
            isPlaying = true;
            playIntent = true;
            binding.btnPlayPause.setImageResource(2131231417);
        } catch (Exception e) {
            Toast.makeText(this, 2131886252, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Leaves playIntent untouched; each caller decides whether the user still wants sound.
     */
    private void stopPlayback() {
        stopMediaPlayer();
        isPlaying = false;
        if (isUiAlive()) {
            binding.btnPlayPause.setImageResource(2131231420);
        }
    }

    /**
     * Re-renders only while audio is playing or a play request is pending, and marks the intent so
     * the new render starts playing when it finishes.
     */
    private void renderPreviewIfPlaying() {
        if (!isPlaying && !playIntent) return;
        playIntent = true;
        generateAndPlay(false);
    }

    /**
     * Consumes the flag set by a user drag, so the release of a preset-driven change never
     * triggers a render here.
     */
    private void renderAfterSliderChangeIfPlaying() {
        if (!pendingSliderRender) return;

        pendingSliderRender = false;
        renderPreviewIfPlaying();
    }

    /**
     * Failures in stop or release are swallowed, and the reference is cleared in every case.
     */
    private void stopMediaPlayer() {
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) mediaPlayer.stop();
                mediaPlayer.release();
            } catch (Exception ignored) {}
            mediaPlayer = null;
        }
    }

    /**
     * Returns the trimmed text, or an empty string when the field has no Editable, so
     * whitespace-only input counts as empty everywhere.
     */
    private String getInputText() {
        Editable e = binding.etTextInput.getText();
        return e != null ? e.toString().trim() : "";
    }

    /**
     * Export is disabled, non-clickable and dimmed to 45% whenever the trimmed text is empty.
     */
    private void updateExportButtonState() {
        boolean hasText = !getInputText().isEmpty();
        binding.btnExport.setEnabled(hasText);
        binding.btnExport.setClickable(hasText);
        binding.btnExport.setAlpha(hasText ? 1.0f : 0.45f);
    }

    /**
     * Removes only the cached preview; exported files are never stored in currentPreviewFile, so
     * they are not touched.
     */
    private void cleanupTempFiles() {
        invalidatePreview();
    }

    /**
     * Resolves the final path through MediaUtils and reads its duration, size and extension on the
     * calling thread. The insert itself runs on the executor. Any exception skips the record, but
     * the resolved path is still returned for the result screen.
     */
    private String saveProject(String outputPath) {
        String path = MediaUtils.resolveAudioPath(this, outputPath);
        try {
            long durationMs = AudioEngine.getDurationMs(path);
            File file = new File(path);
            long fileSize = file.length();
            String fmt = MediaUtils.getExtension(path);
            if (fmt.isEmpty()) fmt = "mp3";
            final AudioProject proj = new AudioProject(
                    MediaUtils.getBaseName(path), path, durationMs, fmt, fileSize);
            executor.execute(() -> AppDatabase.getInstance(this).projectDao().insert(proj));
        } catch (Exception ignored) {}
        return path;
    }

    private void openSaveResult(String filePath) {
        Intent intent = new Intent(this, SaveResultActivity.class);
        intent.putExtra("save_result_file_path", filePath);
        // The result screen gets both the file path and this activity's class name as extras.
        intent.putExtra("save_result_source_activity", getClass().getName());
        startActivity(intent);
    }

    @Override protected void onPause() {
        super.onPause();
        // Clearing the intent means a render still running while the activity is paused finishes
        // without starting playback.
        playIntent = false;
        stopPlayback();
    }

    @Override protected void onDestroy() {
        // Queued posts are removed first, then the keyboard listener, the player and the engine
        // are released and the cached preview is deleted. executor.shutdown still lets an already
        // queued insert finish. binding is nulled last, which makes isUiAlive false for any late
        // callback.
        super.onDestroy();
        mainHandler.removeCallbacksAndMessages(null);
        if (binding != null && keyboardLayoutListener != null) {
            binding.getRoot()
                    .getViewTreeObserver()
                    .removeOnGlobalLayoutListener(keyboardLayoutListener);
            keyboardLayoutListener = null;
        }
        stopMediaPlayer();
        if (tts != null) {
            tts.stop();
            tts.shutdown();
            tts = null;
        }
        cleanupTempFiles();
        executor.shutdown();
        binding = null;
    }

    /**
     * Every callback that may arrive late checks this before touching views or showing toasts.
     */
    private boolean isUiAlive() {
        return binding != null && !isFinishing() && !isDestroyed();
    }
}
