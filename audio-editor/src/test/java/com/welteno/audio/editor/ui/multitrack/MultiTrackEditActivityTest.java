/*
 * Four tests drive the multi-track editor: a two-track mix with preview, split with undo and redo,
 * clip edits that must reach the export, and a vocal style chosen on its FX page. open() starts
 * the editor with audio_uris, as the picker does, and waits until the private tracks list has one
 * entry per file and the overlay is hidden. export() presses export, accepts the save dialog and
 * waits for the result screen. edit() opens a clip tool dialog, steps a button and applies. Model
 * state is read through tracks() by reflection and through the timeline view, and audio through
 * the ffmpeg helpers.
 */
package com.welteno.audio.editor.ui.multitrack;

import static com.welteno.audio.editor.ui.ScreenJob.app;
import static com.welteno.audio.editor.ui.ScreenJob.audioStream;
import static com.welteno.audio.editor.ui.ScreenJob.awaitResultScreen;
import static com.welteno.audio.editor.ui.ScreenJob.confirmSaveDialog;
import static com.welteno.audio.editor.ui.ScreenJob.duration;
import static com.welteno.audio.editor.ui.ScreenJob.grantStorage;
import static com.welteno.audio.editor.ui.ScreenJob.maxVolumeDb;
import static com.welteno.audio.editor.ui.ScreenJob.outputRow;
import static com.welteno.audio.editor.ui.ScreenJob.resultIntent;
import static com.welteno.audio.editor.ui.ScreenJob.sh;
import static com.welteno.audio.editor.ui.ScreenJob.sine;
import static com.welteno.audio.editor.ui.ScreenJob.toneHz;
import static com.welteno.audio.editor.ui.ScreenJob.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.files.MediaUtils;

import com.welteno.audio.editor.R;
import com.welteno.audio.editor.model.MultiTrackClip;
import com.welteno.audio.editor.model.TrackData;
import com.welteno.audio.editor.ui.multitrack.fx.MultiTrackFxVocalEffectsActivity;
import com.welteno.audio.editor.view.FlowLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class MultiTrackEditActivityTest {

    @Test
    public void mixesTwoPickedTracksAndOpensTheResult() throws Exception {
        File a = sine("a.wav", 3);
        // The two tracks have different lengths, 3 s and 5 s, so the mix length shows which one
        // wins.
        MultiTrackEditActivity screen = open(a, sine("b.wav", 5));

        // Play renders the preview mix and plays it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        screen.findViewById(R.id.btn_play_pause).performClick();
        File[] preview = new File[1];
        // The one-element array lets the lambda hand out the file it found. The file only counts
        // when exactly one mt_preview_ file exists.
        waitFor("the preview", () -> (preview[0] = previewFile()) != null
                && screen.findViewById(R.id.loading_overlay).getVisibility() == View.GONE);
        assertEquals(5.0, duration(preview[0]), 0.15);
        // No toast means no error was shown while rendering or playing.
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        File out = export(screen);

        // The mix lasts as long as the longest track; both tracks sound together at the start.
        assertTrue(audioStream(out), audioStream(out).startsWith("codec_name=mp3"));
        assertEquals(5.0, duration(out), 0.15);
        // The two sines overlap from the start, and twice the amplitude adds 20·log10(2) ≈ 6 dB to
        // the peak.
        assertEquals(maxVolumeDb(a) + 6, maxVolumeDb(out), 1.0);
        assertEquals(5000, outputRow(out).getDuration(), 50);
        // The result screen's intent names this editor as the source activity.
        assertEquals(MultiTrackEditActivity.class.getName(),
                resultIntent.getStringExtra("save_result_source_activity"));
    }

    @Test
    public void splitMakesTwoClipsThatUndoJoinsAndRedoSplitsAgain() throws Exception {
        MultiTrackEditActivity screen = open(sine("in.wav", 4));
        List<MultiTrackClip> clips = tracks(screen).get(0).getClips();
        // The unsplit length is kept so the two halves can be checked against it.
        long whole = clips.get(0).getEffectiveDurationMs();

        // 1500 ms lies inside the 4 s clip, so the split gives two non-empty parts.
        timeline(screen).setPlayheadPositionMs(1500);
        screen.findViewById(R.id.btn_split).performClick();
        clips = tracks(screen).get(0).getClips();
        assertEquals(2, clips.size());
        // The two halves must add up to the whole within 1 ms of rounding.
        assertEquals(whole, clips.get(0).getEffectiveDurationMs() + clips.get(1).getEffectiveDurationMs(), 1);
        // The second half must start exactly where the first ends, leaving no gap.
        assertEquals(clips.get(0).getEndPositionMs(), clips.get(1).getStartPositionMs());

        screen.findViewById(R.id.btn_undo).performClick();
        assertEquals(1, tracks(screen).get(0).getClips().size());
        assertEquals(whole, tracks(screen).get(0).getClips().get(0).getEffectiveDurationMs());

        screen.findViewById(R.id.btn_redo).performClick();
        assertEquals(2, tracks(screen).get(0).getClips().size());
    }

    @Test
    public void clipTrimVolumeSpeedPitchAndFadeOutReachTheExport() throws Exception {
        File in = sine("in.wav", 4);
        MultiTrackEditActivity screen = open(in);

        edit(screen, R.id.btn_trim_clip, R.id.btn_start_plus, 10, R.id.btn_apply);  // drops the first second
        // The trim is taken as finished once the clip no longer points to an mt_clip_ file and the
        // overlay is hidden. The later edits must wait for this.
        waitFor("the trimmed clip", () -> !tracks(screen).get(0).getClips().get(0).getFilePath().contains("mt_clip_")
                && screen.findViewById(R.id.loading_overlay).getVisibility() == View.GONE);
        edit(screen, R.id.btn_volume, R.id.btnVolumeMinus, 5, R.id.btnApply);      // 0.5
        edit(screen, R.id.btn_speed, R.id.btnSpeedPlus, 10, R.id.btnApply);        // 2x
        edit(screen, R.id.btn_pitch, R.id.btn_pitch_plus, 12, R.id.btn_apply);     // an octave up
        edit(screen, R.id.btn_fade_out, R.id.btn_fadeOut_plus, 10, R.id.btn_apply); // the last second
        File out = export(screen);

        // Trimming 1 s leaves 3 s, and 2x speed halves that to 1.5 s.
        assertEquals(1.5, duration(out), 0.15);
        // An octave up turns 440 Hz into 880 Hz. This assumes the speed change leaves pitch
        // unchanged, otherwise the reading would be twice as high.
        assertEquals(880, toneHz(out), 20);
        double max = maxVolumeDb(out);
        // A volume of 0.5 is 20·log10(0.5) ≈ −6 dB.
        assertEquals(maxVolumeDb(in) - 6, max, 1.0);
        // The window 1.35–1.45 s sits in the fade over the last second, so its peak must be more
        // than 10 dB down.
        assertTrue("faded tail", peakDb(out, 1.35, 0.1) < max - 10);
    }

    @Test
    public void vocalStyleChosenOnItsFxPageReachesTheTrackInTheExport() throws Exception {
        File in = sine("in.wav", 3);
        MultiTrackEditActivity screen = open(in);

        // A tap on the track header opens the track's FX dialog; its vocal row opens the FX page.
        float d = screen.getResources().getDisplayMetrics().density;
        // The touch point is given in dp and converted with density, so it hits the same header
        // spot on any screen.
        tap(timeline(screen), 4 * d, 70 * d);
        // Idling the main looper lets the tap's dialog show before getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.row_vocal_effects).performClick();
        // The FX page is built as its own activity from the intent the editor started.
        Intent page = shadowOf(screen).getNextStartedActivity();
        MultiTrackFxVocalEffectsActivity fx =
                Robolectric.buildActivity(MultiTrackFxVocalEffectsActivity.class, page).setup().get();
        ViewGroup content = fx.findViewById(R.id.content_container);
        ViewGroup styles = null;
        // The loop keeps the last FlowLayout among the container's children as the style row.
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof FlowLayout) styles = (ViewGroup) content.getChildAt(i);
        }
        styles.getChildAt(1).performClick();   // the first style: cuts around 500 Hz and lowers the level
        // The page is finished before the export, so the chosen style must already have reached
        // the editor's track.
        fx.finish();

        File out = export(screen);
        assertEquals(3.0, duration(out), 0.15);
        // The style is expected to lower the tone's peak by more than 4 dB.
        assertTrue("vocal style applied", maxVolumeDb(out) < maxVolumeDb(in) - 4);
    }

    /** Starts the editor as the picker does in multi-track mode and waits for the tracks. */
    private static MultiTrackEditActivity open(File... audio) throws Exception {
        grantStorage();
        ArrayList<String> uris = new ArrayList<>();
        for (File f : audio) uris.add(Uri.fromFile(f).toString());
        Intent intent = new Intent(app(), MultiTrackEditActivity.class).putStringArrayListExtra("audio_uris", uris);
        MultiTrackEditActivity screen = Robolectric.buildActivity(MultiTrackEditActivity.class, intent).setup().get();
        // Both conditions are needed: the track count matching the files and the overlay hidden.
        waitFor("the tracks", () -> tracks(screen).size() == audio.length
                && screen.findViewById(R.id.loading_overlay).getVisibility() == View.GONE);
        return screen;
    }

    private static File export(MultiTrackEditActivity screen) throws Exception {
        screen.findViewById(R.id.btn_export).performClick();
        confirmSaveDialog(null);
        return awaitResultScreen(screen);
    }

    private static File previewFile() {
        // Returns null while no preview file exists yet or more than one does, so the wait keeps
        // polling.
        File[] f = MediaUtils.getAppAudioDir(app()).listFiles((dir, name) -> name.startsWith("mt_preview_"));
        return f != null && f.length == 1 ? f[0] : null;
    }

    /** Opens a clip dialog for the selected clip, steps its slider and applies. */
    private static void edit(MultiTrackEditActivity screen, int tool, int step, int times, int apply) {
        screen.findViewById(tool).performClick();
        // Idling lets the tool's dialog appear, so getLatestDialog returns it rather than an older
        // one.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (int i = 0; i < times; i++) dialog.findViewById(step).performClick();
        dialog.findViewById(apply).performClick();
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A down and an up event 50 ms apart at the same point make a tap with no movement.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static com.welteno.audio.editor.view.MultiTrackTimelineView timeline(MultiTrackEditActivity screen) {
        return screen.findViewById(R.id.timeline_view);
    }

    @SuppressWarnings("unchecked")
    private static List<TrackData> tracks(MultiTrackEditActivity screen) {
        try {
            // Reads the editor's private tracks field by name. Renaming that field breaks every
            // test that calls this.
            Field f = MultiTrackEditActivity.class.getDeclaredField("tracks");
            f.setAccessible(true);
            return (List<TrackData>) f.get(screen);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The loudest sample in dB of a part of the file. */
    private static double peakDb(File f, double from, double length) throws Exception {
        // -ss before -i seeks the input, so volumedetect measures only that window. The parse
        // below relies on sh returning the log with max_volume in it.
        String log = sh("ffmpeg", "-hide_banner", "-ss", String.valueOf(from), "-t", String.valueOf(length),
                "-i", f.getAbsolutePath(), "-af", "volumedetect", "-f", "null", "-");
        // The first max_volume line gives the peak. The assertion fails with the whole log when no
        // such line is found.
        Matcher m = Pattern.compile("max_volume: (-?[0-9.]+) dB").matcher(log);
        assertTrue(log, m.find());
        return Double.parseDouble(m.group(1));
    }
}
