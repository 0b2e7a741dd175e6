/*
 * Creates a purchase record. It posts the Compra's voucher data, amounts and expense
 * classification with the shared session fields, plus caja_id and the expense user, and parses the
 * reply into a CompraNuevaResponse. Unlike the modify request, it sends no compra_id, so the
 * server receives nothing that names an existing purchase. The Compra is only referenced, and it
 * is read when getParams runs. success and failed pass the result or the IOException to the
 * listener with the caller's id.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.CompraNuevaResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.model.entity.Compra;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class CompraNuevaRequest extends SMRequest {

    private User mUser;

    private Compra mCompra;

    private SMResponse<CompraNuevaResponse> mListener;

    public CompraNuevaRequest(User user, Compra compra, SMResponse<CompraNuevaResponse> listener) {
        mUser = user;
        mCompra = compra;
        mListener = listener;
    }

    protected String getPath() {
        return Service.WS_COMPRA_NUEVA;
    }

    protected Map<String, String> getParams() {
        Map<String, String> map = new HashMap<>();

        map.put("usuario", mUser.usuario);
        map.put("sistema", "ventas");
        map.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        map.put("database", StorageHelper.getInstance().getPreferences("database"));

        // The caja id comes from the Compra itself, not from stored preferences. A null value is
        // stored as a null map entry.
        map.put("caja_id", mCompra.getCajaId());        
        map.put("empresa", mCompra.getEmpresa());
        map.put("cuit", mCompra.getCuit());
        map.put("nombre", mCompra.getNombre());
        map.put("fecha", mCompra.getFecha());
        map.put("punto_venta", mCompra.getPunto_venta());
        map.put("tipo_comprobante", mCompra.getTipo_comprobante());
        map.put("numero_comprobante", mCompra.getNumero_comprobante());
        map.put("neto", mCompra.getNeto());
        map.put("iva", mCompra.getIva());
        map.put("iva2", mCompra.getIva2());
        map.put("iibb", mCompra.getIibb());
        map.put("no_gravado", mCompra.getNo_gravado());
        // The total is sent as stored. It is not derived here from the net, tax and non-taxed
        // amounts above.
        map.put("total", mCompra.getTotal());
        // gasto_usuario is taken from the Compra, not from mUser, so it can differ from the login
        // sent in usuario.
        map.put("gasto_usuario", mCompra.getGasto_usuario());
        map.put("gasto_codigo", mCompra.getGasto_codigo());
        map.put("gasto_tipo", mCompra.getGasto_tipo());

        return map;
    }

    protected void success(String response, int id) {
        Gson gson = new Gson();
        CompraNuevaResponse compraNuevaResponse = gson.fromJson(response, CompraNuevaResponse.class);
        mListener.onSuccess(compraNuevaResponse, id);
    }

    protected void failed(IOException ex, int id) {
        mListener.onFailure(ex, id);
    }

    protected String getJson() { return null; }
}
