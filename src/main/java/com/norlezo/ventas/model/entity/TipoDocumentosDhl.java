/*
 * Holds ten text values in a mutable bean reached through getter and setter pairs, with no
 * constructor, validation or logic of its own. Every field starts null and changes only through
 * its own setter, so calls can come in any order. Six of its field names also appear in
 * TipoDocumentosDespacho and TipoDocumentosImportaciones.
 */
package com.norlezo.ventas.model.entity;

public class TipoDocumentosDhl {
    /**
     * comprobanteDePago is a different name from the comprobanteDePagoVEP field of
     * TipoDocumentosDespacho. A copy between the two classes that matches by name will not carry
     * this value across.
     */
    private String despachoDeAduana,comprobanteDePago,fleteAereo,liquidacionDeImportacion,shippingAdvice,otros,proformaInvoice,packageList,transferenciaBancaria,sWIFTCode;

    public String getProformaInvoice() {
        return proformaInvoice;
    }

    public void setProformaInvoice(String proformaInvoice) {
        this.proformaInvoice = proformaInvoice;
    }

    public String getPackageList() {
        return packageList;
    }

    public void setPackageList(String packageList) {
        this.packageList = packageList;
    }

    public String getTransferenciaBancaria() {
        return transferenciaBancaria;
    }

    public void setTransferenciaBancaria(String transferenciaBancaria) {
        this.transferenciaBancaria = transferenciaBancaria;
    }

    /**
     * Introspection names this property SWIFTCode while the field is sWIFTCode, so field-based and
     * accessor-based mapping see different keys.
     */
    public String getSWIFTCode() {
        return sWIFTCode;
    }

    public void setSWIFTCode(String sWIFTCode) {
        this.sWIFTCode = sWIFTCode;
    }

    public String getDespachoDeAduana() {
        return despachoDeAduana;
    }

    public void setDespachoDeAduana(String despachoDeAduana) {
        this.despachoDeAduana = despachoDeAduana;
    }

    public String getComprobanteDePago() {
        return comprobanteDePago;
    }

    public void setComprobanteDePago(String comprobanteDePago) {
        this.comprobanteDePago = comprobanteDePago;
    }

    public String getFleteAereo() {
        return fleteAereo;
    }

    public void setFleteAereo(String fleteAereo) {
        this.fleteAereo = fleteAereo;
    }

    public String getLiquidacionDeImportacion() {
        return liquidacionDeImportacion;
    }

    public void setLiquidacionDeImportacion(String liquidacionDeImportacion) {
        this.liquidacionDeImportacion = liquidacionDeImportacion;
    }

    public String getShippingAdvice() {
        return shippingAdvice;
    }

    public void setShippingAdvice(String shippingAdvice) {
        this.shippingAdvice = shippingAdvice;
    }

    public String getOtros() {
        return otros;
    }

    public void setOtros(String otros) {
        this.otros = otros;
    }
}
