/*
 * Checks the home grid card by card against the CARDS table: title, icon, launched screen and
 * picker extras. It lays out the RecyclerView tall enough to bind every row, then taps each
 * visible card and records the intent it started. The recorded rows are compared with CARDS as one
 * ordered list, so a change to any card's position, text, icon or target fails the test. The
 * helpers modes, pick and direct format the expected rows in the same " | " layout the loop
 * builds. A final tap on the settings button must open SettingsActivity.
 */
package com.welteno.audio.editor.ui.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welteno.audio.editor.MainActivity;
import com.welteno.audio.editor.R;
import com.welteno.audio.editor.ui.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /** Each card as "title | icon | next screen | picker mode | picker target | picker's target class". */
    private static final List<String> CARDS = Arrays.asList(
            modes("Trim Audio", "trim", "single", "trim"),
            modes("Multi-track", "multi_track", "multi", "multi_track"),
            modes("Merge Audio", "merge", "multi", "merge"),
            modes("Mix Audio", "mix", "multi", "mix"),
            pick("Audio Splitter", "splitter", "splitter.AudioSplitterActivity"),
            pick("Insert Audio", "insert", "insert.AudioInsertActivity"),
            pick("Volume Booster", "volume_booster", "booster.VolumeBoosterActivity"),
            pick("Format Converter", "format_converter", "converter.FormatConverterActivity"),
            pick("Compressor", "compressor", "compressor.AudioCompressorActivity"),
            pick("Equalizer", "equalizer", "equalizer.EqualizerActivity"),
            pick("Voice Changer", "voice_changer", "voicechanger.VoiceChangerActivity"),
            pick("Bitrate Converter", "bitrate_converter", "bitrateconverter.BitrateConverterActivity"),
            pick("Sample Rate Converter", "sample_rate", "samplerateconverter.SampleRateConverterActivity"),
            pick("Bass Booster", "bass_booster", "bassbooster.BassBoosterActivity"),
            pick("Reverb", "reverb", "reverb.ReverbActivity"),
            pick("Audio Effect", "audio_effect", "effect.AudioEffectActivity"),
            pick("Change Pitch", "change_pitch", "changepitch.ChangePitchActivity"),
            pick("Mono to Stereo", "to_stereo", "tostereo.ToStereoActivity"),
            pick("Stereo to Mono", "stereo_to_mono", "tomono.ToMonoActivity"),
            pick("Fade In/Out", "fade", "fade.FadeActivity"),
            pick("Change Speed", "change_speed", "changespeed.ChangeSpeedActivity"),
            pick("Noise Reduction", "noise_reduction", "noisereduction.NoiseReductionActivity"),
            pick("Volume Normalize", "volume_normalize", "volumenormalize.VolumeNormalizeActivity"),
            pick("Silence Removal", "silence_removal", "silenceremoval.SilenceRemovalActivity"),
            pick("Channel Splitter", "channel_splitter", "channelsplitter.ChannelSplitterActivity"),
            pick("Auto Tune", "auto_tune", "autotune.AutoTuneActivity"),
            pick("Echo", "audio_echo", "audioecho.AudioEchoActivity"),
            pick("Chorus", "audio_chorus", "audiochorus.AudioChorusActivity"),
            pick("Audio Spectrum", "audio_spectrum", "spectrumvisualizer.AudioSpectrumActivity"),
            pick("Peak Limiter", "peak_limiter", "peaklimiter.PeakLimiterActivity"),
            pick("Vocal Remover", "vocal_remover", "vocalremover.VocalRemoverActivity"),
            pick("Metadata Editor", "metadata", "metadataeditor.MetadataEditorActivity"),
            pick("Karaoke Maker", "karaoke", "karaoke.KaraokeMakerActivity"),
            pick("Ringtone Maker", "ringtone", "ringtonemaker.RingtoneMakerActivity"),
            direct("Recorder", "recorder", "recorder.RecorderActivity"),
            direct("Video to Audio", "video_extractor", "extractor.VideoExtractorActivity"),
            pick("Audio to Video", "audio_to_video", "audiotovideo.AudioToVideoActivity"),
            direct("Text to Audio", "text_to_audio", "texttoaudio.TextToAudioActivity"),
            pick("Reverse Audio", "reverse", "reverseaudio.ReverseAudioActivity"),
            pick("Loop Audio", "loop", "loopaudio.LoopAudioActivity"),
            direct("Blank Audio", "blank_audio", "blankaudio.BlankAudioActivity"));

    @Test
    public void everyCardShowsItsFeatureAndOpensItsScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // setup() takes MainActivity through creation to resume, so the grid exists before it is
        // looked up.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The grid is re-laid out by hand because otherwise only the rows that fit its measured
        // height would be bound as children.
        RecyclerView grid = main.findViewById(R.id.featuresRv);
        // Tall enough to bind every row at once.
        grid.measure(View.MeasureSpec.makeMeasureSpec(grid.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(50_000, View.MeasureSpec.EXACTLY));
        // The layout height must match the 50 000 px measure, or the extra rows would not get
        // positions.
        grid.layout(0, 0, grid.getWidth(), 50_000);

        // One string per visible card, in visiting order, in the same format as CARDS.
        List<String> seen = new ArrayList<>();
        // Each row has three card slots, and each slot is identified by its card, icon and title
        // ids, used in that order below.
        int[][] cardIds = {{R.id.card_1, R.id.iv_icon_1, R.id.tv_name_1}, {R.id.card_2, R.id.iv_icon_2, R.id.tv_name_2},
                {R.id.card_3, R.id.iv_icon_3, R.id.tv_name_3}};
        // Only bound children are visited, which is why the grid had to be made tall enough first.
        for (int r = 0; r < grid.getChildCount(); r++) {
            View row = grid.getChildAt(r);
            for (int[] ids : cardIds) {
                View card = row.findViewById(ids[0]);
                // Hidden slots are skipped, so a partly filled last row adds no entries.
                if (card.getVisibility() != View.VISIBLE) continue;
                // The icon and title are the card's own, so a tap on them opens it.
                ImageView icon = card.findViewById(ids[1]);
                // The icon is compared by resource entry name, such as ic_feature_trim, taken from
                // the drawable's creating resource id via the shadow.
                String iconName = app.getResources().getResourceEntryName(
                        shadowOf(icon.getDrawable()).getCreatedFromResId());
                // After each click the next started activity is consumed right away, so every card
                // is paired with the intent it launched.
                card.performClick();
                // The intent is recorded on the application's shadow, so it is read from there
                // rather than from the activity.
                Intent next = shadowOf(app).getNextStartedActivity();
                // Concatenating a missing extra gives "null", which is why the helpers write
                // literal "null" fields. getShortClassName returns a name starting with "." for
                // classes in the app package, matching the ".ui..." forms in CARDS.
                seen.add(((TextView) card.findViewById(ids[2])).getText() + " | " + iconName + " | "
                        + next.getComponent().getShortClassName() + " | " + next.getStringExtra("audio_picker_mode")
                        + " | " + next.getStringExtra("audio_picker_target")
                        + " | " + next.getStringExtra("audio_picker_target_class"));
            }
        }
        // A single list equality checks the count, the order and every field of every card at
        // once.
        assertEquals(CARDS, seen);

        // The settings check runs after the card loop, so the card taps have already been consumed
        // and this one reads only the settings launch.
        main.findViewById(R.id.settingsBtn).performClick();
        // Here the full class name is compared, not the short form used for the cards.
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Expected row for a card that opens the picker with its own mode and target and no target
     * class. For example, modes("Merge Audio", "merge", "multi", "merge") gives "Merge Audio |
     * ic_feature_merge | .ui.audiopicker.AudioPickerActivity | multi | merge | null".
     */
    private static String modes(String title, String icon, String mode, String target) {
        return title + " | ic_feature_" + icon + " | .ui.audiopicker.AudioPickerActivity | " + mode + " | "
                + target + " | null";
    }

    /** Through the picker, which then opens the screen (given under com.welteno.audio.editor.ui). */
    private static String pick(String title, String icon, String screen) {
        // The picker's mode and target are fixed at "single" and "trim" for every such card; only
        // the fully qualified target class differs.
        return title + " | ic_feature_" + icon + " | .ui.audiopicker.AudioPickerActivity | single | trim | "
                + "com.welteno.audio.editor.ui." + screen;
    }

    /**
     * Expected row for a card that starts its screen directly, so all three picker extras are
     * missing and appear as "null". For example, direct("Blank Audio", "blank_audio",
     * "blankaudio.BlankAudioActivity") gives ".ui.blankaudio.BlankAudioActivity" as the screen.
     */
    private static String direct(String title, String icon, String screen) {
        // The ".ui." prefix matches getShortClassName's relative form for classes under the app
        // package.
        return title + " | ic_feature_" + icon + " | .ui." + screen + " | null | null | null";
    }
}
