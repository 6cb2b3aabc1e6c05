/*
 * Settings activity that always opens straight into its single fragment. getIntent adds extras
 * that show ImePreferenceFragment with the header list hidden, and isValidFragment accepts only
 * that class name. The fragment sets its title and summary through the base helper, then loads the
 * ime_preferences entries.
 */
package com.alsalor.indianmemekeyboard.Keyboard;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.alsalor.indianmemekeyboard.R;

/*
  Memeboard Preferences Screen
 */

public class MemeBoardPreferences extends PreferenceActivity {
    @Override
    public Intent getIntent() {
        // Builds a new Intent from the launch intent, so the extras go on the returned intent and
        // not on the one the activity holds.
        final Intent modIntent = new Intent(super.getIntent());
        modIntent.putExtra(EXTRA_SHOW_FRAGMENT,
                ImePreferenceFragment.class.getName());
        modIntent.putExtra(EXTRA_NO_HEADERS, true);
        return modIntent;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.settings_name);
    }

    @Override
    protected boolean isValidFragment(final String fragmentName) {
        return ImePreferenceFragment.class.getName().equals(fragmentName);
    }

    public static class ImePreferenceFragment extends BasePreferenceFragment {
        @Override
        public void onCreate(final Bundle icicle) {
            super.onCreate(icicle);
            setTitleRes(R.string.language_selection_title);
            setSummaryRes(R.string.select_language);
            // Runs after super.onCreate, so these entries are added to the screen the base class
            // has just created.
            addPreferencesFromResource(R.xml.ime_preferences);
        }
    }
}
