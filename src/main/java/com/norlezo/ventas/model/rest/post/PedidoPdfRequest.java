/*
 * Downloads an order's document as raw bytes rather than parsing JSON. It overrides
 * getOkHttpCallback with its own OkHttp Callback that reads the body bytes and gives them straight
 * to the byte-array listener. That callback is created once and cached in the inherited
 * mOkHttpCallback field. Later calls reuse the same instance.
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

public class PedidoPdfRequest extends SMRequest {

    private User mUser;
    private String mPedidoId;
    private SMResponse<byte[]> mListener;

    public PedidoPdfRequest(User user, String pedidoId, SMResponse<byte[]> listener) {
        mPedidoId = pedidoId;
        mUser = user;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_PEDIDO_PDF;
    }

    @Override
    protected String getJson() {
        return null;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> map = new HashMap<>();
        map.put("usuario", mUser.usuario);
        map.put("sistema", "ventas");
        map.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        map.put("database", StorageHelper.getInstance().getPreferences("database"));
        // The order id is sent under the plain key "id", not "pedido_id" as in the payment
        // requests.
        map.put("id", mPedidoId);
        return map;
    }

    @Override
    public Callback getOkHttpCallback() {
        // Lazy creation: the first call builds the callback and every later call returns that same
        // object.
        if (mOkHttpCallback == null) {
            mOkHttpCallback = new Callback() {
                @Override
                public void onFailure(Call call, IOException exception) {
                    // A transport failure has no HTTP status, so -1 stands in for the code.
                    failed(exception, -1);
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    int code = response.code();

                    try {
                        // The status picks the branch. 200 sends the bytes to the listener. 500
                        // with a timeout listener set calls onTimeout(500). Any other case, such
                        // as 500 without a timeout listener or 404, goes to failed with
                        // IOException("Service failed").
                        if (code == 200) {
                            // The whole body is read into memory.
                            byte[] array = response.body().bytes();
                            mListener.onSuccess(array, code);
                        } else if (mTimeoutListener != null && code == 500) {
                            mTimeoutListener.onTimeout(code);
                        } else {
                            failed(new IOException("Service failed"), code);
                        }
                    } finally {
                        // The body is closed on every branch, including when bytes() or the
                        // listener throws.
                        response.body().close();
                    }
                }
            };
        }
        return mOkHttpCallback;
    }

    @Override
    protected void success(String json, int code) {

    }

    @Override
    protected void failed(IOException exception, int code) {

    }
}
