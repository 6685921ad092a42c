/*
 * Creates and writes PNG files in the images folder of the app's private files directory. Both
 * public methods get the folder through imagesDir, which creates it on first use.
 */
package com.teltevo.tallermoto.utility;

import android.graphics.Bitmap;

import com.teltevo.tallermoto.application.GlobalContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Image files the app writes, such as the client's signature. */
public class ImageUtility {

    /** A new, empty PNG file in the app's images folder. */
    public static File createImageFile() throws IOException {
        // createTempFile inserts a unique middle part between IMG_ and .png and creates the file
        // empty, so two calls never return the same path.
        return File.createTempFile("IMG_", ".png", imagesDir());
    }

    /** Writes the bitmap as PNG into the file of that name in the images folder. */
    public static File saveImageFromBitmap(Bitmap bitmap, String fileName) throws IOException {
        File file = new File(imagesDir(), fileName);
        // try-with-resources closes the stream even when compress throws. An existing file with
        // the same name is overwritten.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the encoder ignores the quality value of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static File imagesDir() {
        File dir = new File(GlobalContext.getInstance().getFilesDir(), "images");
        dir.mkdirs();
        return dir;
    }
}
