/*
 * Shadows YuvImage's JPEG encoding for Robolectric tests. Formats other than NV21, and write
 * failures, return false instead of output. The quality argument is ignored and chroma bytes are
 * never read.
 */
package com.example.is.activities.tool;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Test stand-in for YuvImage's native JPEG encoder, which Robolectric's legacy graphics do not shadow: the NV21
 * luminance plane inside the rectangle is written as a grey JPEG.
 */
@Implements(YuvImage.class)
public class ShadowJpegYuvImage {

    @RealObject
    private YuvImage realImage;

    @Implementation
    protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) {
        if (realImage.getYuvFormat() != ImageFormat.NV21) {
            return false;
        }
        byte[] data = realImage.getYuvData();
        // The Y plane holds one byte per pixel, so the image's full width is the row stride for
        // indexing.
        int width = ReflectionHelpers.getField(realImage, "mWidth");
        BufferedImage image = new BufferedImage(rectangle.width(), rectangle.height(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < rectangle.height(); y++) {
            for (int x = 0; x < rectangle.width(); x++) {
                // Example: top 2, left 3, width 10 gives index 23 for the rectangle's first pixel.
                // The mask turns the signed byte into 0..255.
                int luma = data[(rectangle.top + y) * width + rectangle.left + x] & 0xFF;
                // Luma 200 becomes 0xC8C8C8, equal red, green and blue.
                image.setRGB(x, y, luma << 16 | luma << 8 | luma);
            }
        }
        try {
            return ImageIO.write(image, "jpg", stream);
        } catch (IOException e) {
            return false;
        }
    }
}
