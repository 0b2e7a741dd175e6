/*
 * Creates a receipt on the service through WS_RECIBO_NUEVO. The date, client, place,
 * representative, cash, dollar and cheque amounts, cheque list, total and order id are copied from
 * the Recibo into the parameter map. The common user, sistema, hash and database entries are added
 * alongside them. The JSON reply is parsed into a ReciboNuevoResponse for the listener, and
 * failures are forwarded.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.ReciboNuevoResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.model.entity.Recibo;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Representa el request de recibo nuevo
 */

public class ReciboNuevoRequest extends SMRequest {

    private User mUser;
    private SMResponse<ReciboNuevoResponse> mListener;
    /**
     * Its getters are read only when getParams builds the map, not in the constructor.
     */
    private Recibo mRecibo;

    public ReciboNuevoRequest(User user,
                              Recibo recibo,
                              SMResponse<ReciboNuevoResponse> listener)
    {
        mUser = user;
        mListener = listener;
        mRecibo = recibo;
    }

    @Override
    protected String getPath() {
        return Service.WS_RECIBO_NUEVO;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> map = new HashMap<>();
        map.put("usuario", mUser.usuario);
        map.put("sistema", "ventas");
        map.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        map.put("database", StorageHelper.getInstance().getPreferences("database"));
        // No id is sent here, unlike the modify request, which adds one right after fecha.
        map.put("fecha", mRecibo.getFecha());

        map.put("cliente_cuit", mRecibo.getCliente_cuit());
        map.put("cliente_nombre", mRecibo.getCliente_nombre());
        map.put("lugar", mRecibo.getLugar());

        map.put("representante_nombre", mRecibo.getRepresentante_nombre());
        map.put("representante_dni", mRecibo.getRepresentante_dni());

        // Amounts are passed through as the strings the getters return; nothing is summed or
        // checked against total.
        map.put("efectivo", mRecibo.getEfectivo());
        map.put("dolares", mRecibo.getDolares());
        map.put("cheques_monto", mRecibo.getCheques_monto());
        map.put("cheques_listado", mRecibo.getCheques_listado());
        map.put("total", mRecibo.getTotal());

        // The order id comes from the Recibo itself rather than from a constructor argument,
        // unlike the product requests.
        map.put("pedido_id", mRecibo.getPedido_id());

        return map;
    }

    @Override
    protected void success(String body, int code) {
        Gson gson = new Gson();
        // A malformed body throws from Gson and the listener is not called.
        ReciboNuevoResponse response = gson.fromJson(body, ReciboNuevoResponse.class);
        mListener.onSuccess(response, code);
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
