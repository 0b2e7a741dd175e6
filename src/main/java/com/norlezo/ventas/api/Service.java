/*
 * Holds the base addresses of the remote API and the relative path of each endpoint as public
 * static strings, and picks which base address is in use. Callers join a base from getWSApi() with
 * one of the path constants. Every field is non-final static state shared by the whole process, so
 * reassigning one changes what all later readers see. Some paths end in a slash and others do not,
 * which sets the shape of the joined address.
 */
package com.norlezo.ventas.api;

import com.norlezo.ventas.helper.StorageHelper;

public class Service {

    /**
     * Labels for the live and development databases; getWSApi() does not read them, so they are
     * separate from the base addresses below.
     */
    public static String DATABASE_LIVE = "LIVE";
    public static String DATABASE_DEV = "DEV";

    /**
     * Alternative base addresses, each ending in a slash so a path constant can be appended with
     * no separator; WS_API_SOSTEN is also the fallback host in getWSApi().
     */
    public static String WS_API_SOSTEN = "https://api.app.example/";
    public static String WS_API_JAGUARPC = "https://api-jpc.app.example/";
    public static String WS_API_AMAZON = "https://api-mzn.app.example/";
    public static String WS_API_GOOGLE = "https://api-gs.app.example/";

    /**
     * Paths are relative. For example, getWSApi() + WS_BANCOS gives the default host followed by
     * bancos/, so an id appended afterwards becomes its own segment.
     */
    public static String WS_BANCOS = "bancos/";
    public static String WS_CAJAS = "cajas/";

    public static String WS_CAJA_MOVIMIENTOS = "caja_movimientos/";
    public static String WS_CAJA_INGRESO = "caja_ingreso/";
    public static String WS_CAJA_PERMISOS = "cajas_permisos/";

    /**
     * These two paths, unlike the group above, have no trailing slash, so a caller that adds a
     * segment must supply its own separator.
     */
    public static String WS_CAJA_TRANSFERENCIA = "caja_transferencia";
    public static String WS_CAJA_USUARIOS = "caja_usuarios";

    public static String WS_CATALOGO = "catalogo";
    public static String WS_CHEQUES = "cheques/";
    public static String WS_CHEQUE_CUIT_CLIENTE = "cheque_cuit_cliente/";
    public static String WS_CHEQUE_EDICION = "cheque_modificar/";
    public static String WS_CHEQUE_RECHAZADO_PDF = "cheque_rechazado_pdf/";
    public static String WS_CHEQUES_RECHAZADOS = "cheques_rechazados/";
    public static String WS_CHEQUES_NUEVOS = "cheques_nuevos/";
    /**
     * Mixed forms within one group: the cheque list paths end in a slash, while
     * WS_CHEQUE_NOTA_AGREGAR does not.
     */
    public static String WS_CHEQUE_NOTA_AGREGAR = "cheque_nota_agregar";

    public static String WS_COMISIONES = "comisiones/";
    public static String WS_COMPRAS = "compras/";
    public static String WS_COMPRA_EXISTE = "compra_existe/";
    public static String WS_COMPRA_MODIFICAR = "compra_modificar";
    public static String WS_COMPRA_NUEVA = "compra_nueva/";

    public static String WS_CONFIG = "config/";
    public static String WS_CONTACTOS = "contactos/";
    public static String WS_CONTACTO_AGREGAR = "contacto_agregar";
    public static String WS_CONTACTO_MODIFICAR = "contacto_modificar";
    /**
     * The constant name and the path differ here, so search by the path value when matching server
     * routes.
     */
    public static String WS_COTIZACION_DOLAR = "dolar/";
    public static String WS_CUIT_DETONADO = "cuit_detonado/";

    public static String WS_ENTREGAS_PENDIENTES = "entregas_pendientes/";
    public static String WS_ENVIAR_MENSAJE = "mensaje_enviar";
    /**
     * WS_EXISTE_CHEQUE maps to the singular cheque/, a different endpoint from WS_CHEQUES at
     * cheques/.
     */
    public static String WS_EXISTE_CHEQUE = "cheque/";

    /**
     * This fast upload path and WS_UPLOAD_IMAGE further down are two distinct cheque endpoints.
     */
    public static String WS_FAST_UPLOAD_IMAGE = "cheque_rapido/";
    /**
     * The invoice list is under the pedido_ prefix even though its constant name has none.
     */
    public static String WS_FACTURAS = "pedido_facturas/";

    public static String WS_GASTOS = "gastos/";
    public static String WS_GASTO_MODIFICAR = "gasto_modificar";
    public static String WS_GASTO_NUEVO = "gasto_nuevo/";
    public static String WS_HOME = "home/";

    public static String WS_IMPORTACIONES = "importaciones";

    public static String WS_LOGIN = "login/";

    public static String WS_MENSAJES_TODOS = "mensajes/";
    public static String WS_MENSAJES_RECIBIDOS = "mensajes_recibidos/";
    public static String WS_MENSAJES_ENVIADOS = "mensajes_enviados/";
    public static String WS_MENSAJE_LEIDO = "mensaje_leido/";

    public static String WS_NOTIFICACIONES = "notificaciones/";
    public static String WS_NOTIFICACION_LEIDA = "notificacion_leida/";
    /**
     * These bulk notification actions have no trailing slash, unlike the two notification paths
     * above.
     */
    public static String WS_NOTIFICACIONES_ELIMINAR_VIEJAS = "notificaciones_eliminar_viejas";
    public static String WS_NOTIFICACIONES_TODO_LEIDO = "notificaciones_todo_leido";

    public static String WS_PAGOS = "pagos/";
    public static String WS_PAGO_CHEQUE = "pago_cheque/";
    public static String WS_PAGO_EFECTIVO = "pago_efectivo/";
    public static String WS_PAGO_INFO = "pago_info";

    public static String WS_PAGO_MODIFICAR_COMPROBANTE = "pago_modificar_comprobante";
    public static String WS_PAGOS_PENDIENTES = "pagos_pendientes/";
    public static String WS_PEDIDOS = "pedidos/";
    public static String WS_PEDIDOS_PAGOS_PENDIENTES = "pedidos_pagos_pendientes/";
    public static String WS_PEDIDO_COMENTARIOS_MODIFICAR = "pedido_comentarios_modificar";
    public static String WS_PEDIDO_CONFIRMAR = "pedido_confirmar";
    public static String WS_PEDIDO_DESCONFIRMAR = "pedido_desconfirmar ";
    /**
     * The singular pedido/ path is separate from the plural pedidos/ list, so the two must not be
     * swapped.
     */
    public static String WS_PEDIDO_DETALLE = "pedido/";
    public static String WS_PEDIDO_HTML = "pedido_html";
    public static String WS_PEDIDO_MODIFICAR = "pedido_modificar/";
    public static String WS_PEDIDO_NOTA_AGREGAR = "pedido_nota_agregar";
    public static String WS_PEDIDO_NOTA_MODIFICAR = "pedido_nota_modificar";
    public static String WS_PEDIDO_NOTA_ELIMINAR = "pedido_nota_eliminar";

    public static String WS_PEDIDO_NUEVO = "pedido_nuevo/";
    public static String WS_PEDIDO_PDF = "pedido_pdf/";
    public static String WS_PEDIDO_PRODUCTO_SEMAFORO = "pedido_producto_semaforo/";
    public static String WS_PEDIDO_RECIBOS = "pedido_recibos/";
    public static String WS_PEDIDO_REMITOS = "pedido_remitos/";
    public static String WS_PEDIDO_SEMAFORO = "pedido_semaforo";
    public static String WS_PEDIDO_SEND_EMAIL = "pedido_sendmail";
    public static String WS_PEDIDO_STOCK = "pedido_stock/";

    /**
     * Each payment kind for a pedido has its own add endpoint, so the caller picks the constant
     * that matches the payment kind.
     */
    public static String WS_PEDIDO_PAGO_CAJA_AGREGAR = "pedido_pago_caja_agregar";
    public static String WS_PEDIDO_PAGO_BANCO_AGREGAR = "pedido_pago_banco_agregar";
    public static String WS_PEDIDO_PAGO_FINANCIERA_AGREGAR = "pedido_pago_financiera_agregar";
    public static String WS_PEDIDO_PAGO_CHEQUE_AGREGAR = "pedido_pago_cheque_agregar";
    public static String WS_PEDIDO_PAGO_CHEQUE = "pedido_pago_cheque/";
    public static String WS_PEDIDO_PAGO_EFECTIVO = "pedido_pago_efectivo/";
    public static String WS_PEDIDO_PAGO_MODIFICAR = "pedido_pago_modificar";
    /**
     * The constant omits the word, but this path ends in _agregar like its neighbours.
     */
    public static String WS_PEDIDO_PAGO_ESPECIAL = "pedido_pago_especial_agregar";

    public static String WS_PRECIOS = "precios";
    public static String WS_PRECIOS_HERRAJES_IMPRIMIR = "precios_herrajes";
    public static String WS_PRESUPUESTOS = "presupuestos/";
    public static String WS_PRESUPUESTO_DETALLE = "presupuesto/";
    public static String WS_PRESUPUESTO_NUEVO = "presupuesto_nuevo/";
    /**
     * These presupuesto product operations mirror the pedido product operations further down, with
     * the same verbs and trailing slashes.
     */
    public static String WS_PRESUPUESTO_PRODUCTO_BORRAR = "presupuesto_producto_eliminar/";
    public static String WS_PRESUPUESTO_PRODUCTO_MODIFICAR = "presupuesto_producto_modificar/";
    public static String WS_PRESUPUESTO_PRODUCTO_NUEVO = "presupuesto_producto_agregar/";
    public static String WS_PRESUPUESTO_PRODUCTO_SEMAFORO = "presupuesto_producto_semaforo/";
    public static String WS_PRESUPUESTO_PEDIDO = "presupuesto_pedido";
    public static String WS_PRODUCTOS = "productos/";
    /**
     * Despite the WS_PRODUCTO_ prefix, these three constants target pedido_producto_ endpoints,
     * not the plain productos/ path above.
     */
    public static String WS_PRODUCTO_BORRAR = "pedido_producto_eliminar/";
    public static String WS_PRODUCTO_MODIFICAR = "pedido_producto_modificar/";
    public static String WS_PRODUCTO_NUEVO = "pedido_producto_agregar/";
    public static String WS_RECIBO = "recibo";
    public static String WS_RECIBOS = "recibos";
    public static String WS_RECIBO_HTML = "recibo_html";
    public static String WS_RECIBO_MODIFICAR = "recibo_modificar";
    public static String WS_RECIBO_NUEVO = "recibo_nuevo";
    public static String WS_RECIBO_PDF = "recibo_pdf";
    public static String WS_RECIBO_PROXIMO = "recibo_proximo";
    public static String WS_RECIBO_SEND_EMAIL = "recibo_sendmail";
    /**
     * The path is clientes_riesgos/, so the constant name does not match the route.
     */
    public static String WS_RIESGO_CREDITICIO = "clientes_riesgos/";

    /**
     * WS_REMITOS_ALL has no trailing slash, while WS_PEDIDO_REMITOS above does.
     */
    public static String WS_REMITOS_ALL = "remitos";
    public static String WS_REMITO_EXISTE = "remito_existe/";
    public static String WS_REMITO_MODIFICAR = "remito_modificar";
    public static String WS_REMITO_NUEVO = "remito_nuevo";

    /**
     * The stock group mixes slashed list paths with unslashed action paths such as stock_agregar
     * and stock_verificar.
     */
    public static String WS_STOCK = "stock/";
    public static String WS_STOCK_AGREGAR = "stock_agregar";
    public static String WS_STOCK_CUADRO = "stock_cuadro/";
    public static String WS_STOCK_MOVIMIENTOS = "stock_movimientos/";
    public static String WS_STOCK_PRODUCTO = "stock_producto";
    public static String WS_STOCK_VERIFICAR = "stock_verificar";
    public static String WS_STOCK_GENERAL = "stock_general/";
    public static String WS_SUCURSALES = "sucursales/";

    public static String WS_TRANSPORTE_ELIMINAR = "transporte_eliminar";
    public static String WS_TRANSPORTE_MODIFICAR = "transporte_modificar";
    public static String WS_TRANSPORTE_NUEVO = "transporte_nuevo";

    public static String WS_USUARIO = "usuario/";
    public static String WS_UPLOAD_IMAGE = "cheque_imagen/";
    public static String WS_VENTAS_COBROS = "ventas";
    public static String WS_VENTAS_PRODUCTO_DETALLE = "ventas_producto_detalle";

    public static String WS_CLIENTES = "clientes/";
    /**
     * The lookup by tax id uses the singular cliente/, separate from the plural clientes/ list.
     */
    public static String WS_CLIENTE_BY_CUIT = "cliente/";
    public static String WS_CLIENTES_PAGO_CAJA = "cliente_pagos_caja";
    public static String WS_CLIENTES_PAGO_CHEQUE = "cliente_pagos_cheques";
    public static String WS_CLIENTES_PRECIOS = "clientes_precios/";
    public static String WS_CLIENTE_LOGIN = "cliente_login";
    public static String WS_CLIENTE_MODIFICAR = "cliente_modificar/";
    public static String WS_CLIENTE_NUEVO = "cliente_nuevo/";
    public static String WS_CLIENTE_MOVIMIENTOS = "cliente_movimientos";
    public static String WS_CLIENTE_PRECIOS = "cliente_precios/";
    public static String WS_CLIENTE_PRECIO_ALTA = "cliente_precio_agregar/";
    public static String WS_CLIENTE_PRECIO_MODIFICAR = "cliente_precio_modificar";
    public static String WS_CLIENTE_PRECIO_ELIMINAR = "cliente_precio_eliminar";
    public static String WS_CLIENTE_PRECIO_SEMAFORO = "cliente_precio_semaforo/";
    /**
     * Singular and plural note paths are distinct endpoints, for example cliente_nota_agregar and
     * cliente_notas_agregar, so each pair must stay matched to its caller.
     */
    public static String WS_CLIENTE_NOTAS = "cliente_notas";
    public static String WS_CLIENTE_NOTA_MODIFICAR = "cliente_nota_modificar";
    public static String WS_CLIENTE_NOTA_AGREGAR = "cliente_nota_agregar";
    public static String WS_CLIENTE_NOTAS_AGREGAR = "cliente_notas_agregar";
    public static String WS_CLIENTE_NOTA_ELIMINAR = "cliente_nota_eliminar";
    public static String WS_CLIENTE_NOTAS_MODIFICAR = "cliente_notas_modificar";
    public static String WS_CLIENTE_NOTAS_ELIMINAR = "cliente_notas_eliminar";

    /**
     * Returns the base address that callers put before the path constants; it must be called after
     * StorageHelper can serve its singleton instance.
     */
    public static String getWSApi() {
        // Looks up the stored value under the API_SERVER key in the StorageHelper singleton and
        // passes WS_API_SOSTEN as the fallback. The fallback is read on every call, so a runtime
        // reassignment of WS_API_SOSTEN takes effect here.
        return StorageHelper.getInstance().getPreferences("API_SERVER", Service.WS_API_SOSTEN);
    }
}
