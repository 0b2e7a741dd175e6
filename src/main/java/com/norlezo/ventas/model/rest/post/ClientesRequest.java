/*
 * Builds the client-listing request. Without a FilterCliente it asks for the complete list, either
 * for all sellers or for the current user. With a filter it adds only the non-empty criteria:
 * name, seller, CUIT, two product-line flags, and an activity choice translated into inactivity
 * flags. The free-text client name is used only in the filtered path, and only when the filter has
 * no CUIT. success parses the reply into a ClientesResponse and failed forwards the IOException,
 * both with the caller's id.
 */
package com.norlezo.ventas.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.ClientesResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.entity.FilterCliente;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ClientesRequest extends SMRequest {

    private User mUser;

    /**
     * Ignored when mFilterCliente is null.
     */
    private String mClientName;

    /**
     * Read only when there is no FilterCliente.
     */
    private boolean mFilterBySeller;

    private FilterCliente mFilterCliente;

    private SMResponse<ClientesResponse> mListener;

    public ClientesRequest(
            User user,
            boolean filterBySeller,
            String clientName,
            FilterCliente filterCliente,
            SMResponse<ClientesResponse> listener
    ) {
        mUser = user;
        mListener = listener;
        mFilterCliente = filterCliente;
        mFilterBySeller = filterBySeller;
        mClientName = clientName;
    }

    protected String getPath() {
        return Service.WS_CLIENTES;
    }

    protected Map<String, String> getParams() {
        Map<String, String> map = new HashMap<>();

        map.put("usuario", mUser.usuario);
        map.put("sistema", "ventas");
        map.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"));
        map.put("database", StorageHelper.getInstance().getPreferences("database"));

        if (mFilterCliente == null) {
            map.put("tipo_listado", "completo");

            if (!mFilterBySeller) {

                map.put("vendedor", "Todos");

            } else {

                map.put("vendedor", mUser.usuario);
            }

        } else {

            // Each criterion is added only when non-empty, so blank filter fields never reach the
            // server as empty strings.
            if (!StringHelper.isEmpty(mFilterCliente.getClienteNombre())) {

                map.put("nombre", mFilterCliente.getClienteNombre());
            }

            if (!StringHelper.isEmpty(mFilterCliente.getVendedor())) {

                map.put("vendedor", mFilterCliente.getVendedor());
            }

            // The nombre key can be written twice. When the filter has no CUIT, a non-empty
            // mClientName replaces the filter's name. Example: filter name "A", empty CUIT and
            // clientName "B" send nombre=B. With a CUIT set, the request sends nombre=A plus the
            // CUIT.
            if (!StringHelper.isEmpty(mFilterCliente.getCuit())) {

                map.put("cuit", mFilterCliente.getCuit());

            } else {

                if (!StringHelper.isEmpty(mClientName)) {

                    map.put("nombre", mClientName);
                }
            }

            if (!StringHelper.isEmpty(mFilterCliente.getSoloHerrajes())) {

                map.put("solo_herrajes", mFilterCliente.getSoloHerrajes());
            }

            if (!StringHelper.isEmpty(mFilterCliente.getSoloTelas())) {

                map.put("solo_telas", mFilterCliente.getSoloTelas());
            }

            if (!StringHelper.isEmpty(mFilterCliente.getInactivo())) {

                // The switch matches the four display texts exactly, including case and spacing.
                // Each known text sets a single flag, and the 120-day text sets the key
                // inactivos180. Any other non-empty text falls to default, which sends all three
                // flags as "0". An empty value sends no flag.
                switch (mFilterCliente.getInactivo()) {

                    case "ver solo clientes activos":

                        map.put("inactivos60", "0");

                    break;
                    case "ver solo clientes inactivos (60 dias)":

                        map.put("inactivos60", "1");

                    break;
                    case "ver solo clientes inactivos (90 dias)":

                        map.put("inactivos90", "1");

                    break;
                    case "ver solo clientes inactivos (120 dias)":

                        map.put("inactivos180", "1");

                    break;

                    // Unlike the "only active" case, default also sends inactivos90 and
                    // inactivos180 as "0" alongside inactivos60.
                    default:

                        map.put("inactivos60", "0");
                        map.put("inactivos90", "0");
                        map.put("inactivos180", "0");

                    break;
                }
            }
        }

        return map;
    }

    protected void success(String response, int id) {
        Gson gson = new Gson();
        ClientesResponse clientesResponse = gson.fromJson(response, ClientesResponse.class);
        mListener.onSuccess(clientesResponse, id);
    }

    protected void failed(IOException ex, int id) {
        mListener.onFailure(ex, id);
    }

    protected String getJson() { return null; }
}
