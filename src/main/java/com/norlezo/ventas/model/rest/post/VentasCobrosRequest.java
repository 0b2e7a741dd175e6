/*
 * Requests sales and collections data, optionally narrowed by seller, months and commission.
 * getParams adds each of those only when it is non-empty. success parses the JSON reply with Gson
 * into a VentasCobrosResponse for the listener, and failed forwards the IOException and code.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.VentasCobrosResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class VentasCobrosRequest extends SMRequest {

    private User mUser;
    private String mSeller;
    private String mMounths;
    private String mComision;
    private SMResponse<VentasCobrosResponse> mListener;

    public VentasCobrosRequest(User user, String seller, String months, String comision, SMResponse<VentasCobrosResponse> listener)
    {
        mUser = user;
        mSeller = seller;
        // The months argument is stored in mMounths and later sent as meses.
        mMounths = months;
        mListener = listener;
        mComision = comision;
    }

    @Override
    protected String getPath() {
        return Service.WS_VENTAS_COBROS;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("usuario", mUser.usuario);
        params.put("sistema","ventas");
        params.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        params.put("database", StorageHelper.getInstance().getPreferences("database"));

        // Each optional value is checked with StringHelper.isEmpty and omitted when it is empty.
        // For example, seller "", months "3" and comision "" add only meses=3 after the four
        // session fields.
        if(!StringHelper.isEmpty(mSeller))
            params.put("vendedor",mSeller);

        if(!StringHelper.isEmpty(mMounths))
            params.put("meses",mMounths);

        if(!StringHelper.isEmpty(mComision))
            params.put("comision",mComision);

        return params;
    }

    @Override
    protected void success(String json, int code) {
        VentasCobrosResponse result = new Gson().fromJson(json, VentasCobrosResponse.class);
        mListener.onSuccess(result, code);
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
