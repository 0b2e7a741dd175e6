package com.norlezo.ventas.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Priority;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.HttpException;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.util.ContentLengthInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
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
        OkHttpClient client = new OkHttpClient.Builder()
                .addNetworkInterceptor(chain -> {
                    Request request = chain.request();
                    Response response = chain.proceed(request);
                    return response.newBuilder()
                            .body(new ProgressResponseBody(request.url(), response.body()))
                            .build();
                })
                .build();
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

        static synchronized void expect(String url, UIonProgressListener listener) {
            LISTENERS.put(url, listener);
        }

        static synchronized void forget(String url) {
            LISTENERS.remove(url);
            PROGRESSES.remove(url);
        }

        static void update(String url, final long bytesRead, final long contentLength) {
            final UIonProgressListener listener;
            synchronized (DispatchingProgressListener.class) {
                listener = LISTENERS.get(url);
                if (listener == null) {
                    return;
                }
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
                    if (bytesRead == -1) {
                        totalBytesRead = fullLength;
                    } else {
                        totalBytesRead += bytesRead;
                    }
                    DispatchingProgressListener.update(mUrl.toString(), totalBytesRead, fullLength);
                    return bytesRead;
                }
            };
        }
    }

    /**
     * Loads Glide's URLs with the OkHttp client built above.
     */
    private static class OkHttpUrlLoader implements ModelLoader<GlideUrl, InputStream> {
        private final OkHttpClient mClient;

        OkHttpUrlLoader(OkHttpClient client) {
            this.mClient = client;
        }

        @Override
        public LoadData<InputStream> buildLoadData(@NonNull GlideUrl model, int width, int height, @NonNull Options options) {
            return new LoadData<>(model, new OkHttpStreamFetcher(mClient, model));
        }

        @Override
        public boolean handles(@NonNull GlideUrl model) {
            return true;
        }

        static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {
            private final OkHttpClient mClient;

            Factory(OkHttpClient client) {
                this.mClient = client;
            }

            @NonNull
            @Override
            public ModelLoader<GlideUrl, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
                return new OkHttpUrlLoader(mClient);
            }

            @Override
            public void teardown() {
            }
        }
    }

    private static class OkHttpStreamFetcher implements DataFetcher<InputStream>, Callback {
        private final OkHttpClient mClient;
        private final GlideUrl mUrl;
        private InputStream mStream;
        private ResponseBody mResponseBody;
        private DataCallback<? super InputStream> mCallback;
        private volatile Call mCall;

        OkHttpStreamFetcher(OkHttpClient client, GlideUrl url) {
            this.mClient = client;
            this.mUrl = url;
        }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
            Request.Builder requestBuilder = new Request.Builder().url(mUrl.toStringUrl());
            for (Map.Entry<String, String> header : mUrl.getHeaders().entrySet()) {
                requestBuilder.addHeader(header.getKey(), header.getValue());
            }
            mCallback = callback;
            mCall = mClient.newCall(requestBuilder.build());
            mCall.enqueue(this);
        }

        @Override
        public void onFailure(@NonNull Call call, @NonNull IOException e) {
            mCallback.onLoadFailed(e);
        }

        @Override
        public void onResponse(@NonNull Call call, @NonNull Response response) {
            mResponseBody = response.body();
            if (response.isSuccessful() && mResponseBody != null) {
                mStream = ContentLengthInputStream.obtain(mResponseBody.byteStream(), mResponseBody.contentLength());
                mCallback.onDataReady(mStream);
            } else {
                mCallback.onLoadFailed(new HttpException(response.message(), response.code()));
            }
        }

        @Override
        public void cleanup() {
            try {
                if (mStream != null) {
                    mStream.close();
                }
            } catch (IOException e) {
                // Ignored: the stream is being discarded.
            }
            if (mResponseBody != null) {
                mResponseBody.close();
            }
            mCallback = null;
        }

        @Override
        public void cancel() {
            Call call = mCall;
            if (call != null) {
                call.cancel();
            }
        }

        @NonNull
        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            return DataSource.REMOTE;
        }
    }
}
