/*
 * Holds an order's semaphore status: a semaphore value and a products semaphore as Strings, an int
 * confirm flag, an error text and an Api object, each with a bare getter and setter.
 */
package com.norlezo.ventas.api.response;

import com.norlezo.ventas.model.entity.Api;

public class PedidoSemaforoResponse {

    private String semaforo;
    private String semaforo_productos;
    /**
     * This is a primitive int, so it reads 0 until set, and a caller testing it cannot tell an
     * explicit 0 from a value that was never assigned.
     */
    private int puede_confirmar;


    private String error;
    private Api api;

    public String getSemaforo() {
        return semaforo;
    }

    public void setSemaforo(String semaforo) {
        this.semaforo = semaforo;
    }

    public String getSemaforo_productos() {
        return semaforo_productos;
    }

    public void setSemaforo_productos(String semaforo_productos) {
        this.semaforo_productos = semaforo_productos;
    }

    public int getPuede_confirmar() {
        return puede_confirmar;
    }

    public void setPuede_confirmar(int puede_confirmar) {
        this.puede_confirmar = puede_confirmar;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public Api getApi() {
        return api;
    }

    public void setApi(Api api) {
        this.api = api;
    }
}
