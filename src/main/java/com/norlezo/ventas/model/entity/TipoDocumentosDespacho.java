/*
 * Holds fourteen text values in one mutable bean, each reached only through its own getter and
 * setter pair. No constructor is declared, so the implicit one leaves every field null until its
 * setter runs. No method reads or changes more than one field, so setters can be called in any
 * order and any number of times, and the last call wins.
 */
package com.norlezo.ventas.model.entity;

public class TipoDocumentosDespacho {
    /**
     * All fourteen fields share one declaration and one type, and nothing checks what is stored,
     * so null, empty or repeated text is kept as given. despachoDeAduana, proformaInvoice,
     * packageList, transferenciaBancaria, sWIFTCode and otros also appear with the same names in
     * the other two document beans of this package.
     */
    private String despachoDeAduana,billOfLanding,proformaInvoice,packageList,transferenciaBancaria,sWIFTCode,certificateOfOrigin,
            telexRelease,comprobanteDePagoVEP,solicitudDeFondos,polizaDeSeguro,fleteMaritimo,gastosPortuarios,otros;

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
     * The accessor capitalises the field's first letter. JavaBeans introspection leaves a name
     * with two leading capitals as is, so it reports the property as SWIFTCode while the field is
     * sWIFTCode. A mapper binding by fields and one binding by accessors therefore expect
     * different keys.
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

    /**
     * The spelling billOfLanding is the same in the field and both accessors, and any name-based
     * mapping has to match that exact text.
     */
    public String getBillOfLanding() {
        return billOfLanding;
    }

    public void setBillOfLanding(String billOfLanding) {
        this.billOfLanding = billOfLanding;
    }

    public String getCertificateOfOrigin() {
        return certificateOfOrigin;
    }

    public void setCertificateOfOrigin(String certificateOfOrigin) {
        this.certificateOfOrigin = certificateOfOrigin;
    }

    public String getTelexRelease() {
        return telexRelease;
    }

    public void setTelexRelease(String telexRelease) {
        this.telexRelease = telexRelease;
    }

    public String getComprobanteDePagoVEP() {
        return comprobanteDePagoVEP;
    }

    public void setComprobanteDePagoVEP(String comprobanteDePagoVEP) {
        this.comprobanteDePagoVEP = comprobanteDePagoVEP;
    }

    public String getSolicitudDeFondos() {
        return solicitudDeFondos;
    }

    public void setSolicitudDeFondos(String solicitudDeFondos) {
        this.solicitudDeFondos = solicitudDeFondos;
    }

    public String getPolizaDeSeguro() {
        return polizaDeSeguro;
    }

    public void setPolizaDeSeguro(String polizaDeSeguro) {
        this.polizaDeSeguro = polizaDeSeguro;
    }

    public String getFleteMaritimo() {
        return fleteMaritimo;
    }

    public void setFleteMaritimo(String fleteMaritimo) {
        this.fleteMaritimo = fleteMaritimo;
    }

    public String getGastosPortuarios() {
        return gastosPortuarios;
    }

    public void setGastosPortuarios(String gastosPortuarios) {
        this.gastosPortuarios = gastosPortuarios;
    }

    public String getOtros() {
        return otros;
    }

    public void setOtros(String otros) {
        this.otros = otros;
    }
}
