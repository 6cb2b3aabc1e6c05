/*
 * init creates the entry and adds it to the screen with an intent that opens the system's subtype
 * settings for this keyboard's service. The setters only record ids. The text appears when refresh
 * runs after init, and refresh can be called again to re-apply the same ids.
 */
package com.alsalor.indianmemekeyboard.Keyboard;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.provider.Settings;

/**
 * Puts the language selection entry on a preference screen: a tap opens the system's input
 * language settings for this keyboard. The setters only store the ids of its title and summary;
 * refresh applies them, reading the strings again each time.
 */
public class PreferenceHelper {
    private Preference languageEntry;
    private int titleRes;
    private int summaryRes;

    public void init(final Context context, final PreferenceScreen screen) {
        languageEntry = new Preference(context);
        Intent intent = new Intent(Settings.ACTION_INPUT_METHOD_SUBTYPE_SETTINGS);
        // The settings screen identifies the input method by the flattened short form of the
        // service's component name.
        intent.putExtra(Settings.EXTRA_INPUT_METHOD_ID,
                new ComponentName(context, MemeBoardService.class).flattenToShortString());
        languageEntry.setIntent(intent);
        // No title or summary is set here, so the entry stays blank until refresh applies a
        // nonzero id.
        screen.addPreference(languageEntry);
    }

    public void setTitleRes(final int titleRes) {
        this.titleRes = titleRes;
    }

    public void setSummaryRes(final int summaryRes) {
        this.summaryRes = summaryRes;
    }

    /**
     * Does nothing before init. An id left at 0 leaves that text as it is.
     */
    public void refresh() {
        if (languageEntry == null) {
            return;
        }
        if (titleRes != 0) {
            languageEntry.setTitle(titleRes);
        }
        if (summaryRes != 0) {
            languageEntry.setSummary(summaryRes);
        }
    }
}
