/*
 * Static Android helpers that find the Activity behind a wrapped context, read the device's
 * ANDROID_ID, copy text to the clipboard, and read or switch the language. setLocal also changes
 * the JVM default locale, so getLanguageCode returns the new code afterwards.
 */
package com.IxmeRex.sdk_android.helpers;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.provider.Settings;

import java.util.Locale;

public class Utilities {

    /**
     * The Activity behind a context, unwrapping dialog theme wrappers; null when there is none.
     */
    public static Activity getActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            // Each pass strips one wrapper, so a theme wrapper around an Activity yields the
            // Activity on the next pass. Reaching a context that is not a ContextWrapper ends the
            // loop with null.
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static void setClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The text also serves as the clip's label.
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
    }

    public static String getLanguageCode() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Applies the language to the context's resources, so the SDK's strings follow it.
     */
    public static void setLocal(Context context, String languageCode) {
        Locale locale = new Locale(languageCode);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
