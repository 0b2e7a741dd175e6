/*
 * Sends the user's name and password to the WS_LOGIN endpoint together with fixed app fields, and
 * parses the reply into a LoginResponse for the listener. Parameters are assembled in getParams;
 * success runs Gson on the reply text and failed forwards the IOException, each passing serviceId
 * along. Unlike the other requests here, no stored hash is sent.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.LoginResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class LoginRequest extends SMRequest
{
    private User mUser;
    private SMResponse<LoginResponse> mListener;

    public LoginRequest(User user,SMResponse<LoginResponse> listener)
    {
        this.mUser = user;
        this.mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_LOGIN;
    }

    @Override
    protected Map<String, String> getParams() {
        
        Map<String, String> params = new HashMap<>();
        params.put("usuario",mUser.usuario);
        params.put("password",mUser.password);
        params.put("sistema","ventas");

        // The database choice depends on usuario: with a name, the stored "database" preference is
        // used, and with a null name the fixed Service.DATABASE_LIVE value is sent instead. mUser
        // itself must be non-null, because usuario and password are read above without a check.
        if(mUser.usuario != null)
        {
            params.put("database", StorageHelper.getInstance().getPreferences("database"));
        }
        else
        {
            params.put("database", Service.DATABASE_LIVE);
        }
        params.put("app_name", StringHelper.toUpperFirst("ventas"));
        // String.valueOf(530) yields the text "530".
        params.put("app_version", String.valueOf(530));

        return params;
    }

    @Override
    protected String getJson() 
    {
        return null;
    }

    @Override
    protected void success(String json,int serviceId) {
        LoginResponse login_response = new Gson().fromJson(json, LoginResponse.class);
        mListener.onSuccess(login_response,serviceId);
    }

    @Override
    protected void failed(IOException error,int serviceId) {
        mListener.onFailure(error,serviceId);
    }
}
