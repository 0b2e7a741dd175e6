/*
 * Downloads a receipt's PDF as raw bytes. Besides the usual path and parameters, it overrides
 * getOkHttpCallback so the OkHttp response is read as bytes and sent straight to the listener,
 * which leaves success empty. A status of 200 yields the bytes, and a 500 goes to the timeout
 * listener when one is set. Any other status, or an IO failure, reaches onFailure through failed.
 */
package com.norlezo.ventas.model.rest.post;

import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Request que obtiene el PDF del recibo
 */

public class ReciboPdfRequest extends SMRequest {

    private User mUser;
    private String mId;
    private SMResponse<byte[]> mListener;

    public ReciboPdfRequest(User user, String id, SMResponse<byte[]> listener) {
        mUser = user;
        mId = id;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_RECIBO_PDF;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> map = new HashMap<>();
        map.put("usuario", mUser.usuario);
        map.put("sistema", "ventas");
        map.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        map.put("database", StorageHelper.getInstance().getPreferences("database"));
        map.put("id", mId);

        return map;
    }

    @Override
    public Callback getOkHttpCallback() {
        // The callback is created once and cached in the inherited mOkHttpCallback field, so
        // repeated calls return the same instance.
        if (mOkHttpCallback == null) {
            mOkHttpCallback = new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Network failures have no HTTP status, so -1 is passed as the code.
                    failed(e, -1);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        int statusCode = response.code();

                        // Only an exact 200 counts as success; a 204, for example, falls through
                        // to the failure branch.
                        if (statusCode == 200) {
                            // The whole response body is read.
                            byte[] body = response.body().bytes();
                            mListener.onSuccess(body, statusCode);
                        }
                        else if (mTimeoutListener != null && statusCode == 500) {
                            // A 500 goes to the timeout listener only when one is set; without one
                            // it is reported through failed with code 500.
                            mTimeoutListener.onTimeout(statusCode);
                        }
                        else {
                            // Any other status, such as 404, becomes an IOException that carries
                            // that status as its code.
                            failed(new IOException("Service failed"), statusCode);
                        }
                    } finally {
                        // Closing in finally releases the response even when reading the body or a
                        // listener call throws.
                        response.close();
                    }
                }
            };
        }

        return mOkHttpCallback;
    }

    /**
     * This class's own callback does not use this method, because it hands the bytes to the
     * listener directly.
     */
    @Override
    protected void success(String body, int code) {

    }

    @Override
    protected void failed(IOException e, int code) {
        mListener.onFailure(e, code);
    }

    @Override
    protected String getJson() {
        return null;
    }
}
