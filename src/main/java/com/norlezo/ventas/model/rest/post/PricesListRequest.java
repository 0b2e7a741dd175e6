/*
 * Requests a price list from WS_PRECIOS for a given product type and optional Filter, and passes
 * the Gson-parsed PricesListResponse to the listener. Beyond the four shared base fields,
 * getParams always sends listado as the lower-cased product type and discontinuo as "1". It then
 * either copies the filter's non-empty fields or, with no filter, sends fixed stock and
 * discontinued flags. The stored Activity is used only by setUserList, which reads the current
 * user's permissions to pick a localized label.
 */
package com.norlezo.ventas.model.rest.post;

import android.app.Activity;

import com.google.gson.Gson;
import com.norlezo.ventas.R;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.PricesListResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Filter;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.entity.UserPermission;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PricesListRequest extends SMRequest {

    /**
     * Used only for resource lookups in setUserList; getParams never reads it.
     */
    private Activity mActivity;
    private User mUser;
    private String mProductType;
    private Filter mFilter;
    private SMResponse<PricesListResponse> mListener;

    public PricesListRequest(Activity activity, User user, Filter filter, String productType, SMResponse<PricesListResponse> listener){
        mActivity = activity;
        mUser = user;
        mListener = listener;
        mFilter = filter;
        mProductType = productType;
    }

    @Override
    protected String getJson() {
        return null;
    }

    @Override
    protected String getPath() {
        return Service.WS_PRECIOS;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("usuario", mUser.usuario);
        params.put("sistema", "ventas");
        params.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        params.put("database", StorageHelper.getInstance().getPreferences("database"));
        // mProductType must be non-null; a type such as "Telas" is sent as "telas".
        params.put("listado", mProductType.toLowerCase());
        // The singular key discontinuo is always "1". The branch below sets a separate key,
        // discontinuos, so both keys can appear in the same map.
        params.put("discontinuo", "1");

        // A null filter is allowed and selects defaults: solo_stock and discontinuos are both set
        // to "1". With a filter, each key is added only if its value is non-empty. For example, a
        // filter with only codigo "A1" adds codigo and nothing else from this block.
        if(mFilter != null) {
            if(!StringHelper.isEmpty(mFilter.getTipo_precio()))
                params.put("tipo_precio", mFilter.getTipo_precio());

            if(!StringHelper.isEmpty(mFilter.getCodigo()))
                params.put("codigo", mFilter.getCodigo());

            if(!StringHelper.isEmpty(mFilter.getGrupo()))
                params.put("grupo", mFilter.getGrupo());

            if(!StringHelper.isEmpty(mFilter.getDiscontinuos()))
                params.put("discontinuos", mFilter.getDiscontinuos());

            if(!StringHelper.isEmpty(mFilter.getSolo_stock()))
                params.put("solo_stock", mFilter.getSolo_stock());
        }else{
            params.put("solo_stock", "1");
            params.put("discontinuos", "1");
        }
        return params;
    }

    @Override
    protected void success(String json, int responseCode) {
        PricesListResponse response = new Gson().fromJson(json, PricesListResponse.class);
        mListener.onSuccess(response, responseCode);
    }

    @Override
    protected void failed(IOException exception, int responseCode) {
        mListener.onFailure(exception, responseCode);
    }

    /**
     * Picks a label from the user's permission flags, each compared with "1". administracion takes
     * priority over solo_herrajes, but solo_telas is checked afterwards and overrides both. For
     * example, administracion "1" with solo_telas "1" returns the telas string. If no flag is "1",
     * the result is the empty string. Each checked getter and mActivity must be non-null, because
     * compareTo and getResources are called on them.
     */
    public String setUserList(){
        // Permissions come from the UserController singleton, not from mUser.
        UserPermission userPermission = UserController.getInstance().getUserPermission();
        String userList = "";
        if(userPermission.getAdministracion().compareTo("1") == 0)
            userList = mActivity.getResources().getString(R.string.Todo);
        else if(userPermission.getSolo_herrajes().compareTo("1") == 0)
            userList = mActivity.getResources().getString(R.string.herrajes);

        if(userPermission.getSolo_telas().compareTo("1") == 0)
            userList = mActivity.getResources().getString(R.string.telas);

        return userList;
    }

}
