package com.alsalor.indianmemekeyboard.Keyboard;

import android.content.Context;
import android.preference.PreferenceScreen;

/**
 * Gives a preference screen its title and summary from string resources. The setters only store
 * the ids; refresh applies them, reading the strings again each time.
 */
public class PreferenceHelper {
    private Context context;
    private PreferenceScreen screen;
    private int titleRes;
    private int summaryRes;

    public void init(final Context context, final PreferenceScreen screen) {
        this.context = context;
        this.screen = screen;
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
        if (context == null || screen == null) {
            return;
        }
        if (titleRes != 0) {
            screen.setTitle(context.getString(titleRes));
        }
        if (summaryRes != 0) {
            screen.setSummary(context.getString(summaryRes));
        }
    }
}
