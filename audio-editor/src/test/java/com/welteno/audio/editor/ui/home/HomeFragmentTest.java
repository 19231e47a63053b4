package com.welteno.audio.editor.ui.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welteno.audio.editor.MainActivity;
import com.welteno.audio.editor.R;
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
            pick("Audio Splitter", "splitter", AudioSplitterActivity.class),
            pick("Insert Audio", "insert", AudioInsertActivity.class),
            pick("Volume Booster", "volume_booster", VolumeBoosterActivity.class),
            pick("Format Converter", "format_converter", FormatConverterActivity.class),
            pick("Compressor", "compressor", AudioCompressorActivity.class),
            pick("Equalizer", "equalizer", EqualizerActivity.class),
            pick("Voice Changer", "voice_changer", VoiceChangerActivity.class),
            pick("Bitrate Converter", "bitrate_converter", BitrateConverterActivity.class),
            pick("Sample Rate Converter", "sample_rate", SampleRateConverterActivity.class),
            pick("Bass Booster", "bass_booster", BassBoosterActivity.class),
            pick("Reverb", "reverb", ReverbActivity.class),
            pick("Audio Effect", "audio_effect", AudioEffectActivity.class),
            pick("Change Pitch", "change_pitch", ChangePitchActivity.class),
            pick("Mono to Stereo", "to_stereo", ToStereoActivity.class),
            pick("Stereo to Mono", "stereo_to_mono", ToMonoActivity.class),
            pick("Fade In/Out", "fade", FadeActivity.class),
            pick("Change Speed", "change_speed", ChangeSpeedActivity.class),
            pick("Noise Reduction", "noise_reduction", NoiseReductionActivity.class),
            pick("Volume Normalize", "volume_normalize", VolumeNormalizeActivity.class),
            pick("Silence Removal", "silence_removal", SilenceRemovalActivity.class),
            pick("Channel Splitter", "channel_splitter", ChannelSplitterActivity.class),
            pick("Auto Tune", "auto_tune", AutoTuneActivity.class),
            pick("Echo", "audio_echo", AudioEchoActivity.class),
            pick("Chorus", "audio_chorus", AudioChorusActivity.class),
            pick("Audio Spectrum", "audio_spectrum", AudioSpectrumActivity.class),
            pick("Peak Limiter", "peak_limiter", PeakLimiterActivity.class),
            pick("Vocal Remover", "vocal_remover", VocalRemoverActivity.class),
            pick("Metadata Editor", "metadata", MetadataEditorActivity.class),
            pick("Karaoke Maker", "karaoke", KaraokeMakerActivity.class),
            pick("Ringtone Maker", "ringtone", RingtoneMakerActivity.class),
            direct("Recorder", "recorder", RecorderActivity.class),
            direct("Video to Audio", "video_extractor", VideoExtractorActivity.class),
            pick("Audio to Video", "audio_to_video", AudioToVideoActivity.class),
            direct("Text to Audio", "text_to_audio", TextToAudioActivity.class),
            pick("Reverse Audio", "reverse", ReverseAudioActivity.class),
            pick("Loop Audio", "loop", LoopAudioActivity.class),
            direct("Blank Audio", "blank_audio", BlankAudioActivity.class));

    @Test
    public void everyCardShowsItsFeatureAndOpensItsScreen() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = main.findViewById(R.id.featuresRv);
        // Tall enough to bind every row at once.
        grid.measure(View.MeasureSpec.makeMeasureSpec(grid.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(50_000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, grid.getWidth(), 50_000);

        List<String> seen = new ArrayList<>();
        int[][] cardIds = {{R.id.card_1, R.id.iv_icon_1, R.id.tv_name_1}, {R.id.card_2, R.id.iv_icon_2, R.id.tv_name_2},
                {R.id.card_3, R.id.iv_icon_3, R.id.tv_name_3}};
        for (int r = 0; r < grid.getChildCount(); r++) {
            View row = grid.getChildAt(r);
            for (int[] ids : cardIds) {
                View card = row.findViewById(ids[0]);
                if (card.getVisibility() != View.VISIBLE) continue;
                // The icon and title are the card's own, so a tap on them opens it.
                ImageView icon = card.findViewById(ids[1]);
                String iconName = app.getResources().getResourceEntryName(
                        shadowOf(icon.getDrawable()).getCreatedFromResId());
                card.performClick();
                Intent next = shadowOf(app).getNextStartedActivity();
                seen.add(((TextView) card.findViewById(ids[2])).getText() + " | " + iconName + " | "
                        + next.getComponent().getShortClassName() + " | " + next.getStringExtra("audio_picker_mode")
                        + " | " + next.getStringExtra("audio_picker_target")
                        + " | " + next.getStringExtra("audio_picker_target_class"));
            }
        }
        assertEquals(CARDS, seen);

        main.findViewById(R.id.settingsBtn).performClick();
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    private static String modes(String title, String icon, String mode, String target) {
        return title + " | ic_feature_" + icon + " | " + shortName(AudioPickerActivity.class) + " | " + mode + " | "
                + target + " | null";
    }

    private static String pick(String title, String icon, Class<?> screen) {
        return title + " | ic_feature_" + icon + " | " + shortName(AudioPickerActivity.class) + " | single | trim | "
                + screen.getName();
    }

    private static String direct(String title, String icon, Class<?> screen) {
        return title + " | ic_feature_" + icon + " | " + shortName(screen) + " | null | null | null";
    }

    private static String shortName(Class<?> screen) {
        return screen.getName().replace("com.welteno.audio.editor", "");
    }
}
