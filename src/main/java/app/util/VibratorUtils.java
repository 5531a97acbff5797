/*
 * Drives the device vibrator through one cached Vibrator service, using VibrationEffect on API 26+
 * and the older vibrate overloads below that. Every pattern entry point (long array, int array or
 * JSON) ends in vibratePatternRepeat, and one-shot calls go through vibrateOnce. Calls return
 * silently on devices without a vibrator, and exceptions are swallowed, except JSON and number
 * parse errors, which are printed.
 */
package app.util;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.strings.StringDecoder;

public class VibratorUtils {

    /**
     * Fetched lazily from the application context on first use and reused for all later calls.
     */
    private static Vibrator vibrator;

    private static Vibrator getVibrator(Context cx) {
        if (vibrator == null) {
            vibrator = (Vibrator) cx.getApplicationContext().getSystemService(StringDecoder.decode(
                    new byte[]{}, ""));
        }
        return vibrator;
    }

    public static void vibrate(Context cx, long duration) {
        // Amplitude -1 selects the platform default strength.
        vibrateOnce(cx, duration, -1);
    }

    public static void vibrateOnce(Context cx, long duration, int amplitude) {
        try {
            Vibrator v = getVibrator(cx);
            if (v == null || !v.hasVibrator()) return;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                v.vibrate(VibrationEffect.createOneShot(duration,
                        amplitude == -1 ? VibrationEffect.DEFAULT_AMPLITUDE : amplitude));
            } else {
                // Before API 26 only the duration is applied and the amplitude is ignored.
                v.vibrate(duration);
            }
        } catch (Exception e) {
        }
    }

    public static void vibratePattern(Context cx, long[] pattern) {
        vibratePatternRepeat(cx, pattern, -1);
    }

    public static void vibratePatternFromJson(Context cx, String pattern, int repeat) {
        try {
            JSONObject json = new JSONObject(pattern);
            JSONArray timings = json.getJSONArray(StringDecoder.decode(new byte[]{65, 87, 23, 68, 6, 69, 95}, ""));
            long[] patterns = new long[timings.length()];
            for (int i = 0; i < timings.length(); i++) {
                // Each element is converted through its string form, so both 100 and "100" work. A
                // fractional value such as 1.5 throws NumberFormatException, and nothing vibrates.
                patterns[i] = Long.parseLong(timings.get(i).toString());
            }
            vibratePatternRepeat(cx, patterns, repeat);
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
    }

    public static void vibrateIntPattern(Context cx, int[] pattern, int repeat) {
        // Null or empty patterns are ignored; otherwise the ints are widened to longs one by one.
        if (pattern == null || pattern.length <= 0) return;
        long[] tmp = new long[pattern.length];
        int i = 0;
        while (i < pattern.length) {
            tmp[i] = pattern[i];
            i++;
        }
        vibratePatternRepeat(cx, tmp, repeat);
    }

    public static void vibratePatternRepeat(Context cx, long[] pattern, int repeat) {
        try {
            Vibrator v = getVibrator(cx);
            if (v == null || !v.hasVibrator()) return;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Pattern values alternate between off and on durations in milliseconds, starting
                // with the delay before the first pulse. repeat is the index to loop back to, or
                // -1 to play once.
                v.vibrate(VibrationEffect.createWaveform(pattern, repeat));
            } else {
                v.vibrate(pattern, repeat);
            }
        } catch (Exception e) {
        }
    }

    public static void vibratePatternWithAmplitudes(Context cx, long[] pattern, int[] amplitudes, int repeat) {
        try {
            Vibrator v = getVibrator(cx);
            if (v == null || !v.hasVibrator()) return;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                v.vibrate(VibrationEffect.createWaveform(pattern, amplitudes, repeat));
            } else {
                // Older devices play the same timings but cannot apply per-segment amplitudes.
                v.vibrate(pattern, repeat);
            }
        } catch (Exception e) {
        }
    }

    public static void cancelVibration(Context cx) {
        try {
            // Exceptions, including one from a null service, are ignored.
            getVibrator(cx).cancel();
        } catch (Exception e) {
        }
    }

}
