/*
 * Subclass of Button that adds nothing: its three constructors pass straight to Button's, so it
 * can be built from code, from XML, or with a default style attribute.
 */
package com.alsalor.indianmemekeyboard.Core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The app's own Button type, so layouts can name it; it behaves as a plain Button.
 */
public class AppButton extends Button {

    public AppButton(Context context) {
        super(context);
    }

    public AppButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
