// Stand-in for android-gif-drawable's GifImageView: a plain ImageView, as the real one shows
// drawables set on it (its own GIF decoding from resources needs native code not loadable here).
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
