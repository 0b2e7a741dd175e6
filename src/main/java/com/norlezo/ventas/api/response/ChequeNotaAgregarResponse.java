/*
 * Holds the outcome of adding a Nota: a nota_agregada string and the list of Nota entries named
 * cheque_notas, each reached through a plain getter and setter, with no api or error field.
 */
package com.norlezo.ventas.api.response;

import com.norlezo.ventas.model.entity.Nota;

import java.util.List;

public class ChequeNotaAgregarResponse {

    private String nota_agregada;

    public String getNota_agregada() {
        return nota_agregada;
    }

    public void setNota_agregada(String nota_agregada) {
        this.nota_agregada = nota_agregada;
    }

    private List<Nota> cheque_notas;

    public List<Nota> getCheque_notas() {
        return cheque_notas;
    }

    public void setCheque_notas(List<Nota> cheque_notas) {
        this.cheque_notas = cheque_notas;
    }
}
