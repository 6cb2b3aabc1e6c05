/*
 * newInstance stores whether the keyboard is already the default in the fragment arguments.
 * onCreateView reads that value once to enable the button and show or hide the done mark. Nothing
 * here watches the picker, so the view changes only when a new instance is built with a new value.
 */
package com.alsalor.indianmemekeyboard.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.alsalor.indianmemekeyboard.R;

/**
 * Onboarding step two: the button shows the input-method picker, where the keyboard is chosen as
 * the default. Once it is the default the step shows as done and the button is disabled.
 */
public class DefaultKeyboardFragment extends Fragment {

    /**
     * Key for the default flag inside the arguments bundle.
     */
    private static final String ARG_DEFAULT = "is_default";

    public static DefaultKeyboardFragment newInstance(boolean isDefault) {
        DefaultKeyboardFragment fragment = new DefaultKeyboardFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_DEFAULT, isDefault);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_default_keyboard, container, false);
        // Missing arguments count as not default, so the button stays enabled.
        boolean isDefault = getArguments() != null && getArguments().getBoolean(ARG_DEFAULT);

        Button stepButton = (Button) view.findViewById(R.id.stepButton);
        stepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Only shows the system chooser. The user's choice is not reported back to this
                // fragment.
                imm.showInputMethodPicker();
            }
        });
        stepButton.setEnabled(!isDefault);
        view.findViewById(R.id.stepDone).setVisibility(isDefault ? View.VISIBLE : View.GONE);

        return view;
    }
}
