/*
 * Maps a task Priority to per-priority ringtone and vibration preferences in the app's default
 * shared preferences. Each lookup picks the high, medium or low key, and any other priority, null
 * included, falls to the low key. Ringtone values are URI strings that getRingToneName resolves
 * through RingtoneManager with the stored Context. Vibration values are indexes into two parallel
 * arrays, ALL_VIBRATES and VIBRATE_NAMES.
 */
package com.mivavan.android.settings;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.mivavan.domain.data.Priority;

/**
 * Settings values for reminders.
 *
 */
public class ReminderSettings extends AbstractSettings {

    public static String HIGH_RING_TONE = "highRingTone";
    public static String MED_RING_TONE = "medRingTone";
    public static String LOW_RING_TONE = "lowRingTone";
    public static String HIGH_VIBRATE = "highVibrate";
    public static String MED_VIBRATE = "medVibrate";
    public static String LOW_VIBRATE = "lowVibrate";


    private Context context;

    private static final int SHORT_VIBRATE = 500;
    private static final int SHORT_PAUSE = 250;
    private static final int LONG_VIBRATE = 2000;
    private static final int LONG_PAUSE = 1000;
    /**
     * Each pattern starts with 10, then alternates the vibrate and pause constants;
     * VIBRATE_TWO_SHORT, for example, is 10, 500, 250, 500.
     */
    public static final long[] VIBRATE_NONE = {10};
    public static final long[] VIBRATE_ONE_SHORT = {10, SHORT_VIBRATE};
    public static final long[] VIBRATE_TWO_SHORT = {10, SHORT_VIBRATE, SHORT_PAUSE, SHORT_VIBRATE};
    public static final long[] VIBRATE_THREE_SHORT = {10, SHORT_VIBRATE, SHORT_PAUSE, SHORT_VIBRATE, SHORT_PAUSE, SHORT_VIBRATE};
    public static final long[] VIBRATE_ONE_LONG = {10, LONG_VIBRATE};
    public static final long[] VIBRATE_TWO_LONG = {10, LONG_VIBRATE, LONG_PAUSE, LONG_VIBRATE};
    public static final long[] VIBRATE_THREE_LONG = {10, LONG_VIBRATE, LONG_PAUSE, LONG_VIBRATE, LONG_PAUSE, LONG_VIBRATE};

    /**
     * Entry i here must match VIBRATE_NAMES[i]; for example, the stored index 4 gives
     * VIBRATE_ONE_LONG and "One long vibrate".
     */
    public static final long[][] ALL_VIBRATES = {VIBRATE_NONE, VIBRATE_ONE_SHORT, VIBRATE_TWO_SHORT,
            VIBRATE_THREE_SHORT, VIBRATE_ONE_LONG, VIBRATE_TWO_LONG, VIBRATE_THREE_LONG};

    public static final String[] VIBRATE_NAMES = {"No vibrate", "One short vibrate", "Two short vibrate", "Three short vibrate",
            "One long vibrate", "Two long vibrate", "Three long vibrate"};

    public ReminderSettings(Context context) {
        super(PreferenceManager.getDefaultSharedPreferences(context));
        this.context = context;
    }

    public Uri getRingToneUri(Priority priority) {
        return Uri.parse(getRingToneValue(priority));
    }

    public String getRingToneValue(Priority priority) {
        String key = LOW_RING_TONE;
        if (priority == Priority.HIGH) {
            key = HIGH_RING_TONE;
        } else if (priority == Priority.MED) {
            key = MED_RING_TONE;
        }
        // An unset key returns the literal "DEFAULT_SOUND", while a stored empty string is what
        // getRingToneName treats as silent.
        return getString(key, "DEFAULT_SOUND");
    }

    public String getRingToneName(Priority priority) {
        String ringtoneName = "Silent";
        // A blank value skips the lookup, and a null ringtone from RingtoneManager also leaves
        // "Silent".
        if (getRingToneValue(priority).trim().length() != 0) {
            Uri ringtoneUri = getRingToneUri(priority);
            Ringtone ringtone = RingtoneManager.getRingtone(context, ringtoneUri);
            if (ringtone != null) {
                ringtoneName = ringtone.getTitle(context);
            }
        }
        return ringtoneName;
    }

    public String getVibratePatternName(Priority priority) {
        return VIBRATE_NAMES[getVibratePatternIndex(priority)];
    }

    public long[] getVibratePattern(Priority priority) {
        return ALL_VIBRATES[getVibratePatternIndex(priority)];
    }

    private int getVibratePatternIndex(Priority priority) {
        String key = LOW_VIBRATE;
        if (priority == Priority.HIGH) {
            key = HIGH_VIBRATE;
        } else if (priority == Priority.MED) {
            key = MED_VIBRATE;
        }
        // An unset key defaults to "4". Text that is not a number throws NumberFormatException
        // here, and a number outside 0 to 6 throws ArrayIndexOutOfBoundsException in the two
        // callers.
        return Integer.parseInt(getString(key, "4"));
    }
}
