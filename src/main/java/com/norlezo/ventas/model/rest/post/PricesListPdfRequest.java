/*
 * Requests the printable price list with the parent's parameters but a different path, and swaps
 * in a callback that delivers the raw response bytes to its own listener instead of the parent's.
 */
package com.norlezo.ventas.model.rest.post;

import android.app.Activity;

import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.model.entity.Filter;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * The printable price list: the same parameters as PricesListRequest, sent to
 * precios_herrajes, whose answer is the PDF's raw bytes.
 */
public class PricesListPdfRequest extends PricesListRequest {

    private SMResponse<byte[]> mPdfListener;

    public PricesListPdfRequest(Activity activity, User user, Filter filter, String productType, SMResponse<byte[]> listener) {
        super(activity, user, filter, productType, null);
        mPdfListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_PRECIOS_HERRAJES_IMPRIMIR;
    }

    @Override
    public Callback getOkHttpCallback() {
        // The callback is built once and cached in the inherited field, so repeated calls hand
        // OkHttp the same instance.
        if (mOkHttpCallback == null) {
            mOkHttpCallback = new Callback() {
                @Override
                public void onFailure(Call call, IOException exception) {
                    // A transport failure has no HTTP status, so the listener gets -1 as the code.
                    mPdfListener.onFailure(exception, -1);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    int code = response.code();
                    if (code == 200) {
                        // bytes() reads the whole PDF into memory and closes the body, so this
                        // branch needs no close of its own.
                        mPdfListener.onSuccess(response.body().bytes(), code);
                    } else if (mTimeoutListener != null && code == 500) {
                        // The response is closed before notifying so its connection is released; a
                        // 500 counts as a timeout only when a timeout listener is set, otherwise
                        // it falls to the failure branch like any other code.
                        response.close();
                        mTimeoutListener.onTimeout(code);
                    } else {
                        response.close();
                        mPdfListener.onFailure(new IOException("Service failed"), code);
                    }
                }
            };
        }
        return mOkHttpCallback;
    }
}
