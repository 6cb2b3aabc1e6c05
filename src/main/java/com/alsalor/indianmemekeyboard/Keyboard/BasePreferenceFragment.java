/*
 * Gives each settings fragment an empty preference screen built for its host activity and hands
 * that screen to a PreferenceHelper. Subclasses call setTitleRes and setSummaryRes after
 * super.onCreate, so init has already run when the helper receives them. The helper is refreshed
 * on every resume.
 */
package com.alsalor.indianmemekeyboard.Keyboard;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceFragment;

public abstract class BasePreferenceFragment extends PreferenceFragment {
    private final PreferenceHelper preferenceHelper = new PreferenceHelper();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Activity activity = getActivity();
        setPreferenceScreen(getPreferenceManager().createPreferenceScreen(
                activity));
        preferenceHelper.init(activity, getPreferenceScreen());
    }

    public void setTitleRes(final int titleRes) {
        preferenceHelper.setTitleRes(titleRes);
    }

    public void setSummaryRes(final int summaryRes) {
        preferenceHelper.setSummaryRes(summaryRes);
    }

    @Override
    public void onResume() {
        super.onResume();
        preferenceHelper.refresh();
    }
}
