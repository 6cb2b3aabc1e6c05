package com.alsalor.indianmemekeyboard.Utilities;

import android.util.Log;

import com.bumptech.glide.load.b.l;
import com.bumptech.glide.load.resource.f.d_2;

import java.io.IOException;

import pl.droidsonroids.gif.b_2;

/**
 * Decodes raw GIF bytes into an animated drawable. Bytes that fail to decode are logged and give
 * null instead of an exception.
 */
public class GifBytesTranscoder implements d_2<byte[], b_2> {
    @Override
    public l<b_2> a(l<byte[]> toTranscode) {
        try {
            return new GifDrawableResource(new b_2(toTranscode.b()));
        } catch (IOException e) {
            Log.e("GifDrawable", "Cannot decode bytes", e);
            return null;
        }
    }

    @Override
    public String a() {
        return getClass().getName();
    }

    /**
     * Holds one decoded drawable and returns the same instance every time.
     */
    static class GifDrawableResource implements l<b_2> {
        private b_2 gifDrawable;

        @Override
        public b_2 b() {
            return getGifDrawable();
        }

        public GifDrawableResource(b_2 gifDrawable) {
            this.gifDrawable = gifDrawable;
        }

        public b_2 getGifDrawable() {
            return gifDrawable;
        }

        @Override
        public int c() {
            return (int) gifDrawable.e();
        }

        @Override
        public void d() {
            gifDrawable.stop();
            gifDrawable.a();
        }
    }
}
