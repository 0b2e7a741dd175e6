/*
 * Posts a product's code, price, price type and discount, plus the shared session fields, to the
 * price-semaphore endpoint and hands back a SemaforoResponse. The Cliente is optional and only
 * contributes a sale type when it has one. The constructor just stores references, and getParams
 * reads them on each call. success parses the reply with Gson and failed forwards the IOException,
 * each with the caller's id.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.SemaforoResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.entity.Cliente;
import com.norlezo.ventas.model.entity.Producto;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ClientePrecioSemaforoRequest extends SMRequest {

    private User mUser;

    private Producto mProducto;

    /**
     * May be null; getParams checks it before reading the sale type.
     */
    private Cliente mClient;

    private SMResponse<SemaforoResponse> mListener;

    public ClientePrecioSemaforoRequest(User user, Producto producto, Cliente client, SMResponse<SemaforoResponse> listener) {
        mUser = user;
        mListener = listener;
        mProducto = producto;
        mClient = client;
    }

    protected String getPath() {
        return Service.WS_CLIENTE_PRECIO_SEMAFORO;
    }

    protected Map<String, String> getParams() {
        Map<String, String> map = new HashMap<>();

        map.put("usuario", mUser.usuario);
        map.put("sistema", "ventas");
        map.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        map.put("database", StorageHelper.getInstance().getPreferences("database"));

        // All four price values come from the Producto as it is when the map is built, not from
        // any stored client price.
        map.put("codigo_producto", mProducto.getCodigo_producto());
        map.put("precio", mProducto.getPrecio());
        map.put("tipo_precio", mProducto.getTipo_precio());
        map.put("descuento", mProducto.getDescuento());

        // Both checks are needed. A null client would throw on getTipo_venta, and an empty sale
        // type is left out rather than sent blank. Example: a client whose tipo_venta is empty
        // yields a map with no tipo_venta key at all.
        if (mClient != null && !StringHelper.isEmpty(mClient.getTipo_venta())) {
            map.put("tipo_venta", mClient.getTipo_venta());
        }

        return map;
    }

    protected void success(String response, int id) {
        Gson gson = new Gson();
        SemaforoResponse semaforoResponse = gson.fromJson(response, SemaforoResponse.class);
        mListener.onSuccess(semaforoResponse, id);
    }

    protected void failed(IOException ex, int id) {
        mListener.onFailure(ex, id);
    }

    /**
     * Returns null; this request defines no JSON body, only the parameters built above.
     */
    protected String getJson() { return null; }

}
