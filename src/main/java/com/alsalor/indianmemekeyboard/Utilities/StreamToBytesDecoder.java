/*
 * Glide decoder that reads a whole input stream into a byte array, so encoded image bytes reach a
 * transcoder unchanged.
 */
package com.alsalor.indianmemekeyboard.Utilities;

import com.bumptech.glide.load.engine.Resource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamToBytesDecoder implements com.bumptech.glide.load.ResourceDecoder<InputStream, byte[]> {

    @Override
    public Resource<byte[]> decode(InputStream source, int width, int height) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];

        int len = 0;

        // Copies in 1 KB chunks until read returns -1. The requested width and height play no
        // part.
        while ((len = source.read(buffer)) != -1)
            bos.write(buffer, 0, len);

        return new com.bumptech.glide.load.resource.bytes.BytesResource(bos.toByteArray());
    }

    @Override
    public String getId() {
        // Glide folds this id into its cache keys.
        return getClass().getName();
    }
}
