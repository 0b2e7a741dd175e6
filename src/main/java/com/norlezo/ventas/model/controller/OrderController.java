/*
 * Sends the app's order, client, product, presupuesto, stock and note requests from one shared
 * place. Each public on* method builds a request with SMRestServices and hands it to
 * SMRestServices.newCall. The second argument is 2 for most calls, and 3 for onPedidoPdf and for
 * every method from onOrderHtml to the end. It then relays the reply to the caller's SMResponse
 * listener. Most callbacks pass onSuccess and onFailure on unchanged. The client, product and
 * general stock callbacks first serialize the reply to JSON with Gson and store it through
 * StorageHelper. Stored clients and products are read back when an instance is built, and the
 * in-memory lists change only while they are null or after clearCacheData nulls them.
 */
package com.norlezo.ventas.model.controller;

import com.google.gson.Gson;
import com.norlezo.ventas.api.request.PedidoNotasModificarRequestParams;
import com.norlezo.ventas.api.request.PresupuestoPedidoRequestParam;
import com.norlezo.ventas.api.response.ClienteNotasResponse;
import com.norlezo.ventas.api.response.ClientesResponse;
import com.norlezo.ventas.api.response.NuevoPedidoResponse;
import com.norlezo.ventas.api.response.PagosPendientesResponse;
import com.norlezo.ventas.api.response.PagosResponse;
import com.norlezo.ventas.api.response.PedidoDetalleResponse;
import com.norlezo.ventas.api.response.PedidoNotaAgregarResponse;
import com.norlezo.ventas.api.response.PedidoNotaEliminarResponse;
import com.norlezo.ventas.api.response.PedidoNotaModificarResponse;
import com.norlezo.ventas.api.response.PedidoNotasModificarResponse;
import com.norlezo.ventas.api.response.PedidoSemaforoResponse;
import com.norlezo.ventas.api.response.PedidoStockResponse;
import com.norlezo.ventas.api.response.PedidosPagosPendientesResponse;
import com.norlezo.ventas.api.response.PedidosResponse;
import com.norlezo.ventas.api.response.PresupuestoDetalleResponse;
import com.norlezo.ventas.api.response.PresupuestoNuevoResponse;
import com.norlezo.ventas.api.response.PresupuestoPedidoResponse;
import com.norlezo.ventas.api.response.PresupuestoProductoEliminarResponse;
import com.norlezo.ventas.api.response.PresupuestoProductoResponse;
import com.norlezo.ventas.api.response.PresupuestosResponse;
import com.norlezo.ventas.api.response.ProductoEliminarResponse;
import com.norlezo.ventas.api.response.ProductoNuevoResponse;
import com.norlezo.ventas.api.response.ProductosResponse;
import com.norlezo.ventas.api.response.RemitosResponse;
import com.norlezo.ventas.api.response.SemaforoResponse;
import com.norlezo.ventas.api.response.StockAltaResponse;
import com.norlezo.ventas.api.response.StockCuadroResponse;
import com.norlezo.ventas.api.response.StockGeneralResponse;
import com.norlezo.ventas.api.response.StockMovimientosResponse;
import com.norlezo.ventas.api.response.StockProductoResponse;
import com.norlezo.ventas.api.response.StockResponse;
import com.norlezo.ventas.api.response.StockVerificarResponse;
import com.norlezo.ventas.api.response.UpdatePedidoResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.model.entity.Cliente;
import com.norlezo.ventas.model.entity.Filter;
import com.norlezo.ventas.model.entity.FilterCliente;
import com.norlezo.ventas.model.entity.Nota;
import com.norlezo.ventas.model.entity.Pedido;
import com.norlezo.ventas.model.entity.Presupuesto;
import com.norlezo.ventas.model.entity.Producto;
import com.norlezo.ventas.model.entity.StockGeneral;
import com.norlezo.ventas.model.entity.StockMovimiento;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.SMRestServices;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.List;

public class OrderController {
    /**
     * Filled lazily by getInstance. The constructor is also public, so code can still create
     * separate instances, and each one reads stored clients and products again.
     */
    private static OrderController instance;
    /**
     * Preference key that saveClientes writes the whole client reply under and that the
     * constructor reads back. These keys are public final instance fields, not static constants,
     * so they are reached through an instance.
     */
    public final String CLIENTES_KEY =  "KEY_CLIENTS";
    public final String PRODUCTOS_KEY =  "PRODUCTOS_KEY";
    /**
     * Key written only by saveClientesVendedor; nothing in this class reads it back.
     */
    public final String CLIENTES_VENDEDOR_KEY =  "CLIENTES_VENDEDOR_KEY";


    /**
     * Full client list, set from storage at construction or by saveClientes while still null. Null
     * means nothing has been cached yet, the stored list was empty, or clearCacheData ran.
     */
    private List<Cliente> mClientes;
    /**
     * Clients from a bySeller fetch. It is never restored from storage, so it starts null in every
     * new instance.
     */
    private List<Cliente> mClientesBySeller;
    /**
     * Product list, set from PRODUCTOS_KEY at construction or by saveProductos while still null.
     */
    private List<Producto> mProductos;
    /**
     * Set only by saveStockGeneral. Like the seller list, it is not restored at construction.
     */
    private List<StockGeneral> mStockGeneral;

    /**
     * Reads previously stored clients and products before any request runs, so getmClientes and
     * getmProductos can return data saved in an earlier run. A missing or empty stored list leaves
     * its field null.
     */
    public OrderController(){
        loadClientsFromSharedPreference();
    }

    /**
     * Synchronized on the class, so two threads calling at once cannot each create an instance and
     * each read storage.
     */
    public synchronized static OrderController getInstance(){
        if (instance == null){
            instance = new OrderController();
        }
        return instance;
    }

    /**
     * Clears only the in-memory lists; the JSON kept by StorageHelper stays. Because each save
     * method fills its list only when it is null, clearing first lets the next successful fetch
     * replace the cached list instead of being ignored in memory.
     */
    public void clearCacheData(){
        mClientes = null;
        mProductos = null;
        mClientesBySeller = null;
        mStockGeneral = null;
    }

    /**
     * Passes estado, desde, hasta, order and type straight to createPedidosRequest. The reply
     * reaches the listener untouched and nothing is cached.
     */
    public void onGetPedidos(final User user, String estado, String desde, String hasta, String order, String type, final SMResponse<PedidosResponse> listener) {
        // Every request method here wraps the caller's listener in an anonymous SMResponse that
        // receives the reply and reqCode and calls the same method on the listener. Changing a
        // response type therefore means changing both the generic argument here and the matching
        // create*Request call.
        SMRestServices.newCall(SMRestServices.createPedidosRequest(user, estado, desde, hasta, order, type, new SMResponse<PedidosResponse>() {
            @Override
            public void onSuccess(PedidosResponse object, int reqCode) {
                listener.onSuccess(object, reqCode);
            }

            @Override
            public void onFailure(IOException e, int reqCode) {
                listener.onFailure(e, reqCode);
            }
        }), 2);
    }

    /**
     * Looks up one order by its id string; forwarding only.
     */
    public void onGetPedidoDetalle(User user, String pedidoId, final SMResponse<PedidoDetalleResponse> listener) {
        SMRestServices.newCall(SMRestServices.createPedidoDetalleRequest(user, pedidoId, new SMResponse<PedidoDetalleResponse>() {
            @Override
            public void onSuccess(PedidoDetalleResponse object, int reqCode) {
                listener.onSuccess(object, reqCode);
            }

            @Override
            public void onFailure(IOException e, int reqCode) {
                listener.onFailure(e, reqCode);
            }
        }), 2);
    }

    /**
     * Delivers the reply as raw byte[] instead of a parsed response object. It is the first method
     * here that gives newCall 3 instead of 2.
     */
    public void onPedidoPdf(User user, String pedidoId, final SMResponse<byte[]> listener) {
        SMRestServices.newCall(SMRestServices.createPedidoPdfRequest(user, pedidoId, new SMResponse<byte[]>() {
            @Override
            public void onSuccess(byte[] object, int reqCode) {
                listener.onSuccess(object, reqCode);
            }

            @Override
            public void onFailure(IOException e, int reqCode) {
                listener.onFailure(e, reqCode);
            }
        }), 3);
    }

    /**
     * Sends one column/value change for the order identified by pedido.getId(). Setting
     * "entregado" to "1" also switches impreso and armado on in the local Pedido. It records in
     * params which of the two it switched, and params is handed to createUpdatePedidoRequest.
     */
    public void onUpdatePedido(final User user, final Pedido pedido, String column, String value, final SMResponse<UpdatePedidoResponse> listener) {
        // Slot 0 stands for impreso and slot 1 for armado. A slot stays null unless that flag was
        // switched from 0 to 1 here. Example: column "entregado", value "1", impreso 0, armado 1
        // gives params [1, null] and sets pedido's impreso to 1.
        Integer[] params = new Integer[2];
        //si lo marco como entregado veo que este impreso y tambien armado
        if (column.compareTo("entregado") == 0 && value.compareTo("1") == 0){
            // The caller's Pedido is changed in place before the request is sent, and nothing in
            // onFailure changes it back.
            if (pedido.getImpreso() == 0){
                pedido.setImpreso(1);
                params[0] = 1;
            }
            if (pedido.getArmado() == 0){
                pedido.setArmado(1);
                params[1] = 1;
            }
        }
        // The id is sent in its String.valueOf form, and params goes in as the last argument of
        // the builder.
        SMRestServices.newCall(SMRestServices.createUpdatePedidoRequest(user, String.valueOf(pedido.getId()), column, value, new SMResponse<UpdatePedidoResponse>() {
            @Override
            public void onSuccess(UpdatePedidoResponse object, int reqCode) {
                listener.onSuccess(object, reqCode);
            }

            @Override
            public void onFailure(IOException e, int reqCode) {
                listener.onFailure(e, reqCode);
            }
        }, params), 2);
    }

    /**
     * Takes the same range and sorting arguments as onGetPedidos, without estado, and builds them
     * with createEntregasRequest; forwarding only.
     */
    public void onGetEntregas(User user, String desde, String hasta, String order, String type, final SMResponse<PedidosResponse> listener) {
        SMRestServices.newCall(SMRestServices.createEntregasRequest(user, desde, hasta, order, type, new SMResponse<PedidosResponse>() {
            @Override
            public void onSuccess(PedidosResponse object, int reqCode) {
                listener.onSuccess(object, reqCode);
            }

            @Override
            public void onFailure(IOException e, int reqCode) {
                listener.onFailure(e, reqCode);
            }
        }), 2);
    }

    /**
     * Fetches clients, and the arguments decide which cache, if any, the reply fills before the
     * listener is told.
     */
    public void onGetClientes(final User user, final boolean bySeller, String cliente, FilterCliente filterCliente, final SMResponse<ClientesResponse> listener) {
        SMRestServices.newCall(SMRestServices.createClientesRequest(user, bySeller, cliente, filterCliente, new SMResponse<ClientesResponse>() {
            @Override
            public void onSuccess(ClientesResponse object, int reqCode) {
                // A null reply or a null or empty list is never saved, so a blank reply cannot
                // overwrite a list stored earlier.
                if (object != null && object.getClientes() != null && object.getClientes().size() > 0){
                    // Only a fetch with bySeller false and filterCliente null updates
                    // CLIENTES_KEY. A bySeller fetch goes to the seller cache whatever
                    // filterCliente holds. A non-seller fetch with a filter is not cached. The
                    // cliente argument is not checked, so an unfiltered non-seller call with a
                    // cliente value still overwrites CLIENTES_KEY.
                    if (bySeller == false && filterCliente == null) {
                        saveClientes(object);
                    }else if (bySeller == true){
                        saveClientesVendedor(object);
                    }
                }
                // Runs after any caching, and also for null or empty replies, so the listener
                // always gets the same object the callback received.
                listener.onSuccess(object, reqCode);
            }

            @Override
            public void onFailure(IOException e, int reqCode) {
                listener.onFailure(e, reqCode);
            }
        }), 2);
    }

    /**
     * Sends the given Pedido as a new order through createNuevoPedidoRequest; the reply reaches
     * the listener unchanged.
     */
    public void onNewPedido(User user, Pedido pedido, final SMResponse<NuevoPedidoResponse> listener) {
        SMRestServices.newCall(SMRestServices.createNuevoPedidoRequest(user, pedido, new SMResponse<NuevoPedidoResponse>() {
            @Override
            public void onSuccess(NuevoPedidoResponse object, int reqCode) {
                listener.onSuccess(object, reqCode);
            }

            @Override
            public void onFailure(IOException e, int reqCode) {
                listener.onFailure(e, reqCode);
            }
        }), 2);
    }

    /**
     * Passes null as the second argument of createProductosRequest, and stores any non-empty
     * product list before notifying the listener.
     */
    public void onGetProductos(User user, final SMResponse<ProductosResponse> listener) {
        SMRestServices.newCall(SMRestServices.createProductosRequest(user, null, new SMResponse<ProductosResponse>() {
            @Override
            public void onSuccess(ProductosResponse object, int reqCode) {
                // A null or empty product list is passed on but not stored, so the products
                // already kept under PRODUCTOS_KEY stay.
                if (object != null && object.getProductos() != null && object.getProductos().size() > 0){
                    saveProductos(object);
                }
                listener.onSuccess(object, reqCode);
            }

            @Override
            public void onFailure(IOException e, int reqCode) {
                listener.onFailure(e, reqCode);
            }
        }), 2);
    }

    /**
     * goBackTo is handed to the request builder as given; this class does not read it.
     */
    public void onProductoNuevo(User user, String goBackTo, Producto producto, final SMResponse<ProductoNuevoResponse> listener) {
        SMRestServices.newCall(SMRestServices.createProductoNuevoRequest(user, goBackTo, producto, new SMResponse<ProductoNuevoResponse>() {
            @Override
            public void onSuccess(ProductoNuevoResponse object, int reqCode) {
                listener.onSuccess(object, reqCode);
            }

            @Override
            public void onFailure(IOException e, int reqCode) {
                listener.onFailure(e, reqCode);
            }
        }), 2);
    }

    /**
     * Uses createProductProEditarRequest with the same arguments and response type as
     * onProductoNuevo, so one listener type serves both.
     */
    public void onProductoEditar(User user, String goBackTo, Producto producto, final SMResponse<ProductoNuevoResponse> listener) {
        SMRestServices.newCall(SMRestServices.createProductProEditarRequest(user, goBackTo, producto, new SMResponse<ProductoNuevoResponse>() {
            @Override
            public void onSuccess(ProductoNuevoResponse object, int reqCode) {
                listener.onSuccess(object, reqCode);
            }

            @Override
            public void onFailure(IOException e, int reqCode) {
                listener.onFailure(e, reqCode);
            }
        }), 2);
    }

    /**
     * Forwards a desde value and a Filter to createPedidosPagosPendientesRequest; forwarding only.
     */
    public void onPedidosPagosPendientes(User user, String desde, Filter filter,final SMResponse<PedidosPagosPendientesResponse> listener) {
        SMRestServices.newCall(SMRestServices.createPedidosPagosPendientesRequest(user, desde, filter, new SMResponse<PedidosPagosPendientesResponse>() {
            @Override
            public void onSuccess(PedidosPagosPendientesResponse object, int reqCode) {
                listener.onSuccess(object, reqCode);
            }

            @Override
            public void onFailure(IOException e, int reqCode) {
                listener.onFailure(e, reqCode);
            }
        }), 2);
    }

    /**
     * Takes only the user, with no filter or range.
     */
    public void onPagosPendientes(User user, final SMResponse<PagosPendientesResponse> listener) {
        SMRestServices.newCall(SMRestServices.createPagosPendientesRequest(user, new SMResponse<PagosPendientesResponse>() {
            @Override
            public void onSuccess(PagosPendientesResponse object, int reqCode) {
                listener.onSuccess(object, reqCode);
            }

            @Override
            public void onFailure(IOException e, int reqCode) {
                listener.onFailure(e, reqCode);
            }
        }), 2);
    }

    /**
     * Returns a SemaforoResponse for one product. onPresupuestoProductoSemaforo and
     * onClientePrecioSemaforo return the same type, so a listener for one fits the others.
     */
    public void onProductoSemaforo(User user, Producto producto, final SMResponse<SemaforoResponse> listener) {
        SMRestServices.newCall(SMRestServices.createProductoSemaforoRequest(user, producto, new SMResponse<SemaforoResponse>() {
            @Override
            public void onSuccess(SemaforoResponse object, int reqCode) {
                listener.onSuccess(object, reqCode);
            }

            @Override
            public void onFailure(IOException e, int reqCode) {
                listener.onFailure(e, reqCode);
            }
        }), 2);
    }

    /**
     * page and rows_to_show are forwarded as given. No bounds are checked here, so zero or
     * negative values reach the request builder.
     */
    public void onPedidosFilter(User user, Filter filter, int page, int rows_to_show, final SMResponse<PedidosResponse> listener) {
        SMRestServices.newCall(SMRestServices.createPedidosFilterRequest(user, filter,page, rows_to_show, new SMResponse<PedidosResponse>() {
            @Override
            public void onSuccess(PedidosResponse object, int reqCode) {
                listener.onSuccess(object, reqCode);
            }

            @Override
            public void onFailure(IOException e, int reqCode) {
                listener.onFailure(e, reqCode);
            }
        }), 2);
    }

    /**
     * Takes the same Filter and paging arguments as onPedidosFilter but returns PagosResponse.
     */
    public void onPagosFilter(User user, Filter filter, int page, int rows_to_show, final SMResponse<PagosResponse> listener) {
        SMRestServices.newCall(SMRestServices.createPagosFilterRequest(user, filter,page, rows_to_show, new SMResponse<PagosResponse>() {
            @Override
            public void onSuccess(PagosResponse object, int reqCode) {
                listener.onSuccess(object, reqCode);
            }

            @Override
            public void onFailure(IOException e, int reqCode) {
                listener.onFailure(e, reqCode);
            }
        }), 2);
    }

    /**
     * The password string goes straight to the request builder; this class neither keeps nor
     * checks it.
     */
    public void onProductoEliminar(User user, String codigo, String password, final SMResponse<ProductoEliminarResponse> listener) {
        SMRestServices.newCall(SMRestServices.createProductoEliminarRequest(user, codigo,password, new SMResponse<ProductoEliminarResponse>() {
            @Override
            public void onSuccess(ProductoEliminarResponse object, int reqCode) {
                listener.onSuccess(object, reqCode);
            }

            @Override
            public void onFailure(IOException e, int reqCode) {
                listener.onFailure(e, reqCode);
            }
        }), 2);
    }

    /**
     * Sends a description together with the Producto. onPresupuestoProductoEditar takes the same
     * three arguments and returns the same type.
     */
    public void onPresupuestoProductoNuevo(User user, String description, Producto producto, final SMResponse<PresupuestoProductoResponse> listener) {
        SMRestServices.newCall(SMRestServices.createPresupuestoProductoNuevoRequest(user, description, producto, new SMResponse<PresupuestoProductoResponse>() {
            @Override
            public void onSuccess(PresupuestoProductoResponse object, int reqCode) {
                listener.onSuccess(object, reqCode);
            }

            @Override
            public void onFailure(IOException e, int reqCode) {
                listener.onFailure(e, reqCode);
            }
        }), 2);
    }

    /**
     * All inputs for this call travel in one PresupuestoPedidoRequestParam object built by the
     * caller.
     */
    public void onPresupuestoPedido(User user, PresupuestoPedidoRequestParam param, final SMResponse<PresupuestoPedidoResponse> listener) {
        SMRestServices.newCall(SMRestServices.createPresupuestoPedidoRequest(user, param, new SMResponse<PresupuestoPedidoResponse>() {
            @Override
            public void onSuccess(PresupuestoPedidoResponse object, int reqCode) {
                listener.onSuccess(object, reqCode);
            }

            @Override
            public void onFailure(IOException e, int reqCode) {
                listener.onFailure(e, reqCode);
            }
        }), 2);
    }

    /**
     * Same argument shape as onPresupuestoProductoNuevo, built with
     * createPresupuestoProductoEditarRequest.
     */
    public void onPresupuestoProductoEditar(User user, String desc, Producto producto, final SMResponse<PresupuestoProductoResponse> listener) {
        SMRestServices.newCall(SMRestServices.createPresupuestoProductoEditarRequest(user, desc, producto, new SMResponse<PresupuestoProductoResponse>() {
            @Override
            public void onSuccess(PresupuestoProductoResponse object, int reqCode) {
                listener.onSuccess(object, reqCode);
            }

            @Override
            public void onFailure(IOException e, int reqCode) {
                listener.onFailure(e, reqCode);
            }
        }), 2);
    }

    /**
     * mRandomKey and codigo are forwarded as given. A key argument with the same name also goes to
     * onPresupuestoProductoSemaforo.
     */
    public void onPresupuestoProductoEliminar(User user, String mRandomKey, String codigo, final SMResponse<PresupuestoProductoEliminarResponse> listener) {
        SMRestServices.newCall(SMRestServices.createPresupuestoProductoEliminarRequest(user, mRandomKey, codigo, new SMResponse<PresupuestoProductoEliminarResponse>() {
            @Override
            public void onSuccess(PresupuestoProductoEliminarResponse object, int reqCode) {
                listener.onSuccess(object, reqCode);
            }

            @Override
            public void onFailure(IOException e, int reqCode) {
                listener.onFailure(e, reqCode);
            }
        }), 2);
    }

    /**
     * Differs from onProductoSemaforo only by also passing mRandomKey to the builder.
     */
    public void onPresupuestoProductoSemaforo(User user, Producto producto, String mRandomKey, final SMResponse<SemaforoResponse> listener) {
        SMRestServices.newCall(SMRestServices.createPresupuestoProductoSemaforoRequest(user, producto,mRandomKey, new SMResponse<SemaforoResponse>() {
            @Override
            public void onSuccess(SemaforoResponse object, int reqCode) {
                listener.onSuccess(object, reqCode);
            }

            @Override
            public void onFailure(IOException e, int reqCode) {
                listener.onFailure(e, reqCode);
            }
        }), 2);
    }

    /**
     * Passes both the Producto and the Cliente to createClientePrecioSemaforoRequest.
     */
    public void onClientePrecioSemaforo(User user, Producto producto, Cliente cliente, final SMResponse<SemaforoResponse> listener) {
        SMRestServices.newCall(SMRestServices.createClientePrecioSemaforoRequest(user, producto, cliente, new SMResponse<SemaforoResponse>() {
            @Override
            public void onSuccess(SemaforoResponse object, int reqCode) {
                listener.onSuccess(object, reqCode);
            }

            @Override
            public void onFailure(IOException e, int reqCode) {
                listener.onFailure(e, reqCode);
            }
        }), 2);
    }

    /**
     * Takes only the user. onPresupuestoFilter returns the same PresupuestosResponse for a Filter.
     */
    public void onPresupuestos(User user, final SMResponse<PresupuestosResponse> listener) {
        SMRestServices.newCall(SMRestServices.createPresupuestosRequest(user, new SMResponse<PresupuestosResponse>() {
            @Override
            public void onSuccess(PresupuestosResponse object, int reqCode) {
                listener.onSuccess(object, reqCode);
            }

            @Override
            public void onFailure(IOException e, int reqCode) {
                listener.onFailure(e, reqCode);
            }
        }), 2);
    }

    /**
     * Filtered counterpart of onPresupuestos; forwarding only.
     */
    public void onPresupuestoFilter(User user, Filter filter, final SMResponse<PresupuestosResponse> listener) {
        SMRestServices.newCall(SMRestServices.createPresupuestoFilterRequest(user, filter, new SMResponse<PresupuestosResponse>() {
            @Override
            public void onSuccess(PresupuestosResponse object, int reqCode) {
                listener.onSuccess(object, reqCode);
            }

            @Override
            public void onFailure(IOException e, int reqCode) {
                listener.onFailure(e, reqCode);
            }
        }), 2);
    }

    /**
     * Looks up one presupuesto by id string; forwarding only.
     */
    public void onPresupuestoDetalle(User user, String presupuestoId, final SMResponse<PresupuestoDetalleResponse> listener) {
        SMRestServices.newCall(SMRestServices.createPresupuestoDetalleRequest(user, presupuestoId, new SMResponse<PresupuestoDetalleResponse>() {
            @Override
            public void onSuccess(PresupuestoDetalleResponse object, int reqCode) {
                listener.onSuccess(object, reqCode);
            }

            @Override
            public void onFailure(IOException e, int reqCode) {
                listener.onFailure(e, reqCode);
            }
        }), 2);
    }

    /**
     * Sends the given Presupuesto through createPresupuestoNuevoRequest; the reply reaches the
     * listener unchanged.
     */
    public void onPresupuestoNuevo(User user, Presupuesto presupuesto, final SMResponse<PresupuestoNuevoResponse> listener) {
        SMRestServices.newCall(SMRestServices.createPresupuestoNuevoRequest(user, presupuesto, new SMResponse<PresupuestoNuevoResponse>() {
            @Override
            public void onSuccess(PresupuestoNuevoResponse object, int reqCode) {
                listener.onSuccess(object, reqCode);
            }

            @Override
            public void onFailure(IOException e, int reqCode) {
                listener.onFailure(e, reqCode);
            }
        }), 2);
    }

    /**
     * Forwards the Filter to createStockRequest. Among the stock calls, only onStockGeneral stores
     * its reply.
     */
    public void onStock(User user, Filter filter, final SMResponse<StockResponse> listener) {
        SMRestServices.newCall(SMRestServices.createStockRequest(user, filter, new SMResponse<StockResponse>() {
            @Override
            public void onSuccess(StockResponse object, int reqCode) {
                listener.onSuccess(object, reqCode);
            }

            @Override
            public void onFailure(IOException e, int reqCode) {
                listener.onFailure(e, reqCode);
            }
        }), 2);
    }

    /**
     * Looks up stock for one codigo; forwarding only.
     */
    public void onStockProducto(User user, String codigo, final SMResponse<StockProductoResponse> listener) {
        SMRestServices.newCall(SMRestServices.createStockProductoRequest(user, codigo, new SMResponse<StockProductoResponse>() {
            @Override
            public void onSuccess(StockProductoResponse object, int reqCode) {
                listener.onSuccess(object, reqCode);
            }

            @Override
            public void onFailure(IOException e, int reqCode) {
                listener.onFailure(e, reqCode);
            }
        }), 2);
    }

    /**
     * Takes only the user and is the one stock call that keeps a copy of its reply through
     * saveStockGeneral.
     */
    public void onStockGeneral(User user, final SMResponse<StockGeneralResponse> listener) {
        SMRestServices.newCall(SMRestServices.createStockGeneralRequest(user, new SMResponse<StockGeneralResponse>() {
            @Override
            public void onSuccess(StockGeneralResponse object, int reqCode) {
                // Unlike clients and products, every non-null reply is stored, empty or not,
                // before the listener runs.
                if (object != null) {
                    saveStockGeneral(object);
                }
                listener.onSuccess(object, reqCode);
            }

            @Override
            public void onFailure(IOException e, int reqCode) {
                listener.onFailure(e, reqCode);
            }
        }), 2);
    }

    /**
     * Passes a codigo to createStockCuadroRequest; forwarding only.
     */
    public void onStockCuadro(User user, String codigo, final SMResponse<StockCuadroResponse> listener) {
        SMRestServices.newCall(SMRestServices.createStockCuadroRequest(user, codigo, new SMResponse<StockCuadroResponse>() {
            @Override
            public void onSuccess(StockCuadroResponse object, int reqCode) {
                listener.onSuccess(object, reqCode);
            }

            @Override
            public void onFailure(IOException e, int reqCode) {
                listener.onFailure(e, reqCode);
            }
        }), 2);
    }

    /**
     * Passes an order id to createPedidoStockRequest; forwarding only.
     */
    public void onPedidoStock(User user, String pedidoId, final SMResponse<PedidoStockResponse> listener) {
        SMRestServices.newCall(SMRestServices.createPedidoStockRequest(user, pedidoId, new SMResponse<PedidoStockResponse>() {
            @Override
            public void onSuccess(PedidoStockResponse object, int reqCode) {
                listener.onSuccess(object, reqCode);
            }

            @Override
            public void onFailure(IOException e, int reqCode) {
                listener.onFailure(e, reqCode);
            }
        }), 2);
    }

    /**
     * Passes a codigo to createStockMovimientosRequest; forwarding only.
     */
    public void onStockMovimientos(User user, String codigo, final SMResponse<StockMovimientosResponse> listener) {
        SMRestServices.newCall(SMRestServices.createStockMovimientosRequest(user, codigo, new SMResponse<StockMovimientosResponse>() {
            @Override
            public void onSuccess(StockMovimientosResponse object, int reqCode) {
                listener.onSuccess(object, reqCode);
            }

            @Override
            public void onFailure(IOException e, int reqCode) {
                listener.onFailure(e, reqCode);
            }
        }), 2);
    }

    /**
     * Sends the StockMovimiento through createStockAltaRequest. onStockVerificar takes the same
     * object through a different builder, and neither method changes it here.
     */
    public void onStockAlta(User user, StockMovimiento movimiento, final SMResponse<StockAltaResponse> listener) {
        SMRestServices.newCall(SMRestServices.createStockAltaRequest(user, movimiento, new SMResponse<StockAltaResponse>() {
            @Override
            public void onSuccess(StockAltaResponse object, int reqCode) {
                listener.onSuccess(object, reqCode);
            }

            @Override
            public void onFailure(IOException e, int reqCode) {
                listener.onFailure(e, reqCode);
            }
        }), 2);
    }

    /**
     * Same input as onStockAlta, but built with createStockVerificarRequest and answered with
     * StockVerificarResponse.
     */
    public void onStockVerificar(User user, StockMovimiento movimiento, final SMResponse<StockVerificarResponse> listener) {
        SMRestServices.newCall(SMRestServices.createStockVerificarRequest(user, movimiento, new SMResponse<StockVerificarResponse>() {
            @Override
            public void onSuccess(StockVerificarResponse object, int reqCode) {
                listener.onSuccess(object, reqCode);
            }

            @Override
            public void onFailure(IOException e, int reqCode) {
                listener.onFailure(e, reqCode);
            }
        }), 2);
    }

    /**
     * Delivers the reply as a plain String instead of a parsed object, and passes 3 to newCall.
     */
    public void onOrderHtml(User user, final String pedidoId, final SMResponse<String> listener) {
        SMRestServices.newCall(SMRestServices.createPedidoHtmlRequest(user, pedidoId, new SMResponse<String>() {
            @Override
            public void onSuccess(String object, int reqCode) {
                listener.onSuccess(object, reqCode);
            }

            @Override
            public void onFailure(IOException e, int reqCode) {
                listener.onFailure(e, reqCode);
            }
        }), 3);
    }

    /**
     * Unlike onProductoSemaforo, this passes 3 to newCall and returns a PedidoSemaforoResponse for
     * one order id.
     */
    public void onPedidoSemaforo(User user, String pedidoId, final SMResponse<PedidoSemaforoResponse> listener) {
        SMRestServices.newCall(SMRestServices.createPedidoSemaforoRequest(user, pedidoId, new SMResponse<PedidoSemaforoResponse>() {
            @Override
            public void onSuccess(PedidoSemaforoResponse object, int reqCode) {
                listener.onSuccess(object, reqCode);
            }

            @Override
            public void onFailure(IOException e, int reqCode) {
                listener.onFailure(e, reqCode);
            }
        }), 3);
    }

    /**
     * Takes only the user and passes 3 to newCall; forwarding only.
     */
    public void onRemitosAll(User user, final SMResponse<RemitosResponse> listener) {
        SMRestServices.newCall(SMRestServices.createRemitosAllRequest(user, new SMResponse<RemitosResponse>() {
            @Override
            public void onSuccess(RemitosResponse object, int reqCode) {
                listener.onSuccess(object, reqCode);
            }

            @Override
            public void onFailure(IOException e, int reqCode) {
                listener.onFailure(e, reqCode);
            }
        }), 3);
    }

    /**
     * All inputs travel in one PedidoNotasModificarRequestParams object. This method and every
     * note method after it pass 3 to newCall.
     */
    public void onPedidoNotasModificar(User user, PedidoNotasModificarRequestParams params, final SMResponse<PedidoNotasModificarResponse> listener) {
        SMRestServices.newCall(SMRestServices.createPedidoNotasModificarRequest(user, params, new SMResponse<PedidoNotasModificarResponse>() {
            @Override
            public void onSuccess(PedidoNotasModificarResponse object, int reqCode) {
                listener.onSuccess(object, reqCode);
            }

            @Override
            public void onFailure(IOException e, int reqCode) {
                listener.onFailure(e, reqCode);
            }
        }), 3);
    }

    /**
     * Sends one Nota through createPedidoNotaAgregarRequest.
     */
    public void onPedidoNotaAgregar(User user, Nota nota, final SMResponse<PedidoNotaAgregarResponse> listener) {
        SMRestServices.newCall(SMRestServices.createPedidoNotaAgregarRequest(user, nota, new SMResponse<PedidoNotaAgregarResponse>() {
            @Override
            public void onSuccess(PedidoNotaAgregarResponse object, int reqCode) {
                listener.onSuccess(object, reqCode);
            }

            @Override
            public void onFailure(IOException e, int reqCode) {
                listener.onFailure(e, reqCode);
            }
        }), 3);
    }

    /**
     * Same Nota input as onPedidoNotaAgregar, built with createPedidoNotaModificarRequest.
     */
    public void onPedidoNotaModificar(User user, Nota nota, final SMResponse<PedidoNotaModificarResponse> listener) {
        SMRestServices.newCall(SMRestServices.createPedidoNotaModificarRequest(user, nota, new SMResponse<PedidoNotaModificarResponse>() {
            @Override
            public void onSuccess(PedidoNotaModificarResponse object, int reqCode) {
                listener.onSuccess(object, reqCode);
            }

            @Override
            public void onFailure(IOException e, int reqCode) {
                listener.onFailure(e, reqCode);
            }
        }), 3);
    }

    /**
     * Sends a Nota and returns ClienteNotasResponse, the type every seguimiento method here
     * returns.
     */
    public void onClienteNotaSeguimientoModificar(User user, Nota nota, final SMResponse<ClienteNotasResponse> listener) {
        SMRestServices.newCall(SMRestServices.createClienteNotaSeguimientoModificarRequest(user, nota, new SMResponse<ClienteNotasResponse>() {
            @Override
            public void onSuccess(ClienteNotasResponse object, int reqCode) {
                listener.onSuccess(object, reqCode);
            }

            @Override
            public void onFailure(IOException e, int reqCode) {
                listener.onFailure(e, reqCode);
            }
        }), 3);
    }

    /**
     * Sends the Nota to createPedidoNotaEliminarRequest; forwarding only.
     */
    public void onPedidoNotaEliminar(User user, Nota nota, final SMResponse<PedidoNotaEliminarResponse> listener) {
        SMRestServices.newCall(SMRestServices.createPedidoNotaEliminarRequest(user, nota, new SMResponse<PedidoNotaEliminarResponse>() {
            @Override
            public void onSuccess(PedidoNotaEliminarResponse object, int reqCode) {
                listener.onSuccess(object, reqCode);
            }

            @Override
            public void onFailure(IOException e, int reqCode) {
                listener.onFailure(e, reqCode);
            }
        }), 3);
    }

    /**
     * Calls createClienteNotaSeguiminetoEliminarRequest with the Nota and returns
     * ClienteNotasResponse.
     */
    public void onClienteNotaSeguimientoEliminar(User user, Nota nota, final SMResponse<ClienteNotasResponse> listener) {
        SMRestServices.newCall(SMRestServices.createClienteNotaSeguiminetoEliminarRequest(user, nota, new SMResponse<ClienteNotasResponse>() {
            @Override
            public void onSuccess(ClienteNotasResponse object, int reqCode) {
                listener.onSuccess(object, reqCode);
            }

            @Override
            public void onFailure(IOException e, int reqCode) {
                listener.onFailure(e, reqCode);
            }
        }), 3);
    }

    /**
     * Takes the client id as a separate string and returns PedidoNotaAgregarResponse, the same
     * type as onPedidoNotaAgregar.
     */
    public void onClienteNotaAgregar(User user, Nota nota, String clienteId, final SMResponse<PedidoNotaAgregarResponse> listener) {
        SMRestServices.newCall(SMRestServices.createClienteNotaAgregarRequest(user, nota, clienteId, new SMResponse<PedidoNotaAgregarResponse>() {
            @Override
            public void onSuccess(PedidoNotaAgregarResponse object, int reqCode) {
                listener.onSuccess(object, reqCode);
            }

            @Override
            public void onFailure(IOException e, int reqCode) {
                listener.onFailure(e, reqCode);
            }
        }), 3);
    }

    /**
     * Takes the client id as a separate string like onClienteNotaAgregar, but returns
     * ClienteNotasResponse.
     */
    public void onClienteNotaSeguiminetoAgregar(User user, Nota nota, String clienteId, final SMResponse<ClienteNotasResponse> listener) {
        SMRestServices.newCall(SMRestServices.createClienteNotaSeguiminetoAgregarRequest(user, nota, clienteId, new SMResponse<ClienteNotasResponse>() {
            @Override
            public void onSuccess(ClienteNotasResponse object, int reqCode) {
                listener.onSuccess(object, reqCode);
            }

            @Override
            public void onFailure(IOException e, int reqCode) {
                listener.onFailure(e, reqCode);
            }
        }), 3);
    }

    //region shared preferences

    private void loadClientsFromSharedPreference(){
        // If the key has no stored string, Gson returns null and the checks below leave mClientes
        // null. Stored text that is not valid JSON for this type makes Gson throw, and that
        // exception escapes the constructor and getInstance.
        String listClients = StorageHelper.getInstance().getPreferences(CLIENTES_KEY);
        // saveClientes wrote a whole ClientesResponse, so the text is read back as that type and
        // only its client list is kept.
        ClientesResponse response = new Gson().fromJson(listClients, ClientesResponse.class);
        if (response != null && response.getClientes() != null && response.getClientes().size()> 0){
            mClientes = response.getClientes();
        }

        // Products are read whether or not a client list was found, so an empty client list does
        // not block this step.
        String listProducts = StorageHelper.getInstance().getPreferences(PRODUCTOS_KEY);
        ProductosResponse productosResponse = new Gson().fromJson(listProducts, ProductosResponse.class);
        if (productosResponse != null && productosResponse.getProductos() != null && productosResponse.getProductos().size()>0){
            mProductos = productosResponse.getProductos();
        }
    }

    /**
     * Always overwrites the stored JSON, but sets mClientes only when it is null, so once a list
     * is in memory later fetches change only storage. Example: 10 clients loaded at start, then a
     * fetch returns 12; storage holds 12, and getmClientes still returns 10 until clearCacheData
     * runs and another fetch arrives.
     */
    public void saveClientes(ClientesResponse object){
        // Serializes the whole response, not just getClientes, so the stored form matches what
        // loadClientsFromSharedPreference parses.
        String listClientes = new Gson().toJson(object);
        StorageHelper.getInstance().putPreferences(CLIENTES_KEY , listClientes);
        if (getmClientes() == null){
            setmClientes(object.getClientes());
        }
    }

    /**
     * Follows the same store-then-fill-if-null rule as saveClientes, but under
     * CLIENTES_VENDEDOR_KEY and into mClientesBySeller.
     */
    public void saveClientesVendedor(ClientesResponse object){
        String listClientes = new Gson().toJson(object);
        StorageHelper.getInstance().putPreferences(CLIENTES_VENDEDOR_KEY , listClientes);
        if (getmClientesBySeller() == null){
            setmClientesBySeller(object.getClientes());
        }
    }

    /**
     * Follows the same store-then-fill-if-null rule as saveClientes, under PRODUCTOS_KEY.
     */
    public void saveProductos(ProductosResponse object){
        String listProductos = new Gson().toJson(object);
        StorageHelper.getInstance().putPreferences(PRODUCTOS_KEY, listProductos);
        if (getmProductos() == null){
            setmProductos(object.getProductos());
        }
    }

    /**
     * Uses the literal key "KEY_STOCK_GENERAL" instead of a field, and nothing in this class reads
     * that key back. If getStock_general() gives null, mStockGeneral stays null and the next save
     * tries again.
     */
    public void saveStockGeneral(StockGeneralResponse object){
        String listStockGeneral = new Gson().toJson(object);
        StorageHelper.getInstance().putPreferences("KEY_STOCK_GENERAL",listStockGeneral);
        if (getmStockGeneral() == null){
            setmStockGeneral(object.getStock_general());
        }
    }


    //endregion

    public List<Cliente> getmClientes() {
        // Returns the cached list itself, not a copy, so a caller that changes it changes what
        // every other caller sees.
        return mClientes;
    }

    /**
     * Replaces the list outright, without the null check the save methods apply, and writes
     * nothing to storage.
     */
    public void setmClientes(List<Cliente> mClientes) {
        this.mClientes = mClientes;
    }

    /**
     * Returns the cached product list itself; null until storage or a fetch supplied a non-empty
     * list.
     */
    public List<Producto> getmProductos() {
        return mProductos;
    }

    /**
     * Replaces the product list directly; PRODUCTOS_KEY is left as it was.
     */
    public void setmProductos(List<Producto> mProductos) {
        this.mProductos = mProductos;
    }

    /**
     * Null in any new instance until a bySeller client fetch returns a non-empty list.
     */
    public List<Cliente> getmClientesBySeller() {
        return mClientesBySeller;
    }

    /**
     * Replaces the seller list directly; CLIENTES_VENDEDOR_KEY is not touched.
     */
    public void setmClientesBySeller(List<Cliente> mClientesBySeller) {
        this.mClientesBySeller = mClientesBySeller;
    }

    /**
     * Null until onStockGeneral or saveStockGeneral has run in this instance.
     */
    public List<StockGeneral> getmStockGeneral() {
        return mStockGeneral;
    }

    /**
     * Replaces the stock list directly; the stored "KEY_STOCK_GENERAL" value is left as it was.
     */
    public void setmStockGeneral(List<StockGeneral> mStockGeneral) {
        this.mStockGeneral = mStockGeneral;
    }
}
