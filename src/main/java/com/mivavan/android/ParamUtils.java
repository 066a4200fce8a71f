/*
 * Reads typed values from an Intent's extras, returning a sentinel when there are no extras or the
 * key is missing: null for strings and dates, -1 for integers.
 */
package com.mivavan.android;

import android.content.Intent;
import android.os.Bundle;

import java.util.Date;

public class ParamUtils {
    public static String getParameter(Intent intent, String param) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            if (extras.containsKey(param)) {
                // Casts the stored object, so a non-string extra under this key throws
                // ClassCastException.
                return (String) extras.get(param);
            }
        }
        return null;
    }

    public static int getIntParameter(Intent intent, String param) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            if (extras.containsKey(param)) {
                return extras.getInt(param);
            }
        }
        return -1;
    }

    public static Date getDateParameter(Intent intent, String param) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            if (extras.containsKey(param)) {
                // The extra is read as epoch milliseconds.
                return new Date(extras.getLong(param));
            }
        }
        return null;
    }
}
