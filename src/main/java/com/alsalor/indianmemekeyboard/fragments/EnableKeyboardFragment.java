/*
 * newInstance stores whether the keyboard is enabled in the fragment arguments. onCreateView reads
 * it once to enable the button and show the done mark. Returning from the settings screen does not
 * refresh the view; a new instance is needed to show a changed state.
 */
package com.alsalor.indianmemekeyboard.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.alsalor.indianmemekeyboard.R;

/**
 * Onboarding step one: the button opens the system's input-method settings, where the keyboard is
 * enabled. Once it is enabled the step shows as done and the button is disabled.
 */
public class EnableKeyboardFragment extends Fragment {

    private static final String ARG_ENABLED = "enabled";

    public static EnableKeyboardFragment newInstance(boolean enabled) {
        EnableKeyboardFragment fragment = new EnableKeyboardFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_ENABLED, enabled);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_enable_keyboard, container, false);
        // Missing arguments count as not enabled, so the button stays usable.
        boolean enabled = getArguments() != null && getArguments().getBoolean(ARG_ENABLED);

        Button stepButton = (Button) view.findViewById(R.id.stepButton);
        stepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the settings screen through the fragment, so the fragment must be
                // attached to an activity when the tap arrives.
                startActivity(new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS));
            }
        });
        stepButton.setEnabled(!enabled);
        view.findViewById(R.id.stepDone).setVisibility(enabled ? View.VISIBLE : View.GONE);

        return view;
    }
}
