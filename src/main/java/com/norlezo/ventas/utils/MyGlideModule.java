/*
 * Replaces Glide's URL loader with an OkHttp client whose network interceptor wraps every response
 * body in a byte counter. Each count goes to DispatchingProgressListener, which finds the listener
 * registered by expect for that URL, drops reports within the listener's granularity step and
 * posts the rest to the main thread. Its static maps are shared by all downloads under one lock,
 * and forget clears both the listener and the last step.
 */
package com.norlezo.ventas.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * Glide module, declared in the manifest as a "GlideModule" meta-data entry. It makes Glide fetch
 * URLs through OkHttp and counts the bytes of each download, so a screen that asked for a URL with
 * expect gets its progress until it calls forget.
 */
public class MyGlideModule implements GlideModule {

    /**
     * Progress of one download. getGranualityPercentage is the smallest step, in percent, worth a
     * report; the last report (the whole length) always arrives.
     */
    public interface UIonProgressListener {
        void onProgress(long bytesRead, long expectedLength);

        float getGranualityPercentage();
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // The interceptor keeps the response as it is except for its body, which it wraps so reads
        // are counted under the URL of the request that fetched it.
        OkHttpClient client = new OkHttpClient.Builder()
                .addNetworkInterceptor(chain -> {
                    Request request = chain.request();
                    Response response = chain.proceed(request);
                    return response.newBuilder()
                            .body(new ProgressResponseBody(request.url(), response.body()))
                            .build();
                })
                .build();
        // replace drops the loaders Glide had registered for GlideUrl to InputStream, so every
        // GlideUrl load now goes through this client.
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(client));
    }

    public static void expect(String url, UIonProgressListener listener) {
        DispatchingProgressListener.expect(key(url), listener);
    }

    public static void forget(String url) {
        DispatchingProgressListener.forget(key(url));
    }

    /**
     * OkHttp reports the URL in its canonical form, so the screens' URLs are keyed the same way.
     */
    private static String key(String url) {
        // HttpUrl.parse returns null for text it cannot read as an http or https URL; that text is
        // then used unchanged as the key.
        HttpUrl httpUrl = HttpUrl.parse(url);
        return httpUrl != null ? httpUrl.toString() : url;
    }

    /**
     * Holds the listeners by URL and hands them the progress on the main thread.
     */
    private static class DispatchingProgressListener {
        private static final Map<String, UIonProgressListener> LISTENERS = new HashMap<>();
        private static final Map<String, Long> PROGRESSES = new HashMap<>();
        private static final Handler HANDLER = new Handler(Looper.getMainLooper());

        /**
         * Static synchronized methods lock the class object, the same monitor update takes, so
         * both maps change under one lock.
         */
        static synchronized void expect(String url, UIonProgressListener listener) {
            LISTENERS.put(url, listener);
        }

        static synchronized void forget(String url) {
            LISTENERS.remove(url);
            PROGRESSES.remove(url);
        }

        /**
         * The listener is looked up under the lock but called through the Handler outside it, so a
         * slow listener never holds the lock; a download with no registered listener stops here.
         */
        static void update(String url, final long bytesRead, final long contentLength) {
            final UIonProgressListener listener;
            synchronized (DispatchingProgressListener.class) {
                listener = LISTENERS.get(url);
                if (listener == null) {
                    return;
                }
                // Reaching the full length always dispatches and clears the stored step, so the
                // next download of the same URL starts over; with an unknown length of -1 this
                // test is true on every read, so each read is dispatched.
                if (contentLength <= bytesRead) {
                    PROGRESSES.remove(url);
                } else if (!needsDispatch(url, bytesRead, contentLength, listener.getGranualityPercentage())) {
                    return;
                }
            }
            HANDLER.post(() -> listener.onProgress(bytesRead, contentLength));
        }

        private static boolean needsDispatch(String url, long current, long total, float granularity) {
            if (granularity == 0 || current == 0 || total == current) {
                return true;
            }
            // Example with granularity 5 and total 2000: 130 bytes gives 6.5 percent, step 1,
            // dispatched; 180 gives 9 percent, still step 1, skipped; 200 gives 10 percent, step
            // 2, dispatched.
            float percent = 100f * current / total;
            long currentProgress = (long) (percent / granularity);
            Long lastProgress = PROGRESSES.get(url);
            if (lastProgress == null || currentProgress != lastProgress) {
                PROGRESSES.put(url, currentProgress);
                return true;
            }
            return false;
        }
    }

    /**
     * Counts the bytes read from a response body.
     */
    private static class ProgressResponseBody extends ResponseBody {
        private final HttpUrl mUrl;
        private final ResponseBody mBody;
        private BufferedSource mSource;

        ProgressResponseBody(HttpUrl url, ResponseBody body) {
            this.mUrl = url;
            this.mBody = body;
        }

        @Override
        public MediaType contentType() {
            return mBody.contentType();
        }

        @Override
        public long contentLength() {
            return mBody.contentLength();
        }

        @NonNull
        @Override
        public BufferedSource source() {
            // The counting source is made once and reused, so repeated source() calls share one
            // running total instead of wrapping the body again.
            if (mSource == null) {
                mSource = Okio.buffer(counting(mBody.source()));
            }
            return mSource;
        }

        private Source counting(Source source) {
            return new ForwardingSource(source) {
                private long totalBytesRead = 0L;

                @Override
                public long read(@NonNull Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    long fullLength = mBody.contentLength();
                    // At end of stream read returns -1; the total is set to the full length so
                    // update sees the download complete and sends the final report.
                    if (bytesRead == -1) {
                        totalBytesRead = fullLength;
                    } else {
                        totalBytesRead += bytesRead;
                    }
                    // mUrl.toString() gives the same canonical form as key(), which is what lets
                    // update find the listener stored by expect.
                    DispatchingProgressListener.update(mUrl.toString(), totalBytesRead, fullLength);
                    return bytesRead;
                }
            };
        }
    }
}
