/*
 * Streams a URL's body into a local file in blocks of up to one megabyte. When an activity is
 * given and the server reports a length, it posts a percentage to a TextView on the UI thread.
 * Errors are only logged. Only the IOException branch removes the target file. Every stream and
 * the connection are closed in finally, so each exit path releases them.
 */
package com.norlezo.ventas.utils;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class FileDownloader {

    private static final int MEGABYTE = 1024 * 1024;

    /**
     * Despite its name, directory is the output file itself: FileOutputStream writes straight to
     * that path. This call blocks, so it must run off the main thread.
     */
    public static void downloadFile(String fileUrl, File directory, TextView textViewPercent, Activity activity) {

        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            URL url = new URL(fileUrl);
            urlConnection = (HttpURLConnection)url.openConnection();
            urlConnection.connect();

            inputStream = urlConnection.getInputStream();
            fileOutputStream = new FileOutputStream(directory);
            byte[] buffer = new byte[MEGABYTE];
            int bufferLength = 0;

            int mBuffer = 0;
            // Returns -1 when the server sends no length. In that case the percent stays 0 and no
            // UI update is posted.
            int mTotal = urlConnection.getContentLength();

            while ((bufferLength = inputStream.read(buffer))>0 ) {
                fileOutputStream.write(buffer, 0, bufferLength);
                mBuffer += bufferLength;

                // The long multiply keeps bytes × 100 from overflowing int on files over about 21
                // MB. For example, 524288 of 2097152 bytes gives 25.
                final int percent = mTotal > 0 ? (int) ((mBuffer) * 100L / mTotal) : 0;
                if (activity != null && mTotal > 0)
                    activity.runOnUiThread(() -> {
                        if (textViewPercent != null) {
                            // At 100% the label is hidden rather than showing "100%".
                            if (percent >= 100)
                                textViewPercent.setVisibility(View.GONE);
                            else
                                textViewPercent.setText(percent + "%");
                        }
                    });
            }
            // The stream is closed here as well as in finally. closeQuietly swallows the second
            // close.
            fileOutputStream.close();

        } catch (FileNotFoundException e) {
            // FileNotFoundException and MalformedURLException are both IOExceptions, so they must
            // be caught first. These two branches leave the file in place.
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // A download broken off leaves no partial file: callers take an empty file as failed.
            directory.delete();
        } finally {
            closeQuietly(fileOutputStream);
            closeQuietly(inputStream);
            if (urlConnection != null)
                urlConnection.disconnect();
        }

    }

    public static void downloadFile(String fileUrl, File directory) {
        downloadFile(fileUrl, directory, null, null);
    }

    /**
     * Null-tolerant because the finally block runs even when the stream was never opened.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null)
            return;
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

}
