/*
 * Builds comma-separated FFmpeg audio filter chains from a track's effect settings.
 * buildFilterChain gathers up to three stages in a fixed order: equalizer, then reverb, then vocal
 * style. A stage is added only when both the caller's flag and the matching settings flag are on,
 * and joinFilters drops blank entries and joins the rest with commas. The equalizer stage turns
 * band gains and bass and virtualizer percentages into equalizer, bass and extrastereo filters.
 * Reverb maps percent-style values to a two-tap aecho plus an optional volume, and the vocal stage
 * picks a preset chain by index and scales its gains by intensity.
 */
package app.filter;

import com.welteno.audio.editor.model.TrackFxSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class AudioFilterBuilder {

    /**
     * 人声风格滤镜链，下标为风格序号。
     */
    private static final String[] VOCAL_PRESET_FILTERS = {
            // 0 = 不处理
            null,

            "equalizer=f=40:t=o:w=0.8:g=9,"
                    + "equalizer=f=100:t=o:w=1.0:g=5,"
                    + "equalizer=f=500:t=o:w=1.5:g=-6,"
                    + "equalizer=f=8000:t=o:w=1.0:g=5,"
                    + "equalizer=f=14000:t=o:w=1.0:g=4,"
                    + "aecho=0.8:0.75:40:0.12",

            "equalizer=f=100:t=o:w=1.0:g=5,"
                    + "equalizer=f=500:t=o:w=1.0:g=-3,"
                    + "equalizer=f=1500:t=o:w=0.8:g=7,"
                    + "equalizer=f=4000:t=o:w=1.0:g=5,"
                    + "equalizer=f=8000:t=o:w=1.5:g=3,"
                    + "compand=attacks=0.01:decays=0.3:points=-80/-80|-30/-15|0/-3|20/-3",

            "equalizer=f=80:t=o:w=1.0:g=7,"
                    + "equalizer=f=300:t=o:w=1.5:g=-4,"
                    + "equalizer=f=1000:t=o:w=1.0:g=3,"
                    + "lowpass=f=10000,"
                    + "aecho=0.8:0.7:25:0.15",

            "highpass=f=120,"
                    + "equalizer=f=250:t=o:w=1.5:g=4,"
                    + "equalizer=f=800:t=o:w=1.0:g=5,"
                    + "equalizer=f=2500:t=o:w=1.5:g=3,"
                    + "equalizer=f=8000:t=o:w=2.0:g=-2,"
                    + "lowpass=f=12000",

            "equalizer=f=80:t=o:w=1.0:g=4,"
                    + "equalizer=f=300:t=o:w=1.5:g=-3,"
                    + "equalizer=f=3000:t=o:w=1.0:g=6,"
                    + "equalizer=f=8000:t=o:w=1.0:g=5,"
                    + "equalizer=f=14000:t=o:w=1.0:g=3,"
                    + "compand=attacks=0.005:decays=0.2:points=-80/-80|-25/-12|0/-2|20/-2",

            "equalizer=f=60:t=o:w=1.0:g=7,"
                    + "equalizer=f=200:t=o:w=1.5:g=3,"
                    + "equalizer=f=1500:t=o:w=1.5:g=2,"
                    + "equalizer=f=5000:t=o:w=1.5:g=-2,"
                    + "lowpass=f=13000,"
                    + "aecho=0.8:0.8:30:0.1",

            "equalizer=f=120:t=o:w=1.5:g=3,"
                    + "equalizer=f=500:t=o:w=0.8:g=6,"
                    + "equalizer=f=1500:t=o:w=1.0:g=4,"
                    + "equalizer=f=5000:t=o:w=1.5:g=-3,"
                    + "lowpass=f=9000",

            "equalizer=f=200:t=o:w=1.0:g=5,"
                    + "equalizer=f=600:t=o:w=1.0:g=4,"
                    + "equalizer=f=1200:t=o:w=1.5:g=2,"
                    + "equalizer=f=4000:t=o:w=1.5:g=-4,"
                    + "lowpass=f=8000",

            "highpass=f=100,"
                    + "equalizer=f=200:t=o:w=1.5:g=-2,"
                    + "equalizer=f=1500:t=o:w=0.8:g=6,"
                    + "equalizer=f=3500:t=o:w=1.0:g=6,"
                    + "equalizer=f=8000:t=o:w=1.0:g=4,"
                    + "equalizer=f=12000:t=o:w=1.5:g=2",

            "equalizer=f=40:t=o:w=0.8:g=8,"
                    + "equalizer=f=100:t=o:w=1.0:g=5,"
                    + "equalizer=f=500:t=o:w=1.5:g=-5,"
                    + "equalizer=f=5000:t=o:w=1.0:g=4,"
                    + "equalizer=f=14000:t=o:w=0.8:g=6,"
                    + "chorus=0.5:0.9:50|60:0.4|0.3:0.25|0.4:2|1.3",

            "equalizer=f=150:t=o:w=2.0:g=2,"
                    + "equalizer=f=500:t=o:w=2.0:g=2,"
                    + "equalizer=f=2000:t=o:w=2.0:g=1,"
                    + "equalizer=f=6000:t=o:w=2.0:g=2,"
                    + "aecho=0.6:0.6:60|120:0.25|0.15",

            "equalizer=f=60:t=o:w=1.0:g=8,"
                    + "equalizer=f=200:t=o:w=1.5:g=3,"
                    + "equalizer=f=800:t=o:w=1.0:g=-5,"
                    + "equalizer=f=3000:t=o:w=1.5:g=-2,"
                    + "aecho=0.6:0.5:200|400:0.35|0.2",

            "equalizer=f=80:t=o:w=1.0:g=6,"
                    + "equalizer=f=400:t=o:w=1.0:g=-5,"
                    + "equalizer=f=1500:t=o:w=0.7:g=8,"
                    + "equalizer=f=4000:t=o:w=1.0:g=5,"
                    + "equalizer=f=10000:t=o:w=1.0:g=4,"
                    + "compand=attacks=0.005:decays=0.2:points=-80/-80|-30/-12|0/-2|20/-2",

            "equalizer=f=100:t=o:w=1.5:g=4,"
                    + "equalizer=f=400:t=o:w=1.0:g=5,"
                    + "equalizer=f=1200:t=o:w=1.0:g=3,"
                    + "equalizer=f=4000:t=o:w=1.5:g=-2,"
                    + "lowpass=f=11000,"
                    + "aecho=0.8:0.8:35:0.1",

            "equalizer=f=50:t=o:w=1.0:g=7,"
                    + "equalizer=f=150:t=o:w=1.5:g=3,"
                    + "equalizer=f=600:t=o:w=1.5:g=-4,"
                    + "equalizer=f=3000:t=o:w=1.0:g=5,"
                    + "equalizer=f=10000:t=o:w=1.0:g=4,"
                    + "aecho=0.8:0.75:20:0.08"
    };

    /**
     * 均衡预设，每组 5 个频段增益。
     */
    public static final int[][] EQ_GAIN_PRESETS = {
            {0, 0, 0, 0, 0},
            {-1, 2, 5, 2, -1},
            {5, 3, -1, 3, 5},
            {3, 1, -2, 1, 3},
            {0, 0, 0, -2, -4},
            {8, 5, 0, -1, -2},
            {-2, -1, 0, 4, 7},
            {-3, 0, 5, 3, 0},
            {0, 0, 0, 0, 0},
    };

    /**
     * 均衡器各频段的中心频率（Hz）与带宽（倍频程）。
     */
    private static final int[]   FFT_BAND_FREQUENCIES = {60,    230,   910,   3600,  14000};
    /**
     * Indexed in step with FFT_BAND_FREQUENCIES; the equalizer loop runs over the frequency
     * array's length, so this array must have at least as many entries.
     */
    private static final float[] FFT_BAND_WIDTH_OCT   = {0.8f,  1.0f,  1.0f,  1.0f,   0.8f};

    /**
     * 根据频段增益和低音/环绕参数向列表追加 equalizer 等滤镜；增益为 0 的频段跳过。
     */
    private static void appendEqualizerFilters(List<String> filters, TrackFxSettings settings) {
        // Gains are matched to bands by position; a null array, or one shorter than five entries,
        // counts the missing bands as 0 dB, so they are skipped below.
        int[] gains = settings.getEqualizerBandGains();
        for (int i = 0; i < FFT_BAND_FREQUENCIES.length; i++) {
            int gainDb = (gains != null && gains.length > i) ? gains[i] : 0;
            if (gainDb == 0) continue;
            // Locale.US keeps the decimal point a dot, since a locale comma would split the chain;
            // band 0 at +3 dB gives equalizer=f=60:t=o:w=0.8:g=3.
            filters.add("equalizer=f=" + FFT_BAND_FREQUENCIES[i]
                    + ":t=o:w=" + String.format(Locale.US, "%.1f", FFT_BAND_WIDTH_OCT[i])
                    + ":g=" + gainDb);
        }
        // 低音增强：对低频叠加低架增益
        int bassBoostPct = settings.getEqualizerBassBoostPercent();
        if (bassBoostPct > 0) {
            // Scales the boost linearly: 50% gives round(6.0) = 6 dB on the 90 Hz bass shelf, and
            // the next line adds round(3.0) = 3 dB at 220 Hz, with the width given as a Q value
            // instead of octaves.
            int boostDb = Math.round(bassBoostPct * 12f / 100f); // 100% 对应 12dB
            filters.add("bass=g=" + boostDb + ":f=90:w=0.7");
            filters.add("equalizer=f=220:t=q:w=1.0:g=" + Math.round(bassBoostPct * 6f / 100f));
        }
        // 环绕：extrastereo 强度随百分比增加
        int virtPct = settings.getEqualizerVirtualizerPercent();
        if (virtPct > 0) {
            // Maps 0-100% onto a widening factor of 1.0-3.0, so 50% gives m=2.00; a percentage of
            // zero or less adds no filter at all.
            float strength = 1f + (virtPct * 2f / 100f);
            filters.add("extrastereo=m=" + String.format(Locale.US, "%.2f", strength));
        }
    }

    /**
     * Same as buildFilterChain with every caller flag on, so only the flags inside settings decide
     * which stages appear.
     */
    public static String buildFilter(TrackFxSettings settings) {
        return buildFilterChain(settings, true, true, true);
    }

    /**
     * Caller flags can only switch stages off, because each stage also needs its own enabled flag
     * in settings; the result is an empty string when settings is null or no stage produced text.
     */
    public static String buildFilterChain(
            TrackFxSettings settings,
            boolean equalizerEnabled,
            boolean reverbEnabled,
            boolean vocalEnabled) {
        if (settings == null) {
            return "";
        }
        List<String> filters = new ArrayList<>();
        if (equalizerEnabled && settings.isEqualizerEnabled()) {
            appendEqualizerFilters(filters, settings);
        }
        if (reverbEnabled && settings.isReverbEnabled()) {
            filters.add(buildReverbFilter(settings));
        }
        if (vocalEnabled && settings.isVocalEffectsEnabled()) {
            String vocalFilter = buildVocalFilter(
                    settings.getVocalStyleIndex(),
                    settings.getVocalIntensity()
            );
            // buildVocalFilter returns empty for style 0 or an out-of-range index, and such a
            // result adds nothing to the chain.
            if (!vocalFilter.isEmpty()) {
                filters.add(vocalFilter);
            }
        }
        return joinFilters(filters);
    }

    /**
     * Settings values are divided by 100, so 0-100 becomes 0.0-1.0; gain is centred on 50 with 5
     * units per dB, so 50 gives 0 dB, 60 gives +2 dB and 0 gives -10 dB.
     */
    private static String buildReverbFilter(TrackFxSettings settings) {
        float mix = settings.getReverbMix() / 100f;
        float damp = settings.getReverbDamp() / 100f;
        float roomSize = settings.getReverbRoomSize() / 100f;
        float outputGainDb = (settings.getReverbGain() - 50) / 5f;

        // Room size lengthens both echo taps, in milliseconds: size 50 gives 45+90 = 135 and
        // 95+130 = 225.
        int delayA = 45 + Math.round(roomSize * 180f);
        int delayB = 95 + Math.round(roomSize * 260f);
        // Mix raises and damping lowers each tap's decay before clamping; mix 100 with damp 0
        // gives 0.57 and 0.43, inside the 0.65 and 0.55 caps.
        float decayA = clamp(0.12f + 0.45f * mix - 0.12f * damp, 0.05f, 0.65f);
        float decayB = clamp(0.08f + 0.35f * mix - 0.10f * damp, 0.04f, 0.55f);

        // Continuing that example, gain 60 yields aecho=0.8:0.88:135|225:0.57|0.43,volume=2.00dB,
        // a single list entry that holds two filters.
        String echo = "aecho=0.8:0.88:" + delayA + "|" + delayB
                + ":" + String.format(Locale.US, "%.2f|%.2f", decayA, decayB);
        // A gain this close to 0 dB, such as reverb gain 50, adds no volume filter.
        if (Math.abs(outputGainDb) > 0.05f) {
            echo += ",volume=" + String.format(Locale.US, "%.2fdB", outputGainDb);
        }
        return echo;
    }

    /**
     * Index 0 and any index outside the preset table give an empty string. Intensity is clamped to
     * 0-100 and scales only the :g= gain values, leaving frequencies, widths and the echo, compand
     * and chorus parameters unchanged.
     */
    public static String buildVocalFilter(int vocalStyleIndex, int intensity) {
        if (vocalStyleIndex <= 0 || vocalStyleIndex >= VOCAL_PRESET_FILTERS.length) {
            return "";
        }
        String baseFilter = VOCAL_PRESET_FILTERS[vocalStyleIndex];
        if (baseFilter == null || baseFilter.isEmpty()) {
            return "";
        }
        int normalized = Math.max(0, Math.min(100, intensity));
        float ratio = normalized / 100f;
        // Intensity 0 returns the pass-through anull filter rather than an empty string, so
        // buildFilterChain still adds a vocal entry.
        if (ratio < 0.01f) {
            return "anull";
        }
        // Intensity 100 returns the preset text as it is, without reformatting its gains.
        if (ratio > 0.99f) {
            return baseFilter;
        }
        // 按强度缩放每个 ":g=" 后的增益值
        StringBuilder scaled = new StringBuilder();
        int index = 0;
        // Walks the preset, copying the text between markers verbatim and replacing each gain with
        // its scaled value; at intensity 50, g=9 becomes g=4.5 and g=-6 becomes g=-3.0.
        while (index < baseFilter.length()) {
            int markerIndex = baseFilter.indexOf(":g=", index);
            if (markerIndex < 0) {
                scaled.append(baseFilter, index, baseFilter.length());
                break;
            }
            int valueStart = markerIndex + 3;
            scaled.append(baseFilter, index, valueStart);
            int valueEnd = valueStart;
            // The gain ends at the first character that is not a digit, minus sign or dot,
            // normally the comma before the next filter or the end of the string.
            while (valueEnd < baseFilter.length()) {
                char current = baseFilter.charAt(valueEnd);
                if ((current >= '0' && current <= '9')
                        || current == '-'
                        || current == '.') {
                    valueEnd++;
                    continue;
                }
                break;
            }
            float originalGain = Float.parseFloat(baseFilter.substring(valueStart, valueEnd));
            float scaledGain = originalGain * ratio;
            // Always written with one decimal place and Locale.US, so g=5 at intensity 40 becomes
            // g=2.0.
            scaled.append(String.format(Locale.US, "%.1f", scaledGain));
            // Resuming after the number keeps the next search from finding the same marker again.
            index = valueEnd;
        }
        return scaled.toString();
    }

    /**
     * Limits value to the inclusive range [min, max]; the reverb decays use it to stay within
     * their bounds.
     */
    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Skips null and whitespace-only entries and puts a comma between the rest, so [a, "", b]
     * becomes a,b and an empty list gives an empty string.
     */
    private static String joinFilters(List<String> filters) {
        StringBuilder output = new StringBuilder();
        for (String filter : filters) {
            if (filter == null || filter.trim().isEmpty()) {
                continue;
            }
            if (output.length() > 0) {
                output.append(",");
            }
            output.append(filter);
        }
        return output.toString();
    }
}
