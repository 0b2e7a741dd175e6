package com.norlezo.ventas.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Wraps an upload body and reports how much of it has been written, as a percentage from 0 to
 * 100. Reports are posted to the main thread, so the listener may touch views.
 */
public class ProgressRequestBody extends RequestBody {

    public interface ProgressListener {
        void onProgress(int progress);
    }

    private final RequestBody mDelegate;
    private final ProgressListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public ProgressRequestBody(RequestBody delegate, ProgressListener listener) {
        this.mDelegate = delegate;
        this.mListener = listener;
    }

    @Override
    public MediaType contentType() {
        return mDelegate.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return mDelegate.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        final long total = contentLength();

        BufferedSink countingSink = Okio.buffer(new ForwardingSink(sink) {
            private long written = 0;
            private int lastProgress = -1;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                written += byteCount;
                if (total > 0) {
                    int progress = (int) (written * 100 / total);
                    // Only changes are reported, so a large body does not flood the main thread.
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        publish(progress);
                    }
                }
            }
        });

        mDelegate.writeTo(countingSink);
        countingSink.flush();
    }

    private void publish(final int progress) {
        if (mListener != null) {
            mHandler.post(() -> mListener.onProgress(progress));
        }
    }
}
