/*
 * Unit helpers for screen pixels and timer labels.
 */
package com.telvaza.calm.music.helper;

import android.content.Context;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class Converter {

    public static int dpToPx(Context context, int dp) {
        // Scales by the display density and rounds, so 10 dp at density 1.5 gives 15 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * hh:mm:ss, for example 5,400,000 gives 01:30:00.
     */
    public static String millisToTimeString(long millis) {
        // Hours do not wrap at 24, so 90,000,000 ms gives 25:00:00.
        long hours = TimeUnit.MILLISECONDS.toHours(millis);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis) % 60;
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis) % 60;
        return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
    }
}
