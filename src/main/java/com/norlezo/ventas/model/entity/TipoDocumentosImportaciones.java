/*
 * Holds six text values in a mutable bean with getter and setter pairs only, and every field is
 * null until set. Its fields are exactly the six names it shares with TipoDocumentosDespacho and
 * TipoDocumentosDhl.
 */
package com.norlezo.ventas.model.entity;

public class TipoDocumentosImportaciones {
    private String despachoDeAduana,proformaInvoice,packageList,transferenciaBancaria,sWIFTCode,otros;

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
     * Bean introspection reports this property as SWIFTCode, not as the field name sWIFTCode.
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

    public String getOtros() {
        return otros;
    }

    public void setOtros(String otros) {
        this.otros = otros;
    }
}
