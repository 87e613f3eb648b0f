/*
 * Shrinks an image file on disk so its height is at most a limit, keeping the aspect ratio and
 * writing the result back over the same path.
 */
package com.uber.driver.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageUtils {

    /**
     * Rescales the JPEG at path to the given height, in place, when it is taller.
     */
    public static void compressImage(String path, int height) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        // A file that fails to decode gives null and is left untouched, as is an image that is
        // already no taller than the limit.
        if (bitmap == null || bitmap.getHeight() <= height) {
            return;
        }
        // Multiplying before dividing keeps integer precision: a 3000x4000 image scaled to height
        // 1000 gets width 3000*1000/4000 = 750.
        int width = bitmap.getWidth() * height / bitmap.getHeight();
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        // Opening the stream truncates the source file, which happens only after decoding, so the
        // pixels are already held in memory.
        try (OutputStream out = new FileOutputStream(path)) {
            scaled.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
