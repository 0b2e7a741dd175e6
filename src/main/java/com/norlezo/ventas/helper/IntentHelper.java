/*
 * Maps each navigation call to one target screen and one launch style. Most methods forward to one
 * of three inherited helpers: launchIntent (optionally with a finish flag and extras),
 * launchIntentAndFinish, or launchIntentForResult with a request code. The request code is either
 * a fixed Constantes value or one the caller supplies. The payment and remito methods near the end
 * build an explicit Intent and call startActivityForResult themselves. The class keeps no state,
 * but any caller that launches for a result must handle the same request code in its own
 * onActivityResult. Two methods leave the app's screens: one opens the system downloads view and
 * one starts another installed package.
 */
package com.norlezo.ventas.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norlezo.ventas.activities.CajaActivity;
import com.norlezo.ventas.activities.ChequeActivity;
import com.norlezo.ventas.activities.ChequeDetalleActivity;
import com.norlezo.ventas.activities.ChequeEdicionActivity;
import com.norlezo.ventas.activities.ChequeNuevoActivity;
import com.norlezo.ventas.activities.ChequeRechazadoActivity;
import com.norlezo.ventas.activities.ChequeRechazadoDetalleActivity;
import com.norlezo.ventas.activities.ClienteAltaActivity;
import com.norlezo.ventas.activities.ClienteDetalleActivity;
import com.norlezo.ventas.activities.ClienteEdicionActivity;
import com.norlezo.ventas.activities.ClienteMovimientoActivity;
import com.norlezo.ventas.activities.ClienteNotasActivity;
import com.norlezo.ventas.activities.ClientePedidoPagoBancoActivity;
import com.norlezo.ventas.activities.ClientePedidoPagoChequeActivity;
import com.norlezo.ventas.activities.ClientePedidoPagoEfectivoActivity;
import com.norlezo.ventas.activities.ClientePedidoPagoEspecialActivity;
import com.norlezo.ventas.activities.ClientePedidoPagoFinancieraActivity;
import com.norlezo.ventas.activities.ClientePrecioAltaActivity;
import com.norlezo.ventas.activities.ClientePrecioDetalleActivity;
import com.norlezo.ventas.activities.ClientePrecioEdicionActivity;
import com.norlezo.ventas.activities.ClientePreciosActivity;
import com.norlezo.ventas.activities.ClienteTransporteActivity;
import com.norlezo.ventas.activities.ClienteTransporteAltaActivity;
import com.norlezo.ventas.activities.ClienteTransporteEdicionActivity;
import com.norlezo.ventas.activities.ClientesActivity;
import com.norlezo.ventas.activities.ClientesPreciosActivity;
import com.norlezo.ventas.activities.ComisionActivity;
import com.norlezo.ventas.activities.ComisionDetalleActivity;
import com.norlezo.ventas.activities.ComisionPagoActivity;
import com.norlezo.ventas.activities.ComisionPagoDetalleActivity;
import com.norlezo.ventas.activities.ContactoAltaActivity;
import com.norlezo.ventas.activities.ContactoDetalleActivity;
import com.norlezo.ventas.activities.ContactoEdicionActivity;
import com.norlezo.ventas.activities.ContactosActivity;
import com.norlezo.ventas.activities.DetalleVentasActivity;
import com.norlezo.ventas.activities.EntregasActivity;
import com.norlezo.ventas.activities.FilterActivity;
import com.norlezo.ventas.activities.FilterCajaActivity;
import com.norlezo.ventas.activities.FilterChequeActivity;
import com.norlezo.ventas.activities.FilterClienteActivity;
import com.norlezo.ventas.activities.FilterClientsPricesActivity;
import com.norlezo.ventas.activities.FilterDetalleVentasActivity;
import com.norlezo.ventas.activities.FilterPagosActivity;
import com.norlezo.ventas.activities.FilterPagosChequeActivity;
import com.norlezo.ventas.activities.FilterPresupuestoActivity;
import com.norlezo.ventas.activities.FilterPricesListActivity;
import com.norlezo.ventas.activities.FilterPurchaseActivity;
import com.norlezo.ventas.activities.FilterPurchaseNoInvoiceActivity;
import com.norlezo.ventas.activities.FilterReciboActivity;
import com.norlezo.ventas.activities.FilterRemitoActivity;
import com.norlezo.ventas.activities.FilterStockActivity;
import com.norlezo.ventas.activities.FullImageActivity;
import com.norlezo.ventas.activities.FullScreenPDFFromMemoryActivity;
import com.norlezo.ventas.activities.FullWebViewActivity;
import com.norlezo.ventas.activities.ImportacionesActivity;
import com.norlezo.ventas.activities.InvoiceActivity;
import com.norlezo.ventas.activities.InvoiceDetailActivity;
import com.norlezo.ventas.activities.InvoiceEditActivity;
import com.norlezo.ventas.activities.LoginActivity;
import com.norlezo.ventas.activities.MainActivity;
import com.norlezo.ventas.activities.MovimientoDetalleActivity;
import com.norlezo.ventas.activities.NoInvoiceDetailActivity;
import com.norlezo.ventas.activities.PagoDetalleActivity;
import com.norlezo.ventas.activities.PagoEdicionActivity;
import com.norlezo.ventas.activities.PagosActivity;
import com.norlezo.ventas.activities.PagosPendientesClientsActivity;
import com.norlezo.ventas.activities.PagosPendientesFilterActivity;
import com.norlezo.ventas.activities.PagosPendientesOrdersActivity;
import com.norlezo.ventas.activities.PaymentActivity;
import com.norlezo.ventas.activities.PaymentCashActivity;
import com.norlezo.ventas.activities.PaymentCheckActivity;
import com.norlezo.ventas.activities.PaymentDepositActivity;
import com.norlezo.ventas.activities.PaymentInvoiceActivity;
import com.norlezo.ventas.activities.PaymentInvoiceEditActivity;
import com.norlezo.ventas.activities.PaymentTransferenceActivity;
import com.norlezo.ventas.activities.PaymentWithoutInvoiceActivity;
import com.norlezo.ventas.activities.PaymentWithoutInvoiceEdicionActivity;
import com.norlezo.ventas.activities.PedidoAltaActivity;
import com.norlezo.ventas.activities.PedidoDetalleActivity;
import com.norlezo.ventas.activities.PedidoImagenActivity;
import com.norlezo.ventas.activities.PedidoNotasActivity;
import com.norlezo.ventas.activities.PedidosActivity;
import com.norlezo.ventas.activities.PresupuestoAltaActivity;
import com.norlezo.ventas.activities.PresupuestoDetalleActivity;
import com.norlezo.ventas.activities.PresupuestoProductoAltaActivity;
import com.norlezo.ventas.activities.PresupuestoProductoEdicionActivity;
import com.norlezo.ventas.activities.PresupuestosActivity;
import com.norlezo.ventas.activities.PricesListHerrajesActivity;
import com.norlezo.ventas.activities.PricesListTelasActivity;
import com.norlezo.ventas.activities.ProductoActivity;
import com.norlezo.ventas.activities.ProductoAltaActivity;
import com.norlezo.ventas.activities.ProductoDetalleActivity;
import com.norlezo.ventas.activities.ProductoEdicionActivity;
import com.norlezo.ventas.activities.ProductoInfoActivity;
import com.norlezo.ventas.activities.ProfileActivity;
import com.norlezo.ventas.activities.PurchaseInvoiceActivity;
import com.norlezo.ventas.activities.PurchaseNoInvoiceActivity;
import com.norlezo.ventas.activities.ReciboAltaActivity;
import com.norlezo.ventas.activities.ReciboDetalleActivity;
import com.norlezo.ventas.activities.ReciboEdicionActivity;
import com.norlezo.ventas.activities.RecibosActivity;
import com.norlezo.ventas.activities.RemitoActivity;
import com.norlezo.ventas.activities.RemitoDetalleActivity;
import com.norlezo.ventas.activities.RemitoEditActivity;
import com.norlezo.ventas.activities.RemitosActivity;
import com.norlezo.ventas.activities.RiesgoCrediticioActivity;
import com.norlezo.ventas.activities.RiesgoCrediticioDetalleActivity;
import com.norlezo.ventas.activities.StockActivity;
import com.norlezo.ventas.activities.StockMovimientoActivity;
import com.norlezo.ventas.activities.StockMovimientoDetalleActivity;
import com.norlezo.ventas.activities.StockResumenActivity;
import com.norlezo.ventas.activities.VentasCobrosActivity;
import com.norlezo.ventas.application.AppController;
import com.norlezo.ventas.utils.Constantes;

/**
 * Helper class for intents to navigate through the application
 */
public class IntentHelper extends BaseIntentHelper {

    /**
     * Passes MainActivity to the inherited launchIntentAndFinish with no extras.
     * goToLoginAndFinish uses the same helper, so both routes share whatever back-stack handling
     * that helper applies.
     */
    public static void goToMainAndFinish(Activity activity) {
        launchIntentAndFinish(activity, MainActivity.class);
    }

    /**
     * The finish flag is fixed at false, and the caller's extras are handed to launchIntent
     * without being read or changed here.
     */
    public static void goToFullWebViewWithParams(Activity activity, Bundle extras) {
        launchIntent(activity, FullWebViewActivity.class, false, extras);
    }

    /**
     * Same shape as goToMainAndFinish but targets LoginActivity. It is the only other caller of
     * launchIntentAndFinish in this class.
     */
    public static void goToLoginAndFinish(Activity activity) {
        launchIntentAndFinish(activity, LoginActivity.class);
    }

    public static void goToImportaciones(Activity activity, Bundle extras) {
        launchIntent(activity, ImportacionesActivity.class, false, extras);
    }

    /**
     * Plain launch with no request code, so this route hands PedidoImagenActivity no code for
     * replying to the caller.
     */
    public static void goToPedidoImagen(Activity activity, Bundle extras) {
        launchIntent(activity, PedidoImagenActivity.class, false, extras);
    }

    /**
     * The request code is fixed to Constantes.REQUEST_MANAGE_NOTES. The caller's result handling
     * must check that constant, because the caller cannot choose its own code here.
     */
    public static void goToPedidoNotas(Activity activity, Bundle extras) {
        launchIntentForResult(activity, PedidoNotasActivity.class, extras, Constantes.REQUEST_MANAGE_NOTES);
    }

    /**
     * The caller supplies requestCode, so different screens can open PedidoDetalleActivity and
     * each recognise the reply under its own code. The number is forwarded unchanged to
     * launchIntentForResult.
     */
    public static void goToPedidoDetalleWithParams(Activity activity, Bundle extras, int requestCode) {
        launchIntentForResult(activity, PedidoDetalleActivity.class, extras, requestCode);
    }

    /**
     * Opens the same PedidoDetalleActivity as the method above, but with finish set to true and no
     * request code. A caller using this route expects nothing back through a request code.
     */
    public static void goToPedidoDetalleWithParamsAndFinish(Activity activity, Bundle extras) {
        launchIntent(activity, PedidoDetalleActivity.class, true, extras);
    }

    /**
     * Uses the fixed code REQUEST_INVOICE_DETAIL. goToNoInvoiceDetailWithParams uses a separate
     * constant, so a screen that opens both detail views can branch on the code to know which one
     * replied.
     */
    public static void goToInvoiceDetailWithParams(Activity activity, Bundle extras) {
        launchIntentForResult(activity, InvoiceDetailActivity.class, extras, Constantes.REQUEST_INVOICE_DETAIL);
    }

    public static void goToNoInvoiceDetailWithParams(Activity activity, Bundle extras) {
        launchIntentForResult(activity, NoInvoiceDetailActivity.class, extras, Constantes.REQUEST_NO_INVOICE_DETAIL);
    }

    /**
     * Edits go through REQUEST_INVOICE_EDIT, a different constant from the detail code above. A
     * caller that opens both detail and edit can therefore tell the replies apart.
     */
    public static void goToInvoiceEditWithParams(Activity activity, Bundle extras) {
        launchIntentForResult(activity, InvoiceEditActivity.class, extras, Constantes.REQUEST_INVOICE_EDIT);
    }

    /**
     * The finish flag comes from the caller. goToPresupuestos opens the same PresupuestosActivity
     * with finish fixed at false, so goToPresupuestoWithParams(activity, false, extras) behaves
     * exactly like goToPresupuestos(activity, extras).
     */
    public static void goToPresupuestoWithParams(Activity activity, boolean finish, Bundle extras) {
        launchIntent(activity, PresupuestosActivity.class, finish, extras);
    }

    /**
     * The target is ProductoDetalleActivity, opened as a plain launch with no request code,
     * whatever the method name suggests.
     */
    public static void goToPrecioDetalle(Activity activity, Bundle extras) {
        launchIntent(activity, ProductoDetalleActivity.class, false, extras);
    }

    public static void goToClientes(Activity activity, Bundle extras) {
        launchIntent(activity, ClientesActivity.class, false, extras);
    }

    public static void goToProducts(Activity activity, Bundle extras) {
        launchIntent(activity, ProductoActivity.class, false, extras);
    }

    /**
     * Opens PricesListHerrajesActivity. Its sibling goToPricesListTelas opens a separate
     * PricesListTelasActivity with the same argument shape, so the two price lists are separate
     * screens.
     */
    public static void goToPricesList(Activity activity, Bundle extras) {
        launchIntent(activity, PricesListHerrajesActivity.class, false, extras);
    }

    public static void goToPricesListTelas(Activity activity, Bundle extras) {
        launchIntent(activity, PricesListTelasActivity.class, false, extras);
    }

    public static void goToPresupuestos(Activity activity, Bundle extras) {
        launchIntent(activity, PresupuestosActivity.class, false, extras);
    }

    public static void goToRecibos(Activity activity, Bundle extras) {
        launchIntent(activity, RecibosActivity.class, false, extras);
    }

    public static void goToStockResumen(Activity activity, Bundle extras) {
        launchIntent(activity, StockResumenActivity.class, false, extras);
    }

    public static void goToRiesgoCrediticioDetalle(Activity activity, Bundle extras) {
        launchIntent(activity, RiesgoCrediticioDetalleActivity.class, false, extras);
    }

    public static void goToStockMovimientoDetalle(Activity activity, Bundle extras) {
        launchIntent(activity, StockMovimientoDetalleActivity.class, false, extras);
    }

    /**
     * The code REQUEST_CLENTE_PRECIOS is also used by goToClientesPrecios for
     * ClientesPreciosActivity. A result arriving with that code may come from either screen.
     */
    public static void goToClientePrecios(Activity activity, Bundle extras) {
        launchIntentForResult(activity, ClientePreciosActivity.class, extras, Constantes.REQUEST_CLENTE_PRECIOS);
    }

    public static void goToClientesPrecios(Activity activity, Bundle extras) {
        launchIntentForResult(activity, ClientesPreciosActivity.class, extras, Constantes.REQUEST_CLENTE_PRECIOS);
    }

    /**
     * Targets the cash-payment screen ClientePedidoPagoEfectivoActivity under
     * REQUEST_CLENTE_PAGOS. goToClientePagosCheque uses the same code for the cheque screen, so
     * one handler branch covers replies from both.
     */
    public static void goToClientePagos(Activity activity, Bundle extras) {
        launchIntentForResult(activity, ClientePedidoPagoEfectivoActivity.class, extras, Constantes.REQUEST_CLENTE_PAGOS);
    }

    public static void goToCreditRisk(Activity activity, Bundle extras) {
        launchIntent(activity, RiesgoCrediticioActivity.class, false, extras);
    }

    /**
     * REQUEST_CLENTE_PAGO_BANCO is shared by the bank, financiera and especial payment screens
     * opened by this method and the next two. The request code alone does not say which of the
     * three replied.
     */
    public static void goToClientePedidoPagoBanco(Activity activity, Bundle extras) {
        launchIntentForResult(activity, ClientePedidoPagoBancoActivity.class, extras, Constantes.REQUEST_CLENTE_PAGO_BANCO);
    }

    public static void goToClientePedidoPagoFinanciera(Activity activity, Bundle extras) {
        launchIntentForResult(activity, ClientePedidoPagoFinancieraActivity.class, extras, Constantes.REQUEST_CLENTE_PAGO_BANCO);
    }

    public static void goToClientePedidoPagoEspecial(Activity activity, Bundle extras) {
        launchIntentForResult(activity, ClientePedidoPagoEspecialActivity.class, extras, Constantes.REQUEST_CLENTE_PAGO_BANCO);
    }

    /**
     * Plain launch of PaymentActivity with a caller-chosen finish flag. goToPaymentWithResult
     * opens the same class for a result under a code the caller picks.
     */
    public static void goToPayment(Activity activity, boolean finish, Bundle extras) {
        launchIntent(activity, PaymentActivity.class, finish, extras);
    }

    public static void goToClientePagosCheque(Activity activity, Bundle extras) {
        launchIntentForResult(activity, ClientePedidoPagoChequeActivity.class, extras, Constantes.REQUEST_CLENTE_PAGOS);
    }

    public static void goToPedidos(Activity activity, Bundle extras) {
        launchIntent(activity, PedidosActivity.class, false, extras);
    }

    /**
     * Identical in effect to goToPayments further down; both open PagosActivity with finish false.
     * Changing one does not change the other.
     */
    public static void goToPagos(Activity activity, Bundle extras) {
        launchIntent(activity, PagosActivity.class, false, extras);
    }

    /**
     * Identical in effect to goToPendingPaymentsWithParams. goToPendingPayments reaches the same
     * PagosPendientesOrdersActivity through the two-argument launchIntent without extras.
     */
    public static void goToPagosPendientesOrders(Activity activity, Bundle extras) {
        launchIntent(activity, PagosPendientesOrdersActivity.class, false, extras);
    }

    public static void goToPagosPendientesClients(Activity activity, Bundle extras) {
        launchIntent(activity, PagosPendientesClientsActivity.class, false, extras);
    }

    /**
     * Same target and arguments as goToComisionesWithParams, so either name can be used.
     */
    public static void goToComisiones(Activity activity, Bundle extras) {
        launchIntent(activity, ComisionActivity.class, false, extras);
    }

    public static void goToVentaCobro(Activity activity, Bundle extras) {
        launchIntent(activity, VentasCobrosActivity.class, false, extras);
    }

    public static void goToCajas(Activity activity, Bundle extras) {
        launchIntent(activity, CajaActivity.class, false, extras);
    }

    /**
     * Same effect as goToChequesWithParams; both open ChequeActivity with finish false.
     */
    public static void goToCheques(Activity activity, Bundle extras) {
        launchIntent(activity, ChequeActivity.class, false, extras);
    }

    /**
     * Overloaded by goToChequesNuevos(Activity), which opens the same ChequeNuevoActivity without
     * passing any extras.
     */
    public static void goToChequesNuevos(Activity activity, Bundle extras) {
        launchIntent(activity, ChequeNuevoActivity.class, false, extras);
    }

    public static void goToChequesRechazados(Activity activity, Bundle extras) {
        launchIntent(activity, ChequeRechazadoActivity.class, false, extras);
    }

    /**
     * Overloaded by goToProfile(Activity), which uses the two-argument launchIntent and attaches
     * no extras.
     */
    public static void goToProfile(Activity activity, Bundle extras) {
        launchIntent(activity, ProfileActivity.class, false, extras);
    }

    public static void goToStock(Activity activity, Bundle extras) {
        launchIntent(activity, StockActivity.class, false, extras);
    }

    /**
     * Creating a client uses REQUEST_ALTA_CLIENTE. Editing one, in the next method, uses
     * REQUEST_CLIENTE_MODIFICAR, so a list screen can react differently to a creation and to an
     * edit.
     */
    public static void goToClienteAltaWithResult(Activity activity, Bundle extras) {
        launchIntentForResult(activity, ClienteAltaActivity.class, extras, Constantes.REQUEST_ALTA_CLIENTE);
    }

    public static void goToClienteEdicionWithParams(Activity activity, Bundle extras) {
        launchIntentForResult(activity, ClienteEdicionActivity.class, extras, Constantes.REQUEST_CLIENTE_MODIFICAR);
    }

    public static void goToPagoEdicionWithParams(Activity activity, Bundle extras) {
        launchIntentForResult(activity, PagoEdicionActivity.class, extras, Constantes.REQUEST_PAGO_EDICION);
    }

    /**
     * PedidoAltaActivity can be reached three ways: here for a result under REQUEST_ALTA_PEDIDO,
     * by goToPedidoAlta with no extras, and by goToPedidoAltaWithParams with a finish flag. Only
     * this route gives the caller a request code to match.
     */
    public static void goToPedidoAltaWithResult(Activity activity, Bundle extras) {
        launchIntentForResult(activity, PedidoAltaActivity.class, extras, Constantes.REQUEST_ALTA_PEDIDO);
    }

    /**
     * Uses the two-argument launchIntent, so no extras reach PedidoAltaActivity through this
     * route.
     */
    public static void goToPedidoAlta(Activity activity) {
        launchIntent(activity, PedidoAltaActivity.class);
    }

    /**
     * The finish flag comes from the caller; no request code is supplied on this route.
     */
    public static void goToPedidoAltaWithParams(Activity activity, boolean finish, Bundle extras) {
        launchIntent(activity, PedidoAltaActivity.class, finish, extras);
    }

    /**
     * goToContactos and goToContactosWithParams have identical bodies, and either opens
     * ContactosActivity with finish false.
     */
    public static void goToContactos(Activity activity, Bundle extras) {
        launchIntent(activity, ContactosActivity.class, false, extras);
    }

    public static void goToContactosWithParams(Activity activity, Bundle extras) {
        launchIntent(activity, ContactosActivity.class, false, extras);
    }

    public static void goToClienteMovimientosWithParams(Activity activity, Bundle extras) {
        launchIntent(activity, ClienteMovimientoActivity.class, false, extras);
    }

    /**
     * Same effect as goToPedidos; both pass PedidosActivity with finish false and the caller's
     * extras.
     */
    public static void goToPedidosWithParams(Activity activity, Bundle extras) {
        launchIntent(activity, PedidosActivity.class, false, extras);
    }

    /**
     * Adding a client price reports under REQUEST_CLENTE_PRECIO_ALTA. Editing one through
     * goToClientPriceEditWithParams uses REQUEST_CLENTE_PRECIO_EDICION, which keeps the two
     * replies apart.
     */
    public static void goToClientePrecioAltaWithParams(Activity activity, Bundle extras) {
        launchIntentForResult(activity, ClientePrecioAltaActivity.class, extras, Constantes.REQUEST_CLENTE_PRECIO_ALTA);
    }

    /**
     * StockMovimientoActivity is opened for a result under REQUEST_ADMIN_STOCK, unlike the
     * plain-launch stock summary and movement-detail screens.
     */
    public static void goToStockMovimientosWithParams(Activity activity, Bundle extras) {
        launchIntentForResult(activity, StockMovimientoActivity.class, extras, Constantes.REQUEST_ADMIN_STOCK);
    }

    public static void goToChequeEdicionWithParams(Activity activity, Bundle extras) {
        launchIntentForResult(activity, ChequeEdicionActivity.class, extras, Constantes.REQUEST_EDICION_CHEQUE);
    }

    /**
     * goToEntregas, goToCaja and the other one-argument methods call the two-argument launchIntent
     * overload, so the target screen receives no extras from here.
     */
    public static void goToEntregas(Activity activity) {
        launchIntent(activity, EntregasActivity.class);
    }

    public static void goToCaja(Activity activity) {
        launchIntent(activity, CajaActivity.class);
    }

    /**
     * Same target as goToCaja but forwards the caller's extras with finish false. goToCajas has an
     * identical body.
     */
    public static void goToCajaWithParams(Activity activity, Bundle extras) {
        launchIntent(activity, CajaActivity.class, false, extras);
    }

    public static void goToComisionesWithParams(Activity activity, Bundle extras) {
        launchIntent(activity, ComisionActivity.class, false, extras);
    }

    public static void goToComisionDetalleWithParams(Activity activity, Bundle extras) {
        launchIntent(activity, ComisionDetalleActivity.class, false, extras);
    }

    public static void goToComisionPagoWithParams(Activity activity, Bundle extras) {
        launchIntent(activity, ComisionPagoActivity.class, false, extras);
    }

    public static void goToComisionPagoDetalleWithParams(Activity activity, Bundle extras) {
        launchIntent(activity, ComisionPagoDetalleActivity.class, false, extras);
    }

    /**
     * Each filter method in this group takes its request code from the caller instead of
     * Constantes. For example, a list that passes 5 must match 5 when the filter screen's reply
     * returns, and two lists may reuse the same filter screen under different codes.
     */
    public static void goToFilterCajaWithParams(Activity activity, Bundle extras, int result) {
        launchIntentForResult(activity, FilterCajaActivity.class, extras, result);
    }

    public static void goToFilterClientWithParams(Activity activity, Bundle extras, int result) {
        launchIntentForResult(activity, FilterClienteActivity.class, extras, result);
    }

    public static void goToFilterChequesWithParams(Activity activity, Bundle extras, int result) {
        launchIntentForResult(activity, FilterChequeActivity.class, extras, result);
    }

    public static void goToFilterComprasWithParams(Activity activity, Bundle extras, int result) {
        launchIntentForResult(activity, FilterPurchaseActivity.class, extras, result);
    }

    public static void goToFilterPricesListWithParams(Activity activity, Bundle extras, int result) {
        launchIntentForResult(activity, FilterPricesListActivity.class, extras, result);
    }

    public static void goToFilterClientPricesWithParams(Activity activity, Bundle extras, int result) {
        launchIntentForResult(activity, FilterClientsPricesActivity.class, extras, result);
    }

    /**
     * MovimientoDetalleActivity also takes a caller-chosen code. The caller must keep that number
     * to recognise the reply.
     */
    public static void goToMovimientoDetalleWithResult(Activity activity, Bundle extras, int result) {
        launchIntentForResult(activity, MovimientoDetalleActivity.class, extras, result);
    }

    public static void goToChequesNuevos(Activity activity) {
        launchIntent(activity, ChequeNuevoActivity.class);
    }

    /**
     * Same target as goToPagosPendientesOrders, but attaches no extras.
     */
    public static void goToPendingPayments(Activity activity) {
        launchIntent(activity, PagosPendientesOrdersActivity.class);
    }

    public static void goToPendingPaymentsWithParams(Activity activity, Bundle extras) {
        launchIntent(activity, PagosPendientesOrdersActivity.class, false, extras);
    }

    /**
     * Product editing returns under REQUEST_EDICION_PRODUCTO, while goToAltaProducto uses
     * REQUEST_ALTA_PRODUCTO. A product list can tell a new product from an edited one by code.
     */
    public static void goToProductEditWithParams(Activity activity, Bundle extras) {
        launchIntentForResult(activity, ProductoEdicionActivity.class, extras, Constantes.REQUEST_EDICION_PRODUCTO);
    }

    /**
     * Product info is a plain launch with finish false, so unlike the edit route above no request
     * code is involved.
     */
    public static void goToProductInfoWithParams(Activity activity, Bundle extras) {
        launchIntent(activity, ProductoInfoActivity.class, false, extras);
    }

    public static void goToClientPriceEditWithParams(Activity activity, Bundle extras) {
        launchIntentForResult(activity, ClientePrecioEdicionActivity.class, extras, Constantes.REQUEST_CLENTE_PRECIO_EDICION);
    }

    public static void goToClientPriceDetailWithParams(Activity activity, Bundle extras) {
        launchIntent(activity, ClientePrecioDetalleActivity.class, false, extras);
    }

    /**
     * Budget line editing uses the fixed REQUEST_EDICION_PRESUPUESTO_PRODUCTO. Adding a line
     * through goToAltaPresupuestoProducto instead takes a caller-chosen code.
     */
    public static void goToBudgetProductEditWithParams(Activity activity, Bundle extras) {
        launchIntentForResult(activity, PresupuestoProductoEdicionActivity.class, extras, Constantes.REQUEST_EDICION_PRESUPUESTO_PRODUCTO);
    }

    public static void goToChequesWithParams(Activity activity, Bundle extras) {
        launchIntent(activity, ChequeActivity.class, false, extras);
    }

    public static void goToPurchaseInvoice(Activity activity, Bundle extras) {
        launchIntent(activity, PurchaseInvoiceActivity.class, false, extras);
    }

    public static void goToPurchaseNoInvoice(Activity activity, Bundle extras) {
        launchIntent(activity, PurchaseNoInvoiceActivity.class, false, extras);
    }

    /**
     * FilterPurchaseNoInvoiceActivity is opened under the caller's code, matching the pattern of
     * the other filter methods.
     */
    public static void goToFilterGastosWithParams(Activity activity, Bundle extras, int result) {
        launchIntentForResult(activity, FilterPurchaseNoInvoiceActivity.class, extras, result);
    }

    /**
     * goToChequeDetalleWithParams and goToChequeDetalleWithResult have identical bodies, and both
     * open ChequeDetalleActivity under REQUEST_CHEQUE_DETALLE.
     */
    public static void goToChequeDetalleWithParams(Activity activity, Bundle extras) {
        launchIntentForResult(activity, ChequeDetalleActivity.class, extras, Constantes.REQUEST_CHEQUE_DETALLE);
    }

    public static void goToChequeDetalleWithResult(Activity activity, Bundle extras) {
        launchIntentForResult(activity, ChequeDetalleActivity.class, extras, Constantes.REQUEST_CHEQUE_DETALLE);
    }

    /**
     * The rejected-cheque detail is a plain launch, so unlike the cheque detail above no request
     * code is passed.
     */
    public static void goToChequeRechazadoDetalleWithParams(Activity activity, Bundle extras) {
        launchIntent(activity, ChequeRechazadoDetalleActivity.class, false, extras);
    }

    /**
     * The transport list, its add screen and its edit screen each use their own constant. A caller
     * can tell which of the three replied from the code alone.
     */
    public static void goToClienteTransporte(Activity activity, Bundle extras) {
        launchIntentForResult(activity, ClienteTransporteActivity.class, extras, Constantes.REQUEST_CLIENTE_TRANSPORTE_ABM);
    }

    public static void goToClienteTransporteAlta(Activity activity, Bundle extras) {
        launchIntentForResult(activity, ClienteTransporteAltaActivity.class, extras, Constantes.REQUEST_CLIENTE_TRANSPORTE_ALTA);
    }

    public static void goToClienteTransporteEdicion(Activity activity, Bundle extras) {
        launchIntentForResult(activity, ClienteTransporteEdicionActivity.class, extras, Constantes.REQUEST_CLIENTE_TRANSPORTE_EDICION);
    }

    public static void goToProfile(Activity activity) {
        launchIntent(activity, ProfileActivity.class);
    }

    /**
     * Overload of goToChequesRechazados without extras, using the two-argument launchIntent.
     */
    public static void goToChequesRechazados(Activity activity) {
        launchIntent(activity, ChequeRechazadoActivity.class);
    }

    public static void goToEntregasWithParams(Activity activity, Bundle extras) {
        launchIntent(activity, EntregasActivity.class, false, extras);
    }

    /**
     * The third argument is the request code, whatever its parameter name. It is forwarded
     * unchanged to launchIntentForResult, as in the neighbouring filter methods.
     */
    public static void goToFilterWithParams(Activity activity, Bundle extras, int filterActivity) {
        launchIntentForResult(activity, FilterActivity.class, extras, filterActivity);
    }

    public static void goToPagosPendientesFilterWithParams(Activity activity, Bundle extras, int filterActivity) {
        launchIntentForResult(activity, PagosPendientesFilterActivity.class, extras, filterActivity);
    }

    public static void goToPagosFilterWithParams(Activity activity, Bundle extras, int filterActivity) {
        launchIntentForResult(activity, FilterPagosActivity.class, extras, filterActivity);
    }

    /**
     * Unlike most filter methods, this one fixes the code to REQUEST_FILTER_PAGOS_CHEQUE instead
     * of taking one from the caller.
     */
    public static void goToFilterPagosChequeWithParams(Activity activity, Bundle extras) {
        launchIntentForResult(activity, FilterPagosChequeActivity.class, extras, Constantes.REQUEST_FILTER_PAGOS_CHEQUE);
    }

    public static void goToFilterPresupuestosWithParams(Activity activity, Bundle extras, int filterActivity) {
        launchIntentForResult(activity, FilterPresupuestoActivity.class, extras, filterActivity);
    }

    /**
     * Budget detail replies under REQUEST_BUDGET_DETAIL. Budget creation through
     * goToAltaPresupuesto and goToAltaPresupuestoWithParams is a plain launch with no code.
     */
    public static void goToPresupuestoDetalleWithParams(Activity activity, Bundle extras) {
        launchIntentForResult(activity, PresupuestoDetalleActivity.class, extras, Constantes.REQUEST_BUDGET_DETAIL);
    }

    /**
     * Contact add, detail and edit use three separate constants (REQUEST_CONTACTO_ALTA, _DETALLE
     * and _EDICION), so one onActivityResult can route each reply.
     */
    public static void goToContactoAlta(Activity activity, Bundle extras) {
        launchIntentForResult(activity, ContactoAltaActivity.class, extras, Constantes.REQUEST_CONTACTO_ALTA);
    }

    public static void goToFilterRecibosWithParams(Activity activity, Bundle extras, int filterRecibosActivity) {
        launchIntentForResult(activity, FilterReciboActivity.class, extras, filterRecibosActivity);
    }

    public static void goToFilterRemitosWithParams(Activity activity, Bundle extras, int filterActivity) {
        launchIntentForResult(activity, FilterRemitoActivity.class, extras, filterActivity);
    }

    public static void goToAltaPresupuesto(Activity activity) {
        launchIntent(activity, PresupuestoAltaActivity.class);
    }

    public static void goToAltaPresupuestoWithParams(Activity activity, Bundle extras) {
        launchIntent(activity, PresupuestoAltaActivity.class, false, extras);
    }

    /**
     * The third argument is the request code, forwarded as is. goToPayment opens the same
     * PaymentActivity without one.
     */
    public static void goToPaymentWithResult(Activity activity, Bundle extras, int codePaymentWithoutInvoiceEdicionActivity) {
        launchIntentForResult(activity, PaymentActivity.class, extras, codePaymentWithoutInvoiceEdicionActivity);
    }

    /**
     * Builds the Intent directly instead of going through the base helper. startActivityForResult
     * returns the reply to activity.onActivityResult with REQUEST_PAYMENT. The cash, check,
     * deposit, transference, invoice and without-invoice payment screens all use REQUEST_PAYMENT,
     * so the handler cannot tell them apart by code.
     */
    public static void goToPaymentCash(Activity activity, Bundle extras) {
        Intent i = new Intent(activity, PaymentCashActivity.class);
        // putExtras copies the Bundle's entries into the Intent, so the payment screen reads them
        // through its own getIntent extras.
        i.putExtras(extras);
        activity.startActivityForResult(i, Constantes.REQUEST_PAYMENT);
    }

    /**
     * Same effect as goToCreditRisk; both open RiesgoCrediticioActivity with finish false and the
     * caller's extras.
     */
    public static void goToCreditRisksWithParams(Activity activity, Bundle extras) {
        launchIntent(activity, RiesgoCrediticioActivity.class, false, extras);
    }

    public static void goToPayments(Activity activity, Bundle extras) {
        launchIntent(activity, PagosActivity.class, false, extras);
    }

    public static void goToContactoDetalle(Activity activity, Bundle extras) {
        launchIntentForResult(activity, ContactoDetalleActivity.class, extras, Constantes.REQUEST_CONTACTO_DETALLE);
    }

    public static void goToContactoEdicion(Activity activity, Bundle extras) {
        launchIntentForResult(activity, ContactoEdicionActivity.class, extras, Constantes.REQUEST_CONTACTO_EDICION);

    }

    /**
     * Payment detail replies under REQUEST_PAGO_DETALLE, while payment editing through
     * goToPagoEdicionWithParams uses REQUEST_PAGO_EDICION.
     */
    public static void goToPaymentDetailsWithParams(Activity activity, Bundle extras) {
        launchIntentForResult(activity, PagoDetalleActivity.class, extras, Constantes.REQUEST_PAGO_DETALLE);

    }

    public static void goToReceiptDetailsWithParams(Activity activity, Bundle extras) {
        launchIntentForResult(activity, ReciboDetalleActivity.class, extras, Constantes.REQUEST_RECIBO_DETALLE);
    }

    /**
     * RemitoDetalleActivity can be opened for a result here under REQUEST_REMITO_DETALLE, or by
     * goToRemitoDetails with finish true and no code.
     */
    public static void goToRemitoDetailsWithResult(Activity activity, Bundle extras) {
        launchIntentForResult(activity, RemitoDetalleActivity.class, extras, Constantes.REQUEST_REMITO_DETALLE);
    }

    public static void goToRemitoDetails(Activity activity, Bundle extras) {
        launchIntent(activity, RemitoDetalleActivity.class, true, extras);
    }

    /**
     * The edit screen replies under REQUEST_REMITO_EDIT, the same code goToRemitoAll uses for
     * RemitosActivity. A reply with that code may come from either screen.
     */
    public static void goToRemitoEdicionWithResult(Activity activity, Bundle extras) {
        launchIntentForResult(activity, RemitoEditActivity.class, extras, Constantes.REQUEST_REMITO_EDIT);
    }

    /**
     * Opens RemitoEditActivity with finish true and no request code, so the caller gets no coded
     * reply on this route.
     */
    public static void goToRemitoEdicion(Activity activity, Bundle extras) {
        launchIntent(activity, RemitoEditActivity.class, true, extras);
    }

    public static void goToDetalleVenta(Activity activity, Bundle extras) {
        launchIntent(activity, DetalleVentasActivity.class, false, extras);
    }

    /**
     * The detail-sales filter follows the caller-chosen code pattern of the other filter methods.
     */
    public static void goToFilterDetalleVentasWithParams(Activity activity, Bundle extras, int result) {
        launchIntentForResult(activity, FilterDetalleVentasActivity.class, extras, result);
    }

    public static void goToPaymentCheck(Activity activity, Bundle extras) {
        Intent i = new Intent(activity, PaymentCheckActivity.class);
        i.putExtras(extras);
        activity.startActivityForResult(i, Constantes.REQUEST_PAYMENT);
    }

    /**
     * Opens RemitoActivity under REQUEST_REMITO with no extras attached. goToRemito uses the same
     * class and code but adds the caller's extras, so the two calls differ only in the attached
     * Bundle.
     */
    public static void goToNewRemito(Activity activity) {
        Intent i = new Intent(activity, RemitoActivity.class);
        activity.startActivityForResult(i, Constantes.REQUEST_REMITO);
    }

    public static void goToRemito(Activity activity, Bundle extras) {
        Intent i = new Intent(activity, RemitoActivity.class);
        i.putExtras(extras);
        activity.startActivityForResult(i, Constantes.REQUEST_REMITO);
    }

    /**
     * The list screen RemitosActivity is started for a result under REQUEST_REMITO_EDIT, not
     * REQUEST_REMITO. Its reply is handled in the same branch as the remito edit screen.
     */
    public static void goToRemitoAll(Activity activity, Bundle extras) {
        Intent i = new Intent(activity, RemitosActivity.class);
        i.putExtras(extras);
        activity.startActivityForResult(i, Constantes.REQUEST_REMITO_EDIT);
    }

    public static void goToPaymentDeposit(Activity activity, Bundle extras) {
        Intent i = new Intent(activity, PaymentDepositActivity.class);
        i.putExtras(extras);
        activity.startActivityForResult(i, Constantes.REQUEST_PAYMENT);
    }

    public static void goToPaymentTransference(Activity activity, Bundle extras) {
        Intent i = new Intent(activity, PaymentTransferenceActivity.class);
        i.putExtras(extras);
        activity.startActivityForResult(i, Constantes.REQUEST_PAYMENT);
    }

    public static void goToPaymentInvoive(Activity activity, Bundle extras) {
        Intent i = new Intent(activity, PaymentInvoiceActivity.class);
        i.putExtras(extras);
        activity.startActivityForResult(i, Constantes.REQUEST_PAYMENT);
    }

    /**
     * Invoice payment editing uses REQUEST_PAYMENT_EDIT, which keeps it apart from the shared
     * REQUEST_PAYMENT used when a payment is first entered.
     */
    public static void goToPaymentInvoiveEdit(Activity activity, Bundle extras) {
        Intent i = new Intent(activity, PaymentInvoiceEditActivity.class);
        i.putExtras(extras);
        activity.startActivityForResult(i, Constantes.REQUEST_PAYMENT_EDIT);
    }

    public static void goToPaymentWithoutInvoive(Activity activity, Bundle extras) {
        Intent i = new Intent(activity, PaymentWithoutInvoiceActivity.class);
        i.putExtras(extras);
        activity.startActivityForResult(i, Constantes.REQUEST_PAYMENT);
    }

    /**
     * The without-invoice edit screen has its own REQUEST_PAYMENT_NO_INVOICE_EDIT. A handler can
     * separate this edit from the invoice-payment edit above.
     */
    public static void goToPaymentWithoutInvoiveEdit(Activity activity, Bundle extras) {
        Intent i = new Intent(activity, PaymentWithoutInvoiceEdicionActivity.class);
        i.putExtras(extras);
        activity.startActivityForResult(i, Constantes.REQUEST_PAYMENT_NO_INVOICE_EDIT);
    }

    /**
     * InvoiceActivity is a plain launch whose finish flag comes from the caller.
     */
    public static void goToInvoicesWithParams(Activity activity, boolean finish, Bundle extras) {
        launchIntent(activity, InvoiceActivity.class, finish, extras);
    }

    /**
     * Client detail replies under REQUEST_CLIENTE_DETALLE, a constant separate from the add and
     * edit client codes.
     */
    public static void goToClienteDetalle(Activity activity, Bundle extras) {
        launchIntentForResult(activity, ClienteDetalleActivity.class, extras, Constantes.REQUEST_CLIENTE_DETALLE);
    }

    public static void goToAltaProducto(Activity activity, Bundle extras) {
        launchIntentForResult(activity, ProductoAltaActivity.class, extras, Constantes.REQUEST_ALTA_PRODUCTO);
    }

    /**
     * Receipt editing and creation use separate constants, REQUEST_EDICION_RECIBO and
     * REQUEST_ALTA_RECIBO, so a receipt list can tell the two replies apart.
     */
    public static void goToReciboEdicion(Activity activity, Bundle extras) {
        launchIntentForResult(activity, ReciboEdicionActivity.class, extras, Constantes.REQUEST_EDICION_RECIBO);
    }

    public static void goToAltaRecibo(Activity activity, Bundle extras) {
        launchIntentForResult(activity, ReciboAltaActivity.class, extras, Constantes.REQUEST_ALTA_RECIBO);
    }

    /**
     * The caller picks the request code, so a budget-line add can be recognised under whatever
     * number the calling screen chose.
     */
    public static void goToAltaPresupuestoProducto(Activity activity, Bundle extras, int result) {
        launchIntentForResult(activity, PresupuestoProductoAltaActivity.class, extras, result);
    }

    public static void goToClienteNotas(Activity activity, Bundle extras) {
        launchIntent(activity, ClienteNotasActivity.class, false, extras);
    }

    public static void goToFilterStockWithParams(Activity activity, Bundle extras, int result) {
        launchIntentForResult(activity, FilterStockActivity.class, extras, result);
    }

    /**
     * This method attaches no extras, so FullImageActivity gets no data from this call.
     */
    public static void goToFullImage(Activity activity) {
        launchIntent(activity, FullImageActivity.class);
    }

    /**
     * Builds an Intent from the action string only, with no target class or data, and starts it
     * with plain startActivity, so no result comes back. If no installed activity handles the
     * action, startActivity throws ActivityNotFoundException, and nothing here catches it.
     */
    public static void goToDownloadsFolder(String downloadURLList, Activity activity) {
        Intent download = new Intent("android.intent.action.VIEW_DOWNLOADS");
        activity.startActivity(download);
    }

    /**
     * The in-memory PDF viewer is opened for a result under REQUEST_FULL_SCREEN_PDF_MEMORY.
     */
    public static void goToFullScreenPDFFromMemory(Activity activity, Bundle extras) {
        launchIntentForResult(activity, FullScreenPDFFromMemoryActivity.class, extras, Constantes.REQUEST_FULL_SCREEN_PDF_MEMORY);
    }

    /**
     * Needs no Activity; it starts the package's launcher entry from the app-wide instance
     * returned by AppController.getInstance().
     */
    public static void launchApp(String packageName, Bundle extras) {
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launchable entry.
        Intent LaunchIntent = AppController.getInstance().getPackageManager().getLaunchIntentForPackage(packageName);
        // On null the method returns without doing anything, so the caller gets no signal that
        // nothing was started.
        if (LaunchIntent != null) {
            // Extras are optional; passing null starts the other app with only its default launch
            // intent.
            if (extras != null) {
                LaunchIntent.putExtras(extras);
            }

            // Started from the application-level instance rather than an Activity, so no result
            // can come back to a calling screen.
            AppController.getInstance().startActivity(LaunchIntent);
        }
    }
}
