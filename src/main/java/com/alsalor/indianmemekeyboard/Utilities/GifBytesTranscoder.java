/*
 * Lets Glide turn raw GIF bytes into an animated GifDrawable. transcode decodes the byte array and
 * wraps the result in GifDrawableResource. That wrapper reports the drawable's memory size to
 * Glide and stops and frees the drawable when Glide recycles it.
 */
package com.alsalor.indianmemekeyboard.Utilities;

import android.util.Log;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;

public class GifBytesTranscoder implements ResourceTranscoder<byte[], GifDrawable> {
    @Override
    public Resource<GifDrawable> transcode(Resource<byte[]> toTranscode) {
        try {
            return new GifDrawableResource(new GifDrawable(toTranscode.get()));
        } catch (IOException e) {
            Log.e("GifDrawable", "Cannot decode bytes", e);
            // A decoding failure is logged and null is returned, so Glide gets no resource.
            return null;
        }
    }

    @Override
    public String getId() {
        // The class name serves as this transcoder's identifier.
        return getClass().getName();
    }

    static class GifDrawableResource implements Resource<GifDrawable> {
        private GifDrawable gifDrawable;

        @Override
        public GifDrawable get() {
            return getGifDrawable();
        }

        public GifDrawableResource(GifDrawable gifDrawable) {
            this.gifDrawable = gifDrawable;
        }

        public GifDrawable getGifDrawable() {
            return gifDrawable;
        }

        @Override
        public int getSize() {
            // Glide takes the size as an int, so the long byte count is narrowed.
            return (int) gifDrawable.getAllocationByteCount();
        }

        @Override
        public void recycle() {
            // The animation is stopped before recycle frees the drawable's memory.
            gifDrawable.stop();
            gifDrawable.recycle();
        }
    }
}
