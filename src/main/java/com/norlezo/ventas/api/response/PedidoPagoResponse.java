/*
 * Holds the result of registering a payment on an order: registered and finished flags and a
 * description as Strings, a list of error messages, an Api object, a Cheque and a Movimiento named
 * caja_movimiento.
 */
package com.norlezo.ventas.api.response;

import com.norlezo.ventas.model.entity.Api;
import com.norlezo.ventas.model.entity.Cheque;
import com.norlezo.ventas.model.entity.Movimiento;

import java.util.List;

public class PedidoPagoResponse
{

    private String pago_registrado;
    private String pago_finalizado;
    private String pago_descripcion;
    /**
     * Unlike the single error String in the sibling responses, this is a List of Strings, so it
     * can carry several messages. It reads null until set, and an empty list is a separate case
     * that callers must handle.
     */
    private List<String> error;

    private Api api;
    /**
     * The cheque and caja_movimiento fields are independent references, and either one stays null
     * if never set.
     */
    private Cheque cheque;
    private Movimiento caja_movimiento;

    public String getPago_registrado() {
        return pago_registrado;
    }

    public void setPago_registrado(String pago_registrado) {
        this.pago_registrado = pago_registrado;
    }

    public String getPago_finalizado() {
        return pago_finalizado;
    }

    public void setPago_finalizado(String pago_finalizado) {
        this.pago_finalizado = pago_finalizado;
    }

    public String getPago_descripcion() {
        return pago_descripcion;
    }

    public void setPago_descripcion(String pago_descripcion) {
        this.pago_descripcion = pago_descripcion;
    }

    public List<String> getError() {
        return error;
    }

    public void setError(List<String> error) {
        this.error = error;
    }

    public Api getApi() {
        return api;
    }

    public void setApi(Api api) {
        this.api = api;
    }

    public Cheque getCheque() {
        return cheque;
    }

    public void setCheque(Cheque cheque) {
        this.cheque = cheque;
    }

    public Movimiento getCaja_movimiento() {
        return caja_movimiento;
    }

    public void setCaja_movimiento(Movimiento caja_movimiento) {
        this.caja_movimiento = caja_movimiento;
    }
}
