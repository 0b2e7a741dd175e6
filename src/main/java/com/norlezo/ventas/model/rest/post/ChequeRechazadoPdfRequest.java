/*
 * Fetches a rejected cheque's PDF as raw bytes. Instead of going through success with a text body,
 * it overrides getOkHttpCallback so an HTTP 200 body is read as a byte array and handed straight
 * to the listener. Other status codes close the response and go to the timeout listener for 500
 * when one is set, or to failed otherwise.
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

public class ChequeRechazadoPdfRequest extends SMRequest {
    
    private User mUser;
    private String mChequeId;
    private SMResponse<byte[]> mListener;

    public ChequeRechazadoPdfRequest(User user, String cheque_id, SMResponse<byte[]> listener){
        mChequeId = cheque_id;
        mUser = user;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_CHEQUE_RECHAZADO_PDF;
    }

    @Override
    protected String getJson() {
        return null;
    }

    @Override
    public Callback getOkHttpCallback(){

        // The callback is built once and kept in the inherited mOkHttpCallback, so repeated calls
        // return the same instance.
        if(mOkHttpCallback==null){
            mOkHttpCallback = new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A transport error has no HTTP status, so -1 is passed as the code.
                    failed(e, -1);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    int responseCode = response.code();

                    // Only exactly 200 counts as success; any other code, including other 2xx
                    // codes, takes the error branch.
                    if(responseCode==200){
                        // bytes() reads the whole body and closes it.
                        byte[] bis = response.body().bytes();
                        mListener.onSuccess(bis, responseCode);
                    }else {
                        // The body is not read on this branch, so closing here releases it.
                        response.close();
                        // A 500 goes to onTimeout only when a timeout listener is set; with none,
                        // it falls through to failed like any other code.
                        if(mTimeoutListener!=null && responseCode==500){
                            mTimeoutListener.onTimeout(responseCode);
                        } else {
                            failed(new IOException("Service failed"), responseCode);
                        }
                    }
                }
            };
        }

        return mOkHttpCallback;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> data = new HashMap<>();
        data.put("usuario", mUser.usuario);
        data.put("sistema", "ventas");
        data.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        data.put("database", StorageHelper.getInstance().getPreferences("database"));

        data.put("cheque_id", mChequeId);
        return data;
    }

    @Override
    protected void success(String response, int responseCode) {

    }

    @Override
    protected void failed(IOException e, int responseCode) {

    }
}
