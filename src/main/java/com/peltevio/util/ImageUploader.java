/*
 * Turns an image stream into a 200 by 200 JPEG and uploads it with an HTTP PUT. uploadImage runs
 * the chain: saveTempJpeg calls writeJpeg, writeJpeg calls decodeSquare, and decodeSquare
 * center-crops the decoded bitmap to a square and then scales it. putFile then streams the file's
 * bytes to the URL. decodeSquare is public, so callers can also get the cropped and scaled bitmap
 * without uploading it.
 */
package com.peltevio.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;

public class ImageUploader {

    public static boolean uploadImage(InputStream stream, String uri) throws IOException, URISyntaxException {

        // Returns true only on HTTP 200. Any other status, including other 2xx codes, gives false.
        // The temp file is deleted whatever the outcome.
        File file = saveTempJpeg(stream);
        try {
            return putFile(file, uri);
        } finally {
            file.delete();
        }

    }

    private static boolean putFile(File file, String uri) throws IOException, URISyntaxException {
        HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
        connection.setRequestMethod("PUT");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "");
        // Fixed-length mode declares the body size up front from the file length, so the body is
        // streamed rather than buffered. Writing a different number of bytes than declared makes
        // the connection throw IOException.
        connection.setFixedLengthStreamingMode((int) file.length());
        try {
            OutputStream outputStream = new BufferedOutputStream(connection.getOutputStream());
            BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(file));
            try {
                // Copies one byte at a time. Both streams are buffered, so most reads and writes
                // are served from memory.
                int i = inputStream.read();

                while (i != -1) {
                    outputStream.write(i);
                    i = inputStream.read();
                }
            } finally {
                inputStream.close();
                // Closing the output stream completes the request body, and this has to happen
                // before getResponseCode reads the response.
                outputStream.close();
            }

            return connection.getResponseCode() == 200;
        } finally {
            connection.disconnect();
        }
    }

    private static File saveTempJpeg(InputStream stream) throws IOException {

        // Creates the file in the default temporary directory with the prefix "profile" and the
        // suffix ".jpg".
        File file = File.createTempFile("profile", ".jpg");
        writeJpeg(stream, file);
        return file;
    }

    private static void writeJpeg(InputStream stream, File file) throws IOException {
        Bitmap bitmap = decodeSquare(stream);

        FileOutputStream outputStream = new FileOutputStream(file);
        try {
            // Uses JPEG quality 100, the highest setting. The stream is closed even if compress
            // throws.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        } finally {
            outputStream.close();
        }
    }

    public static Bitmap decodeSquare(InputStream stream) {
        // The stream must hold a decodable image: BitmapFactory.decodeStream returns null
        // otherwise, and cropToSquare cannot read the size of a null bitmap.
        Bitmap cropped = cropToSquare(BitmapFactory.decodeStream(stream));
        return scaleTo200(cropped);
    }

    private static Bitmap scaleTo200(Bitmap bitmap) {
        // Passing false turns off filtering during scaling. The input is already square, so the
        // aspect ratio is kept.
        return Bitmap.createScaledBitmap(bitmap, 200, 200, false);
    }

    private static Bitmap cropToSquare(Bitmap bitmap) {
        int width  = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The side of the square is the shorter dimension, and the offset centers it on the longer
        // one. For a 300x500 portrait image, newWidth and newHeight are both 300, cropW = -100
        // clamps to 0 and cropH = 100. For a 500x300 landscape image, cropW = 100 and cropH clamps
        // to 0.
        int newWidth = (height > width) ? width : height;
        int newHeight = (height > width)? height - (height - width) : height;
        int cropW = (int) Math.round((width - height) / 2.0);
        cropW = (cropW < 0)? 0: cropW;
        int cropH = (int) Math.round((height - width) / 2.0);
        cropH = (cropH < 0)? 0: cropH;
        return Bitmap.createBitmap(bitmap, cropW, cropH, newWidth, newHeight);
    }
}
