/*
 * Builds the parameters for a purchases query on Service.WS_COMPRAS and hands the reply to the
 * caller's listener as a ComprasResponse. The constructor only stores the user, search text,
 * gasto-usuario value, optional FilterCompra and listener. getParams reads these together with the
 * stored hash and database preferences, so those preferences are taken when the params are built
 * rather than at construction. success parses the body with Gson and calls onSuccess, while failed
 * forwards the IOException and code unchanged.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.ComprasResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.entity.FilterCompra;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ComprasRequest extends SMRequest {

    private User mUser;
    private String mSearched;
    private SMResponse<ComprasResponse> mListener;
    private FilterCompra mFilterCompra;
    /**
     * Sent as gasto_usuario when non-empty, but the filter's punto de venta can replace it under
     * the same key.
     */
    private String mTipoCompra ;

    @Override
    protected String getPath() {
        return Service.WS_COMPRAS;
    }

    @Override
    protected Map<String, String> getParams() {

        // A new HashMap is built on each call, so the params reflect the fields and preferences at
        // that moment; mUser must be non-null because usuario is read without a check.
        Map<String, String> map = new HashMap<String, String>();

        map.put("usuario" , mUser.usuario);
        map.put("sistema" , "ventas");
        map.put("hash" , StorageHelper.getInstance().getPreferences("KEY_HASH"));
        map.put("database" , StorageHelper.getInstance().getPreferences("database"));


        if(!StringHelper.isEmpty(mSearched)){
            map.put("busqueda" , mSearched);
        }

        if(!StringHelper.isEmpty(mTipoCompra)){
            map.put("gasto_usuario" , mTipoCompra);
        }





        // With a null filter the map holds only the four base keys plus busqueda and gasto_usuario
        // when present.
        if(mFilterCompra != null){


            // A single date wins over a range: when fecha is set, fecha_desde and fecha_hasta are
            // not sent even if filled; when fecha is empty, either end of the range may be sent
            // alone.
            if(!StringHelper.isEmpty(mFilterCompra.getFecha())){
                map.put("fecha" , mFilterCompra.getFecha());
            }else{

                //periodo
                if(!StringHelper.isEmpty(mFilterCompra.getFecha_desde())){
                    map.put("fecha_desde" , mFilterCompra.getFecha_desde());
                }
                if(!StringHelper.isEmpty(mFilterCompra.getFecha_hasta())){
                    map.put("fecha_hasta" , mFilterCompra.getFecha_hasta());
                }

            }

            if(!StringHelper.isEmpty(mFilterCompra.getEmpresa())){
                map.put("empresa" , mFilterCompra.getEmpresa());
            }

            if(!StringHelper.isEmpty(mFilterCompra.getRazonSocial())){
                map.put("razon_social" , mFilterCompra.getRazonSocial());
            }

            if(!StringHelper.isEmpty(mFilterCompra.getCuit())){
                map.put("cuit" , mFilterCompra.getCuit());
            }

            if(!StringHelper.isEmpty(mFilterCompra.getTipo_comprobante())){
                map.put("tipo_comprobante" , mFilterCompra.getTipo_comprobante());
            }

            if(!StringHelper.isEmpty(mFilterCompra.getNumero_comprobante())){
                map.put("numero_comprobante" , mFilterCompra.getNumero_comprobante());
            }

            if(!StringHelper.isEmpty(mFilterCompra.getMonto_desde())){
                map.put("monto_desde" , mFilterCompra.getMonto_desde());
            }

            if(!StringHelper.isEmpty(mFilterCompra.getMonto_hasta())){
                map.put("monto_hasta" , mFilterCompra.getMonto_hasta());
            }


            if(!StringHelper.isEmpty(mFilterCompra.getTipo_gasto())){
                map.put("gasto_tipo" , mFilterCompra.getTipo_gasto());
            }


            if(!StringHelper.isEmpty(mFilterCompra.getGasto_codigo())){
                map.put("gasto_codigo" , mFilterCompra.getGasto_codigo());
            }


            // This put runs after the gasto_usuario put above, so a non-empty punto de venta
            // replaces mTipoCompra; for example, tipo "A" with punto de venta "B" sends
            // gasto_usuario=B.
            if(!StringHelper.isEmpty(mFilterCompra.getPunto_venta())){
                map.put("gasto_usuario" , mFilterCompra.getPunto_venta());
            }

        }



        return map;
    }

    public ComprasRequest(User user,String search, String gastoUsuario , FilterCompra filterCompra, SMResponse<ComprasResponse> listener) {
        this.mUser = user;
        this.mSearched = search;
        this.mTipoCompra = gastoUsuario;
        this.mFilterCompra = filterCompra;
        this.mListener= listener;
    }

    @Override
    protected String getJson() {
        return null;
    }

    @Override
    protected void success(String response, int code) {

        // Gson returns null for an empty body, which reaches onSuccess as is; malformed JSON
        // throws JsonSyntaxException before the listener is called.
        ComprasResponse buscarComprasResponse = new Gson().fromJson(response , ComprasResponse.class);

        mListener.onSuccess(buscarComprasResponse , code);




    }

    @Override
    protected void failed(IOException ioe, int code) {
        // No response object is built on failure; the error and code go straight through.
        mListener.onFailure( ioe,code);
    }



}
