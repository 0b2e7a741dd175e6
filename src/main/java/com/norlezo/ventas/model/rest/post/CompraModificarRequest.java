/*
 * Sends the edited fields of an existing purchase, keyed by compra_id, together with the shared
 * session fields, and parses the reply into a CompraModificarResponse. Unlike the new-purchase
 * request, it sends no caja_id or gasto_usuario. The Compra is only referenced, and its getters
 * are read when getParams runs, so edits made to it after construction are included. success and
 * failed forward the outcome to the one listener with the caller's id.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.CompraModificarResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.model.entity.Compra;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class CompraModificarRequest extends SMRequest {

    private User mUser;

    private Compra mCompra;

    private SMResponse<CompraModificarResponse> mListener;

    public CompraModificarRequest(User user, Compra compra, SMResponse<CompraModificarResponse> listener) {
        mUser = user;
        mCompra = compra;
        mListener = listener;
    }

    protected String getPath() {
        return Service.WS_COMPRA_MODIFICAR;
    }

    protected Map<String, String> getParams() {
        Map<String, String> map = new HashMap<>();

        map.put("usuario", mUser.usuario);
        map.put("sistema", "ventas");
        map.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        map.put("database", StorageHelper.getInstance().getPreferences("database"));

        // compra_id identifies which purchase is updated. Every other value is sent as a string
        // exactly as the Compra holds it, with no formatting here.
        map.put("compra_id", mCompra.getId());        
        map.put("empresa", mCompra.getEmpresa());
        map.put("cuit", mCompra.getCuit());
        map.put("nombre", mCompra.getNombre());
        map.put("fecha", mCompra.getFecha());
        map.put("punto_venta", mCompra.getPunto_venta());
        map.put("tipo_comprobante", mCompra.getTipo_comprobante());
        map.put("numero_comprobante", mCompra.getNumero_comprobante());
        map.put("neto", mCompra.getNeto());
        map.put("no_gravado", mCompra.getNo_gravado());
        map.put("iva", mCompra.getIva());
        map.put("iva2", mCompra.getIva2());
        map.put("iibb", mCompra.getIibb());
        // The total is sent as stored. It is not recomputed here from neto, no_gravado, iva, iva2
        // and iibb.
        map.put("total", mCompra.getTotal());
        map.put("gasto_codigo", mCompra.getGasto_codigo());
        map.put("gasto_tipo", mCompra.getGasto_tipo());

        return map;
    }

    protected void success(String response, int id) {
        Gson gson = new Gson();
        CompraModificarResponse compraModificarResponse = gson.fromJson(response, CompraModificarResponse.class);
        // If Gson cannot parse the body, JsonSyntaxException is thrown before this line, and
        // onFailure is not called from here.
        mListener.onSuccess(compraModificarResponse, id);
    }

    protected void failed(IOException ex, int id) {
        mListener.onFailure(ex, id);
    }

    protected String getJson() { return null; }
}
