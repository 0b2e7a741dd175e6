/*
 * Sends an order attribute change together with optional print and assembly flags. The constructor
 * stores the order id, attribute and confirm flag and reads up to two optional integers, and
 * getParams adds those integers only when they are positive. success parses the JSON reply with
 * Gson into an UpdatePedidoResponse for the listener, and failed forwards the IOException and
 * code.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.UpdatePedidoResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Sets or clears an attribute of an order (confirmado, entregado, impreso, armado), sent as
 * atributo; the endpoint is chosen from the confirm flag.
 */
public class UpdatePedidoRequest extends SMRequest {

    private User mUser;
    private String mPedidoId;
    private String mAtributo;
    private String mConfirm;
    private SMResponse<UpdatePedidoResponse> mListener;

    private int optionalConfirmPrint;
    private int optionalConfirmBarcode;

    public UpdatePedidoRequest(User user, String pedidoId, String atributo, String confirm, SMResponse<UpdatePedidoResponse> listener, Integer... optional)
    {
        mUser = user;
        mListener = listener;
        mConfirm = confirm;
        mPedidoId = pedidoId;
        mAtributo = atributo;
        // Varargs beyond the first two are ignored, and a null in either slot keeps the default 0.
        // For example, passing (1, null) sets only optionalConfirmPrint, to 1.
        if(optional.length > 0 && optional[0] != null)
            optionalConfirmPrint = optional[0];

        if(optional.length > 1 && optional[1] != null)
            optionalConfirmBarcode = optional[1];
    }

    @Override
    protected String getPath() {

        // Only a flag equal to "1" picks WS_PEDIDO_CONFIRMAR; "0", "" or any other text picks
        // WS_PEDIDO_DESCONFIRMAR. mConfirm must be non-null.
        if(mConfirm.compareToIgnoreCase("1") == 0)
            return Service.WS_PEDIDO_CONFIRMAR;
        else
            return Service.WS_PEDIDO_DESCONFIRMAR;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("usuario", mUser.usuario);
        // Unlike the other requests in this package, this one also sends the user's password.
        params.put("password", mUser.password);
        params.put("sistema","ventas");
        params.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));

        params.put("pedido_id",mPedidoId);
        params.put("atributo",mAtributo);

        // Only positive values are sent: with optional (1, null), impreso=1 is added and armado is
        // omitted. A negative value is treated like 0.
        if(optionalConfirmPrint > 0)
            params.put("impreso",String.valueOf(optionalConfirmPrint));

        if(optionalConfirmBarcode > 0)
            params.put("armado",String.valueOf(optionalConfirmBarcode));

        params.put("database", StorageHelper.getInstance().getPreferences("database"));


        return params;
    }

    @Override
    protected void success(String json, int code) {
        UpdatePedidoResponse result = new Gson().fromJson(json, UpdatePedidoResponse.class);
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
