// Stand-in for android-gif-drawable's GifDrawable: the real one decodes with native code that no
// JVM here can load. This one decodes the bytes' first frame with BitmapFactory and draws that
// still frame; there is no animation.
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;

public class GifDrawable extends BitmapDrawable {

    /**
     * Decodes the first frame of the image in bytes; throws IOException when the bytes hold no
     * image BitmapFactory can read.
     */
    public GifDrawable(byte[] bytes) throws IOException {
        super(null, decodeFirstFrame(bytes));
    }

    private static Bitmap decodeFirstFrame(byte[] bytes) throws IOException {
        // BitmapFactory also takes PNG or JPEG bytes, which the real GifDrawable refuses as not
        // GIF.
        Bitmap frame = bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (frame == null) {
            throw new IOException("Cannot decode image bytes");
        }
        return frame;
    }

    /**
     * Stops the animation. The stand-in shows one still frame, so there is nothing to stop.
     */
    public void stop() {
    }

    /**
     * Releases the decoded frame's pixels; the drawable must not be drawn afterwards.
     */
    public void recycle() {
        getBitmap().recycle();
    }

    /**
     * The number of bytes the decoded frame takes in memory.
     */
    public long getAllocationByteCount() {
        return getBitmap().getAllocationByteCount();
    }
}
