/*
 * Issues REST requests for order payments in cash or by check, check queries and edits, box
 * movements, purchases, supplier payments, client prices, and receipts with their PDF or HTML
 * forms, and relays each answer to a caller-supplied SMResponse. A caller takes the shared object
 * from getInstance and calls one onX method with the User and its inputs. That method builds a
 * request through an SMRestServices factory and hands it to newCall, passing 2 or 3 as the second
 * argument. The two onSendXPayment methods use cobranzaId to choose between an order-based request
 * and a collection-based one. The box list is read from preferences at construction, replaced when
 * onGetCajas succeeds and read back through getCajas.
 */
package com.norlezo.ventas.model.controller;

import com.google.gson.Gson;
import com.norlezo.ventas.api.response.CajaMovimientosResponse;
import com.norlezo.ventas.api.response.CajasResponse;
import com.norlezo.ventas.api.response.ChequeCuitClienteResponse;
import com.norlezo.ventas.api.response.ChequeEditarResponse;
import com.norlezo.ventas.api.response.ChequeNotaAgregarResponse;
import com.norlezo.ventas.api.response.ChequesNuevosResponse;
import com.norlezo.ventas.api.response.ChequesRechazadosResponse;
import com.norlezo.ventas.api.response.ChequesResponse;
import com.norlezo.ventas.api.response.ClientePreciosResponse;
import com.norlezo.ventas.api.response.ClientesPreciosResponse;
import com.norlezo.ventas.api.response.CompraModificarResponse;
import com.norlezo.ventas.api.response.CompraNuevaResponse;
import com.norlezo.ventas.api.response.ComprasResponse;
import com.norlezo.ventas.api.response.CotizacionDolarResponse;
import com.norlezo.ventas.api.response.CuitDetonadoResponse;
import com.norlezo.ventas.api.response.ExisteChequeResponse;
import com.norlezo.ventas.api.response.ExisteCompraResponse;
import com.norlezo.ventas.api.response.ExisteRemitoResponse;
import com.norlezo.ventas.api.response.FacturasResponse;
import com.norlezo.ventas.api.response.PagoInfoResponse;
import com.norlezo.ventas.api.response.PagosResponse;
import com.norlezo.ventas.api.response.PedidoPagoCajaAgregarResponse;
import com.norlezo.ventas.api.response.PedidoPagoModificarResponse;
import com.norlezo.ventas.api.response.PedidoPagoResponse;
import com.norlezo.ventas.api.response.ReciboDetalleResponse;
import com.norlezo.ventas.api.response.ReciboModificadoResponse;
import com.norlezo.ventas.api.response.ReciboNuevoResponse;
import com.norlezo.ventas.api.response.ReciboProximoResponse;
import com.norlezo.ventas.api.response.RecibosResponse;
import com.norlezo.ventas.api.response.RemitosResponse;
import com.norlezo.ventas.api.response.SucursalesResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.entity.Cheque;
import com.norlezo.ventas.model.entity.Compra;
import com.norlezo.ventas.model.entity.Filter;
import com.norlezo.ventas.model.entity.FilterCompra;
import com.norlezo.ventas.model.entity.MovimientoFiltro;
import com.norlezo.ventas.model.entity.Pago;
import com.norlezo.ventas.model.entity.Recibo;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.SMRestServices;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;

import com.norlezo.ventas.model.rest.core.SMRequest;

/**
 * A thin asynchronous layer over SMRestServices for payments, checks, purchases, receipts and
 * boxes. Each onX method builds an SMRequest through the matching createX factory. Its callback
 * hands success and failure, with the same reference, unchanged to the caller's listener, and the
 * request then goes to SMRestServices.newCall. Nothing is returned; results arrive only through the
 * listener. The only state kept is the box list, held in memory and in preferences.
 */
public class PaymentController {

    /**
     * Lazily created shared instance returned by getInstance. The constructor stays public, so
     * other code can still make separate instances, and each one reloads cajas from preferences on
     * its own.
     */
    private static PaymentController instance;
    /**
     * Last known box list. It is null until a stored copy is found or onGetCajas succeeds, and
     * clearCacheData sets it back to null. Only saveCajas writes it to preferences; setCajas and
     * clearCacheData change memory only.
     */
    private CajasResponse cajas;
    /**
     * Synchronized so that two threads calling at once cannot both see null and each build an
     * instance, which would run the preference read twice and leave them holding different
     * objects.
     */
    public static synchronized PaymentController getInstance(){

        if(instance==null)
        {
            instance=new PaymentController();
        }
        return instance;
    }

    /**
     * Reads the stored box list at once, so StorageHelper must be usable before the first
     * getInstance call or new. Without this read, getCajas would return null after a restart until
     * onGetCajas ran again.
     */
    public PaymentController(){

        loadFromSharedPreference();

    }
    /**
     * Drops only the in-memory list. The KEY_CONFIG_BOXES preference keeps its JSON, so a later
     * new instance loads the old list again, while this one returns null from getCajas until
     * onGetCajas or setCajas runs.
     */
    public void clearCacheData(){
        cajas = null;
    }
    /**
     * Gson returns null for a null string, so if nothing was saved under the key, cajas ends up
     * null rather than an empty response. A list saved as null is stored as the JSON text null,
     * which also parses back to null.
     */
    private void loadFromSharedPreference() {

        String cajasStr = StorageHelper.getInstance().getPreferences("KEY_CONFIG_BOXES");
        cajas = new Gson().fromJson(cajasStr, CajasResponse.class);

    }

    /**
     * Routes a cash payment by cobranzaId. An empty id, as judged by StringHelper.isEmpty, goes to
     * onOrderCashPayment with the order id. The exact value "Pago" goes to onCashPayment.
     * compareTo(...)==0 is an exact, case-sensitive match, so "pago" or "Pago " takes neither
     * branch: no request is made and delegate gets no call.
     */
    public void onSendCashPayment(User user, Pago pago,String pedidoId,String cobranzaId,SMResponse<PedidoPagoResponse> delegate) {

        if(StringHelper.isEmpty(cobranzaId)) {
            onOrderCashPayment(user, pago, pedidoId,delegate);
        }else{
            // On this branch cobranzaId is known to equal "Pago", so that literal is what
            // onCashPayment receives as its cobranzaId, along with pedidoId.
            if(cobranzaId.compareTo("Pago")==0) {
                onCashPayment(user, pago, cobranzaId, pedidoId, delegate);
            }
        }
    }

    /**
     * Payment tied to an order: the factory gets the Pago and pedidoId. The adapter passes the
     * response or the IOException, plus the reference int, to listener untouched, so listener must
     * not be null when a result arrives.
     */
    public void onOrderCashPayment(User user, Pago pago, String pedidoId, SMResponse<PedidoPagoResponse> listener) {


        // The anonymous SMResponse wraps the caller's listener. Each request-building method
        // repeats this adapter shape, and the adapter is where work on a result can run before the
        // caller sees it, as saveCajas does in onGetCajas.
        SMRequest pedidoPagoEfectivoRequest = SMRestServices.createPedidoPagoEfectivoRequest(user,pago,pedidoId,new SMResponse<PedidoPagoResponse>() {
            @Override
            public void onSuccess(PedidoPagoResponse response, int reference) {
                listener.onSuccess(response, reference);

            }

            @Override
            public void onFailure(IOException e, int reference) {
                listener.onFailure(e, reference);

            }
        });
        // The request is sent only here, after it has been built. The method returns right away
        // and results come later through the adapter. This method passes 2 as the second argument,
        // while others pass 3.
        SMRestServices.newCall(pedidoPagoEfectivoRequest,2);

    }

    /**
     * Sends the whole edited Cheque. Results arrive as a ChequeEditarResponse and go straight to
     * listener.
     */
    public void onEditCheck(User user, Cheque cheque, SMResponse<ChequeEditarResponse> listener) {


        SMRequest editarChequeRequest = SMRestServices.createChequeEditarRequest(user,cheque,new SMResponse<ChequeEditarResponse>() {
            @Override
            public void onSuccess(ChequeEditarResponse response, int reference) {
                listener.onSuccess(response, reference);

            }

            @Override
            public void onFailure(IOException e, int reference) {
                listener.onFailure(e, reference);

            }
        });
        SMRestServices.newCall(editarChequeRequest,2);

    }

    /**
     * Collection-side cash payment. Unlike onOrderCashPayment, it passes both cobranzaId and
     * pedidoId to the factory, in that order. Both are Strings, so swapping them would still
     * compile.
     */
    public void onCashPayment(User user, Pago pago, String cobranzaId,String pedidoId,SMResponse<PedidoPagoResponse> listener) {


        SMRequest pagoEfectivoRequest = SMRestServices.createPagoEfectivoRequest(user,pago,cobranzaId,pedidoId,new SMResponse<PedidoPagoResponse>() {
            @Override
            public void onSuccess(PedidoPagoResponse response, int reference) {
                listener.onSuccess(response, reference);

            }

            @Override
            public void onFailure(IOException e, int reference) {
                listener.onFailure(e, reference);

            }
        });
        SMRestServices.newCall(pagoEfectivoRequest,2);

    }

    /**
     * Same routing as onSendCashPayment, but the matching literal is "PagoCheque". On that branch
     * pedidoId is not passed on, since onCheckPayment takes only cobranzaId. An empty cobranzaId
     * sends the order-based check request instead, and any other value sends nothing.
     */
    public void onSendCheckPayment(User user, Pago pago,String pedidoId,String cobranzaId,SMResponse<PedidoPagoResponse> delegate) {
        if(StringHelper.isEmpty(cobranzaId)) {
            onOrderCheckPayment(user, pago, pedidoId,delegate);
        }else{
            if(cobranzaId.compareTo("PagoCheque")==0) {
                onCheckPayment(user, pago,cobranzaId,delegate);
            }
        }
    }
    /**
     * Order-side check payment: the Pago goes with pedidoId, and both outcomes reach listener with
     * their reference.
     */
    public void onOrderCheckPayment(User user, Pago pago,String pedidoId,SMResponse<PedidoPagoResponse> listener) {


        SMRequest pedidoPagoChequeRequest = SMRestServices.createPedidoPagoChequeRequest(user,pago,pedidoId,new SMResponse<PedidoPagoResponse>() {
            @Override
            public void onSuccess(PedidoPagoResponse response, int reference) {
                listener.onSuccess(response, reference);

            }

            @Override
            public void onFailure(IOException e, int reference) {
                listener.onFailure(e, reference);

            }
        });
        SMRestServices.newCall(pedidoPagoChequeRequest,2);

    }
    /**
     * Takes no order id, so the request is built only from the user, the Pago and cobranzaId.
     */
    public void onCheckPayment(User user, Pago pago,String cobranzaId,SMResponse<PedidoPagoResponse> listener) {


        SMRequest pagoChequeRequest = SMRestServices.createPagoChequeRequest(user,pago,cobranzaId,new SMResponse<PedidoPagoResponse>() {
            @Override
            public void onSuccess(PedidoPagoResponse response, int reference) {
                listener.onSuccess(response, reference);

            }

            @Override
            public void onFailure(IOException e, int reference) {
                listener.onFailure(e, reference);

            }
        });
        SMRestServices.newCall(pagoChequeRequest,2);

    }

    /**
     * Fetches branches for one client id. The answer is not kept here, so each call makes a new
     * request.
     */
    public void onGetSucursales(User user, String clienteId, SMResponse<SucursalesResponse> listener) {

        SMRequest sucursalesRequest = SMRestServices.createSucursalesRequest(user,clienteId, new SMResponse<SucursalesResponse>() {
            @Override
            public void onSuccess(SucursalesResponse response, int reference) {
                listener.onSuccess(response, reference);

            }

            @Override
            public void onFailure(IOException e, int reference) {
                listener.onFailure(e, reference);

            }
        });
        SMRestServices.newCall(sucursalesRequest,2);
    }

    /**
     * Invoices for one order. From here on the order and receipt lookups pass 3 as the newCall
     * argument.
     */
    public void onGetFacturas(User user, String pedidoId, SMResponse<FacturasResponse> listener) {

        SMRequest facturasRequest = SMRestServices.createFacturasRequest(user,pedidoId, new SMResponse<FacturasResponse>() {
            @Override
            public void onSuccess(FacturasResponse response, int reference) {
                listener.onSuccess(response, reference);

            }

            @Override
            public void onFailure(IOException e, int reference) {
                listener.onFailure(e, reference);

            }
        });
        SMRestServices.newCall(facturasRequest,3);
    }

    /**
     * Uses the same factory name as onGetRemitosFilter, but with a String order id. Java picks the
     * overload from the declared argument type, so this always reaches the String version, even
     * when pedidoId is null.
     */
    public void onGetPedidoRemitos(User user, String pedidoId, SMResponse<RemitosResponse> listener) {

        SMRequest remitosRequest = SMRestServices.createRemitosRequest(user,pedidoId, new SMResponse<RemitosResponse>() {
            @Override
            public void onSuccess(RemitosResponse response, int reference) {
                listener.onSuccess(response, reference);

            }

            @Override
            public void onFailure(IOException e, int reference) {
                listener.onFailure(e, reference);

            }
        });
        SMRestServices.newCall(remitosRequest,3);
    }
    /**
     * Receipts for one order. Results are typed as RemitosResponse, so callers read them through
     * that class.
     */
    public void onGetPedidoRecibos(User user, String pedidoId, SMResponse<RemitosResponse> listener) {

        SMRequest recibosRequest = SMRestServices.createPedidoRecibosRequest(user,pedidoId, new SMResponse<RemitosResponse>() {
            @Override
            public void onSuccess(RemitosResponse response, int reference) {
                listener.onSuccess(response, reference);

            }

            @Override
            public void onFailure(IOException e, int reference) {
                listener.onFailure(e, reference);

            }
        });
        SMRestServices.newCall(recibosRequest,3);
    }

    /**
     * Filtered search that resolves to the Filter overload of createRemitosRequest. The filter
     * object is passed through unchanged.
     */
    public void onGetRemitosFilter(User user, Filter filter, SMResponse<RemitosResponse> listener) {

        SMRequest remitosRequest = SMRestServices.createRemitosRequest(user,filter, new SMResponse<RemitosResponse>() {
            @Override
            public void onSuccess(RemitosResponse response, int reference) {
                listener.onSuccess(response, reference);

            }

            @Override
            public void onFailure(IOException e, int reference) {
                listener.onFailure(e, reference);

            }
        });
        SMRestServices.newCall(remitosRequest,3);
    }
    /**
     * The only method that keeps state from a result: on success it stores and persists the list
     * before the listener runs.
     */
    public void onGetCajas(User user, SMResponse<CajasResponse> listener) {
        SMRequest cajasRequest = SMRestServices.createCajasRequest(user, new SMResponse<CajasResponse>() {
            @Override
            public void onSuccess(CajasResponse response, int reference) {

                // saveCajas runs first, so a listener that calls getCajas inside onSuccess already
                // sees this response. On failure neither memory nor preferences change, and the
                // previous list stays.
                saveCajas(response);
                listener.onSuccess(response, reference);

            }

            @Override
            public void onFailure(IOException e, int reference) {
                listener.onFailure(e, reference);

            }
        });
        SMRestServices.newCall(cajasRequest, 3);

    }
    /**
     * numero is an int passed through unchanged with filtro; no range check is made here.
     */
    public void onGetCajaMovimientos(User user,MovimientoFiltro filtro,int numero,SMResponse<CajaMovimientosResponse> listener) {
        SMRequest cajaMovimientosRequest = SMRestServices.createCajaMovimientosRequest(user,filtro,numero, new SMResponse<CajaMovimientosResponse>() {
            @Override
            public void onSuccess(CajaMovimientosResponse response, int reference) {
                listener.onSuccess(response, reference);

            }

            @Override
            public void onFailure(IOException e, int reference) {
                listener.onFailure(e, reference);

            }
        });
        SMRestServices.newCall(cajaMovimientosRequest, 3);

    }

    /**
     * Thirteen String filters pass positionally to createChequesRequest in the same order. Because
     * they share one type, swapping two, for example desde and hasta or montoDesde and montoHasta,
     * would still compile but send wrong values, so keep this order aligned with the factory.
     * Amounts travel as text, so no number formatting happens here.
     */
    public void onGetCheques(User user, String banco,String sucursal,String numero,String desde,String hasta,String montoDesde,String montoHasta,String estado,String person,String cuit,String moneda,String enCaja,String order,SMResponse<ChequesResponse> listener) {
        SMRequest chequesRequest = SMRestServices.createChequesRequest(user, banco,sucursal,numero,desde,hasta,montoDesde,montoHasta,estado,person,cuit,moneda,enCaja,order,new SMResponse<ChequesResponse>() {
            @Override
            public void onSuccess(ChequesResponse response, int reference) {
                listener.onSuccess(response, reference);

            }

            @Override
            public void onFailure(IOException e, int reference) {
                listener.onFailure(e, reference);

            }
        });
        SMRestServices.newCall(chequesRequest, 3);

    }
    /**
     * Takes nothing beyond the user, and the result is forwarded, not kept.
     */
    public void onGetChequesNuevos(User user, SMResponse<ChequesNuevosResponse> listener) {
        SMRequest chequesNuevosRequest = SMRestServices.createChequesNuevosRequest(user, new SMResponse<ChequesNuevosResponse>() {
            @Override
            public void onSuccess(ChequesNuevosResponse response, int reference) {
                listener.onSuccess(response, reference);

            }

            @Override
            public void onFailure(IOException e, int reference) {
                listener.onFailure(e, reference);

            }
        });
        SMRestServices.newCall(chequesNuevosRequest, 3);

    }
    /**
     * Box income built from a Pago. It shares PedidoPagoResponse with the payment methods above,
     * so one listener class can serve both.
     */
    public void onCajaIngreso(User user, Pago pago, SMResponse<PedidoPagoResponse> listener) {


        SMRequest cajaIngresoRequest = SMRestServices.createCajaIngresoRequest(user,pago,new SMResponse<PedidoPagoResponse>() {
            @Override
            public void onSuccess(PedidoPagoResponse response, int reference) {
                listener.onSuccess(response, reference);

            }

            @Override
            public void onFailure(IOException e, int reference) {
                listener.onFailure(e, reference);

            }
        });
        SMRestServices.newCall(cajaIngresoRequest,3);

    }
    /**
     * Box transfer, also built from a Pago and answered with PedidoPagoResponse.
     */
    public void onCajaTransferencia(User user,Pago pago, SMResponse<PedidoPagoResponse> listener) {


        SMRequest cajaTransferenciaRequest = SMRestServices.createCajaTransferenciaRequest(user,pago,new SMResponse<PedidoPagoResponse>() {
            @Override
            public void onSuccess(PedidoPagoResponse response, int reference) {
                listener.onSuccess(response, reference);

            }

            @Override
            public void onFailure(IOException e, int reference) {
                listener.onFailure(e, reference);

            }
        });
        SMRestServices.newCall(cajaTransferenciaRequest,3);

    }
    /**
     * Builds its request with createCompraNuevaRequest from the given Compra and answers with
     * CompraNuevaResponse.
     */
    public void onCajaInvoice(User user, Compra compra, SMResponse<CompraNuevaResponse> listener) {


        SMRequest compraNuevaRequest = SMRestServices.createCompraNuevaRequest(user,compra,new SMResponse<CompraNuevaResponse>() {
            @Override
            public void onSuccess(CompraNuevaResponse response, int reference) {
                listener.onSuccess(response, reference);

            }

            @Override
            public void onFailure(IOException e, int reference) {
                listener.onFailure(e, reference);

            }
        });
        SMRestServices.newCall(compraNuevaRequest,3);

    }
    /**
     * desde and hasta go as Strings next to the FilterCompra. No parsing happens here, so their
     * format is whatever the factory expects.
     */
    public void onCompras(User user, String desde,String hasta,FilterCompra filter, SMResponse<ComprasResponse> listener) {

        SMRequest comprasRequest = SMRestServices.createComprasRequest(user,desde,hasta,filter, new SMResponse<ComprasResponse>() {
            @Override
            public void onSuccess(ComprasResponse response, int reference) {
                listener.onSuccess(response, reference);

            }

            @Override
            public void onFailure(IOException e, int reference) {
                listener.onFailure(e, reference);

            }
        });
        SMRestServices.newCall(comprasRequest,3);
    }

    /**
     * Sends a changed Compra; the reply arrives as CompraModificarResponse.
     */
    public void onCompraModificar(User user, Compra compra, SMResponse<CompraModificarResponse> listener) {

        SMRequest compraModificarRequest = SMRestServices.createCompraModificarRequest(user,compra, new SMResponse<CompraModificarResponse>() {
            @Override
            public void onSuccess(CompraModificarResponse response, int reference) {
                listener.onSuccess(response, reference);

            }

            @Override
            public void onFailure(IOException e, int reference) {
                listener.onFailure(e, reference);

            }
        });
        SMRestServices.newCall(compraModificarRequest,3);
    }
    /**
     * Sends a changed Pago. The reply type is PedidoPagoModificarResponse, not the
     * PedidoPagoResponse used when a payment is first sent, so a separate listener type is needed.
     */
    public void onPedidoPagoModificar(User user, Pago pago, SMResponse<PedidoPagoModificarResponse> listener) {

        SMRequest pedidoPagoModificarRequest = SMRestServices.createPedidoPagoModificarRequest(user,pago, new SMResponse<PedidoPagoModificarResponse>() {
            @Override
            public void onSuccess(PedidoPagoModificarResponse response, int reference) {
                listener.onSuccess(response, reference);

            }

            @Override
            public void onFailure(IOException e, int reference) {
                listener.onFailure(e, reference);

            }
        });
        SMRestServices.newCall(pedidoPagoModificarRequest,3);
    }

    /**
     * Asks for the quote on each call. No value is stored, so callers that need it again must call
     * again or keep it themselves.
     */
    public void onCotizacionDolar(User user, SMResponse<CotizacionDolarResponse> listener) {

        SMRequest cotizacionDolarRequest = SMRestServices.createCotizacionDolarRequest(user, new SMResponse<CotizacionDolarResponse>() {
            @Override
            public void onSuccess(CotizacionDolarResponse response, int reference) {
                listener.onSuccess(response, reference);

            }

            @Override
            public void onFailure(IOException e, int reference) {
                listener.onFailure(e, reference);

            }
        });
        SMRestServices.newCall(cotizacionDolarRequest,3);
    }

    /**
     * Existence check built from bank, number, opKey and fechaCobro. All are Strings passed in
     * that order, and the outcome is read from ExisteChequeResponse.
     */
    public void onCheckExist(User user, String banco,String numero,String opKey,String fechaCobro, SMResponse<ExisteChequeResponse> listener) {

        SMRequest existeChequeRequest = SMRestServices.createExisteChequeRequest(user,banco,numero,opKey,fechaCobro, new SMResponse<ExisteChequeResponse>() {
            @Override
            public void onSuccess(ExisteChequeResponse response, int reference) {
                listener.onSuccess(response, reference);

            }

            @Override
            public void onFailure(IOException e, int reference) {
                listener.onFailure(e, reference);

            }
        });
        SMRestServices.newCall(existeChequeRequest,3);
    }
    /**
     * Passes the cuit exactly as given, so any trimming or formatting must happen before this
     * call.
     */
    public void onCuitDetonado(User user, String cuit, SMResponse<CuitDetonadoResponse> listener) {

        SMRequest cheqCuitDetonaRequest = SMRestServices.createCuitDetonadoRequest(user,cuit, new SMResponse<CuitDetonadoResponse>() {
            @Override
            public void onSuccess(CuitDetonadoResponse response, int reference) {
                listener.onSuccess(response, reference);

            }

            @Override
            public void onFailure(IOException e, int reference) {
                listener.onFailure(e, reference);

            }
        });
        SMRestServices.newCall(cheqCuitDetonaRequest,3);
    }

    /**
     * Rejected checks between desde and hasta. Like the payment sends, it passes 2 to newCall
     * rather than 3.
     */
    public void onGetChequesRechazados(User user, String desde,String hasta, SMResponse<ChequesRechazadosResponse> listener) {
        SMRequest chequesRequest = SMRestServices.createChequesRechazadosRequest(user, desde,hasta,new SMResponse<ChequesRechazadosResponse>() {
            @Override
            public void onSuccess(ChequesRechazadosResponse response, int reference) {
                listener.onSuccess(response, reference);

            }

            @Override
            public void onFailure(IOException e, int reference) {
                listener.onFailure(e, reference);

            }
        });
        SMRestServices.newCall(chequesRequest, 2);

    }

    /**
     * Adds a note to one check. chequeId and nota are both Strings passed in that order, so
     * swapping them compiles but targets the wrong values.
     */
    public void onChequeNotaAgregar(User user,String chequeId,String nota, SMResponse<ChequeNotaAgregarResponse> listener) {

        SMRequest cajaNotaAgregarRequest = SMRestServices.createChequeNotaAgregarRequest(user,chequeId,nota,new SMResponse<ChequeNotaAgregarResponse>() {
            @Override
            public void onSuccess(ChequeNotaAgregarResponse response, int reference) {
                listener.onSuccess(response, reference);

            }

            @Override
            public void onFailure(IOException e, int reference) {
                listener.onFailure(e, reference);

            }
        });
        SMRestServices.newCall(cajaNotaAgregarRequest,3);

    }

    /**
     * Supplier payments in a date range. proveedorId comes last and goes to the factory unchanged.
     */
    public void onPagos(User user,String desde,String hasta,String proveedorId, SMResponse<PagosResponse> listener) {
        SMRequest cajaPagosRequest = SMRestServices.createPagosRequest(user, desde,hasta,proveedorId,new SMResponse<PagosResponse>() {
            @Override
            public void onSuccess(PagosResponse response, int reference) {
                listener.onSuccess(response, reference);

            }

            @Override
            public void onFailure(IOException e, int reference) {
                listener.onFailure(e, reference);

            }
        });
        SMRestServices.newCall(cajaPagosRequest, 3);

    }

    /**
     * Details of one payment by its id, forwarded as PagoInfoResponse.
     */
    public void onPagoInfo(User user, String pagoId, SMResponse<PagoInfoResponse> listener) {

        SMRequest pagoInfoRequest = SMRestServices.createPagoInfoRequest(user, pagoId, new SMResponse<PagoInfoResponse>() {
            @Override
            public void onSuccess(PagoInfoResponse response, int reference) {
                listener.onSuccess(response, reference);

            }

            @Override
            public void onFailure(IOException e, int reference) {
                listener.onFailure(e, reference);

            }
        });
        SMRestServices.newCall(pagoInfoRequest, 3);

    }
    /**
     * Prices for one client and one code. onClientesPrecios below drops the client id and asks by
     * code only.
     */
    public void onClientePrecios(User user, String clienteId, String codigo, SMResponse<ClientePreciosResponse> listener) {
        SMRequest clientePreciosRequest = SMRestServices.createClientePreciosRequest(user,clienteId,codigo, new SMResponse<ClientePreciosResponse>() {
            @Override
            public void onSuccess(ClientePreciosResponse response, int reference) {
                listener.onSuccess(response, reference);

            }

            @Override
            public void onFailure(IOException e, int reference) {
                listener.onFailure(e, reference);

            }
        });
        SMRestServices.newCall(clientePreciosRequest, 3);

    }
    /**
     * Code-only price lookup. Its plural response type keeps these results apart from
     * onClientePrecios.
     */
    public void onClientesPrecios(User user, String codigo, SMResponse<ClientesPreciosResponse> listener) {
        SMRequest clientesPreciosRequest = SMRestServices.createClientesPreciosRequest(user, codigo, new SMResponse<ClientesPreciosResponse>() {
            @Override
            public void onSuccess(ClientesPreciosResponse response, int reference) {
                listener.onSuccess(response, reference);

            }

            @Override
            public void onFailure(IOException e, int reference) {
                listener.onFailure(e, reference);

            }
        });
        SMRestServices.newCall(clientesPreciosRequest, 3);

    }

    /**
     * Lookup keyed by a check cuit, answered through ChequeCuitClienteResponse.
     */
    public void onChequeCuitCliente(User user, String cuit, SMResponse<ChequeCuitClienteResponse> listener) {
        SMRequest cuitClienteRequest = SMRestServices.createChequeCuitClienteRequest(user,cuit, new SMResponse<ChequeCuitClienteResponse>() {
            @Override
            public void onSuccess(ChequeCuitClienteResponse response, int reference) {
                listener.onSuccess(response, reference);

            }

            @Override
            public void onFailure(IOException e, int reference) {
                listener.onFailure(e, reference);

            }
        });
        SMRestServices.newCall(cuitClienteRequest, 3);

    }


    /**
     * importe is a String sent as-is, with no parsing or rounding here, so the caller decides its
     * decimal format. The method passes 2 to newCall.
     */
    public void onPedidoPagoCajaAgregar(User user, String pedidoId, String cajaId, String importe, SMResponse<PedidoPagoCajaAgregarResponse> listener) {


        SMRequest pedidoPagoCajaAgregarRequest = SMRestServices.createPedidoPagoCajaAgregarRequest(user,pedidoId,cajaId,importe,new SMResponse<PedidoPagoCajaAgregarResponse>() {
            @Override
            public void onSuccess(PedidoPagoCajaAgregarResponse response, int reference) {
                listener.onSuccess(response, reference);

            }

            @Override
            public void onFailure(IOException e, int reference) {
                listener.onFailure(e, reference);

            }
        });
        SMRestServices.newCall(pedidoPagoCajaAgregarRequest,2);

    }


    /**
     * Same response type as onPedidoPagoCajaAgregar, with chequeId in place of cajaId, so both can
     * share one listener. It also passes 2 to newCall.
     */
    public void onPedidoPagoChequeAgregar(User user, String pedidoId, String chequeId, String importe, SMResponse<PedidoPagoCajaAgregarResponse> listener) {


        SMRequest pedidoPagoChequeAgregarRequest = SMRestServices.createPedidoPagoChequeAgregarRequest(user,pedidoId,chequeId,importe,new SMResponse<PedidoPagoCajaAgregarResponse>() {
            @Override
            public void onSuccess(PedidoPagoCajaAgregarResponse response, int reference) {
                listener.onSuccess(response, reference);

            }

            @Override
            public void onFailure(IOException e, int reference) {
                listener.onFailure(e, reference);

            }
        });
        SMRestServices.newCall(pedidoPagoChequeAgregarRequest,2);

    }
    /**
     * The result is the raw byte[] returned for the request. Nothing is written to disk here, so
     * saving or showing it is up to the listener.
     */
    public void onChequeRechazadoPdf(User user, String chequeId, SMResponse<byte[]> listener) {

        SMRequest callChequeRechazadoPdf = SMRestServices.createChequeRechazadoPdfRequest(user, chequeId,new SMResponse<byte[]>() {
            @Override
            public void onSuccess(byte[] response, int reference) {
                listener.onSuccess(response, reference);

            }

            @Override
            public void onFailure(IOException e, int reference) {
                listener.onFailure(e, reference);

            }
        });
        SMRestServices.newCall(callChequeRechazadoPdf, 3);

    }

    /**
     * Existence check built from importe, fecha, nroComprobante and provId. These are four Strings
     * in that order, so swapping them compiles but sends the wrong fields.
     */
    public void onPurchaseExist(User user, String importe, String fecha, String nroComprobante, String provId, SMResponse<ExisteCompraResponse> listener) {


        SMRequest existeCompraRequest = SMRestServices.createExisteCompraRequest(user,importe,fecha,nroComprobante,provId,new SMResponse<ExisteCompraResponse>() {
            @Override
            public void onSuccess(ExisteCompraResponse response, int reference) {
                listener.onSuccess(response, reference);

            }

            @Override
            public void onFailure(IOException e, int reference) {
                listener.onFailure(e, reference);

            }
        });
        SMRestServices.newCall(existeCompraRequest,3);

    }
    /**
     * Existence check from clienteId, nroSucursal and nroOrden, all passed as Strings in that
     * order.
     */
    public void onReferExist(User user, String clienteId, String nroSucursal, String nroOrden, SMResponse<ExisteRemitoResponse> listener) {


        SMRequest existeRemitoRequest = SMRestServices.createExisteRemitoRequest(user,clienteId,nroSucursal,nroOrden,new SMResponse<ExisteRemitoResponse>() {
            @Override
            public void onSuccess(ExisteRemitoResponse response, int reference) {
                listener.onSuccess(response, reference);

            }

            @Override
            public void onFailure(IOException e, int reference) {
                listener.onFailure(e, reference);

            }
        });
        SMRestServices.newCall(existeRemitoRequest,3);

    }
    /**
     * Receipt list by Filter, the same filter type onGetRemitosFilter uses.
     */
    public void onReceipt(User user, Filter filter, SMResponse<RecibosResponse> listener) {
        SMRequest recibosRequest = SMRestServices.createRecibosRequest(user, filter, new SMResponse<RecibosResponse>() {
            @Override
            public void onSuccess(RecibosResponse response, int reference) {
                listener.onSuccess(response, reference);

            }

            @Override
            public void onFailure(IOException e, int reference) {
                listener.onFailure(e, reference);

            }
        });
        SMRestServices.newCall(recibosRequest, 3);

    }

    /**
     * The reply is a String the listener gets unchanged; nothing here parses or escapes it.
     */
    public void onReceiptHtml(User user, String reciboId, SMResponse<String> listener) {
        SMRequest reciboHtmlRequest = SMRestServices.createReciboHtmlRequest(user, reciboId, new SMResponse<String>() {
            @Override
            public void onSuccess(String response, int reference) {

                listener.onSuccess(response, reference);

            }

            @Override
            public void onFailure(IOException e, int reference) {
                listener.onFailure(e, reference);

            }
        });
        SMRestServices.newCall(reciboHtmlRequest, 3);

    }

    /**
     * Takes only the user. Each call makes a fresh request, and the answer is not kept.
     */
    public void onReciboProximo(User user, SMResponse<ReciboProximoResponse> listener) {

        SMRequest proximoReciboRequest = SMRestServices.createReciboProximoRequest(user, new SMResponse<ReciboProximoResponse>() {
            @Override
            public void onSuccess(ReciboProximoResponse response, int reference) {
                listener.onSuccess(response, reference);

            }

            @Override
            public void onFailure(IOException e, int reference) {
                listener.onFailure(e, reference);

            }
        });
        SMRestServices.newCall(proximoReciboRequest,3);

    }

    /**
     * Creates a receipt from the given Recibo; the reply is ReciboNuevoResponse.
     */
    public void onReciboNuevo(User user, Recibo recibo, SMResponse<ReciboNuevoResponse> listener) {

        SMRequest reciboNuevoRequest = SMRestServices.createReciboNuevoRequest(user, recibo, new SMResponse<ReciboNuevoResponse>() {
            @Override
            public void onSuccess(ReciboNuevoResponse response, int reference) {
                listener.onSuccess(response, reference);

            }

            @Override
            public void onFailure(IOException e, int reference) {
                listener.onFailure(e, reference);

            }
        });
        SMRestServices.newCall(reciboNuevoRequest,3);

    }

    /**
     * Sends an edited Recibo; the reply class is ReciboModificadoResponse, separate from the one
     * for new receipts.
     */
    public void onReciboModificar(User user, Recibo recibo, SMResponse<ReciboModificadoResponse> listener) {

        SMRequest reciboModificarRequest = SMRestServices.createReciboModificarRequest(user, recibo, new SMResponse<ReciboModificadoResponse>() {
            @Override
            public void onSuccess(ReciboModificadoResponse response, int reference) {

                listener.onSuccess(response, reference);
            }

            @Override
            public void onFailure(IOException e, int reference) {
                listener.onFailure(e, reference);
            }
        });
        SMRestServices.newCall(reciboModificarRequest,3);

    }

    /**
     * Detail of one receipt by id, forwarded as ReciboDetalleResponse.
     */
    public void onReciboDetalle(User user, String reciboId, SMResponse<ReciboDetalleResponse> listener) {


        SMRequest callRecibosDetalle = SMRestServices.createReciboDetalleRequest(user, reciboId,new SMResponse<ReciboDetalleResponse>() {
            @Override
            public void onSuccess(ReciboDetalleResponse response, int reference) {
                listener.onSuccess(response, reference);

            }

            @Override
            public void onFailure(IOException e, int reference) {
                listener.onFailure(e, reference);

            }
        });
        SMRestServices.newCall(callRecibosDetalle, 3);

    }
    /**
     * Same byte[] pass-through as onChequeRechazadoPdf, here for one receipt id.
     */
    public void onReciboPdf(User user, String reciboId, SMResponse<byte[]> listener) {

        SMRequest callReciboPdf = SMRestServices.createReciboPdfRequest(user, reciboId,new SMResponse<byte[]>() {
            @Override
            public void onSuccess(byte[] response, int reference) {
                listener.onSuccess(response, reference);

            }

            @Override
            public void onFailure(IOException e, int reference) {
                listener.onFailure(e, reference);

            }
        });
        SMRestServices.newCall(callReciboPdf, 3);

    }



    /**
     * Reuses PedidoPagoCajaAgregarResponse, so one listener can serve the box, check and special
     * adds. resultCallback plays the same role as listener in the other methods.
     */
    public void onPedidoPagoEspecialAgregar(User user, Pago pago, SMResponse<PedidoPagoCajaAgregarResponse> resultCallback) {


        SMRequest pedidoPagoEspecialAgregarRequest = SMRestServices.createPedidoPagoEspecialAgregarRequest(user,pago,new SMResponse<PedidoPagoCajaAgregarResponse>() {
            @Override
            public void onSuccess(PedidoPagoCajaAgregarResponse response, int reference) {
                resultCallback.onSuccess(response, reference);

            }

            @Override
            public void onFailure(IOException e, int reference) {
                resultCallback.onFailure(e, reference);

            }
        });
        SMRestServices.newCall(pedidoPagoEspecialAgregarRequest,3);

    }

    /**
     * Keeps memory and the KEY_CONFIG_BOXES preference in step. The JSON written here is what
     * loadFromSharedPreference parses on the next construction, so CajasResponse must stay
     * serializable by Gson. A null argument is stored as the text null and read back as null.
     */
    private void saveCajas(CajasResponse cajas){

        this.cajas = cajas;

        String cajasStr = new Gson().toJson(cajas);
        StorageHelper.getInstance().putPreferences("KEY_CONFIG_BOXES", cajasStr);

    }


    /**
     * Returns the cached list or null and never starts a request, so call onGetCajas first when
     * fresh data is needed.
     */
    public CajasResponse getCajas() {
        return cajas;
    }

    /**
     * Replaces only the in-memory list. Unlike saveCajas it does not persist, so a new instance
     * loading from preferences will not see a value set here.
     */
    public void setCajas(CajasResponse info) {
        this.cajas = info;
    }
}
