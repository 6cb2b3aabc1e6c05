// Stand-in for android-gif-drawable's GifImageButton: a plain ImageButton, as the real one shows
// drawables set on it (its own GIF decoding from resources needs native code not loadable here).
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class GifImageButton extends ImageButton {

    public GifImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
