package com.jalrazo.audioeditor.mp3editor.musiceditor.common;

import java.util.concurrent.TimeUnit;

public class DurationFormatter {
    /**
     * Example: 3,725,000 ms gives h=1, m=62 % 60=2, s=3,725 % 60=5, so "01:02:05"; 125,000 ms has
     * h=0 and gives "02:05". Hours are not wrapped, so 100 hours prints three hour digits.
     */
    public static String format(long duration) {
        int h = (int) TimeUnit.MILLISECONDS.toHours(duration);
        int m = (int) (TimeUnit.MILLISECONDS.toMinutes(duration) % TimeUnit.HOURS.toMinutes(1));
        int s = (int) (TimeUnit.MILLISECONDS.toSeconds(duration) % TimeUnit.MINUTES.toSeconds(1));

        String formattedTime;
        if (h > 0) {
            formattedTime = String.format("%02d:%02d:%02d", h, m, s);
        } else {
            formattedTime = String.format("%02d:%02d", m, s);
        }

        return formattedTime;
    }
}
