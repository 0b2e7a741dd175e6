/*
 * Builds request objects for the sales backend and sends them through OkHttp. Each public create
 * method takes the logged-in User, the call's own arguments and a typed SMResponse handler, then
 * returns a new SMRequest built from them in the same order; nothing in these factories sends
 * anything. Sending happens in newCall or newJsonCall, which ask the SMRequest for its OkHttp
 * request and callback and enqueue them on a client from createCliente. The retrying variants
 * chain attempts through the request's timeout listener, so the same SMRequest instance is reused
 * and re-sent on each attempt. Handlers are typed per endpoint, and several endpoints share one
 * response type, so one handler type can serve more than one request.
 */
package com.norlezo.ventas.model.rest;

import android.app.Activity;

import com.norlezo.ventas.api.request.PedidoNotasModificarRequestParams;
import com.norlezo.ventas.api.request.PresupuestoPedidoRequestParam;
import com.norlezo.ventas.api.response.BancosResponse;
import com.norlezo.ventas.api.response.CajaMovimientosResponse;
import com.norlezo.ventas.api.response.CajaPermisosResponse;
import com.norlezo.ventas.api.response.CajaUsuariosResponse;
import com.norlezo.ventas.api.response.CajasResponse;
import com.norlezo.ventas.api.response.CatalogoResponse;
import com.norlezo.ventas.api.response.ChequeCuitClienteResponse;
import com.norlezo.ventas.api.response.ChequeEditarResponse;
import com.norlezo.ventas.api.response.ChequeNotaAgregarResponse;
import com.norlezo.ventas.api.response.ChequesNuevosResponse;
import com.norlezo.ventas.api.response.ChequesRechazadosResponse;
import com.norlezo.ventas.api.response.ChequesResponse;
import com.norlezo.ventas.api.response.ClienteByCuitResponse;
import com.norlezo.ventas.api.response.ClienteLoginResponse;
import com.norlezo.ventas.api.response.ClienteMovimientosResponse;
import com.norlezo.ventas.api.response.ClienteNotasResponse;
import com.norlezo.ventas.api.response.ClientePagosCajaResponse;
import com.norlezo.ventas.api.response.ClientePagosChequeResponse;
import com.norlezo.ventas.api.response.ClientePrecioAltaResponse;
import com.norlezo.ventas.api.response.ClientePrecioEliminarResponse;
import com.norlezo.ventas.api.response.ClientePrecioModificarResponse;
import com.norlezo.ventas.api.response.ClientePreciosResponse;
import com.norlezo.ventas.api.response.ClientesPreciosResponse;
import com.norlezo.ventas.api.response.ClientesResponse;
import com.norlezo.ventas.api.response.ComisionesResponse;
import com.norlezo.ventas.api.response.CompraModificarResponse;
import com.norlezo.ventas.api.response.CompraNuevaResponse;
import com.norlezo.ventas.api.response.ComprasResponse;
import com.norlezo.ventas.api.response.ConfigResponse;
import com.norlezo.ventas.api.response.ContactoAgregarResponse;
import com.norlezo.ventas.api.response.ContactoEditarResponse;
import com.norlezo.ventas.api.response.ContactosEmailResponse;
import com.norlezo.ventas.api.response.ContactosResponse;
import com.norlezo.ventas.api.response.CotizacionDolarResponse;
import com.norlezo.ventas.api.response.CuitDetonadoResponse;
import com.norlezo.ventas.api.response.DetalleVentasResponse;
import com.norlezo.ventas.api.response.EntregasPendientesResponse;
import com.norlezo.ventas.api.response.EnviarMensajeResponse;
import com.norlezo.ventas.api.response.ExisteChequeResponse;
import com.norlezo.ventas.api.response.ExisteCompraResponse;
import com.norlezo.ventas.api.response.ExisteRemitoResponse;
import com.norlezo.ventas.api.response.FacturasResponse;
import com.norlezo.ventas.api.response.GastosResponse;
import com.norlezo.ventas.api.response.HomeResponse;
import com.norlezo.ventas.api.response.ImportacionesResponse;
import com.norlezo.ventas.api.response.LoginResponse;
import com.norlezo.ventas.api.response.MensajeLeidoResponse;
import com.norlezo.ventas.api.response.MensajesResponse;
import com.norlezo.ventas.api.response.ModificarClienteResponse;
import com.norlezo.ventas.api.response.NotificacionLeidaResponse;
import com.norlezo.ventas.api.response.NotificacionesEliminarViejasResponse;
import com.norlezo.ventas.api.response.NotificacionesResponse;
import com.norlezo.ventas.api.response.NotificacionesTodoLeidoResponse;
import com.norlezo.ventas.api.response.NuevoClienteResponse;
import com.norlezo.ventas.api.response.NuevoPedidoResponse;
import com.norlezo.ventas.api.response.PagoInfoResponse;
import com.norlezo.ventas.api.response.PagosPendientesResponse;
import com.norlezo.ventas.api.response.PagosResponse;
import com.norlezo.ventas.api.response.PedidoDetalleResponse;
import com.norlezo.ventas.api.response.PedidoNotaAgregarResponse;
import com.norlezo.ventas.api.response.PedidoNotaEliminarResponse;
import com.norlezo.ventas.api.response.PedidoNotaModificarResponse;
import com.norlezo.ventas.api.response.PedidoNotasModificarResponse;
import com.norlezo.ventas.api.response.PedidoPagoCajaAgregarResponse;
import com.norlezo.ventas.api.response.PedidoPagoModificarResponse;
import com.norlezo.ventas.api.response.PedidoPagoResponse;
import com.norlezo.ventas.api.response.PedidoSemaforoResponse;
import com.norlezo.ventas.api.response.PedidoSendEmailResponse;
import com.norlezo.ventas.api.response.PedidoStockResponse;
import com.norlezo.ventas.api.response.PedidosPagosPendientesResponse;
import com.norlezo.ventas.api.response.PedidosResponse;
import com.norlezo.ventas.api.response.PresupuestoDetalleResponse;
import com.norlezo.ventas.api.response.PresupuestoNuevoResponse;
import com.norlezo.ventas.api.response.PresupuestoPedidoResponse;
import com.norlezo.ventas.api.response.PresupuestoProductoEliminarResponse;
import com.norlezo.ventas.api.response.PresupuestoProductoResponse;
import com.norlezo.ventas.api.response.PresupuestosResponse;
import com.norlezo.ventas.api.response.PricesListResponse;
import com.norlezo.ventas.api.response.ProductoEliminarResponse;
import com.norlezo.ventas.api.response.ProductoNuevoResponse;
import com.norlezo.ventas.api.response.ProductosResponse;
import com.norlezo.ventas.api.response.ReciboDetalleResponse;
import com.norlezo.ventas.api.response.ReciboModificadoResponse;
import com.norlezo.ventas.api.response.ReciboNuevoResponse;
import com.norlezo.ventas.api.response.ReciboProximoResponse;
import com.norlezo.ventas.api.response.RecibosResponse;
import com.norlezo.ventas.api.response.RemitosResponse;
import com.norlezo.ventas.api.response.RiesgoCrediticioResponse;
import com.norlezo.ventas.api.response.SemaforoResponse;
import com.norlezo.ventas.api.response.StockAltaResponse;
import com.norlezo.ventas.api.response.StockCuadroResponse;
import com.norlezo.ventas.api.response.StockGeneralResponse;
import com.norlezo.ventas.api.response.StockMovimientosResponse;
import com.norlezo.ventas.api.response.StockProductoResponse;
import com.norlezo.ventas.api.response.StockResponse;
import com.norlezo.ventas.api.response.StockVerificarResponse;
import com.norlezo.ventas.api.response.SucursalesResponse;
import com.norlezo.ventas.api.response.TransporteEliminarResponse;
import com.norlezo.ventas.api.response.TransporteModificarResponse;
import com.norlezo.ventas.api.response.TransporteNuevoResponse;
import com.norlezo.ventas.api.response.UpdatePedidoResponse;
import com.norlezo.ventas.api.response.UsuarioResponse;
import com.norlezo.ventas.api.response.VentasCobrosResponse;
import com.norlezo.ventas.model.entity.Cheque;
import com.norlezo.ventas.model.entity.Cliente;
import com.norlezo.ventas.model.entity.ClientePrecio;
import com.norlezo.ventas.model.entity.Compra;
import com.norlezo.ventas.model.entity.Contacto;
import com.norlezo.ventas.model.entity.Filter;
import com.norlezo.ventas.model.entity.FilterCliente;
import com.norlezo.ventas.model.entity.FilterCompra;
import com.norlezo.ventas.model.entity.FilterVentaProductoDetalle;
import com.norlezo.ventas.model.entity.MovimientoFiltro;
import com.norlezo.ventas.model.entity.Nota;
import com.norlezo.ventas.model.entity.Pago;
import com.norlezo.ventas.model.entity.Pedido;
import com.norlezo.ventas.model.entity.Presupuesto;
import com.norlezo.ventas.model.entity.Producto;
import com.norlezo.ventas.model.entity.Recibo;
import com.norlezo.ventas.model.entity.StockMovimiento;
import com.norlezo.ventas.model.entity.Transportista;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMRequest;
import com.norlezo.ventas.model.rest.core.SMResponse;
import com.norlezo.ventas.model.rest.core.SMTimeoutListener;
import com.norlezo.ventas.model.rest.post.BancosRequest;
import com.norlezo.ventas.model.rest.post.CajaIngresoRequest;
import com.norlezo.ventas.model.rest.post.CajaMovimientosRequest;
import com.norlezo.ventas.model.rest.post.CajaPermisosRequest;
import com.norlezo.ventas.model.rest.post.CajaTransferenciaRequest;
import com.norlezo.ventas.model.rest.post.CajaUsuariosRequest;
import com.norlezo.ventas.model.rest.post.CajasRequest;
import com.norlezo.ventas.model.rest.post.CatalogoRequest;
import com.norlezo.ventas.model.rest.post.ChequeCuitClienteRequest;
import com.norlezo.ventas.model.rest.post.ChequeEditarRequest;
import com.norlezo.ventas.model.rest.post.ChequeNotaAgregarRequest;
import com.norlezo.ventas.model.rest.post.ChequeRechazadoPdfRequest;
import com.norlezo.ventas.model.rest.post.ChequesNuevosRequest;
import com.norlezo.ventas.model.rest.post.ChequesRechazadosRequest;
import com.norlezo.ventas.model.rest.post.ChequesRequest;
import com.norlezo.ventas.model.rest.post.ClienteByCuitRequest;
import com.norlezo.ventas.model.rest.post.ClienteLoginRequest;
import com.norlezo.ventas.model.rest.post.ClienteModificarRequest;
import com.norlezo.ventas.model.rest.post.ClienteMovimientosRequest;
import com.norlezo.ventas.model.rest.post.ClienteNotaAgregarRequest;
import com.norlezo.ventas.model.rest.post.ClienteNotaSeguimientoAgregarRequest;
import com.norlezo.ventas.model.rest.post.ClienteNotaSeguimientoEliminarRequest;
import com.norlezo.ventas.model.rest.post.ClienteNotaSeguimientoModificarRequest;
import com.norlezo.ventas.model.rest.post.ClienteNotasRequest;
import com.norlezo.ventas.model.rest.post.ClienteNuevoRequest;
import com.norlezo.ventas.model.rest.post.ClientePagosCajaRequest;
import com.norlezo.ventas.model.rest.post.ClientePagosChequeRequest;
import com.norlezo.ventas.model.rest.post.ClientePrecioAltaRequest;
import com.norlezo.ventas.model.rest.post.ClientePrecioEliminarRequest;
import com.norlezo.ventas.model.rest.post.ClientePrecioModificarRequest;
import com.norlezo.ventas.model.rest.post.ClientePrecioSemaforoRequest;
import com.norlezo.ventas.model.rest.post.ClientePreciosRequest;
import com.norlezo.ventas.model.rest.post.ClientesPreciosRequest;
import com.norlezo.ventas.model.rest.post.ClientesRequest;
import com.norlezo.ventas.model.rest.post.ComisionesRequest;
import com.norlezo.ventas.model.rest.post.CompraModificarRequest;
import com.norlezo.ventas.model.rest.post.CompraNuevaRequest;
import com.norlezo.ventas.model.rest.post.ComprasRequest;
import com.norlezo.ventas.model.rest.post.ConfigRequest;
import com.norlezo.ventas.model.rest.post.ContactoAgregarRequest;
import com.norlezo.ventas.model.rest.post.ContactoEditarRequest;
import com.norlezo.ventas.model.rest.post.ContactosByClienteRequest;
import com.norlezo.ventas.model.rest.post.ContactosEmailRequest;
import com.norlezo.ventas.model.rest.post.ContactosRequest;
import com.norlezo.ventas.model.rest.post.CotizacionDolarRequest;
import com.norlezo.ventas.model.rest.post.CuitDetonadoRequest;
import com.norlezo.ventas.model.rest.post.DetalleVentasRequest;
import com.norlezo.ventas.model.rest.post.EntregasPendientesRequest;
import com.norlezo.ventas.model.rest.post.EntregasRequest;
import com.norlezo.ventas.model.rest.post.EnviarMensajeRequest;
import com.norlezo.ventas.model.rest.post.ExisteChequeRequest;
import com.norlezo.ventas.model.rest.post.ExisteCompraRequest;
import com.norlezo.ventas.model.rest.post.ExisteRemitoRequest;
import com.norlezo.ventas.model.rest.post.FacturasRequest;
import com.norlezo.ventas.model.rest.post.GastosRequest;
import com.norlezo.ventas.model.rest.post.HomeRequest;
import com.norlezo.ventas.model.rest.post.ImportacionesRequest;
import com.norlezo.ventas.model.rest.post.LoginRequest;
import com.norlezo.ventas.model.rest.post.MensajeLeidoRequest;
import com.norlezo.ventas.model.rest.post.MensajesEnviadosRequest;
import com.norlezo.ventas.model.rest.post.MensajesRecibidosRequest;
import com.norlezo.ventas.model.rest.post.MensajesTodosRequest;
import com.norlezo.ventas.model.rest.post.NotificacionLeidaRequest;
import com.norlezo.ventas.model.rest.post.NotificacionesEliminarViejasRequest;
import com.norlezo.ventas.model.rest.post.NotificacionesRequest;
import com.norlezo.ventas.model.rest.post.NotificacionesTodoLeidoRequest;
import com.norlezo.ventas.model.rest.post.PagoChequeRequest;
import com.norlezo.ventas.model.rest.post.PagoEfectivoRequest;
import com.norlezo.ventas.model.rest.post.PagoInfoRequest;
import com.norlezo.ventas.model.rest.post.PagosFilterRequest;
import com.norlezo.ventas.model.rest.post.PagosPendientesRequest;
import com.norlezo.ventas.model.rest.post.PagosRequest;
import com.norlezo.ventas.model.rest.post.PedidoComentariosModificarRequest;
import com.norlezo.ventas.model.rest.post.PedidoDetalleRequest;
import com.norlezo.ventas.model.rest.post.PedidoHtmlRequest;
import com.norlezo.ventas.model.rest.post.PedidoNotaAgregarRequest;
import com.norlezo.ventas.model.rest.post.PedidoNotaEliminarRequest;
import com.norlezo.ventas.model.rest.post.PedidoNotaModificarRequest;
import com.norlezo.ventas.model.rest.post.PedidoNuevoRequest;
import com.norlezo.ventas.model.rest.post.PedidoPagoBancoAgregarRequest;
import com.norlezo.ventas.model.rest.post.PedidoPagoCajaAgregarRequest;
import com.norlezo.ventas.model.rest.post.PedidoPagoChequeAgregarRequest;
import com.norlezo.ventas.model.rest.post.PedidoPagoChequeRequest;
import com.norlezo.ventas.model.rest.post.PedidoPagoEfectivoRequest;
import com.norlezo.ventas.model.rest.post.PedidoPagoEspecialAgregarRequest;
import com.norlezo.ventas.model.rest.post.PedidoPagoModificarRequest;
import com.norlezo.ventas.model.rest.post.PedidoPdfRequest;
import com.norlezo.ventas.model.rest.post.PedidoRecibosRequest;
import com.norlezo.ventas.model.rest.post.PedidoRemitosRequest;
import com.norlezo.ventas.model.rest.post.PedidoSemaforoRequest;
import com.norlezo.ventas.model.rest.post.PedidoSendEmailRequest;
import com.norlezo.ventas.model.rest.post.PedidoStockRequest;
import com.norlezo.ventas.model.rest.post.PedidosFilterRequest;
import com.norlezo.ventas.model.rest.post.PedidosPagosPendientesRequest;
import com.norlezo.ventas.model.rest.post.PedidosRequest;
import com.norlezo.ventas.model.rest.post.PresupuestoDetalleRequest;
import com.norlezo.ventas.model.rest.post.PresupuestoFilterRequest;
import com.norlezo.ventas.model.rest.post.PresupuestoNuevoRequest;
import com.norlezo.ventas.model.rest.post.PresupuestoPedidoRequest;
import com.norlezo.ventas.model.rest.post.PresupuestoProductoEdicionRequest;
import com.norlezo.ventas.model.rest.post.PresupuestoProductoEliminarRequest;
import com.norlezo.ventas.model.rest.post.PresupuestoProductoNuevoRequest;
import com.norlezo.ventas.model.rest.post.PresupuestoProductoSemaforoRequest;
import com.norlezo.ventas.model.rest.post.PresupuestosRequest;
import com.norlezo.ventas.model.rest.post.PricesListPdfRequest;
import com.norlezo.ventas.model.rest.post.PricesListRequest;
import com.norlezo.ventas.model.rest.post.ProductoEdicionRequest;
import com.norlezo.ventas.model.rest.post.ProductoEliminarRequest;
import com.norlezo.ventas.model.rest.post.ProductoNuevoRequest;
import com.norlezo.ventas.model.rest.post.ProductoSemaforoRequest;
import com.norlezo.ventas.model.rest.post.ProductosRequest;
import com.norlezo.ventas.model.rest.post.ReciboDetalleRequest;
import com.norlezo.ventas.model.rest.post.ReciboHtmlRequest;
import com.norlezo.ventas.model.rest.post.ReciboModificarRequest;
import com.norlezo.ventas.model.rest.post.ReciboNuevoRequest;
import com.norlezo.ventas.model.rest.post.ReciboPdfRequest;
import com.norlezo.ventas.model.rest.post.ReciboProximoRequest;
import com.norlezo.ventas.model.rest.post.ReciboSendEmailRequest;
import com.norlezo.ventas.model.rest.post.RecibosRequest;
import com.norlezo.ventas.model.rest.post.RemitosAllRequest;
import com.norlezo.ventas.model.rest.post.RemitosRequest;
import com.norlezo.ventas.model.rest.post.RiesgoCrediticioRequest;
import com.norlezo.ventas.model.rest.post.StockAltaRequest;
import com.norlezo.ventas.model.rest.post.StockCuadroRequest;
import com.norlezo.ventas.model.rest.post.StockGeneralRequest;
import com.norlezo.ventas.model.rest.post.StockMovimientosRequest;
import com.norlezo.ventas.model.rest.post.StockProductoRequest;
import com.norlezo.ventas.model.rest.post.StockRequest;
import com.norlezo.ventas.model.rest.post.StockVerificarRequest;
import com.norlezo.ventas.model.rest.post.SucursalesRequest;
import com.norlezo.ventas.model.rest.post.TransporteEliminarRequest;
import com.norlezo.ventas.model.rest.post.TransporteModificarRequest;
import com.norlezo.ventas.model.rest.post.TransporteNuevoRequest;
import com.norlezo.ventas.model.rest.post.UpdatePedidoRequest;
import com.norlezo.ventas.model.rest.post.UsuarioRequest;
import com.norlezo.ventas.model.rest.post.VentasCobrosRequest;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Holds only static members and keeps no state between calls; every request carries its own User,
 * arguments and handler, so factories can be called from any screen in any order.
 */
public class SMRestServices {
    /**
     * Takes no input beyond the User, so the credentials and session data the login needs must
     * already be set on that object; the handler is typed to LoginResponse and receives that
     * endpoint's result once the request is sent through newCall or newJsonCall.
     */
    public static SMRequest createLoginRequest(User user, SMResponse<LoginResponse> responseHandler){
        return new LoginRequest(user, responseHandler);
    }
    /**
     * Same shape as the login factory: the User is the only input, and the returned request does
     * nothing until one of the newCall methods enqueues it.
     */
    public static SMRequest createUsuarioRequest(User user, SMResponse<UsuarioResponse> responseHandler){
        return new UsuarioRequest(user, responseHandler);
    }

    /**
     * The result arrives through a CajaPermisosResponse handler; apart from the User there is
     * nothing to vary, so two calls give equivalent requests.
     */
    public static SMRequest createCajaPermisosRequest(User user, SMResponse<CajaPermisosResponse> responseHandler){
        return new CajaPermisosRequest(user, responseHandler);
    }

    /**
     * All five filters are plain Strings forwarded in the order estado, desde, hasta, filter,
     * pedido; since they share a type, the compiler cannot catch two swapped arguments, so callers
     * must keep this exact order. The PedidosResponse handler type is also used by
     * createEntregasRequest and createPedidosFilterRequest.
     */
    public static SMRequest createPedidosRequest(User user, String estado, String desde, String hasta, String filter,
                                                 String pedido, SMResponse<PedidosResponse> responseHandler){
        return new PedidosRequest(user, estado, desde, hasta, filter, pedido, responseHandler);
    }

    /**
     * The pedido is identified by its id as a String, not by a Pedido object, so a caller holding
     * only the id from a list row can build this request directly.
     */
    public static SMRequest createPedidoDetalleRequest(User user, String pedidoId,
                                                       SMResponse<PedidoDetalleResponse> responseHandler){
        return new PedidoDetalleRequest(user, pedidoId, responseHandler);
    }

    /**
     * Needs only the User; any filtering of pending deliveries is left to the request class and
     * the server, not decided here.
     */
    public static SMRequest createEntregasPendientesRequest(User user,
                                                       SMResponse<EntregasPendientesResponse> responseHandler){
        return new EntregasPendientesRequest(user, responseHandler);
    }

    /**
     * The handler sits before the last parameter because a Java varargs parameter must come last.
     * Calling with no trailing values passes an empty pendientes array; for example
     * createUpdatePedidoRequest(u, "f", "e", "s", h, 3, 7) forwards pendientes as {3, 7}. The
     * whole array goes to UpdatePedidoRequest.
     */
    public static SMRequest createUpdatePedidoRequest(User user, String fecha, String entrega,
                                                      String sucursal, SMResponse<UpdatePedidoResponse> responseHandler,
                                                      Integer... pendientes){
        return new UpdatePedidoRequest(user, fecha, entrega, sucursal, responseHandler, pendientes);
    }

    public static SMRequest createEntregasRequest(User user, String desde, String hasta,
                                                  String todosLosVendedores, String pedido,
                                                  SMResponse<PedidosResponse> responseHandler){
        return new EntregasRequest(user, desde, hasta, todosLosVendedores, pedido, responseHandler);
    }

    /**
     * Shares its signature and handler type with createPedidoPagoChequeRequest; the only
     * difference between the two is which request class is built, so picking the wrong factory
     * sends the Pago as the wrong kind of payment.
     */
    public static SMRequest createPedidoPagoEfectivoRequest(User user, Pago pago, String pedidoId,
                                                      SMResponse<PedidoPagoResponse> responseHandler){
        return new PedidoPagoEfectivoRequest(user, pago, pedidoId, responseHandler);
    }

    /**
     * Same arguments as the cash variant above; the Pago and the pedidoId go unchanged to
     * PedidoPagoChequeRequest.
     */
    public static SMRequest createPedidoPagoChequeRequest(User user, Pago pago, String pedidoId,
                                                      SMResponse<PedidoPagoResponse> responseHandler){
        return new PedidoPagoChequeRequest(user, pago, pedidoId, responseHandler);
    }

    /**
     * Needs only the User; the handler receives the BancosResponse for this account.
     */
    public static SMRequest createBancosRequest(User user,
                                                      SMResponse<BancosResponse> responseHandler){
        return new BancosRequest(user, responseHandler);
    }

    /**
     * Takes a remito value alongside the User, passed through as is; the factory does not check it
     * for null or empty.
     */
    public static SMRequest createSucursalesRequest(User user, String remito,
                                                    SMResponse<SucursalesResponse> responseHandler){
        return new SucursalesRequest(user, remito, responseHandler);
    }

    /**
     * Mixes a boolean switch, a free-text filter and a structured FilterCliente; all three go
     * through unchanged, so the request class decides how they combine.
     */
    public static SMRequest createClientesRequest(User user, boolean todosLosVendedores, String filter,
                                                  FilterCliente filterCliente,
                                                  SMResponse<ClientesResponse> responseHandler){
        return new ClientesRequest(user, todosLosVendedores, filter, filterCliente, responseHandler);
    }

    /**
     * Keyed by pedido id, like the remitos and recibos lookups that follow.
     */
    public static SMRequest createFacturasRequest(User user, String pedidoId,
                                                  SMResponse<FacturasResponse> responseHandler){
        return new FacturasRequest(user, pedidoId, responseHandler);
    }

    /**
     * One of two overloads with the same name: a String argument picks PedidoRemitosRequest, one
     * pedido's remitos. Overload choice is made at compile time from the static type, so a bare
     * null literal as the second argument would not compile without a cast.
     */
    public static SMRequest createRemitosRequest(User user, String pedidoId,
                                                  SMResponse<RemitosResponse> responseHandler){
        return new PedidoRemitosRequest(user, pedidoId, responseHandler);
    }

    /**
     * The Filter overload builds RemitosRequest instead, for a filtered list; both overloads hand
     * results to the same RemitosResponse handler type.
     */
    public static SMRequest createRemitosRequest(User user, Filter filter,
                                                  SMResponse<RemitosResponse> responseHandler){
        return new RemitosRequest(user, filter, responseHandler);
    }

    /**
     * Builds PedidoRecibosRequest but takes a RemitosResponse handler, so recibos for a pedido
     * arrive in the same response type as the remitos lookups above.
     */
    public static SMRequest createPedidoRecibosRequest(User user, String pedidoId,
                                                  SMResponse<RemitosResponse> responseHandler){
        return new PedidoRecibosRequest(user, pedidoId, responseHandler);
    }

    /**
     * Needs only the User; the returned request must still be passed to a newCall method.
     */
    public static SMRequest createCajasRequest(User user,
                                               SMResponse<CajasResponse> responseHandler){
        return new CajasRequest(user, responseHandler);
    }

    /**
     * filtro and filtroId go through together, with filtroId as a primitive int, so a caller
     * cannot pass null for it and must supply some number whenever this factory is used.
     */
    public static SMRequest createCajaMovimientosRequest(User user, MovimientoFiltro filtro,
                                                         int filtroId, SMResponse<CajaMovimientosResponse> response) {
        return new CajaMovimientosRequest(user, filtro, filtroId, response);
    }

    /**
     * Takes thirteen String filters after the User and forwards them in exactly this order:
     * filter, orden, then cobro, emision and pago date ranges as desde/hasta pairs, then cliente,
     * banco, cobrado, recibidos and emitidos. Because every one is a String, a swapped pair such
     * as the two cobro dates compiles but sends the wrong range.
     */
    public static SMRequest createChequesRequest(User user, String filter, String orden,
                                                 String fechaCobroDesde, String fechaCobroHasta, String fechaEmisionDesde,
                                                 String fechaEmisionHasta, String fechaPagoDesde, String fechaPagoHasta,
                                                 String cliente, String banco, String cobrado, String recibidos, String emitidos,
                                                 SMResponse<ChequesResponse> responseHandler){
        return new ChequesRequest(user, filter, orden, fechaCobroDesde, fechaCobroHasta, fechaEmisionDesde,
                fechaEmisionHasta, fechaPagoDesde, fechaPagoHasta, cliente, banco,
                cobrado, recibidos, emitidos, responseHandler);
    }

    /**
     * Needs only the User; the result arrives as ChequesNuevosResponse.
     */
    public static SMRequest createChequesNuevosRequest(User user,
                                                 SMResponse<ChequesNuevosResponse> responseHandler){
        return new ChequesNuevosRequest(user, responseHandler);
    }

    /**
     * Unlike createPedidoPagoEfectivoRequest, this takes two dates, fecha and fechaEntrega,
     * instead of a pedido id; both end in a PedidoPagoResponse handler.
     */
    public static SMRequest createPagoEfectivoRequest(User user, Pago pago, String fecha,
                                                      String fechaEntrega, SMResponse<PedidoPagoResponse> responseHandler){
        return new PagoEfectivoRequest(user, pago, fecha, fechaEntrega, responseHandler);
    }

    /**
     * The cheque form takes only fecha, with no delivery date, while the cash form above takes
     * both.
     */
    public static SMRequest createPagoChequeRequest(User user, Pago pago, String fecha,
                                                            SMResponse<PedidoPagoResponse> responseHandler){
        return new PagoChequeRequest(user, pago, fecha, responseHandler);
    }

    /**
     * Needs only the User; the handler receives ConfigResponse.
     */
    public static SMRequest createConfigRequest(User user,
                                               SMResponse<ConfigResponse> responseHandler){
        return new ConfigRequest(user, responseHandler);
    }

    /**
     * The whole movement is described by the Pago; it reuses the PedidoPagoResponse handler type
     * of the payment factories.
     */
    public static SMRequest createCajaIngresoRequest(User user, Pago pago,
                                             SMResponse<PedidoPagoResponse> responseHandler){
        return new CajaIngresoRequest(user, pago, responseHandler);
    }

    /**
     * Same signature and handler type as createCajaIngresoRequest; only the request class differs,
     * so the factory chosen decides which operation the Pago is sent as.
     */
    public static SMRequest createCajaTransferenciaRequest(User user, Pago pago,
                                                     SMResponse<PedidoPagoResponse> responseHandler){
        return new CajaTransferenciaRequest(user, pago, responseHandler);
    }

    /**
     * Needs only the User; no currency or date is passed from here.
     */
    public static SMRequest createCotizacionDolarRequest(User user,
                                                     SMResponse<CotizacionDolarResponse> responseHandler){
        return new CotizacionDolarRequest(user, responseHandler);
    }

    /**
     * The Compra object is passed whole; createCompraModificarRequest takes the same type for
     * edits, so the object's own contents decide what gets sent.
     */
    public static SMRequest createCompraNuevaRequest(User user, Compra compra,
                                                     SMResponse<CompraNuevaResponse> responseHandler){
        return new CompraNuevaRequest(user, compra, responseHandler);
    }

    /**
     * Date range as two Strings plus a FilterCompra; the same FilterCompra type also feeds
     * createGastosRequest.
     */
    public static SMRequest createComprasRequest(User user, String desde, String hasta, FilterCompra filter,
                                                 SMResponse<ComprasResponse> responseHandler){
        return new ComprasRequest(user, desde, hasta, filter, responseHandler);
    }

    /**
     * The cheque is identified by four Strings in the order cuit, banco, numero, fecha; the
     * factory does not check their format, so a swapped pair compiles.
     */
    public static SMRequest createExisteChequeRequest(User user, String cuit, String banco,
                                                      String numero,
                                                      String fecha, SMResponse<ExisteChequeResponse> responseHandler){
        return new ExisteChequeRequest(user, cuit, banco, numero, fecha, responseHandler);
    }

    /**
     * Paging values pagina and cantidad are passed as Strings, not ints, unlike
     * createPedidosFilterRequest, which takes page and size as int.
     */
    public static SMRequest createNotificacionesRequest(User user, String pagina, String cantidad,
                                                        String orden, SMResponse<NotificacionesResponse> response){
        return new NotificacionesRequest(user, pagina, cantidad, orden, response);
    }

    /**
     * Marks one notification by its String id; createNotificacionesTodoLeidoRequest covers the
     * all-at-once case.
     */
    public static SMRequest createNotificacionLeidaRequest(User user, String id, SMResponse<NotificacionLeidaResponse> response){
        return new NotificacionLeidaRequest(user, id, response);
    }

    /**
     * Paged by a String pagina; shares the MensajesResponse handler type with the sent and
     * all-messages factories.
     */
    public static SMRequest createMensajesRecibidosRequest(User user, String pagina, SMResponse<MensajesResponse> response){
        return new MensajesRecibidosRequest(user, pagina, response);
    }

    /**
     * Takes the message id as a String; the handler receives MensajeLeidoResponse.
     */
    public static SMRequest createMensajeLeidoRequest(User user, String id, SMResponse<MensajeLeidoResponse> response){
        return new MensajeLeidoRequest(user, id, response);
    }

    /**
     * Mirrors createMensajesRecibidosRequest with the same pagina argument and handler type; only
     * the request class changes.
     */
    public static SMRequest createMensajesEnviadosRequest(User user, String pagina, SMResponse<MensajesResponse> response){
        return new MensajesEnviadosRequest(user, pagina, response);
    }

    /**
     * Takes no page argument, unlike the received and sent variants, yet returns the same
     * MensajesResponse type.
     */
    public static SMRequest createMensajesTodosRequest(User user, SMResponse<MensajesResponse> response){
        return new MensajesTodosRequest(user, response);
    }

    /**
     * Lookup by CUIT string only; createCuitDetonadoRequest and createChequeCuitClienteRequest
     * take the same single String.
     */
    public static SMRequest createClienteByCuitRequest(User user, String cuit, SMResponse<ClienteByCuitResponse> response){
        return new ClienteByCuitRequest(user, cuit, response);
    }

    /**
     * Reuses FilterCompra from the purchases list, here with no separate date Strings.
     */
    public static SMRequest createGastosRequest(User user, FilterCompra filterCompra, SMResponse<GastosResponse> response){
        return new GastosRequest(user, filterCompra, response);
    }

    /**
     * Forwards destino, asunto and texto in that order; all three are Strings, so argument order
     * is the only thing keeping recipient and subject apart.
     */
    public static SMRequest createEnviarMensajeRequest(User user, String destino, String asunto, String texto,
                                                       SMResponse<EnviarMensajeResponse> response){
        return new EnviarMensajeRequest(user, destino, asunto, texto, response);
    }

    /**
     * Needs only the User; the handler receives HomeResponse.
     */
    public static SMRequest createHomeRequest(User user, SMResponse<HomeResponse> response){
        return new HomeRequest(user, response);
    }

    /**
     * Has the same signature as createContactosByClienteRequest but builds ContactosRequest; a
     * third overload taking an extra boolean appears further down and returns a different response
     * type.
     */
    public static SMRequest createContactosRequest(User user, String clienteId, SMResponse<ContactosResponse> response){
        return new ContactosRequest(user, clienteId, response);
    }

    /**
     * Identical parameters and handler type to the first createContactosRequest; only the request
     * class differs.
     */
    public static SMRequest createContactosByClienteRequest(User user, String clienteId, SMResponse<ContactosResponse> response){
        return new ContactosByClienteRequest(user, clienteId, response);
    }

    /**
     * The factory name puts the verb first while the class it builds is ClienteNuevoRequest; the
     * Cliente object is passed whole.
     */
    public static SMRequest createNuevoClienteRequest(User user, Cliente cliente, SMResponse<NuevoClienteResponse> response){
        return new ClienteNuevoRequest(user, cliente, response);
    }

    /**
     * Takes the edited Contacto whole; createContactoAgregarRequest takes the same type for
     * additions.
     */
    public static SMRequest createContactoEditarRequest(User user, Contacto contacto, SMResponse<ContactoEditarResponse> response){
        return new ContactoEditarRequest(user, contacto, response);
    }

    /**
     * The entire Pedido goes to PedidoNuevoRequest; nothing is validated or copied here.
     */
    public static SMRequest createNuevoPedidoRequest(User user, Pedido pedido, SMResponse<NuevoPedidoResponse> response){
        return new PedidoNuevoRequest(user, pedido, response);
    }

    /**
     * Builds ClienteModificarRequest from the full Cliente, as the creation factory does.
     */
    public static SMRequest createModificarClienteRequest(User user, Cliente cliente, SMResponse<ModificarClienteResponse> response){
        return new ClienteModificarRequest(user, cliente, response);
    }

    /**
     * Products are requested per pedido id, so the caller needs the pedido before asking for its
     * products.
     */
    public static SMRequest createProductosRequest(User user, String pedidoId, SMResponse<ProductosResponse> response){
        return new ProductosRequest(user, pedidoId, response);
    }

    /**
     * This and createPricesListPdfRequest are the only factories that take an Android Activity,
     * and it goes first, before the User; the Activity is handed to the request, so the caller
     * decides its lifetime.
     */
    public static SMRequest createPricesListRequest(Activity activity, User user,
                                                    Filter filter, String filterText,
                                                    SMResponse<PricesListResponse> responseHandler){
        return new PricesListRequest(activity, user, filter, filterText, responseHandler);
    }

    /**
     * The handler is typed to byte[], so the result is raw bytes, not a parsed response object.
     * productType is a free String forwarded as is.
     */
    public static SMRequest createPricesListPdfRequest(Activity activity, User user, Filter filter, String productType,
                                                       SMResponse<byte[]> responseHandler){
        return new PricesListPdfRequest(activity, user, filter, productType, responseHandler);
    }

    /**
     * Needs both the pedido id and the Producto; the result type ProductoNuevoResponse is shared
     * with the edit factory below.
     */
    public static SMRequest createProductoNuevoRequest(User user, String pedidoId, Producto producto, SMResponse<ProductoNuevoResponse> response){
        return new ProductoNuevoRequest(user, pedidoId, producto, response);
    }

    /**
     * Combines a cliente String with a Filter; the cliente value is not checked here for null or
     * empty.
     */
    public static SMRequest createPedidosPagosPendientesRequest(User user, String cliente,
                                                                Filter filter,
                                                    SMResponse<PedidosPagosPendientesResponse> response){
        return new PedidosPagosPendientesRequest(user, cliente, filter, response);
    }

    /**
     * Shares SemaforoResponse with the presupuesto-product and client-price semaforo factories, so
     * one handler type serves all three.
     */
    public static SMRequest createProductoSemaforoRequest(User user, Producto producto,
                                                          SMResponse<SemaforoResponse> response){
        return new ProductoSemaforoRequest(user, producto, response);
    }

    /**
     * Needs only the User; the handler receives PagosPendientesResponse.
     */
    public static SMRequest createPagosPendientesRequest(User user,
                                                                SMResponse<PagosPendientesResponse> response){
        return new PagosPendientesRequest(user, response);
    }

    /**
     * Builds ProductoEdicionRequest and reuses ProductoNuevoResponse, so creation and edit results
     * share a handler type. The product id is passed separately from the Producto object.
     */
    public static SMRequest createProductProEditarRequest(User user, String productId,
                                                          Producto producto,
                                                          SMResponse<ProductoNuevoResponse> response){
        return new ProductoEdicionRequest(user, productId, producto, response);
    }

    /**
     * page and size are primitive ints, so neither can be null; the values go through unchanged,
     * with no range check here.
     */
    public static SMRequest createPedidosFilterRequest(User user,
                                                               Filter filter, int page, int size,
                                                          SMResponse<PedidosResponse> response){
        return new PedidosFilterRequest(user, filter, page, size, response);
    }

    /**
     * Same paging shape as createPedidosFilterRequest; results use PagosResponse, shared with
     * createPagosRequest.
     */
    public static SMRequest createPagosFilterRequest(User user,
                                                       Filter filter, int page, int size,
                                                       SMResponse<PagosResponse> response){
        return new PagosFilterRequest(user, filter, page, size, response);
    }

    /**
     * Takes a free-text String beside the product id; both go through untouched.
     */
    public static SMRequest createProductoEliminarRequest(User user, String productoId, String text,
                                                      SMResponse<ProductoEliminarResponse> response){
        return new ProductoEliminarRequest(user, productoId, text, response);
    }

    /**
     * Same argument shape as createProductoNuevoRequest but builds the presupuesto variant with
     * its own response type.
     */
    public static SMRequest createPresupuestoProductoNuevoRequest(User user, String pedidoId, Producto producto, SMResponse<PresupuestoProductoResponse> response){
        return new PresupuestoProductoNuevoRequest(user, pedidoId, producto, response);
    }

    /**
     * All presupuesto-to-pedido inputs arrive bundled in one PresupuestoPedidoRequestParam instead
     * of separate arguments.
     */
    public static SMRequest createPresupuestoPedidoRequest(User user, PresupuestoPedidoRequestParam param, SMResponse<PresupuestoPedidoResponse> response){
        return new PresupuestoPedidoRequest(user, param, response);
    }

    /**
     * Like the product edit factory, the id travels separately from the Producto, here with
     * PresupuestoProductoResponse.
     */
    public static SMRequest createPresupuestoProductoEditarRequest(User user,
                                                         String productoId , Producto producto,
                                                         SMResponse<PresupuestoProductoResponse> response){
        return new PresupuestoProductoEdicionRequest(user, productoId, producto, response);
    }

    /**
     * Argument order is productoId first, presupuestoId second; both are Strings, so swapping them
     * compiles and removes the wrong line.
     */
    public static SMRequest createPresupuestoProductoEliminarRequest(User user,
                                                         String productoId, String presupuestoId,
                                                         SMResponse<PresupuestoProductoEliminarResponse> response){
        return new PresupuestoProductoEliminarRequest(user, productoId, presupuestoId, response);
    }

    /**
     * The productoId goes after the Producto here, unlike the edit factories where the id comes
     * first.
     */
    public static SMRequest createPresupuestoProductoSemaforoRequest(User user, Producto producto,
                                                                     String productoId,
                                                         SMResponse<SemaforoResponse> response){
        return new PresupuestoProductoSemaforoRequest(user, producto, productoId, response);
    }

    /**
     * Combines a Producto with a Cliente object, not an id; the handler type is the shared
     * SemaforoResponse.
     */
    public static SMRequest createClientePrecioSemaforoRequest(User user, Producto producto,
                                                                     Cliente cliente,
                                                         SMResponse<SemaforoResponse> response){
        return new ClientePrecioSemaforoRequest(user, producto, cliente, response);
    }

    /**
     * Single CUIT String; note the missing space before the handler is only formatting.
     */
    public static SMRequest createCuitDetonadoRequest(User user, String cuit,SMResponse<CuitDetonadoResponse> response){
        return new CuitDetonadoRequest(user, cuit, response);
    }

    /**
     * Date range as two Strings, desde then hasta.
     */
    public static SMRequest createChequesRechazadosRequest(User user, String desde, String hasta,
                                                           SMResponse<ChequesRechazadosResponse> response){
        return new ChequesRechazadosRequest(user, desde, hasta, response);
    }

    /**
     * Adds a note to a cheque by id, with the note text as a plain String.
     */
    public static SMRequest createChequeNotaAgregarRequest(User user, String id, String nota,
                                                           SMResponse<ChequeNotaAgregarResponse> response){
        return new ChequeNotaAgregarRequest(user, id, nota, response);
    }

    /**
     * Unfiltered list; createPresupuestoFilterRequest gives the filtered one with the same
     * response type.
     */
    public static SMRequest createPresupuestosRequest(User user, SMResponse<PresupuestosResponse> response){
        return new PresupuestosRequest(user, response);
    }

    /**
     * Same handler type as createPresupuestosRequest; only the Filter argument and request class
     * differ.
     */
    public static SMRequest createPresupuestoFilterRequest(User user,
                                                         Filter filter,
                                                         SMResponse<PresupuestosResponse> response){
        return new PresupuestoFilterRequest(user, filter, response);
    }

    /**
     * Detail lookup by String id.
     */
    public static SMRequest createPresupuestoDetalleRequest(User user, String id,
                                                           SMResponse<PresupuestoDetalleResponse> response){
        return new PresupuestoDetalleRequest(user, id, response);
    }

    /**
     * The Presupuesto object is forwarded whole.
     */
    public static SMRequest createPresupuestoNuevoRequest(User user, Presupuesto presupuesto,
                                                            SMResponse<PresupuestoNuevoResponse> response){
        return new PresupuestoNuevoRequest(user, presupuesto, response);
    }

    /**
     * Takes a Filter only, with no separate cliente argument.
     */
    public static SMRequest createRiesgoCrediticioRequest(User user, Filter filter,
                                                          SMResponse<RiesgoCrediticioResponse> response){
        return new RiesgoCrediticioRequest(user, filter, response);
    }

    /**
     * Needs only the User; the handler receives CajaUsuariosResponse.
     */
    public static SMRequest createCajaUsuariosRequest(User user, SMResponse<CajaUsuariosResponse> response){
        return new CajaUsuariosRequest(user, response);
    }

    /**
     * Needs only the User; the handler receives ComisionesResponse.
     */
    public static SMRequest createComisionesRequest(User user, SMResponse<ComisionesResponse> response){
        return new ComisionesRequest(user, response);
    }

    /**
     * String paging plus a texto search; this returns the same PagosResponse as the int-paged
     * createPagosFilterRequest.
     */
    public static SMRequest createPagosRequest(User user, String pagina, String cantidad,
                                               String texto, SMResponse<PagosResponse> response){
        return new PagosRequest(user, pagina, cantidad, texto, response);
    }

    /**
     * Lookup of one payment by its String id.
     */
    public static SMRequest createPagoInfoRequest(User user, String pagoId, SMResponse<PagoInfoResponse> response){
        return new PagoInfoRequest(user, pagoId, response);
    }

    /**
     * Filtered stock list; per-product detail comes from createStockProductoRequest.
     */
    public static SMRequest createStockRequest(User user, Filter filter, SMResponse<StockResponse> response){
        return new StockRequest(user, filter, response);
    }

    /**
     * Per-product stock lookup keyed by id.
     */
    public static SMRequest createStockProductoRequest(User user, String productoId,
                                                       SMResponse<StockProductoResponse> response){
        return new StockProductoRequest(user, productoId, response);
    }

    /**
     * Needs only the User; the handler receives StockGeneralResponse.
     */
    public static SMRequest createStockGeneralRequest(User user, SMResponse<StockGeneralResponse> response){
        return new StockGeneralRequest(user, response);
    }

    /**
     * Stock for one pedido, keyed by its id.
     */
    public static SMRequest createPedidoStockRequest(User user, String pedidoId, SMResponse<PedidoStockResponse> response){
        return new PedidoStockRequest(user, pedidoId, response);
    }

    /**
     * Movements for one product by id; new movements are built from a StockMovimiento in
     * createStockAltaRequest.
     */
    public static SMRequest createStockMovimientosRequest(User user, String productoId,
                                                          SMResponse<StockMovimientosResponse> response){
        return new StockMovimientosRequest(user, productoId, response);
    }

    /**
     * Takes the edited Cheque whole.
     */
    public static SMRequest createChequeEditarRequest(User user, Cheque cheque,
                                                      SMResponse<ChequeEditarResponse> response){
        return new ChequeEditarRequest(user, cheque, response);
    }

    /**
     * Prices for one client, narrowed by a free-text texto.
     */
    public static SMRequest createClientePreciosRequest(User user, String clienteId, String texto,
                                                        SMResponse<ClientePreciosResponse> response){
        return new ClientePreciosRequest(user, clienteId, texto, response);
    }

    /**
     * The inverse view of createClientePreciosRequest: prices across clients for one product id.
     */
    public static SMRequest createClientesPreciosRequest(User user, String productoId,
                                                        SMResponse<ClientesPreciosResponse> response){
        return new ClientesPreciosRequest(user, productoId, response);
    }

    /**
     * Single CUIT String, like the client lookup by CUIT.
     */
    public static SMRequest createChequeCuitClienteRequest(User user, String cuit,
                                                        SMResponse<ChequeCuitClienteResponse> response){
        return new ChequeCuitClienteRequest(user, cuit, response);
    }

    /**
     * Takes a whole ClientePrecio; the modify factory takes the same type while the delete factory
     * takes two ids.
     */
    public static SMRequest createClientePrecioAltaRequest(User user, ClientePrecio precio,
                                                        SMResponse<ClientePrecioAltaResponse> response){
        return new ClientePrecioAltaRequest(user, precio, response);
    }

    /**
     * Returns raw PDF bytes through a byte[] handler.
     */
    public static SMRequest createPedidoPdfRequest(User user, String pedidoId, SMResponse<byte[]> response){
        return new PedidoPdfRequest(user, pedidoId, response);
    }

    /**
     * Deletion is keyed by two Strings, clienteId then productoId; swapping them still compiles.
     */
    public static SMRequest createClientePrecioEliminarRequest(User user, String clienteId, String productoId,
                                                           SMResponse<ClientePrecioEliminarResponse> response){
        return new ClientePrecioEliminarRequest(user, clienteId, productoId, response);
    }

    /**
     * Same ClientePrecio input as the alta factory, different request class and result type.
     */
    public static SMRequest createClientePrecioModificarRequest(User user, ClientePrecio precio,
                                                               SMResponse<ClientePrecioModificarResponse> response){
        return new ClientePrecioModificarRequest(user, precio, response);
    }

    /**
     * Factory name says Pago while the class and response say Pagos; both take a client id.
     */
    public static SMRequest createClientePagoCajaRequest(User user, String clienteId,
                                                         SMResponse<ClientePagosCajaResponse> response){
        return new ClientePagosCajaRequest(user, clienteId, response);
    }

    /**
     * Cheque counterpart of createClientePagoCajaRequest with the same argument shape.
     */
    public static SMRequest createClientePagoChequeRequest(User user, String clienteId,
                                                         SMResponse<ClientePagosChequeResponse> response){
        return new ClientePagosChequeRequest(user, clienteId, response);
    }

    /**
     * fecha, id and cajaId are three Strings forwarded in that order; the result type is also used
     * by the cheque, banco and especial payment factories.
     */
    public static SMRequest createPedidoPagoCajaAgregarRequest(User user, String fecha,
                                                               String id, String cajaId,
                                                               SMResponse<PedidoPagoCajaAgregarResponse> response){
        return new PedidoPagoCajaAgregarRequest(user, fecha, id, cajaId, response);
    }

    /**
     * Same signature as the caja variant, including a parameter named cajaId, and the same
     * PedidoPagoCajaAgregarResponse; only the request class differs.
     */
    public static SMRequest createPedidoPagoChequeAgregarRequest(User user, String fecha,
                                                                  String id, String cajaId,
                                                                  SMResponse<PedidoPagoCajaAgregarResponse> response){
        return new PedidoPagoChequeAgregarRequest(user, fecha, id, cajaId, response);
    }

    /**
     * PDF for one rejected cheque, returned as raw bytes.
     */
    public static SMRequest createChequeRechazadoPdfRequest(User user, String id,
                                                               SMResponse<byte[]> response){
        return new ChequeRechazadoPdfRequest(user, id, response);
    }

    /**
     * Edit counterpart of createCompraNuevaRequest, taking the same Compra type.
     */
    public static SMRequest createCompraModificarRequest(User user, Compra compra,
                                                               SMResponse<CompraModificarResponse> response){
        return new CompraModificarRequest(user, compra, response);
    }

    /**
     * Takes only the Pago; any id it needs must be inside that object.
     */
    public static SMRequest createPedidoPagoModificarRequest(User user, Pago pago,
                                                         SMResponse<PedidoPagoModificarResponse> response){
        return new PedidoPagoModificarRequest(user, pago, response);
    }

    /**
     * Four Strings in the order cuit, numero, fecha, importe; the amount is a String, so no
     * numeric check is made here.
     */
    public static SMRequest createExisteCompraRequest(User user, String cuit, String numero,
                                                       String fecha, String importe,
                                                       SMResponse<ExisteCompraResponse> response){
        return new ExisteCompraRequest(user, cuit, numero, fecha, importe, response);
    }

    /**
     * Three Strings in the order cuit, punto, numero.
     */
    public static SMRequest createExisteRemitoRequest(User user, String cuit, String punto, String numero,
                                                      SMResponse<ExisteRemitoResponse> response){
        return new ExisteRemitoRequest(user, cuit, punto, numero, response);
    }

    /**
     * Filtered recibos list.
     */
    public static SMRequest createRecibosRequest(User user, Filter filter,
                                                          SMResponse<RecibosResponse> response){
        return new RecibosRequest(user, filter, response);
    }

    /**
     * The handler is typed to String, so the result is text, not a parsed response object.
     */
    public static SMRequest createReciboHtmlRequest(User user, String recibo,
                                                 SMResponse<String> response){
        return new ReciboHtmlRequest(user, recibo, response);
    }

    /**
     * Needs only the User; the handler receives ReciboProximoResponse.
     */
    public static SMRequest createReciboProximoRequest(User user,
                                                       SMResponse<ReciboProximoResponse> response){
        return new ReciboProximoRequest(user, response);
    }

    /**
     * The Recibo object is forwarded whole.
     */
    public static SMRequest createReciboNuevoRequest(User user, Recibo recibo,
                                                       SMResponse<ReciboNuevoResponse> response){
        return new ReciboNuevoRequest(user, recibo, response);
    }

    /**
     * Takes the same Recibo type as creation; the result type is ReciboModificadoResponse.
     */
    public static SMRequest createReciboModificarRequest(User user, Recibo recibo,
                                                     SMResponse<ReciboModificadoResponse> response){
        return new ReciboModificarRequest(user, recibo, response);
    }
    /**
     * Detail lookup by recibo id.
     */
    public static SMRequest createReciboDetalleRequest(User user, String id,
                                                         SMResponse<ReciboDetalleResponse> response){
        return new ReciboDetalleRequest(user, id, response);
    }

    /**
     * Raw PDF bytes for one recibo.
     */
    public static SMRequest createReciboPdfRequest(User user, String id,
                                                         SMResponse<byte[]> response){
        return new ReciboPdfRequest(user, id, response);
    }

    /**
     * Third createContactosRequest overload: the extra boolean filtro selects
     * ContactosEmailRequest and a ContactosEmailResponse handler, so the handler type must match
     * the overload the compiler picks.
     */
    public static SMRequest createContactosRequest(User user, String cliente, boolean filtro,
                                                   SMResponse<ContactosEmailResponse> response){
        return new ContactosEmailRequest(user, cliente, filtro, response);
    }

    /**
     * Text form of a pedido through a String handler, the pedido counterpart of
     * createReciboHtmlRequest.
     */
    public static SMRequest createPedidoHtmlRequest(User user, String id,
                                                       SMResponse<String> response){
        return new PedidoHtmlRequest(user, id, response);
    }

    /**
     * Sends by pedido id to one email String; the recibo version below also takes an asunto.
     */
    public static SMRequest createSendEmailRequest(User user, String id, String email,
                                                   SMResponse<PedidoSendEmailResponse> response){
        return new PedidoSendEmailRequest(user, id, email, response);
    }

    /**
     * Reuses PedidoSendEmailResponse for recibo emails; the order is id, email, asunto.
     */
    public static SMRequest createReciboSendEmailRequest(User user, String id, String email, String asunto,
                                                   SMResponse<PedidoSendEmailResponse> response){
        return new ReciboSendEmailRequest(user, id, email, asunto, response);
    }

    /**
     * Takes only a Pago, unlike the caja and cheque agregar factories that pass fecha, id and
     * cajaId separately.
     */
    public static SMRequest createPedidoPagoBancoAgregarRequest(User user, Pago pago,
                                                         SMResponse<PedidoPagoCajaAgregarResponse> response){
        return new PedidoPagoBancoAgregarRequest(user, pago, response);
    }

    /**
     * New contact from a whole Contacto.
     */
    public static SMRequest createContactoAgregarRequest(User user, Contacto contacto,
                                                                SMResponse<ContactoAgregarResponse> response){
        return new ContactoAgregarRequest(user, contacto, response);
    }

    /**
     * Same shape as the banco variant, with only a Pago.
     */
    public static SMRequest createPedidoPagoEspecialAgregarRequest(User user, Pago pago,
                                                                SMResponse<PedidoPagoCajaAgregarResponse> response){
        return new PedidoPagoEspecialAgregarRequest(user, pago, response);
    }

    /**
     * Stock table by a String id.
     */
    public static SMRequest createStockCuadroRequest(User user, String id,
                                                       SMResponse<StockCuadroResponse> response){
        return new StockCuadroRequest(user, id, response);
    }

    /**
     * Takes a cliente String beside the User.
     */
    public static SMRequest createClienteLoginRequest(User user, String cliente,
                                                     SMResponse<ClienteLoginResponse> response){
        return new ClienteLoginRequest(user, cliente, response);
    }

    /**
     * Needs only the User; the handler receives ImportacionesResponse.
     */
    public static SMRequest createImportacionesRequest(User user,
                                                  SMResponse<ImportacionesResponse> response){
        return new ImportacionesRequest(user, response);
    }

    /**
     * Catalog lookup by texto and productoId, in that order.
     */
    public static SMRequest createCatalogoRequest(User user, String texto, String productoId,
                                                       SMResponse<CatalogoResponse> response){
        return new CatalogoRequest(user, texto, productoId, response);
    }

    /**
     * Builds the alta request from a StockMovimiento; the verificar factory below takes the same
     * type.
     */
    public static SMRequest createStockAltaRequest(User user, StockMovimiento movimiento,
                                                  SMResponse<StockAltaResponse> response){
        return new StockAltaRequest(user, movimiento, response);
    }

    /**
     * Same input type as createStockAltaRequest; which operation runs depends only on the factory
     * chosen.
     */
    public static SMRequest createStockVerificarRequest(User user, StockMovimiento movimiento,
                                                   SMResponse<StockVerificarResponse> response){
        return new StockVerificarRequest(user, movimiento, response);
    }

    /**
     * Keyed by a pedido String.
     */
    public static SMRequest createPedidoSemaforoRequest(User user, String pedido,
                                                       SMResponse<PedidoSemaforoResponse> response){
        return new PedidoSemaforoRequest(user, pedido, response);
    }

    /**
     * Date range then cliente, all Strings, forwarded in that order.
     */
    public static SMRequest createVentasCobrosRequest(User user, String desde, String hasta, String cliente,
                                                                SMResponse<VentasCobrosResponse> response){
        return new VentasCobrosRequest(user, desde, hasta, cliente, response);
    }

    /**
     * Unfiltered counterpart of the two createRemitosRequest overloads, sharing RemitosResponse.
     */
    public static SMRequest createRemitosAllRequest(User user,
                                                    SMResponse<RemitosResponse> response){
        return new RemitosAllRequest(user, response);
    }

    /**
     * The Transportista object is passed whole, as in the modify and delete factories below.
     */
    public static SMRequest createTransporteNuevoRequest(User user, Transportista transportista,
                                                          SMResponse<TransporteNuevoResponse> response){
        return new TransporteNuevoRequest(user, transportista, response);
    }

    /**
     * Same input type as creation; only the request class and response type change.
     */
    public static SMRequest createTransporteModificarRequest(User user,
                                                             Transportista transportista,
                                                        SMResponse<TransporteModificarResponse> response){
        return new TransporteModificarRequest(user, transportista, response);
    }

    /**
     * Deletion also takes the whole Transportista, not just an id.
     */
    public static SMRequest createTransporteEliminarRequest(User user,
                                                             Transportista transportista,
                                                        SMResponse<TransporteEliminarResponse> response){
        return new TransporteEliminarRequest(user, transportista, response);
    }

    /**
     * cliente and texto are Strings forwarded in that order.
     */
    public static SMRequest createClienteMovimientosRequest(User user, String cliente, String texto,
                                                                               SMResponse<ClienteMovimientosResponse> response){
        return new ClienteMovimientosRequest(user, cliente, texto, response);
    }

    /**
     * Name says Notas, but it builds PedidoComentariosModificarRequest from a single
     * PedidoNotasModificarRequestParams bundle.
     */
    public static SMRequest createPedidoNotasModificarRequest(User user, PedidoNotasModificarRequestParams param, SMResponse<PedidoNotasModificarResponse> response){
        return new PedidoComentariosModificarRequest(user, param, response);
    }

    /**
     * The pedido note factories each take a whole Nota, and each has its own response type.
     */
    public static SMRequest createPedidoNotaAgregarRequest(User user, Nota nota,
                                                           SMResponse<PedidoNotaAgregarResponse> response){
        return new PedidoNotaAgregarRequest(user, nota, response);
    }

    /**
     * Takes the same Nota type as the add factory.
     */
    public static SMRequest createPedidoNotaModificarRequest(User user, Nota nota,
                                                           SMResponse<PedidoNotaModificarResponse> response){
        return new PedidoNotaModificarRequest(user, nota, response);
    }
    /**
     * The three cliente seguimiento factories all return ClienteNotasResponse, unlike the pedido
     * note factories, which have separate response types.
     */
    public static SMRequest createClienteNotaSeguimientoModificarRequest(User user, Nota nota,
                                                             SMResponse<ClienteNotasResponse> response){
        return new ClienteNotaSeguimientoModificarRequest(user, nota, response);
    }

    /**
     * Deletion takes the whole Nota, not an id.
     */
    public static SMRequest createPedidoNotaEliminarRequest(User user, Nota nota,
                                                           SMResponse<PedidoNotaEliminarResponse> response){
        return new PedidoNotaEliminarRequest(user, nota, response);
    }
    /**
     * Method name spelling differs from the class it builds,
     * ClienteNotaSeguimientoEliminarRequest; callers must use the name as written.
     */
    public static SMRequest createClienteNotaSeguiminetoEliminarRequest(User user, Nota nota,
                                                              SMResponse<ClienteNotasResponse> response){
        return new ClienteNotaSeguimientoEliminarRequest(user, nota, response);
    }
    /**
     * Adds a client note with a separate id argument yet reuses PedidoNotaAgregarResponse, the
     * pedido note result type.
     */
    public static SMRequest createClienteNotaAgregarRequest(User user, Nota nota,
                                                            String id,
                                                            SMResponse<PedidoNotaAgregarResponse> response){
        return new ClienteNotaAgregarRequest(user, nota, id, response);
    }


    /**
     * Same arguments as createClienteNotaAgregarRequest but returns ClienteNotasResponse; its name
     * is spelled like the delete factory's.
     */
    public static SMRequest createClienteNotaSeguiminetoAgregarRequest(User user, Nota nota,
                                                            String id,
                                                            SMResponse<ClienteNotasResponse> response){
        return new ClienteNotaSeguimientoAgregarRequest(user, nota, id, response);
    }

    /**
     * Needs only the User; compare createNotificacionLeidaRequest, which marks a single id.
     */
    public static SMRequest createNotificacionesTodoLeidoRequest(User user, SMResponse<NotificacionesTodoLeidoResponse> response){
        return new NotificacionesTodoLeidoRequest(user, response);
    }

    /**
     * Unlike every other factory, this name has no Request suffix; it still returns an SMRequest.
     */
    public static SMRequest createNotificacionesEliminarViejas(User user, SMResponse<NotificacionesEliminarViejasResponse> response){
        return new NotificacionesEliminarViejasRequest(user, response);
    }

    /**
     * Lists notes for one client id, with the same response type as the seguimiento factories.
     */
    public static SMRequest createClienteNotasRequest(User user, String id, SMResponse<ClienteNotasResponse> response){
        return new ClienteNotasRequest(user, id, response);
    }

    /**
     * Date range as Strings plus a FilterVentaProductoDetalle, forwarded in that order.
     */
    public static SMRequest createDetalleVentasRequest(User user, String desde, String hasta, FilterVentaProductoDetalle filter,
                                                       SMResponse<DetalleVentasResponse> response){
        return new DetalleVentasRequest(user, desde, hasta, filter, response);
    }

    /**
     * Both newCall overloads and newJsonCall get their client here, so each send, retries
     * included, runs on a freshly built OkHttpClient with its own connection pool and dispatcher;
     * nothing is shared between sends.
     */
    protected static OkHttpClient createCliente(){
        return getUnsafeOkHttpClient();
    }

    /**
     * Gives connect, read and write each a 60-second limit and adds CustomResponseInterceptor as
     * an application interceptor, which OkHttp runs once per call, before its own retry and
     * redirect handling.
     */
    public static OkHttpClient getUnsafeOkHttpClient() {
        // Relies on the platform's default certificate and hostname verification
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(new CustomResponseInterceptor());
        // A new client comes back on every call; the builder is not kept.
        return builder.build();
    }

    /**
     * Enqueues once with no retry handling. This overload leaves the request's timeout listener as
     * it is, so a listener set by an earlier retrying send still applies. enqueue returns at once,
     * and the result reaches the request's callback on an OkHttp background thread.
     */
    public static void newCall(SMRequest request){
        createCliente()
                .newCall(request.getOkHttpRequest()).enqueue(request.getOkHttpCallback());
    }
    /**
     * retry counts extra sends after the first: retry = 2 sends, times out and calls
     * newCall(request, 1), which sends again, times out and calls newCall(request, 0); that third
     * send has no listener, so at most three sends happen.
     */
    public static void newCall(SMRequest request, int retry){
        // The listener must be cleared before the check: at retry 0 the one left by the previous
        // level would stay and call newCall(request, 0) again on every timeout, never stopping.
        request.setTimeoutListener(null);
        // Zero or a negative retry installs no listener, so a timeout is not re-sent from here.
        if(retry>0){
            // The same SMRequest instance is reused, so each attempt asks it again for its OkHttp
            // request and callback instead of sending a saved copy.
            request.setTimeoutListener(new SMTimeoutListener() {
                @Override
                public void onTimeout(int retryCount) {
                    // The countdown comes from the captured retry value; the retryCount passed to
                    // onTimeout is not used.
                    newCall(request, retry-1);
                }
            });
        }
        // The first send happens here, right after the listener is set, so a timeout on this send
        // is already covered.
        createCliente()
                .newCall(request.getOkHttpRequest()).enqueue(request.getOkHttpCallback());
    }
    /**
     * Works like newCall(request, retry), but every attempt sends the body from
     * getOkHttpJsonRequest instead of getOkHttpRequest. The retry budget works the same way: retry
     * = 1 allows two sends at most.
     */
    public static void newJsonCall(SMRequest request, int retry){
        // Clearing first keeps the chain finite, for the same reason as in newCall: without it,
        // the listener from retry 1 would still trigger at retry 0.
        request.setTimeoutListener(null);
        // Like newCall, a retry of zero or less installs no listener and sends once.
        if(retry>0){
            // Each retry goes through newJsonCall again, so every attempt rebuilds its listener
            // and uses the JSON form of the request.
            request.setTimeoutListener(new SMTimeoutListener() {
                @Override
                public void onTimeout(int retryCount) {
                    // retry - 1 shrinks the budget by one per timeout; the onTimeout argument does
                    // not affect it.
                    newJsonCall(request, retry-1);
                }
            });
        }
        // Every send here, retries included, uses the JSON form of the request. Both forms come from the same
        // SMRequest, so the caller must build a request that can produce getOkHttpJsonRequest.
        createCliente()
                .newCall(request.getOkHttpJsonRequest()).enqueue(request.getOkHttpCallback());
    }
}
